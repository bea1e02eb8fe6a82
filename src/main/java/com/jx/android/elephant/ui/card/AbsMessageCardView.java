/*
 * Base for system-message cards that ask for confirmation on a long press: a long click opens a
 * confirm dialog, and confirming hides the dialog and then runs the delete step.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jx.android.elephant.R;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.model.SystemMessage;
import com.belvilor.android.framework.utils.CommonUtil;

public abstract class AbsMessageCardView extends AbstractCard<SystemMessage> implements View.OnLongClickListener{

    /**
     * Created on first use and then kept; each showDeleteDialog call resets its message and both
     * button listeners.
     */
    private CommonDialog commonDialog;

    public AbsMessageCardView(Context context, String refer) {
        super(context, refer);
    }

    public AbsMessageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsMessageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewOnLongClickListener() {
    }

    public void showDeleteDialog() {
        if(commonDialog == null) {
            commonDialog = new CommonDialog(mContext);
        }
        commonDialog.setMessage("确定删除？");
        // hideDialog runs before deleteMessage, so the dialog is already closing when the delete
        // step starts.
        commonDialog.setPositiveListener(mContext.getString(R.string.app_sure), view -> {
            commonDialog.hideDialog();
            deleteMessage();
        });
        commonDialog.setCancelListener(mContext.getString(R.string.app_cancel), view -> commonDialog.hideDialog());
        commonDialog.showDialog();
    }

    private void deleteMessage() {
        CommonUtil.showToast("删除当前消息");

    }

    @Override
    public boolean onLongClick(View v) {
        showDeleteDialog();
        // Returning true consumes the long press, so the same touch is not also handled as a
        // click.
        return true;
    }
}
