/*
 * Shows VideoRecord drafts in rows that reuse a ViewHolder kept in the view tag. Each row shows
 * the cover file or a default image, the title or a "draft" label, and the formatted duration. The
 * row whose path matches UploadSnapHelper's current upload shows mProgress instead. updateProgress
 * and updateState change that value and redraw all rows.
 */
package com.jx.android.elephant.snap.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jx.android.elephant.R
import com.jx.android.elephant.content.VideoRecord
import com.jx.android.elephant.snap.UploadSnapHelper
import com.jx.android.elephant.ui.adapter.AbsListAdapter
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.ImageLoaderUtil
import com.belvilor.android.framework.utils.StringUtil

/**
 * 草稿箱列表：封面、标题、时长，正在发布的草稿显示发布进度
 */
class DraftBoxAdapter(context: Context) : AbsListAdapter<VideoRecord>(context) {

    /**
     * 正在发布的草稿的上传进度
     */
    private var mProgress: Int = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // Inflates only when no recycled row is passed; otherwise it reuses the holder from the
        // tag.
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.list_draft_box_item, null)
            holder = ViewHolder()
            holder.mCoverImg = view.findViewById(R.id.iv_draft_cover) as ImageView
            holder.mTitle = view.findViewById(R.id.tv_draft_title) as TextView
            holder.mDuration = view.findViewById(R.id.tv_draft_duration) as TextView
            holder.mState = view.findViewById(R.id.tv_draft_state) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        initItemRecord(position, holder)
        return view
    }

    private fun initItemRecord(position: Int, holder: ViewHolder) {
        // An empty list or an out-of-range position returns early, leaving the row as it was.
        if (CommonUtil.isEmpty(this.getList()) || this.getList().size <= position) {
            return
        }
        // A null entry also returns with the row unchanged.
        val record = this.getList()[position] ?: return
        if (StringUtil.isNotNull(record.imgUrl)) {
            ImageLoaderUtil.loadImageFromDisk(record.imgUrl, holder.mCoverImg)
        } else {
            holder.mCoverImg!!.setImageResource(R.mipmap.ic_video_small_default)
        }
        holder.mTitle!!.text = if (StringUtil.isNotNull(record.title)) record.title else mContext.getString(R.string.draft)
        holder.mDuration!!.text = StringUtil.generateTime(record.duration)
        // 正在发布的草稿显示进度，其余显示草稿
        val uploadSnap = UploadSnapHelper.getUploadSnap()
        // Only one upload is tracked and matched by file path, so at most one row shows progress.
        if (uploadSnap != null && uploadSnap.path == record.path) {
            holder.mState!!.text = String.format(mContext.getString(R.string.draft_publishing), mProgress)
        } else {
            holder.mState!!.setText(R.string.draft)
        }
    }

    /**
     * 发布状态变化：134 发布失败，135 发布成功
     */
    fun updateState(state: Int) {
        if (state == 134 || state == 135) {
            // Reset so the next upload's row does not start from the old percentage.
            mProgress = 0
        }
        notifyDataSetChanged()
    }

    fun updateProgress(progress: Int) {
        mProgress = progress
        notifyDataSetChanged()
    }

    private class ViewHolder {
        var mCoverImg: ImageView? = null
        var mTitle: TextView? = null
        var mDuration: TextView? = null
        var mState: TextView? = null
    }
}
