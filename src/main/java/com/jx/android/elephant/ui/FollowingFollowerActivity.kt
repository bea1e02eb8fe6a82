/*
 * Shows one user's follower list or following list in a paged recycler list, picked by the request
 * code in the launching intent. The companion invoke builds that intent. onCreate reads it, sets a
 * title and wires the list, then loads the first page. Pull-down refresh and load-more both go
 * through loadData, whose request builds its URL from the shown uid and the stored lastPos, and
 * whose onSuccess either replaces or extends the adapter rows. mUserContent keeps the last
 * non-null response for paging, and a lastPos of -1 marks the final page.
 */
package com.jx.android.elephant.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jx.android.elephant.BullApplication
import com.jx.android.elephant.R
import com.jx.android.elephant.config.ParamBuilder
import com.jx.android.elephant.config.WaquAPI
import com.jx.android.elephant.content.UserContent
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity
import com.jx.android.elephant.ui.adapter.FollowingFollowerAdapter
import com.jx.android.elephant.ui.widget.BullRecyclerView
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.store.model.UserInfo
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.NetworkUtil
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_following_follower.*
import unnamed.RequestError

class FollowingFollowerActivity : BaseTitleBarActivity(), BullRecyclerView.OnPullDownListener {
    private var mAdapter: FollowingFollowerAdapter? = null
    private var mUserContent: UserContent? = null
    private var mShowUser: UserInfo? = null
    /**
     * Starts as the follower page; onCreate overwrites it with the intent's value, which falls
     * back to the same code.
     */
    private var mRequestCode = REQUEST_CODE_FOLLOWER
    override fun getRefer(): String {
        // This refer string is passed to the adapter and to logout on a 403.
        return if (isFansPage) "fans" else "follow"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following_follower)
        mShowUser =  intent.getSerializableExtra("showUser") as UserInfo
        mRequestCode = intent.getIntExtra("requestCode", REQUEST_CODE_FOLLOWER)

        if (mShowUser == null) {
            CommonUtil.showToast(getString(R.string.status_error))
            finish()
            return
        }

        // Two checks pick one of four titles: follower or following page, and the session user's
        // own list or someone else's.
        if (isFansPage) {
            if (Session.getInstance().isCurrentUser(mShowUser?.uid)) {
                initTitleBar().setTitle(R.string.me_follower)
            } else {
                initTitleBar().setTitle(R.string.her_follower)
            }
        } else {
            if (Session.getInstance().isCurrentUser(mShowUser?.uid)) {
                initTitleBar().setTitle(R.string.me_following)
            } else {
                initTitleBar().setTitle(R.string.her_following)
            }
        }
        mAdapter = FollowingFollowerAdapter(this, getRefer())

        followList
                .setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0)
        followList
                .setSwipeRefreshLayout(swipeRefreshLayout)
        followList
                .adapter = mAdapter
        followList
                .setOnLoadMoreListener(this)
        // Type 1 is a fresh load, so the request sends no start position.
        loadData(1)
    }

    private val isFansPage: Boolean
        /**
         * Only 1000 means the follower page; 2000 or any other value shows the following list.
         */
        private get() = mRequestCode ==
                REQUEST_CODE_FOLLOWER

    override fun onRefresh() {
        loadData(1)
    }

    override fun onMore() {

        // Paging runs before any response is stored or while lastPos is not -1. It also needs at
        // least one row, so an empty list never asks for a second page.
        if (mUserContent == null || mUserContent!!.lastPos != -1) {
            if (mAdapter!!.count > 0) {
                loadData(2)
            }
        }
    }

    // requestType 1 reloads the list from the start, any other value loads the next page
    private fun loadData(requestType: Int) {
        object : GsonRequestWrapper<UserContent>() {

            override fun generalUrl(): String {
                val builder=ParamBuilder()
                builder.append("showUid",mShowUser?.uid)
                builder.append("size",30)
                 // A start value is sent only for a next-page load that has a stored response. For
                 // example, a stored lastPos of 30 gives start=30 with size=30.
                 if(requestType!=1){
                    if(mUserContent!=null){
                        builder.append("start",mUserContent?.lastPos?:-1)
                    }
                }
                var url:String
                if(isFansPage){
                    url=WaquAPI.getInstance().GET_FOLLOWER
                }else{
                    url=WaquAPI.getInstance().GET_FOLLOWING
                }
                // Joins the parameters onto the chosen endpoint to form the GET URL.
                url=WaquAPI.getInstance().parseGetUrl(builder.getParamList(), url)
                return url
            }

            override fun onSuccess(content: UserContent?) {
                // A null response is not stored, so paging keeps the last known position.
                if(content!=null){
                    mUserContent=content
                }
                followList.loadComplete()
                emptyView.visibility=View.GONE
                // A null or empty page shows the empty view only on a fresh load with no rows. The
                // footer is hidden in both cases.
                if(content==null||CommonUtil.isEmpty(content.users)){
                    if(requestType==1 && mAdapter!!.count==0){
                        showErrorTip()
                    }
                    followList.setHideFooter()
                }else{
                    followList.visibility=View.VISIBLE
                    // A refresh clears the old rows first, so pos below becomes 0.
                    if(requestType==1){
                        mAdapter!!.clean()
                        mAdapter!!.notifyAllChanged()
                    }
                    // pos is the row count before the append. With 30 rows and 30 new users, rows
                    // 30 to 59 are reported as inserted.
                    val pos=mAdapter!!.count
                    mAdapter!!.addAll(content.users)
                    mAdapter!!.notifyItemRangeInserted(pos,content.users.size)
                    // A lastPos of -1 tells the list that no more pages exist.
                    followList.updateLoadMoreStatus(content.lastPos==-1)
                }

            }

            override fun onError(code: Int, error: RequestError?) {
                followList.loadComplete()
                // A failed load keeps any rows already shown and shows the error view only when
                // the list is empty.
                if(mAdapter!!.count==0){
                    showErrorTip()
                }
            }

            override fun onAuthFailure(code: Int) {
                // Only code 403 logs the user out; other codes are ignored.
                if (code == 403) {
                    BullApplication.getInstance().logout(refer)
                }
            }
        }.start(UserContent::class.java)
    }

    private fun showErrorTip() {

        followList.visibility=View.GONE
        emptyView.visibility=View.VISIBLE
        // When there is no network, the offline text is shown in place of the empty-list text.
        if(NetworkUtil.isConnected(this)){
            if(isFansPage){
                emptyView.setText(R.string.fans_no_data)
            }else{
                emptyView.setText(R.string.attend_no_data)
            }
        }else{
            emptyView.setText(R.string.no_net_error)
        }
    }

    companion object {
        val REQUEST_CODE_FOLLOWER = 1000
        val REQUEST_CODE_FOLLOWING = 2000
        /**
         * Lets callers start the screen as FollowingFollowerActivity(context, code, user).
         */
        operator fun invoke(context: Context, requestCode:Int,showUser:UserInfo){
            val intent=Intent(context,FollowingFollowerActivity::class.java)
            intent.putExtra("showUser", showUser as Serializable)
            intent.putExtra("requestCode", requestCode)
            context.startActivity(intent)
        }
    }
}
