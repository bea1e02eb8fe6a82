/*
 * Reads display size and density from the context's resources. setDisplay stores the current width
 * in the static WIDTH, which holds 0 until setDisplay is called and keeps that value until it is
 * called again.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

	/**
	 * 屏幕宽度，setDisplay后有值
	 */
	public static int WIDTH;

	public static void setDisplay(Context context) {
		WIDTH = getScreenWidth(context);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10 dp
		// at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
