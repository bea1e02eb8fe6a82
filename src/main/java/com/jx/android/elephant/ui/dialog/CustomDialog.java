/*
 * Builds a two-button dialog, with a title and either a message or a custom view, through the
 * nested Builder, since both constructors are private. The Builder collects text, listeners and
 * cancel flags. create() inflates the dialog layout, fills it and wires each button to run the
 * caller's listener and then dismiss. show() does nothing when the dialog is already visible and
 * replaces the window background first. showDialog adds a check that the context is a live
 * Activity.
 */
package com.jx.android.elephant.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;

public class CustomDialog extends Dialog {
	

	private CustomDialog(Context context, int theme) {
		super(context, theme);
		// This default is overwritten in create() by the Builder's own flag.
		setCanceledOnTouchOutside(true);
	}
	
	private CustomDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void show() {
		if (!isShowing()) {
			// A BitmapDrawable with no bitmap draws nothing, so the window's default frame is
			// replaced and only the inflated layout is visible.
			getWindow().setBackgroundDrawable(new BitmapDrawable());
			super.show();
		}
	}
	
	public void showDialog(Context context) {
		// A context that is not an Activity, or an Activity already finishing, makes this a no-op,
		// so the dialog is only shown over a live Activity window.
		if (context instanceof Activity && !((Activity) context).isFinishing() && !isShowing()) {
			show();
		}
	}
	
	public static class Builder {
		private Context context;
		private CharSequence message;
		private View contentView;
		private String title;
		private String leftButtonText;
		private String rightButtonText;
		/**
		 * Both flags default to true, so a dialog closes with back or an outside touch unless the
		 * caller opts out.
		 */
		private boolean cancelable = true;
		private boolean cancelOnTouch = true;
		private View.OnClickListener leftBtnClickListener;
		private View.OnClickListener rightBtnClickListener;
		
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// getText keeps any styling of the resource text, since the value is stored as a
			// CharSequence.
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}
		
		public Builder setView(View contentView){
			this.contentView = contentView;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			// The cast needs the resource to be plain text, since getText returns a styled
			// CharSequence rather than a String for text with markup; the button setters below
			// cast the same way.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean cancelOnTouch) {
			this.cancelOnTouch = cancelOnTouch;
			return this;
		}
		
		/**
		 * Set the left button resource and it's listener
		 * 
		 * @param leftButtonText
		 * @param listener
		 * @return
		 */
		public Builder setLeftButton(int leftButtonText, View.OnClickListener listener) {
			this.leftButtonText = (String) context.getText(leftButtonText);
			this.leftBtnClickListener = listener;
			return this;
		}

		/**
		 * Set the left button text and it's listener
		 * 
		 * @param leftButtonText
		 * @param listener
		 * @return
		 */
		public Builder setLeftButton(String leftButtonText, View.OnClickListener listener) {
			this.leftButtonText = leftButtonText;
			this.leftBtnClickListener = listener;
			return this;
		}

		/**
		 * Set the right button resource and it's listener
		 * 
		 * @param rightButtonText
		 * @param listener
		 * @return
		 */
		public Builder setRightButton(int rightButtonText, View.OnClickListener listener) {
			this.rightButtonText = (String) context.getText(rightButtonText);
			this.rightBtnClickListener = listener;
			return this;
		}

		/**
		 * Set the right button text and it's listener
		 * 
		 * @param rightButtonText
		 * @param listener
		 * @return
		 */
		public Builder setRightButton(String rightButtonText, View.OnClickListener listener) {
			this.rightButtonText = rightButtonText;
			this.rightBtnClickListener = listener;
			return this;
		}

		/**
		 * Create the general dialog with default style.
		 */
		public CustomDialog create() {
			// Every dialog built here uses the dialog_yes_no theme.
			final CustomDialog dialog = new CustomDialog(context, R.style.dialog_yes_no);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(cancelOnTouch);

			// Inflated without a parent, so the layout gets its size only from the params it is
			// added with below.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			TextView title_tv = (TextView) layout.findViewById(R.id.title);
			TextView message_tv = (TextView) layout.findViewById(R.id.message);
			TextView btnLeft = (TextView) layout.findViewById(R.id.btn_left);
			TextView btnRight = (TextView) layout.findViewById(R.id.btn_right);
			LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.content);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// A null or empty title hides the title view entirely instead of leaving a blank line.
			if(TextUtils.isEmpty(title)) {
				title_tv.setVisibility(View.GONE);
			} else {
				title_tv.setText(title);
			}

			// Without left text the button falls back to the app's cancel string.
			if (!TextUtils.isEmpty(leftButtonText)) {
				btnLeft.setText(leftButtonText);
			} else {
				btnLeft.setText(R.string.app_cancel);
			}

			// Both branches dismiss on click; a caller's listener runs first and is handed the
			// button itself.
			if (leftBtnClickListener != null) {
				btnLeft.setOnClickListener(v -> {
					leftBtnClickListener.onClick(btnLeft);
					dialog.dismiss();
				});
			} else {
				btnLeft.setOnClickListener(v -> {
					dialog.dismiss();
				});
			}

			// The right button is always shown, but its custom text is used only together with a
			// listener, so setRightButton("OK", null) still shows the app's confirm string.
			if (rightBtnClickListener != null) {
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText(rightButtonText);

				btnRight.setOnClickListener(v -> {
					rightBtnClickListener.onClick(btnRight);
					dialog.dismiss();
				});

			} else {
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText(R.string.app_sure);
				btnRight.setOnClickListener(v -> {
					dialog.dismiss();
				});
			}
			
			// A message wins over a custom view; the view is used only when no message was set,
			// and it replaces everything in the content container.
			if(message!=null){
				message_tv.setText(message);
			}else if(contentView!=null){
				contentLayout.removeAllViews();
				contentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
