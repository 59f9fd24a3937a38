/*
 * Scales by the display density and adds 0.5 before truncating, which rounds positive values to
 * the nearest integer: 3dp at density 1.5 is 4.5 + 0.5, so 5px.
 */
package com.hs.util;

import android.content.Context;

public class DensityUtil {

	// dp转px
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// px转dp
	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dip2px(context, dp);
	}
}
