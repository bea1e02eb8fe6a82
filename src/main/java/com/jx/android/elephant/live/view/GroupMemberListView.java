/*
 * Horizontal strip of chat-room members that loads the member list from the server in pages of
 * ten. loadData starts a LoadDataTask unless one is already running; the task builds its URL from
 * mChatRoomId and the last_pos cursor of the last response held in mContent. Load type 1 starts
 * again from position 0 and replaces the adapter's list, while any other type continues from
 * last_pos and appends. Scrolling to the right end asks for the next page. setChatRoomId has to be
 * called before the first load, or groupId is sent as null. onRefreshData lets a caller push a
 * page it already holds, which also becomes the cursor.
 */
package com.jx.android.elephant.live.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.im.adapter.ImGroupMemberAdapter;
import com.jx.android.elephant.im.content.UserFaceContent;
import com.jx.android.elephant.ui.widget.HorizontalListView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

import unnamed.RequestError;

/**
 * 群成员列表
 *
 */
public class GroupMemberListView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener {

    private ImGroupMemberAdapter memberAdapter;
    private String mChatRoomId;
    private UserFaceContent mContent;
    /**
     * Set by a request's onPreExecute and cleared by its onError or onSuccess, so loadData starts
     * nothing while a request is in flight.
     */
    private boolean isLoading;

    public GroupMemberListView(Context context) {
        super(context);
        init(context);
    }

    public GroupMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupMemberListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_im_group_member_list, this);
        HorizontalListView listView = (HorizontalListView) this.findViewById(R.id.hlv_group_member);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(mLayoutManager);
        memberAdapter = new ImGroupMemberAdapter(context, "plive");
        listView.setAdapter(memberAdapter);
        listView.setOnLoadMoreListener(this);
    }

    public void setChatRoomId(String chatRoomId) {
        mChatRoomId = chatRoomId;
    }

    public void loadData(int loadType) {
        if (!isLoading) {
            new LoadDataTask(loadType).start(UserFaceContent.class);
        }
    }

    @Override
    public void onLoadLeft() {
    }

    @Override
    public void onLoadRight() {
        // A null mContent means no page has loaded yet, and a last_pos of -1 marks the end of the
        // list; in both cases no further page is asked for.
        if (mContent != null && -1 != mContent.last_pos) {
            loadData(2);
        }
    }

    public void onRefreshData(UserFaceContent mUserFaceContent) {
        if (mUserFaceContent != null) {
            memberAdapter.setList(mUserFaceContent.userFaces);
            memberAdapter.notifyDataSetChanged();
            // Storing the content makes its last_pos the starting point for the next load of type
            // 2.
            mContent = mUserFaceContent;
        }
    }

    /**
     * 加载群成员列表
     *
     */
    private class LoadDataTask extends GsonRequestWrapper<UserFaceContent> {

        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("groupId", mChatRoomId);
            builder.append("size", 10);
            // Example: after a page with last_pos 10, type 2 sends start=10 and size=10, while
            // type 1, or no earlier page, sends start=0.
            if (mContent == null || mLoadType == 1) {
                builder.append("start", 0);
            } else {
                builder.append("start", mContent.last_pos);
            }

            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            isLoading = true;
        }

        @Override
        protected void onError(int errorCode, RequestError requestError) {
            isLoading = false;
        }

        @Override
        protected void onSuccess(UserFaceContent result) {
            // The result replaces mContent even when it is null or empty. A null result stops
            // onLoadRight from paging until new content arrives, and the next load then starts at
            // 0.
            mContent = result;
            isLoading = false;
            if (mContent != null && !CommonUtil.isEmpty(result.userFaces)) {
                // Type 1 is a fresh load and replaces the shown members; other types append the
                // new page after the ones already shown.
                if (mLoadType == 1) {
                    memberAdapter.setList(result.userFaces);
                } else {
                    memberAdapter.addAll(result.userFaces);
                }
                memberAdapter.notifyDataSetChanged();
            }
        }
    }
}
