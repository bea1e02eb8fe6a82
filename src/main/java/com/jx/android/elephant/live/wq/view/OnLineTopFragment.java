/*
 * Shows a live room's audience panel: an online-member list and two supporter rankings, each in
 * its own container, with one visible at a time. getInstance puts a Live and a type string into
 * the arguments, and onCreate reads them back. initView then, only when a Live is present, adds
 * all three children to the host activity's support fragment manager, hides them, shows the one
 * for the current type and wires the header labels. setState is the single switch point: it swaps
 * visibility, refreshes the chosen child, records mType, restyles the header and logs a page
 * start. The host must be an AvLiveActivity, because onAttach casts its context.
 */
package com.jx.android.elephant.live.wq.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.fragment.OnLineMemberFragment;
import com.jx.android.elephant.live.fragment.TopSupportersWebViewFragment;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;

public class OnLineTopFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Header labels, one per tab; updateTopText styles whichever matches mType as selected.
     */
    private TextView mOnlineMember, mTopTicketTv, mTopFireTv;
    /**
     * Tab type strings are the values mType and the "type" argument take; setState maps each to an
     * index into mFragments.
     */
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_FIRE_LIST = "fire_list";
    public static final String TYPE_FIRE_TICKET_LIST = "fire_ticket_list";

    /**
     * Currently shown tab type, never empty after onCreate; setState compares against it to know
     * which child to hide.
     */
    private String mType;
    /**
     * Indexes into mFragments; TAB_ONLINE, TAB_TOP_FIRE and TAB_TOP_FIRE_TICKET are 0, 1 and 2, so
     * the array needs length 3.
     */
    public static final int TAB_ONLINE = 0;
    public static final int TAB_TOP_FIRE = 1;
    public static final int TAB_TOP_FIRE_TICKET = 2;
    private AvLiveActivity mContext;
    /**
     * Null until initView runs with a non-null Live; every method that indexes it depends on that
     * having happened.
     */
    private BaseFragment[] mFragments;
    private Live mLive;

    /**
     * Any type string other than online or fire_ticket_list falls through the later ternaries to
     * the fire-list tab, so "xyz" behaves like fire_list when choosing the child.
     */
    public static OnLineTopFragment getInstance(Live live, String type) {
        OnLineTopFragment fragment = new OnLineTopFragment();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("extra_live", live);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getFragmentRefer() {
        return null;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if attached to any other activity type.
        mContext = (AvLiveActivity) activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_online_top_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("type");
            mLive = (Live) getArguments().getSerializable("extra_live");
        }
        // A missing arguments bundle or a type that StringUtil.isNull rejects falls back to the
        // online tab.
        if (StringUtil.isNull(mType)) {
            mType = TYPE_ONLINE;
        }
    }

    @Override
    protected void initView() {
        mOnlineMember = (TextView) mRootView.findViewById(R.id.online_member_count);
        mTopFireTv = (TextView) mRootView.findViewById(R.id.top_fire_list);
        mTopTicketTv = (TextView) mRootView.findViewById(R.id.top_fire_ticket_list);
        // Without a Live no children are created and no click listeners are set, so the header
        // labels do nothing.
        if (mLive != null) {
            // Children go into the activity's manager rather than a child fragment manager, using
            // container ids from this fragment's layout.
            FragmentManager fm = mContext.getSupportFragmentManager();
            mFragments = new BaseFragment[3];

            // 飞票贡献榜
            mFragments[TAB_TOP_FIRE_TICKET] = TopSupportersWebViewFragment
                    .getInstance(mLive, TopSupportersWebViewFragment.TYPE_FIRE_TICKE);
            // Add and hide are separate transactions, both allowing state loss so they do not
            // throw after the activity saved its state.
            fm.beginTransaction().add(R.id.fragment_fire_ticket_list, mFragments[TAB_TOP_FIRE_TICKET])
                    .commitAllowingStateLoss();
            fm.beginTransaction().hide(mFragments[TAB_TOP_FIRE_TICKET])
                    .commitAllowingStateLoss();

            // 点火贡献榜
            mFragments[TAB_TOP_FIRE] = TopSupportersWebViewFragment.getInstance(mLive,
                    TopSupportersWebViewFragment.TYPE_FIRE_FLAME);
            fm.beginTransaction().add(R.id.fragment_fire_list, mFragments[TAB_TOP_FIRE])
                    .commitAllowingStateLoss();
            fm.beginTransaction().hide(mFragments[TAB_TOP_FIRE])
                    .commitAllowingStateLoss();

            // 观众数量
            mFragments[TAB_ONLINE] = OnLineMemberFragment.getInstance(mLive);
            // Unlike the other two, the online child is added and hidden in one transaction.
            fm.beginTransaction().add(R.id.fragment_online, mFragments[TAB_ONLINE])
                    .hide(mFragments[TAB_ONLINE]).commitAllowingStateLoss();
            // Shows the child for mType: "fire_ticket_list" picks index 2, "online" index 0,
            // anything else index 1.
            fm.beginTransaction().show(mFragments[TYPE_ONLINE.equals(mType) ? TAB_ONLINE
                    : TYPE_FIRE_TICKET_LIST.equals(mType) ? TAB_TOP_FIRE_TICKET : TAB_TOP_FIRE])
                    .commitAllowingStateLoss();
            // Called with mType itself, so the show/hide swap is skipped and only refresh, header
            // styling and analytics run; the add commits are still pending, so isAdded is false
            // and the refresh check skips the new children.
            setState(mType);
            mRootView.findViewById(R.id.cancle_area).setOnClickListener(this);
            mOnlineMember.setOnClickListener(this);
            mTopFireTv.setOnClickListener(this);
            mTopTicketTv.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Forwards anchor changes to the online child; a no-op before initView has built the children
     * or when no Live was given.
     */
    public void updateAnchorStatus(Anchor anchor) {
        if (isExist()) {
            if (mFragments != null && mFragments.length > 2 && mFragments[TAB_ONLINE] != null) {
                ((OnLineMemberFragment) mFragments[TAB_ONLINE]).updateAnchorStatus(anchor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the label of the tab already shown does nothing; other labels switch tabs via
        // setState.
        if (v == mOnlineMember) {
            if (!TYPE_ONLINE.equals(mType)) {
                setState(TYPE_ONLINE);
            }
        } else if (v == mTopTicketTv) {
            if (!TYPE_FIRE_TICKET_LIST.equals(mType)) {
                setState(TYPE_FIRE_TICKET_LIST);
            }
        } else if (v == mTopFireTv) {
            if (!TYPE_FIRE_LIST.equals(mType)) {
                setState(TYPE_FIRE_LIST);
            }
        } else if (v.getId() == R.id.cancle_area) {
            // The cancel area asks the activity's live hall fragment to hide this panel, skipped
            // when the activity is finishing or has no hall fragment.
            if (mContext != null && !mContext.isFinishing() && mContext.getLiveHallFragment() != null) {
                mContext.getLiveHallFragment().hideOnlineTopFragment();
            }
        }
    }

    /**
     * Public entry for switching tabs from outside; null or empty types are ignored, and
     * mFragments must already exist because setState indexes it.
     */
    public void changeState(String type) {
        if (StringUtil.isNotNull(type)) {
            setState(type);
        }
    }

    private void setState(String type) {
        // Shows the new child and hides the old one in two transactions; for example mType
        // "online" and type "fire_list" shows index 1 and hides index 0.
        if (!type.equals(mType)) {
            mContext.getSupportFragmentManager().beginTransaction().show(mFragments[TYPE_ONLINE
                    .equals(type) ? TAB_ONLINE : TYPE_FIRE_TICKET_LIST.equals(type) ? TAB_TOP_FIRE_TICKET : TAB_TOP_FIRE]
            ).commitAllowingStateLoss();
            mContext.getSupportFragmentManager().beginTransaction()
                    .hide(mFragments[TYPE_ONLINE.equals(mType) ? TAB_ONLINE
                            : TYPE_FIRE_TICKET_LIST.equals(mType) ? TAB_TOP_FIRE_TICKET : TAB_TOP_FIRE])
                    .commitAllowingStateLoss();
        }
        // Only the child of the chosen tab is refreshed, picked by type because the show/hide
        // commits are asynchronous; a child whose add is still pending is skipped.
        if (mFragments[TAB_TOP_FIRE] != null && mFragments[TAB_TOP_FIRE].isAdded()
                && !TYPE_ONLINE.equals(type) && !TYPE_FIRE_TICKET_LIST.equals(type)) {
            mFragments[TAB_TOP_FIRE].refreshData();
        }
        if (mFragments[TAB_TOP_FIRE_TICKET] != null && mFragments[TAB_TOP_FIRE_TICKET].isAdded()
                && TYPE_FIRE_TICKET_LIST.equals(type)) {

            mFragments[TAB_TOP_FIRE_TICKET].refreshData();
        }

        if (mFragments[TAB_ONLINE] != null && mFragments[TAB_ONLINE].isAdded()
                && TYPE_ONLINE.equals(type)) {
            mFragments[TAB_ONLINE].refreshData();
        }
        // mType is set before updateTopText and the analytics branch, which both read it rather
        // than the argument.
        mType = type;
        updateTopText();
        // Logs a page start tagged by tab, with the live's lsid and the activity's refer sequence;
        // any type other than online or fire_list is logged as ft_list.
        if (mType.equals(TYPE_ONLINE)) {
            Analytics.getInstance().onPageStart("refer:paudience", "info:" + (mLive == null ? "" : mLive.lsid),
                    "rseq:" + mContext.getReferSeq());
        } else if (mType.equals(TYPE_FIRE_LIST)) {
            Analytics.getInstance().onPageStart("refer:fire_list","info:" + (mLive == null ? "" : mLive.lsid),
                    "rseq:" + mContext.getReferSeq());
        } else {
            Analytics.getInstance().onPageStart("refer:ft_list","info:" + (mLive == null ? "" : mLive.lsid),
                    "rseq:" + mContext.getReferSeq());
        }
    }

    /**
     * The selected label turns white at 18sp while the other two turn color_8c at 13sp
     * (setTextSize(float) is in sp); an unrecognised mType leaves the styling unchanged.
     */
    private void updateTopText() {
        if (TYPE_ONLINE.equals(mType)) {
            mOnlineMember.setTextColor(getResources().getColor(R.color.white));
            mTopTicketTv.setTextColor(getResources().getColor(R.color.color_8c));
            mTopFireTv.setTextColor(getResources().getColor(R.color.color_8c));
            mOnlineMember.setTextSize(18);
            mTopTicketTv.setTextSize(13);
            mTopFireTv.setTextSize(13);
        } else if (TYPE_FIRE_LIST.equals(mType)) {
            mOnlineMember.setTextColor(getResources().getColor(R.color.color_8c));
            mTopTicketTv.setTextColor(getResources().getColor(R.color.color_8c));
            mTopFireTv.setTextColor(getResources().getColor(R.color.white));
            mTopFireTv.setTextSize(18);
            mOnlineMember.setTextSize(13);
            mTopTicketTv.setTextSize(13);
        } else if (TYPE_FIRE_TICKET_LIST.equals(mType)) {
            mOnlineMember.setTextColor(getResources().getColor(R.color.color_8c));
            mTopTicketTv.setTextColor(getResources().getColor(R.color.white));
            mTopFireTv.setTextColor(getResources().getColor(R.color.color_8c));
            mTopTicketTv.setTextSize(18);
            mOnlineMember.setTextSize(13);
            mTopFireTv.setTextSize(13);
        }
    }
}
