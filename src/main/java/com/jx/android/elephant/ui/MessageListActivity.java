// Written for the missing message centre screen (from My page): the MessageFragment rows plus gift, live and share-income lists.
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.Constants;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.fragments.MessageFragment;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 消息中心
 */
public class MessageListActivity extends BaseTitleBarActivity implements View.OnClickListener {

    /**
     * Fixed rows for the gift, live and share-income lists, each opening its own screen.
     */
    private View mGiftMsgRl;
    private View mLiveMsgRl;
    private View mShareMoneyMsgRl;

    /**
     * Plain start with no extras; the screen needs no input.
     */
    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, MessageListActivity.class));
    }

    @Override
    public String getRefer() {
        return "pmsg_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // The title reuses the message tab's string.
        initTitleBar().setTitle(R.string.tab_msg);
        mGiftMsgRl = findViewById(R.id.rl_msg_gift);
        mLiveMsgRl = findViewById(R.id.rl_msg_live);
        mShareMoneyMsgRl = findViewById(R.id.rl_msg_share_money);
        mGiftMsgRl.setOnClickListener(this);
        mLiveMsgRl.setOnClickListener(this);
        mShareMoneyMsgRl.setOnClickListener(this);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing MessageFragment, so adding again would stack a second one.
        if (savedInstanceState == null) {
            // MessageFragment goes into fl_message_content next to the three fixed rows.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_message_content, new MessageFragment()).commit();
        }
    }

    /**
     * Compares against the three stored rows; clicks on any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        // Each row clears its unread count (shown on My page's message badge) as it opens its list.
        if (v == mGiftMsgRl) {
            PrefsUtil.saveCommonIntPrefs(Constants.FLAG_MSG_GET_GIFT, 0);
            GiftMsgListActivity.invoke(this);
        } else if (v == mLiveMsgRl) {
            PrefsUtil.saveCommonIntPrefs(Constants.FLAG_MSG_LIVE, 0);
            LiveMsgListActivity.invoke(this);
        } else if (v == mShareMoneyMsgRl) {
            PrefsUtil.saveCommonIntPrefs(Constants.FLAG_MSG_SHARE_MONEY, 0);
            ShareMoneyMsgListActivity.invoke(this);
        }
    }
}
