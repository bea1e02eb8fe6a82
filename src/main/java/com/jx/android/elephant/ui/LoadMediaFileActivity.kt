// Written for the missing local video picker screen (LocalMediaProvider + MediaFileAdapter grid).
package com.jx.android.elephant.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.jx.android.elephant.R
import com.jx.android.elephant.components.PoolManager
import com.jx.android.elephant.content.MediaFile
import com.jx.android.elephant.snap.LocalMediaProvider
import com.jx.android.elephant.snap.VideoCropActivity
import com.jx.android.elephant.snap.adapters.MediaFileAdapter
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity
import kotlinx.android.synthetic.main.activity_load_media_file.*

/**
 * 选择本地视频: 为结果打开时把所选文件以 "media" 返回, 否则进入裁剪.
 */
class LoadMediaFileActivity : BaseTitleBarActivity(), AdapterView.OnItemClickListener {

    private lateinit var mAdapter: MediaFileAdapter
    // Comes from the "for_result" extra; it decides between returning the pick and opening the
    // crop screen.
    private var isForResult = false

    companion object {
        /**
         * Request code callers match in onActivityResult when started for a result.
         */
        val REQUEST_LOCAL_FILE = 1001

        operator fun invoke(activity: Activity, forResult: Boolean) {
            val intent = Intent(activity, LoadMediaFileActivity::class.java)
            intent.putExtra("for_result", forResult)
            // Only this branch uses startActivityForResult, so the setResult in onItemClick
            // reaches a caller only then.
            if (forResult) {
                activity.startActivityForResult(intent, REQUEST_LOCAL_FILE)
            } else {
                activity.startActivity(intent)
            }
        }
    }

    override fun getRefer(): String {
        return "p_local_media"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_media_file)
        initTitleBar().setTitle(R.string.local_media_title)
        isForResult = intent.getBooleanExtra("for_result", false)

        mAdapter = MediaFileAdapter(mContext)
        gridMedia.adapter = mAdapter
        gridMedia.onItemClickListener = this
        loadMedia()
    }

    private fun loadMedia() {
        // Queries local videos off the main thread, then fills the grid on the UI thread.
        PoolManager.executeIO(Runnable {
            val videos = LocalMediaProvider().getLocalVideos(applicationContext)
            runOnUiThread {
                // A screen closed before the query ends is left untouched.
                if (!isFinishing) {
                    mAdapter.setList(videos)
                    mAdapter.notifyDataSetChanged()
                    // The empty-state text shows only when the query found no videos.
                    tvMediaEmpty.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        })
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Any item that is not a MediaFile is ignored, and the screen stays open.
        val media = mAdapter.getItem(position) as? MediaFile ?: return
        if (isForResult) {
            val data = Intent()
            data.putExtra("media", media)
            setResult(Activity.RESULT_OK, data)
        } else {
            VideoCropActivity(mContext, media)
        }
        // Finishes in both branches, so the picker is not left under the crop screen.
        finish()
    }
}
