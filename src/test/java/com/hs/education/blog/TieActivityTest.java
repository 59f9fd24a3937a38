/*
 * Builds TieActivity on its own and lets the main looper run for 100 ms so its list is filled. It
 * then checks that the toplist ListView shows three rows whose col1 to col4 hold fixed sample
 * strings, with the second and third rows alike.
 */
package com.hs.education.blog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.education.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TieActivityTest {

	@Test
	public void showsItsSampleRows() {
		TieActivity tie = Robolectric.buildActivity(TieActivity.class).setup().get();
		ListView list = tie.findViewById(R.id.toplist);
		// The rows appear only after queued main-thread work has run, which this idling lets
		// happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		String[][] rows = { { "tttt2", "mmmmm", "cccc", "dddd" }, { "adfd", "dddd", "4444", "2222" }, { "adfd", "dddd", "4444", "2222" } };
		int[] cols = { R.id.col1, R.id.col2, R.id.col3, R.id.col4 };
		assertEquals(3, list.getChildCount());
		for (int r = 0; r < 3; r++) {
			View row = list.getChildAt(r);
			for (int c = 0; c < 4; c++)
				assertEquals(rows[r][c], ((TextView) row.findViewById(cols[c])).getText().toString());
		}
	}
}
