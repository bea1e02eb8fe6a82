/*
 * Header for the conversation list with two tappable rows, one for friends and one for pending
 * applications. Each constructor inflates the same layout, finds both rows and the application
 * count text, and routes both rows' clicks to this view. updateApplyCount shows or hides the
 * applications badge according to the count. onClick tells the two rows apart by identity and
 * passes each tap to the optional OnHeaderClickListener.
 */
package com.jx.android.elephant.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;

public class ImConverSationHeaderView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout mFriendCountLayout;

    private RelativeLayout mApplyCountLayout;
    private TextView mApplyCountTv;

    private OnHeaderClickListener mListener;


    public ImConverSationHeaderView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);
        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    public ImConverSationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);
        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImConverSationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);
        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    public void updateApplyCount(int count) {
        // A count of zero or less hides the applications row and clears the old number, so a stale
        // badge never stays visible.
        if (count > 0) {
            mApplyCountLayout.setVisibility(VISIBLE);
            // Counts above 99 are capped at "99+" on the larger badge image. Example: 150 shows
            // "99+" and 7 shows "7" on the small image.
            if (count > 99) {
                mApplyCountTv.setText("99+");
                mApplyCountTv.setBackgroundResource(R.mipmap.ic_unread_count_big);
            } else {
                mApplyCountTv.setText(String.valueOf(count));
                mApplyCountTv.setBackgroundResource(R.mipmap.ic_unread_count_small);
            }
        } else {
            mApplyCountLayout.setVisibility(GONE);
            mApplyCountTv.setText("");
        }
    }

    /**
     * The listener may stay null; taps on either row are then ignored.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by reference with the two rows found in the constructor, so
        // clicks from any other view do nothing.
        if (v == mFriendCountLayout) {
            if (mListener != null) {
                mListener.openFriendView();
            }
        } else if (v == mApplyCountLayout) {
            if (mListener != null) {
                mListener.openApplyView();
            }
        }
    }

    /**
     * Callbacks for the header's two rows: openFriendView for the friends row and openApplyView
     * for the applications row.
     */
    public interface OnHeaderClickListener {
        void openFriendView();

        void openApplyView();
    }
}
