/*
 * Card for a user silenced in the live room. Tapping its action label sends UnSilentUser to lift
 * the silence on the bound user.
 */
package com.jx.android.elephant.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CardNoSpeakUserView extends CardForbidUserView {
    public CardNoSpeakUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardNoSpeakUserView(Context context, String key) {
        super(context, key);
    }

    @Override
    public void onClick(View v) {
        if(v == mForbidActionTv) {
            new UnSilentUser().start();
        }
    }
}
