/*
 * Drives the circle menu through real touch events: the menu is drawn first so its items have
 * bounds, then an item is tapped at the centre of its first rect. It checks that items 1 to 4 open
 * their screens and that item 0 opens the category popup, whose story entry records the category
 * and opens the class list. It also checks that a horizontal drag closes the popup and finishes
 * the menu, and it tests TouchRegion's hit test.
 */
package com.hs.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.hs.education.blog.BlogActivity;
import com.hs.education.classes.ClassActivity;
import com.hs.education.step.NewGrowUpActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainBrowserTest extends AppTestCase {

	static void touch(View v, int action, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static CircleMenuView draw(MainBrowser menu) {
		// Drawing is what places the items, so regions are empty before this; idling afterwards
		// runs anything posted during the draw.
		menu.contentView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		return (CircleMenuView) menu.contentView;
	}

	/** Draws the circle menu (which places its items), then taps the given item. */
	static void tap(MainBrowser menu, int item) {
		CircleMenuView circle = draw(menu);
		// Only firstRect is tapped; an item's secondRect is never used here.
		Rect r = ((TouchRegion) circle.items.get(item)).firstRect;
		touch(circle, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(circle, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started(MainBrowser menu) {
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void circleItemsOpenTheirScreensAndDraggingClosesTheMenu() {
		MainBrowser menu = registerNewUser();
		Class<?>[] screens = { BlogActivity.class, NewGrowUpActivity.class, ModiUserInfo.class, BuyActivity.class };
		for (int i = 1; i <= 4; i++) {
			tap(menu, i);
			// started() consumes each intent, so the next loop sees only the next start.
			assertEquals(screens[i - 1].getName(), started(menu));
		}

		tap(menu, 0);
		assertTrue(menu.menuPopup.isShowing());
		menu.menuPopup.getContentView().findViewById(R.id.storyLay).performClick();
		assertEquals(R.id.storyLay, app(menu).categoryId);
		assertEquals(ClassActivity.class.getName(), started(menu));
		assertFalse(menu.menuPopup.isShowing());

		tap(menu, 0);
		assertTrue(menu.menuPopup.isShowing());
		View circle = menu.contentView;
		// A drag from (1,1) to (400,1) along x; the draw that follows lets the view act on it
		// before the checks.
		touch(circle, MotionEvent.ACTION_DOWN, 1, 1);
		touch(circle, MotionEvent.ACTION_MOVE, 1, 1);
		touch(circle, MotionEvent.ACTION_MOVE, 400, 1);
		draw(menu);
		assertFalse(menu.menuPopup.isShowing());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void hitTestFindsTheRegionStrictlyInsideEitherRect() {
		// Rects are left, top, width, height: (20,0,10,10) covers x 20 to 30, so (25,5) hits
		// region 0 through its second rect. (10,5) on a's right edge and (5,20) on b's top edge
		// both miss.
		TouchRegion a = new TouchRegion(), b = new TouchRegion();
		a.setFirstRect(0, 0, 10, 10);
		a.setSecondRect(20, 0, 10, 10);
		b.setFirstRect(0, 20, 10, 10);
		List regions = new ArrayList();
		regions.add(a);
		regions.add(b);
		assertEquals(0, TouchRegion.hitTest(regions, 5, 5));
		assertEquals(0, TouchRegion.hitTest(regions, 25, 5));
		assertEquals(1, TouchRegion.hitTest(regions, 5, 25));
		assertEquals(-1, TouchRegion.hitTest(regions, 10, 5));
		assertEquals(-1, TouchRegion.hitTest(regions, 5, 20));
		assertEquals(-1, TouchRegion.hitTest(regions, 50, 50));
		assertEquals(-1, TouchRegion.hitTest(new ArrayList(), 5, 5));
	}
}
