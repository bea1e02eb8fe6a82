/*
 * Binds a list of MediaFile items to square grid cells, each one third of the screen width,
 * showing a thumbnail and an optional duration label. getView inflates a cell or reuses a recycled
 * one, and in both cases hands it to initItemMedia to fill. initItemMedia loads a thumbnail from
 * disk or cache when one exists, and otherwise calls setBitmap, which builds the thumbnail on the
 * IO pool and posts it back to the main thread. ViewHolder.mBoundPath is the state the binding and
 * that callback share, so a result that arrives late is not shown in a recycled cell.
 */
package com.jx.android.elephant.snap.adapters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jx.android.elephant.R
import com.jx.android.elephant.components.PoolManager
import com.jx.android.elephant.content.MediaFile
import com.jx.android.elephant.ui.adapter.AbsListAdapter
import com.jx.android.elephant.utils.ImageUtil
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.ImageLoaderUtil
import com.belvilor.android.framework.utils.ScreenUtil
import com.belvilor.android.framework.utils.StringUtil

import java.io.File

class MediaFileAdapter(context: Context) : AbsListAdapter<MediaFile>(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        var holder: ViewHolder
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.list_choose_media_item_view, null)
            holder = ViewHolder()
            holder.mMediaImg = view.findViewById(R.id.iv_media_pic) as ImageView
            holder.mDuration = view.findViewById(R.id.tv_media_duration) as TextView
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The cell is square, with both sides set to one third of the screen width: a 1080 px
            // wide screen gives a 360 by 360 image.
            params.width = ScreenUtil.getScreenWidth(mContext) / 3
            params.height = ScreenUtil.getScreenWidth(mContext) / 3
            holder.mMediaImg!!.layoutParams = params
            view.tag = holder
            initItemMedia(position, holder, view)
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
            initItemMedia(position, holder, convertView)
        }
        return view
    }

    private fun initItemMedia(position: Int, holder: ViewHolder, view: View) {
        // An empty list, a position past the end or a null item returns early and leaves whatever
        // the cell showed before.
        if (CommonUtil.isEmpty(this.getList()) || this.getList().size <= position || this.getList()[position] == null) {
            return
        }
        val file = this.getList()[position] as MediaFile?
        if (file == null) {
            return
        }
        // This is recorded before any async work, so setBitmap's callback can tell whether the
        // cell still belongs to this file.
        holder.mBoundPath = file.path
        // the camera entry shows the launcher icon instead of a thumbnail
        if ("camera" == file.path) {
            holder.mDuration!!.visibility = View.GONE
            ImageLoaderUtil.loadImage(R.mipmap.ic_launcher, holder.mMediaImg)
            return
        }
        // Visibility is set in both branches because recycled cells keep their last state; a
        // duration of zero or less hides the label.
        if (file.duration > 0L) {
            holder.mDuration!!.visibility = View.VISIBLE
            holder.mDuration!!.text = StringUtil.generateTime(file.duration)
        } else {
            holder.mDuration!!.visibility = View.GONE
        }
        if (StringUtil.isNull(file.videoImgPath)) {
            val rootPath = Session.getInstance().rootPath
            // The path sits next to the session root: with a root of "/sdcard/app" and title
            // "clip" it becomes "/sdcard/DCIM/.thumbnails/clip.jpg". Storing it on the file sends
            // later binds to the else branch.
            file.videoImgPath = "${File(rootPath).parent}/DCIM/.thumbnails/${file.title}.jpg"
            if (File(file.videoImgPath).exists()) {
                ImageLoaderUtil.loadImage(file.videoImgPath, holder.mMediaImg)
            } else {
                setBitmap(file, holder, view)
            }
        } else {
            // A stored path is used if the file is on disk or the loader already holds its bitmap
            // in cache.
            if (File(file.videoImgPath).exists() || null != ImageLoaderUtil.getBitmapFromCache(mContext, file.videoImgPath)) {
                ImageLoaderUtil.loadImage(file.videoImgPath, holder.mMediaImg)
            } else {
                setBitmap(file, holder, view)
            }
        }
    }

    private fun setBitmap(file: MediaFile, holder: ViewHolder, view: View) {
        if (!File(file.videoImgPath).exists()) {
            PoolManager.executeIO(Runnable {
                // Runs off the main thread because extracting a frame from a video is slow, and
                // asks for the same third-of-screen size.
                val bitmap = ImageUtil.getVideoThumbnail(file.path, ScreenUtil.getScreenWidth(mContext) / 3, ScreenUtil.getScreenWidth(mContext) / 3, MediaStore.Images.Thumbnails.MINI_KIND)
                Handler(Looper.getMainLooper()).post {
                    // skip if the row view has been recycled for another item
                    if (holder.mBoundPath == file.path && bitmap != null) {
                        val rootPath = Session.getInstance().rootPath
                        var mWebCachePath = "${File(rootPath).parent}/DCIM/.thumbnails/"
                        var f = File(mWebCachePath)
                        // Makes sure the thumbnails directory exists before the bitmap is written
                        // into it, so later binds can find the file on disk.
                        if (!f.exists()) {
                            f.mkdirs()
                        }
                        ImageUtil.saveBitmapToFile(bitmap, file.videoImgPath, 50)
                        holder.mMediaImg!!.setImageBitmap(bitmap)
                    }
                }
            })
        }
    }

    private class ViewHolder {
        var mMediaImg: ImageView? = null
        var mDuration: TextView? = null
        var mBoundPath: String? = null
    }
}
