/*
 * Lets the viewer type a custom count for the gift chosen on the gift board, then returns to the
 * board. showGiftInputNumView stores the gift in mCurLiveGift, shows this layer and opens the soft
 * keyboard on the number field. The confirm button checks the typed number against the gift's
 * maxNum and, if it passes, reopens the board with that count. A tap anywhere else, or removal
 * through canRemoved, reopens the board with a count of 0.
 */
package com.jx.android.elephant.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.model.LiveGift;
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 输入礼物数量
 */
public class LiveGiftInputNumView extends AbsBaseLiveView implements View.OnClickListener {

    private TextView mSureBtn;

    private EditText mInputGiftNumEt;

    /**
     * Set only by showGiftInputNumView and read by every later path; while it is null, confirming
     * shows the zero-count toast and the board is reopened with a null gift.
     */
    private LiveGift mCurLiveGift;//当前选中的Gift

    /**
     * The three constructors repeat the same setup, so a change to one should be copied to the
     * others.
     */
    public LiveGiftInputNumView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_gift_input_num_view, this);
        mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
        mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);

        mSureBtn.setOnClickListener(this);
        // Registering the root as well makes a tap outside the confirm button count as cancelling,
        // which onClick handles in its else branch.
        setOnClickListener(this);
    }

    public LiveGiftInputNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_gift_input_num_view, this);
        mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
        mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);

        mSureBtn.setOnClickListener(this);
        setOnClickListener(this);
    }

    @TargetApi(11)
    public LiveGiftInputNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_gift_input_num_view, this);
        mSureBtn = (TextView) findViewById(R.id.tv_sure_gift_num);
        mInputGiftNumEt = (EditText) findViewById(R.id.et_custom_gift_num);

        mSureBtn.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void showGiftInputNumView(LiveGift gift) {
        mCurLiveGift = gift;
        showView();
        // Focus is requested before showing the keyboard so that the keyboard attaches to the
        // number field.
        mInputGiftNumEt.requestFocus();
        showInputSoft(mInputGiftNumEt);
    }

    @Override
    public boolean canRemoved() {
        //礼物板显示
        postDelayed(new Runnable() {
            // The 100 ms delay lets this layer leave first, and the board is reopened with count 0
            // so no typed value is applied.
            @Override
            public void run() {
                mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, 0);
            }
        }, 100);
        return super.canRemoved();
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button saves; any other click source, in practice the root, cancels
        // back to the board.
        if (view == mSureBtn) {
            saveInputNum();
        } else {
            hideInputSoft(true, mInputGiftNumEt);
            mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, 0);
        }
    }

    public void saveInputNum() {
        String num = mInputGiftNumEt.getText().toString();
        // An empty field or a missing gift both fall through to the zero-count toast.
        if (!StringUtil.isNull(num) && mCurLiveGift != null) {
            int n;
            try {
                // Text too long for an int, such as "99999999999", throws here and gets the
                // max-count toast, just like a value over maxNum.
                n = Integer.valueOf(num);
            } catch (NumberFormatException e) {
                CommonUtil.showToast("一次最多送" + mCurLiveGift.maxNum + "个礼物哦");
                return;
            }
            if (n == 0) {
                CommonUtil.showToast("输入数量不能为0");
            } else if (n > mCurLiveGift.maxNum) {
                CommonUtil.showToast("一次最多送" + mCurLiveGift.maxNum + "个礼物哦");
            } else {
                hideInputSoft(true, mInputGiftNumEt);
                //礼物板显示
                mAvLiveActivity.getLiveGiftHelper().showGiftBoardViewWithNum(mCurLiveGift, n);

                // Clearing the field after a successful send means the next opening starts empty.
                mInputGiftNumEt.setText("");
            }

        } else {
            CommonUtil.showToast("输入数量不能为0");
        }
    }
}
