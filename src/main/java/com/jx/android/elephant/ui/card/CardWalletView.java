/*
 * Shows one wallet transaction row with its amount, remark and timestamp, and, for some transfers,
 * the recipient's nickname and room id. The three constructors repeat the same inflate-and-lookup
 * steps. setCardContent chooses the amount format from the transaction type and the card's refer
 * string. "CNY" shows a formatted amount in yuan, and "FT" shows the RMB value under the
 * "ft_recharge" refer or else a whole-number amount plus the recipient. "FTI" shows both the whole
 * amount and the RMB value, and any other type appends the type name.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.model.Transaction;
import com.jx.android.elephant.utils.DateHelper;
import com.jx.android.elephant.utils.UIUtils;

public class CardWalletView extends AbstractCard<CardContent.Card> {

	private TextView mBalanceNameTv;
	private TextView mBalanceCountTv;
	private TextView mBalanceTimeTv;
	
	private TextView mToUserInfoNickNameTv;
	private TextView mToUserInfoRoomIdTv;

	public CardWalletView(Context context, String refer) {
		super(context, refer);

		// The static View.inflate is reached through the instance and inflates the row layout with
		// this view as its parent.
		this.inflate(getContext(), R.layout.list_item_card_wallet, this);
		mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
		mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
		mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
		mToUserInfoNickNameTv = (TextView) findViewById(R.id.tv_to_user_nickname);
		mToUserInfoRoomIdTv = (TextView) findViewById(R.id.tv_to_user_roomId);
	}

	public CardWalletView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.inflate(getContext(), R.layout.list_item_card_wallet, this);
		mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
		mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
		mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
		mToUserInfoNickNameTv = (TextView) findViewById(R.id.tv_to_user_nickname);
		mToUserInfoRoomIdTv = (TextView) findViewById(R.id.tv_to_user_roomId);
	}

	public CardWalletView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.inflate(getContext(), R.layout.list_item_card_wallet, this);
		mBalanceNameTv = (TextView) findViewById(R.id.tv_balance_name);
		mBalanceCountTv = (TextView) findViewById(R.id.tv_balance_count);
		mBalanceTimeTv = (TextView) findViewById(R.id.tv_balance_time);
		mToUserInfoNickNameTv = (TextView) findViewById(R.id.tv_to_user_nickname);
		mToUserInfoRoomIdTv = (TextView) findViewById(R.id.tv_to_user_roomId);
	}

	@Override
	public void setCardContent(CardContent.Card itemObj, int position, ViewGroup parent) {
		if (itemObj != null) {
			mItemObj = itemObj;

			// The recipient block is hidden first on every bind, so a reused row never keeps an
			// earlier transfer's recipient; only the FT path outside recharge, with a toUser,
			// shows it again.
			findViewById(R.id.llayout_to_user_info).setVisibility(View.GONE);
			Transaction transaction = mItemObj.transaction;
			if ("CNY".equals(transaction.type)) {
				mBalanceCountTv.setText(UIUtils.INSTANCE.getDouble2String(transaction.amount) + "  元");
			} else if ("FT".equals(transaction.type)) {
				// Under the recharge refer an FT row shows the RMB equivalent instead of the raw
				// amount.
				if ("ft_recharge".equals(mRefer)) {
					mBalanceCountTv.setText(transaction.amountToRMB + "元");
				} else {
					// The cast to long drops any fraction, so an amount of 12.9 is shown as "12".
					mBalanceCountTv.setText((long) transaction.amount + "");
					if (transaction.toUser != null) {
						findViewById(R.id.llayout_to_user_info).setVisibility(View.VISIBLE);
						mToUserInfoNickNameTv.setText(transaction.toUser.nickName);
						mToUserInfoRoomIdTv.setText("(" + transaction.toUser.roomId + ")");
					}
				}
			} else if("FTI".equals(transaction.type)){
				// An amount of 30.0 is shown as "30" followed by amountToRMB and 元 in parentheses.
				mBalanceCountTv.setText((long) transaction.amount + "(" + transaction.amountToRMB + "元)");
			}else{
				// Unknown types show the formatted amount followed by the raw type string as the
				// unit.
				mBalanceCountTv.setText(UIUtils.INSTANCE.getDouble2String(transaction.amount) + "  " + transaction.type);
			}

			mBalanceNameTv.setText(transaction.remark);
			// createTime is formatted with a fixed full date-and-time pattern.
			mBalanceTimeTv.setText(DateHelper.formatCreateTime(transaction.createTime,"yyyy-MM-dd HH:mm:ss"));
		}
	}

}
