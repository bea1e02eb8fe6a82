/*
 * Shows a screen with two tappable rows, and each one opens a web page in CommonWebviewActivity
 * for either the user level or the anchor level. invoke starts the screen, and onCreate binds the
 * two rows and registers the activity itself as their click listener. onClick tells the rows apart
 * by reference and builds a Message with that page's URL, title and refer, plus this screen's
 * refer as the source.
 */
package com.jx.android.elephant.live.txy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.store.model.Message;

public class LiveCenterActivity extends BaseTitleBarActivity implements View.OnClickListener {

    private RelativeLayout mUserLevelLayout;
    private RelativeLayout mAnchorLevelLayout;

    /**
     * Starts the screen with a plain intent and no extras, so the screen needs no input from the
     * caller.
     */
    public static void invoke(Context context) {
        context.startActivity(new Intent(context, LiveCenterActivity.class));
    }

    @Override
    public String getRefer() {
        return "live_center";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_live_center);
        mUserLevelLayout = (RelativeLayout) findViewById(R.id.rlayout_user_level);
        mAnchorLevelLayout = (RelativeLayout) findViewById(R.id.rlayout_anchor_level);

        initTitleBar().setTitle(R.string.s_live_center);

        mUserLevelLayout.setOnClickListener(this);
        mAnchorLevelLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity against the fields set in onCreate, and a click from any
        // other view does nothing.
        if (v == mUserLevelLayout) {
            Message message = new Message();
            message.url = WaquAPI.getInstance().USER_LEVEL_CENTER_URL;
            message.title = "我的用户等级";
            message.refer = "user_level";
            message.source = getRefer();
            CommonWebviewActivity.invoke(this, message);
        } else if (v == mAnchorLevelLayout) {
            Message message = new Message();
            message.url = WaquAPI.getInstance().ANCHOR_LEVEL_CENTER_URL;
            message.title = "我的主播等级";
            message.refer = "anchor_level";
            message.source = getRefer();
            CommonWebviewActivity.invoke(this, message);
        }
    }

}
