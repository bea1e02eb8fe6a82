/*
 * Shows each VideoSiteContent.Site as a row holding its name and picture. getView inflates a row
 * and caches its two views in a ViewHolder on first use. On later calls it reuses the recycled
 * row, and both paths call setInfo to bind the site at that position.
 */
package com.jx.android.elephant.snap.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jx.android.elephant.R
import com.jx.android.elephant.content.VideoSiteContent
import com.jx.android.elephant.ui.adapter.AbsListAdapter
import com.belvilor.android.framework.utils.ImageLoaderUtil

class VideoSiteAdapter(context: Context) : AbsListAdapter<VideoSiteContent.Site>(context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (null == convertView) {
            // The row is inflated without a parent, so layout attributes on the row root are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_video_site, null)
            holder = ViewHolder()
            holder.mSitePicTv = view.findViewById(R.id.iv_site_pic) as ImageView
            holder.mSiteNameTv = view.findViewById(R.id.tv_site_name) as TextView
            view.tag = holder
            setInfo(getList()[position], holder)
        } else {
            view = convertView
            holder = view.tag as ViewHolder
            // The holder is taken from the tag set when the row was first inflated, so no view
            // lookup repeats.
            setInfo(getList()[position], holder)
        }

        return view
    }

    private fun setInfo(site: VideoSiteContent.Site, holder: ViewHolder) {
        // Both fields are rewritten on each bind, so a recycled row never keeps the previous
        // site's name or picture.
        holder.mSiteNameTv!!.text = site.name
        ImageLoaderUtil.loadImage(site.pic, holder.mSitePicTv)
    }

    private class ViewHolder {
        var mSiteNameTv: TextView? = null
        var mSitePicTv: ImageView? = null
    }
}
