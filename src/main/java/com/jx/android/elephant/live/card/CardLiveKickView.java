/*
 * Card for a user kicked from the live room with type only. Tapping its action label sends
 * UnBanUser with that type to lift the kick.
 */
package com.jx.android.elephant.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CardLiveKickView extends CardForbidUserView {
    public CardLiveKickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardLiveKickView(Context context, String key) {
        super(context, key);
    }

    @Override
    public void onClick(View v) {
        if(v == mForbidActionTv) {
            new UnBanUser("only").start();
        }
    }
}
