/*
 * Search bar widget that inflates a keyword field, an action label and a clear icon, and passes
 * user input to a SearchListener. Each edit switches the label between a cancel state (blank
 * trimmed query) and a search state. A keyboard action or a label tap with text hands the trimmed
 * query to the listener, and a label tap with a blank field calls cancelSearch. The host Context
 * must be a BaseActivity, because every constructor casts it and it supplies strings, colours and
 * analytics refer data.
 */
package com.jx.android.elephant.ui.extendview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.player.music.WaquMediaPlayer;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.StringUtil;

public class SearchTitleView extends RelativeLayout implements TextWatcher,
        View.OnClickListener {
    private EditText mSearchEdt;
    private TextView mSearchActionTv;
    private ImageView mClearSearchIv;

    private BaseActivity mActivity;
    private SearchListener mListener;
    private WaquMediaPlayer mMediaPlayer;
    /**
     * Searches only for a non-blank query, but always returns true so the keyboard action counts
     * as handled even when nothing is searched; unlike the label tap, this path logs no analytics
     * event.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String query = getSearchQuery();
            if (!StringUtil.isNull(query) && mListener != null) {
                mListener.handlerSearch(query);
            }
            return true;
        }
    };
    private String mRefer;

    public SearchTitleView(Context context) {
        super(context);
        // The cast throws ClassCastException if the view is built with any context that is not a
        // BaseActivity.
        mActivity = (BaseActivity) context;
        init();
    }

    public SearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (BaseActivity) context;
        init();
    }

    public SearchTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (BaseActivity) context;
        init();
    }

    /**
     * registerListener must run after the lookups, or it would dereference null child fields.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.include_search_title_view, this);
        mSearchEdt = (EditText) findViewById(R.id.et_search_keyword);
        mSearchActionTv = (TextView) findViewById(R.id.tv_search_action);
        mClearSearchIv = (ImageView) findViewById(R.id.img_clear);
        registerListener();
    }

    private void registerListener() {
        mSearchActionTv.setOnClickListener(this);
        mClearSearchIv.setOnClickListener(this);
        mSearchEdt.addTextChangedListener(this);
        mSearchEdt.setOnEditorActionListener(mEditorActionListener);
    }

    public void setRefer(String refer) {
        this.mRefer = refer;
    }

    public void setSearchHint(String str) {
        mSearchEdt.setHint(str);
    }

    public void setWaquMediaPlayer(WaquMediaPlayer player) {
        this.mMediaPlayer = player;
    }

    /**
     * Expects a colour resource id, which is resolved through the activity's resources.
     */
    public void setSearchHintColor(int color) {
        mSearchEdt.setHintTextColor(mActivity.getResources().getColor(color));
    }

    public void setOnSearchListener(SearchListener listener) {
        this.mListener = listener;
    }

    /**
     * Trimming makes a field of only spaces count as empty in every check, e.g. "  abc " becomes
     * "abc".
     */
    public String getSearchQuery() {
        return mSearchEdt.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // A blank query means the label reads cancel, so the tap cancels; otherwise a search event
        // carrying keyword, refer and refer sequence is logged before handlerSearch. Both are
        // skipped without a listener.
        if (v == mSearchActionTv) {
            String query = getSearchQuery();
            if (StringUtil.isNull(query)) {
                if (mListener != null) {
                    mListener.cancelSearch();
                }
                return;
            }

            if (mListener != null) {
                Analytics.getInstance().event(
                        "search",
                        "kw:" + query,
                        "refer:" + mActivity.getRefer(),
                        "rseq:" + mActivity.getReferSeq());
                mListener.handlerSearch(query);
            }
        } else if (v == mClearSearchIv) {
            // Clearing only when the field is not empty avoids an extra afterTextChanged callback
            // when nothing would change.
            if (mSearchEdt.getText().length() > 0) {
                mSearchEdt.setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Also runs after setText("") from the clear icon. A blank query shows the cancel text in
     * white and passes the empty string to handlerSearch; a non-blank one shows the search text in
     * red without notifying the listener.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String query = getSearchQuery();
        if (StringUtil.isNull(query)) {
            mSearchActionTv.setText(mActivity.getString(R.string.app_cancel));
            mSearchActionTv.setTextColor(mActivity.getResources().getColor(R.color.white));
            if (mListener != null) {
                mListener.handlerSearch(query);
            }
        } else {
            mSearchActionTv.setText(mActivity.getString(R.string.app_search));
            mSearchActionTv.setTextColor(mActivity.getResources().getColor(R.color.red_normal));
        }
    }

    /**
     * handlerSearch can receive an empty string when the field is cleared.
     */
    public interface SearchListener {
        public void handlerSearch(String query);

        void cancelSearch();
    }
}
