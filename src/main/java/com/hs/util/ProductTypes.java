/*
 * Fixed integer codes 1 to 4, one per service period.
 */
package com.hs.util;

// 购买通知中的产品类型
public class ProductTypes {
	public static final int oneMonth = 1;
	public static final int threeMonth = 2;
	public static final int halfYear = 3;
	public static final int forever = 4;
}
