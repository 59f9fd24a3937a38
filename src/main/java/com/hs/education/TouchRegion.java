/*
 * Holds two rectangles per hit target; hitTest returns the index of the first region in the list
 * whose either rectangle contains the point, or -1 when nothing is hit or the list is null or
 * empty.
 */
package com.hs.education;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public class TouchRegion {
	public Rect firstRect = new Rect();
	public Rect secondRect = new Rect();

	public static int hitTest(List regions, int x, int y) {
		if (regions == null || regions.size() == 0) {
			return -1;
		}

		Point pt = new Point();
		pt.x = x;
		pt.y = y;

		for (int i = 0; i < regions.size(); i++) {
			TouchRegion tr = (TouchRegion) regions.get(i);
			if (containsPoint(pt, tr.firstRect)
					|| containsPoint(pt, tr.secondRect)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Strict comparisons exclude all four edges, e.g. a rect spanning 0 to 10 contains 5 but not 0
	 * or 10.
	 */
	public static boolean containsPoint(Point pt, Rect rect) {
		return pt.x > rect.left && pt.x < rect.right && pt.y > rect.top
				&& pt.y < rect.bottom;
	}

	/**
	 * Truncates x and y toward zero and derives right and bottom from width and height, e.g. x 2.7
	 * with width 10 gives left 2 and right 12.
	 */
	public void setFirstRect(float x, float y, int width, int height) {
		firstRect.left = (int) x;
		firstRect.top = (int) y;
		firstRect.right = firstRect.left + width;
		firstRect.bottom = firstRect.top + height;
	}

	public void setSecondRect(float x, float y, int width, int height) {
		secondRect.left = (int) x;
		secondRect.top = (int) y;
		secondRect.right = secondRect.left + width;
		secondRect.bottom = secondRect.top + height;
	}
}
