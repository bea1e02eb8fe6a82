/*
 * Shows a task center screen whose grid of square task tiles is refreshed from the server on every
 * resume. loadTask fetches a BullTaskContent, and for each task of a recognised type,
 * checkBtnStatus either marks its tile finished or stores the task in the tile's tag and attaches
 * the shared clickListener. When a tile is clicked, the listener reads the task back from the tag
 * and opens a web page, either the invite page or a diamond-claim page. A failed, empty or
 * unauthorised load hides the grid, and a 403 also logs the user out.
 */
package com.jx.android.elephant.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayout
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.jx.android.elephant.BullApplication
import com.jx.android.elephant.R
import com.jx.android.elephant.config.ParamBuilder
import com.jx.android.elephant.config.WaquAPI
import com.jx.android.elephant.content.BullTaskContent
import com.jx.android.elephant.ui.abs.BaseActivity
import com.jx.android.elephant.ui.extendview.BannerView
import com.jx.android.elephant.utils.UIUtils
import com.belvilor.android.framework.analytics.Analytics
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.store.model.Message
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.ScreenUtil
import kotlinx.android.synthetic.main.activity_bull_task.*
import unnamed.RequestError

class BullTaskActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bull_task)
        fullScreenWithText()
        val margin = 4
        // Each tile is a third of the screen width minus 4, in the units ScreenUtil returns; with
        // a width of 1080, each side is 360 - 4 = 356.
        val size = ScreenUtil.getScreenWidth(mContext) / 3 - margin
        // The existing layout params are changed in place before the first layout pass, so the new
        // size applies when the view is first measured.
        for (i in 0 until taskGrid.childCount) {
            val param = taskGrid.getChildAt(i).layoutParams
            param.width = size
            param.height = size
        }

        backIb.setOnClickListener(clickListener)
    }

    override fun onResume() {
        super.onResume()
        // Loading here instead of in onCreate re-reads the finished state when the user comes back
        // from a task's web page.
        loadTask()
    }

    /**
     * Only unfinished tiles get this listener from checkBtnStatus, and that happens together with
     * setting their tag, so task is set whenever a tile reaches the when branches.
     */
    private val clickListener = View.OnClickListener { v ->
        if (v == backIb) {
            finish()
        } else {
            var task: BullTaskContent.Task? = null
            if (v.tag != null) {
                task = v.tag as BullTaskContent.Task
            }
            when {
                // The invite tile has its own page; the QQ, WeChat and official-account tiles all
                // share openTaskPage.
                v == rl_inviteFriendTask -> openInvite(task!!.type)
                v == rl_joinQQTask -> openTaskPage(task!!)
                v == rl_joinWXTask -> openTaskPage(task!!)
                v == rl_joinWXPNTask -> openTaskPage(task!!)
            }
        }
    }

    private fun openInvite(refer: String) {
        val message = Message()
        // TASK_INVITE_FRIEND is used as a format string and filled with the current user's roomId.
        message.url = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, Session.getInstance().curUserInfo.roomId)
        message.title = getString(R.string.task_invite_friend)
        message.refer = refer
        message.source = getRefer()
        CommonWebviewActivity.invoke(mContext, message)
        Analytics.getInstance().event("btncli", "type:$refer", "refer:${getRefer()}")
    }

    private fun openTaskPage(task: BullTaskContent.Task) {
        val message = Message()
        val builder = ParamBuilder()
        builder.append("type", task.type)
        builder.append("code", task.url)
        // The task's type and url go out as the "type" and "code" query parameters on the
        // TASK_GET_DIMOND endpoint.
        message.url = WaquAPI.getInstance().parseGetUrl(builder.paramList, WaquAPI.getInstance().TASK_GET_DIMOND)
        message.title = getString(R.string.task_get_diamond)
        message.source = refer
        CommonWebviewActivity.invoke(mContext, message)
        Analytics.getInstance().event("btncli", "type:" + task.type)
    }

    private fun loadTask() {
        object : GsonRequestWrapper<BullTaskContent>() {
            override fun generalUrl(): String {
                val builder = ParamBuilder()
                // No parameters are appended, so the URL is GET_TASK plus whatever parseGetUrl
                // adds itself.
                return WaquAPI.getInstance().parseGetUrl(builder.paramList, WaquAPI.getInstance().GET_TASK)
            }

            override fun onSuccess(content: BullTaskContent?) {
                // A null response or an empty task list is treated the same as a network error.
                if (content == null || CommonUtil.isEmpty(content.tasks)) {
                    showError()
                    return
                }
                taskGrid.visibility = View.VISIBLE
                val addDiamond = getString(R.string.task_add_diamond)
                // Tiles are matched to tasks by type; TYPE_READ_NOVEL and any unknown type leave
                // every tile as it was.
                for (task in content.tasks!!) {
                    if (task.type == BullTaskContent.TYPE_QQ) {
                        val joinQQTaskAction = findViewById<TextView>(R.id.joinQQTaskAction)
                        checkBtnStatus(task, joinQQTaskAction, findViewById<RelativeLayout>(R.id.rl_joinQQTask), addDiamond)
                    } else if (task.type == BullTaskContent.TYPE_WECHAT) {
                        val joinWXTaskAction = findViewById<TextView>(R.id.joinWXTaskAction)
                        checkBtnStatus(task, joinWXTaskAction, findViewById<RelativeLayout>(R.id.rl_joinWXTask), addDiamond)
                    } else if (task.type == BullTaskContent.TYPE_OFFICIAL) {
                        val joinWXPNTaskAction = findViewById<TextView>(R.id.joinWXPNTaskAction)
                        checkBtnStatus(task, joinWXPNTaskAction, findViewById<RelativeLayout>(R.id.rl_joinWXPNTask), addDiamond)
                    } else if (task.type == BullTaskContent.TYPE_INVITE) {
                        val inviteFriendTaskAction = findViewById<TextView>(R.id.inviteFriendTaskAction)
                        checkBtnStatus(task, inviteFriendTaskAction, findViewById<RelativeLayout>(R.id.rl_inviteFriendTask), addDiamond)
                    } else if (task.type == BullTaskContent.TYPE_READ_NOVEL) {
                    }
                }
                // The op list drives the banner; an empty list hides it instead of showing an
                // empty banner.
                if (CommonUtil.isEmpty(content.op)) {
                    findViewById<BannerView>(R.id.taskBanner).hideBanner()
                } else {
                    findViewById<BannerView>(R.id.taskBanner).setBannerList(content.op)
                }
            }

            override fun onError(statusCode: Int, error: RequestError?) {
                showError()
            }

            override fun onAuthFailure(code: Int) {
                // The error is shown for every auth failure, and only code 403 goes on to log out,
                // passing this screen's refer.
                showError()
                if (code == 403) {
                    BullApplication.getInstance().logout(refer)
                }
            }

            private fun showError() {
                // The whole grid is hidden, so tiles from an earlier successful load are not left
                // showing stale state.
                taskGrid.visibility = View.GONE
                UIUtils.showShortMessage(taskGrid, R.string.load_data_error)
            }

            private fun checkBtnStatus(task: BullTaskContent.Task, actionView: TextView, taskLayout: RelativeLayout, addDiamond: String) {
                if (task.finished) {
                    // The label and the tile are both made unclickable, and the tile drops any
                    // listener and task from an earlier unfinished load.
                    actionView.isClickable = false
                    taskLayout.setOnClickListener(null)
                    taskLayout.isClickable = false
                    taskLayout.tag = null
                    // The finished label formats user_task_finish with the task's reward and
                    // switches to a grey-toned rounded background.
                    actionView.text = String.format(getString(R.string.user_task_finish), task.reward)
                    actionView.setBackgroundResource(R.drawable.bg_corner_color66_20)
                } else {
                    actionView.tag = task
                    // addDiamond is read once in onSuccess and formatted here with each task's
                    // reward.
                    actionView.text = String.format(addDiamond, task.reward)
                    taskLayout.tag = task
                    // The tag must be set before the tile can be clicked, because clickListener
                    // casts it back to the task.
                    taskLayout.setOnClickListener(clickListener)
                }
            }
        }.start(BullTaskContent::class.java)
    }

    override fun getRefer(): String {
        // This identifier is used as the source in web messages, in analytics events and as the
        // logout refer.
        return "task_center"
    }

    companion object {

        /**
         * As an operator, invoke lets callers start this screen by writing
         * BullTaskActivity(context).
         */
        operator fun invoke(context: Context) {
            context.startActivity(Intent(context, BullTaskActivity::class.java))
        }
    }
}
