/*
 * Exercises the profile page end to end: head-image picking through a faked gallery provider,
 * search with a long-press that adds a favourite, the favourites and downloads lists with their
 * delete buttons, and saving profile fields behind a password confirmation. Each list step
 * switches the same ListView and waits for its count, since search results come from the stub
 * server.
 */
package com.hs.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ModiUserInfoTest extends AppTestCase {

	/** The list's row at the given position once the list has laid itself out. */
	static View row(ListView list, int position) {
		// idleFor lets pending layout passes run so rows exist; getChildAt counts visible rows,
		// which match positions only while the list is unscrolled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position);
	}

	static int favouriteRows(Activity a, String name) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile(a).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// SRCID holds the md5 of the name, so the count is looked up by AppUtils.md5(name).
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM HSB_FAVORITE WHERE SRCID=?", new String[] { AppUtils.md5(name) });
		c.moveToFirst();
		int n = c.getInt(0);
		db.close();
		return n;
	}

	@Test
	public void profileHeadImageFavouritesDownloadsAndSearch() throws Exception {
		MainBrowser menu = registerNewUser();
		MainBrowserTest.tap(menu, 3);
		ModiUserInfo page = next(menu, ModiUserInfo.class);
		assertEquals(app(page).userInfo.account, ((TextView) page.findViewById(R.id.accountEdit2)).getText().toString());

		File picked = new File(page.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Two gallery URIs: one whose DATA column gives the PNG's path, one whose DATA is null.
		Uri uri = Uri.parse("content://gallery/images/1");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { picked.getPath() } });
		shadowOf(page.getContentResolver()).setCursor(uri, cursor);
		Uri noPath = Uri.parse("content://gallery/images/2");
		RoboCursor noPathCursor = new RoboCursor();
		noPathCursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		noPathCursor.setResults(new Object[][] { { null } });
		shadowOf(page.getContentResolver()).setCursor(noPath, noPathCursor);
		page.findViewById(R.id.imageHead).performClick();
		// The null-path pick goes first, so a missing head file cannot be left over from the good
		// pick.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(noPath));
		assertFalse("a picture without a file path leaves the head image as it is", new File(ModiUserInfo.headerImagePath).exists());
		page.findViewById(R.id.imageHead).performClick();
		// This pick intent is the second one; the first was consumed by the receiveResult call
		// above.
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(new File(ModiUserInfo.headerImagePath).length() > 0);

		ListView list = page.findViewById(R.id.resultListView);
		page.findViewById(R.id.loadQueryInfoBtn).performClick();
		type(page, R.id.fliterEdit, "没有这个资源");
		page.findViewById(R.id.startQueryBtn).performClick();
		// An unknown name shows a dialog instead of rows.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		type(page, R.id.fliterEdit, "拔萝卜");
		page.findViewById(R.id.startQueryBtn).performClick();
		waitFor(() -> list.getCount() == 1);
		// Taken before the press, so the wait below counts only toasts that come after it.
		int toasts = ShadowToast.shownToastCount();
		View found = row(list, 0);
		int y = found.getTop() + found.getHeight() / 2;
		// DOWN, then one second of looper time to pass the long-press timeout, then UP at event
		// time 1000 on the same row centre.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// An empty start queue shows that the release did not also trigger the item click.
		assertNull("the long-press is not also a click", shadowOf(page).getNextStartedActivity());
		assertEquals(1, favouriteRows(page, "拔萝卜"));

		page.findViewById(R.id.loadFavoriateInfoBtn).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals("拔萝卜", ((TextView) row(list, 0).findViewById(R.id.videoName)).getText().toString());
		row(list, 0).findViewById(R.id.operatorBtn).performClick();
		assertEquals(0, list.getCount());
		assertEquals(0, favouriteRows(page, "拔萝卜"));

		// A one-byte file under the external cache's download folder is enough for the downloads
		// list to show it.
		File song = new File(page.getExternalCacheDir(), "download/m04/拔萝卜.mp3");
		song.getParentFile().mkdirs();
		Files.write(song.toPath(), new byte[] { 1 });
		page.findViewById(R.id.loadDownloadInfoBtn).performClick();
		assertEquals(1, list.getCount());
		// Clicking the row opens the file by its file URI; its delete button then removes both the
		// file and the row.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(Uri.fromFile(song), shadowOf(page).getNextStartedActivity().getData());
		row(list, 0).findViewById(R.id.operatorBtn).performClick();
		assertFalse(song.exists());
		assertEquals(0, list.getCount());

		page.findViewById(R.id.loadUserInfoBtn).performClick();
		type(page, R.id.birthdayEdit, "2015-06-01");
		type(page, R.id.gradeEdit, "二年级");
		ArrayList<View> save = new ArrayList<>();
		// The save button is found by its text; FIND_VIEWS_WITH_TEXT matches contained text
		// ignoring case, and the first match is used.
		page.getWindow().getDecorView().findViewsWithText(save, "保存", View.FIND_VIEWS_WITH_TEXT);
		type(page, R.id.comfirmPswdEdit, "another");
		save.get(0).performClick();
		// A mismatched confirmation only shows a toast and keeps the page open.
		waitForToast("两次输入的密码不一致，请重新输入。");
		assertFalse(page.isFinishing());
		// Matching the stored password lets save finish the page and copy birthday and grade into
		// userInfo.
		type(page, R.id.comfirmPswdEdit, app(page).userInfo.password);
		save.get(0).performClick();
		waitFor(page::isFinishing);
		assertEquals("2015-06-01", app(page).userInfo.birthday);
		assertEquals("二年级", app(page).userInfo.grade);
	}
}
