/*
 * Lists saved video drafts newest-first, opens a tapped draft for publishing, and lets the user
 * clear every draft at once. The records are read from the VideoRecord DAO each time the screen
 * resumes, and the same list is used by the adapter, by tap handling and by deletion. While
 * loaded, the activity is the upload listener and passes upload state and progress to the adapter;
 * on pause it unregisters. Clearing asks for confirmation, deletes the rows and the draft folders
 * off the UI thread, then reloads.
 */
package com.jx.android.elephant.snap

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.AdapterView
import com.jx.android.elephant.R
import com.jx.android.elephant.components.PoolManager
import com.jx.android.elephant.content.VideoRecord
import com.jx.android.elephant.snap.activities.BaseVideoEditActivity
import com.jx.android.elephant.snap.adapters.DraftBoxAdapter
import com.jx.android.elephant.store.VideoRecordDao
import com.jx.android.elephant.utils.UIUtils
import com.belvilor.android.framework.store.db.DaoManager
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.FileHelper
import kotlinx.android.synthetic.main.activity_draft_box.*
import java.io.File

class DraftBoxActivity : BaseVideoEditActivity(), View.OnClickListener, AdapterView.OnItemClickListener,
        UploadSnapHelper.OnUploadSnapListener {

    override fun getRefer(): String {
        return "draft_b"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draft_box)

        initTitleBar().setTitle(R.string.my_draft).setActionText(R.string.app_clear)
        baseTitleBar.mTextAction.setOnClickListener(this)
        // The !! makes this throw if mContext is still null at this point.
        baseTitleBar.mTextAction.setTextColor(ContextCompat.getColor(mContext!!, R.color.red_normal))

        initViews()
    }

    private fun initViews() {
        mAdapter = DraftBoxAdapter(mContext)
        draftLV.adapter = mAdapter

        draftLV.setOnItemClickListener(this)
    }

    private lateinit var mAdapter: DraftBoxAdapter
    /**
     * It is first assigned in loadData, which runs from onResume, so taps and clearing only see it
     * after the first load.
     */
    private lateinit var mVideoRecords: List<VideoRecord>

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onPause() {
        super.onPause()
        // This stops upload callbacks from reaching the adapter while paused; loadData registers
        // the listener again on resume.
        UploadSnapHelper.setOnUploadSnapListener(null)
    }

    private fun loadData() {
        // The DAO is cast to VideoRecordDao to reach loadAllByDesc; the cast throws if another DAO
        // type is returned.
        mVideoRecords = (DaoManager.getInstance().getDao<VideoRecord, Any>(VideoRecord::class.java) as VideoRecordDao).loadAllByDesc() as List<VideoRecord>
        mAdapter.list = mVideoRecords
        mAdapter.notifyDataSetChanged()
        UploadSnapHelper.setOnUploadSnapListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            baseTitleBar.mTextAction -> {
                UIUtils.showYesNoDialog(mContext, getString(R.string.draft_clear_tip), View.OnClickListener {
                    deleteDraftAll(Runnable {
                        loadData()
                    })
                })
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (!CommonUtil.isEmpty(mVideoRecords)) {
            // This ignores a position beyond the loaded list, such as a header or a stale index.
            if (mVideoRecords.size > position) {
                val uploadSnap = UploadSnapHelper.getUploadSnap()
                // the draft that is currently uploading can't be opened
                if (uploadSnap != null && uploadSnap.path == mVideoRecords[position].path)
                    return
                PublishMediaActivity.invoke(mContext, mVideoRecords[position])
            }
        }
    }

    private fun deleteDraftAll(onDeleted: Runnable) {
        // Deletion runs on an IO thread, so onDeleted (loading the list again) runs on the UI
        // thread once the records are deleted.
        PoolManager.executeIO(Runnable {
            DaoManager.getInstance().getDao<VideoRecord, Any>(VideoRecord::class.java).deleteAll()
            // The paths come from the list read at the last load, since the rows are already gone
            // from the database. For a draftPath of /a/d1/v.mp4, the folder /a/d1 is deleted, and
            // only if both the file and the folder exist.
            if (!CommonUtil.isEmpty(mVideoRecords)) {
                mVideoRecords
                        .map { File(it.draftPath) }
                        .filter { it.exists() }
                        .map { it.parentFile }
                        .filter { it.exists() }
                        .forEach { FileHelper.delete(it.absolutePath) }
            }
            runOnUiThread(onDeleted)
        })
    }

    override fun onUploadState(state: Int) {
        mAdapter.updateState(state)
        // Every state goes to the adapter, and state 135 also reloads the list from the database.
        if (state == 135) {
            loadData()
        }
    }

    override fun onUploadProgress(progress: Int) {
        mAdapter.updateProgress(progress)
    }

    companion object {

        /**
         * This operator lets callers start the screen with DraftBoxActivity(context).
         */
        operator fun invoke(context: Context) {
            context.startActivity(Intent(context, DraftBoxActivity::class.java))
        }
    }

}
