/*
 * Creates the profile tab pages from a list type and a user, and maps the inherited mType to an
 * analytics refer.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;

import com.belvilor.android.framework.store.model.UserInfo;

public class MineVideoListFragment extends BaseVideoGridListFragment {

    /**
     * Stores videoType under type and the user under extra_anchor; MineFragment passes its TYPE_
     * constants.
     */
    public static BaseVideoGridListFragment getInstance(String videoType, UserInfo userInfo) {
        MineVideoListFragment videoListFragment = new MineVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", videoType);
        bundle.putSerializable("extra_anchor", userInfo);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    @Override
    public String getFragmentRefer() {
        // type_share gives pmy_share, type_vote gives pmy_praise, and any other value gives
        // pmy_pub.
        return "type_share".equals(mType) ? "pmy_share" : "type_vote".equals(mType) ? "pmy_praise" : "pmy_pub";
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // After the base refresh, onRefresh reloads the list.
        onRefresh();
    }
}
