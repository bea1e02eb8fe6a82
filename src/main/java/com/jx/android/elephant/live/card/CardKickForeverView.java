/*
 * Card for a user kicked permanently from the live room. Tapping its action label sends UnBanUser
 * with type forever to lift the kick.
 */
package com.jx.android.elephant.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CardKickForeverView extends CardForbidUserView {
    public CardKickForeverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardKickForeverView(Context context, String key) {
        super(context, key);
    }

    @Override
    public void onClick(View v) {
        if(v == mForbidActionTv) {
            // 解禁永久踢人
            new UnBanUser("forever").start();
        }
    }
}
