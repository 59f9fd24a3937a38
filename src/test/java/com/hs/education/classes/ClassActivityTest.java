/*
 * Tests the category screen opened from the main-menu popup against fixed server content with
 * known names and counts. Rows are first type cards, then content items; a type card opens a list
 * of items paged 20 at a time. The tests cover back, search, the three-item limit for unpaid
 * users, the info panel, favourites, downloads with pause, resume and cache clearing, and each
 * category's counts. Helpers scroll rows into view before use, find buttons by their text, and
 * wait for this screen's RequestThreads to end when no row count marks the answer.
 */
package com.hs.education.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.hs.apply.ContentItem;
import com.hs.apply.KidMtListAck;
import com.hs.apply.TypeInfo;
import com.hs.education.AppTestCase;
import com.hs.education.MainBrowser;
import com.hs.education.R;
import com.hs.net.DownloadInfo;
import com.hs.net.DownloadState;
import com.hs.net.RequestThread;
import com.hs.util.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClassActivityTest extends AppTestCase {

	/**
	 * Waiting for an exact item count means the first answer has been handled; any other count
	 * keeps waitFor polling.
	 */
	static ClassActivity open(MainBrowser menu, View entry, int rows) {
		entry.performClick();
		ClassActivity c = next(menu, ClassActivity.class);
		waitFor(() -> c.items.size() == rows);
		return c;
	}

	static ClassActivity openMusic(int rows) {
		MainBrowser menu = registerNewUser();
		return open(menu, menu.menuPopup.getContentView().findViewById(R.id.musicLay), rows);
	}

	/** The list row at position, scrolled into view and laid out. */
	static View row(ClassActivity c, int position) {
		ListView list = c.findViewById(R.id.videoListView);
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// ListView children exist only for visible rows, so the index is taken relative to the
		// first visible position. Position 22 with row 15 first visible is child 7.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void clickRow(ClassActivity c, int position) {
		ListView list = c.findViewById(R.id.videoListView);
		list.performItemClick(row(c, position), position, position);
	}

	static void press(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches text that contains the given string, ignoring case. The first
		// match is clicked, and no match throws IndexOutOfBoundsException.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Presses an entry of the screen's menu popup. */
	static void menu(ClassActivity c, String text) {
		press(c.getWindow().getDecorView(), "菜单");
		// The popup opened by the 菜单 press is the latest one the application recorded.
		press(shadowOf(c.getApplication()).getLatestPopupWindow().getContentView(), text);
	}

	static String name(ClassActivity c, int i) {
		Object o = c.items.get(i);
		// Rows hold TypeInfo for type cards and ContentItem for playable items; both have a name.
		return o instanceof TypeInfo ? ((TypeInfo) o).name : ((ContentItem) o).name;
	}

	/** Waits until none of the screen's requests is on its way, so the server has seen them all. */
	static void settle(ClassActivity c) {
		// Only threads bound to this screen's handler are counted. Idling afterwards delivers the
		// messages they posted.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RequestThread && ((RequestThread) t).handler == c.handler));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cardListPagingTypeBackAndSearch() {
		ClassActivity c = openMusic(5);
		assertEquals("儿歌欣赏", ((TextView) c.findViewById(R.id.queryInputString)).getText().toString());
		// The music category answers with type cards before content items, five rows in all.
		assertTrue(c.items.get(2) instanceof TypeInfo && c.items.get(3) instanceof ContentItem);
		assertEquals("经典儿歌", name(c, 0));
		assertEquals("宝宝晚安曲", name(c, 3));
		assertTrue("fewer than 20 rows: no more pages", c.isLoading);

		// Opening type card 0 replaces the rows with its first page of 20 items.
		clickRow(c, 0);
		waitFor(() -> c.items.size() == 20);
		// Scrolling to the last row of a full page loads the next one, which has 3 items, giving
		// 23.
		row(c, 19);
		waitFor(() -> c.items.size() == 23 && !c.isLoadingRow());
		assertEquals("小白船", name(c, 22));
		// That 3-row page is shorter than 20, so reaching its end sets isLoading and requests
		// nothing more.
		row(c, 22);
		waitFor(() -> c.isLoading && !c.isLoadingRow());
		assertEquals(23, c.rows.size());

		// 返回 goes back from the type's items to the five category rows.
		press(c.getWindow().getDecorView(), "返回");
		waitFor(() -> c.items.size() == 5);
		assertEquals("经典儿歌", name(c, 0));

		menu(c, "搜索");
		assertEquals(View.VISIBLE, c.findViewById(R.id.queryLayq).getVisibility());
		// With an empty filter, 查询 only shows a toast and sends no query.
		press(c.findViewById(R.id.queryLayq), "查询");
		waitForToast("未输入查询条件");
		type(c, R.id.fliterInputString, "晚安");
		press(c.findViewById(R.id.queryLayq), "查询");
		waitFor(() -> c.items.size() == 1);
		assertEquals("宝宝晚安曲", name(c, 0));
	}

	@Test
	public void unpaidPlayInfoPanelAndFavourites() {
		ClassActivity c = openMusic(5);
		clickRow(c, 0);
		waitFor(() -> c.items.size() == 20);
		// Item 0 is not cached, so it opens an audio viewer on the server URL of its media.
		clickRow(c, 0);
		Intent play = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(ClassActivity.baseUrl + "/media/m01.mp3", play.getData().toString());
		// Unpaid users may play only the first three items; row 4 gives a toast and starts
		// nothing.
		clickRow(c, 4);
		waitForToast("你未购买本产品，只能播放少部分资源（前三个）。");
		assertNull(shadowOf(c).getNextStartedActivity());

		View panel = row(c, 0).findViewById(R.id.mediaExtenAttr);
		row(c, 0).findViewById(R.id.infoMediaIM).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Clearing earlier toasts makes the wait below see only the one from this click.
		ShadowToast.reset();
		row(c, 3).findViewById(R.id.infoMediaIM).performClick();
		waitForToast("你未购买本产品，只能播放少部分资源（前三个）。");
		// The info panel of a row past the first three also stays hidden.
		assertEquals(View.GONE, row(c, 3).findViewById(R.id.mediaExtenAttr).getVisibility());

		// imageView1 toggles the favourite. Its tag becomes "1", and a local row is written with
		// TYPE "20".
		panel.findViewById(R.id.imageView1).performClick();
		assertEquals("1", panel.findViewById(R.id.imageView1).getTag());
		assertEquals("20", favourite(c, "小星星"));
		// The favourite request must reach the server before 我的收藏 asks for the list.
		settle(c);
		menu(c, "我的收藏");
		waitFor(() -> c.items.size() == 1);
		assertEquals("小星星", name(c, 0));
		View fav = row(c, 0).findViewById(R.id.imageView1);
		assertEquals("1", fav.getTag());
		fav.performClick();
		waitForToast("取消成功");
		assertNull(favourite(c, "小星星"));
		// An empty list gives no count to wait for, so settle waits for the query itself to end.
		menu(c, "我的收藏");
		settle(c);
		assertEquals(0, c.items.size());
	}

	/** The TYPE of the item's row in HSB_FAVORITE, or null. */
	static String favourite(ClassActivity c, String name) {
		// Opened read-only and closed in finally, even when the query throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile(c).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Content items are keyed by the md5 of their name, not by a server id.
		try (Cursor cursor = db.rawQuery("SELECT TYPE FROM HSB_FAVORITE WHERE SRCID=?", new String[] { AppUtils.md5(name) })) {
			return cursor.moveToNext() ? cursor.getString(0) : null;
		} finally {
			db.close();
		}
	}

	@Test
	public void downloadFlashClearItemAndFolder() throws Exception {
		ClassActivity c = openMusic(5);
		// Type card 2 holds two items: a flash file first, then a video.
		clickRow(c, 2);
		waitFor(() -> c.items.size() == 2);
		// The panel's fourth child is its play button.
		View swf = row(c, 0), panel = swf.findViewById(R.id.mediaExtenAttr), play = ((ViewGroup) panel).getChildAt(3);
		assertEquals("动画小星星", ((TextView) swf.findViewById(R.id.videoName)).getText().toString());
		swf.findViewById(R.id.infoMediaIM).performClick();
		play.performClick();
		waitForToast("flash资源需要先下载后才能使用");

		// imageView3 starts a download into the cache's download folder, named after the item with
		// its extension.
		panel.findViewById(R.id.imageView3).performClick();
		File dir = new File(c.getExternalCacheDir(), "download"), done = new File(dir, "动画小星星.swf");
		// downloadTasks is empty again once the download has finished and been handled.
		waitFor(() -> c.downloadTasks.isEmpty());
		assertEquals(2048, done.length());
		assertEquals("已缓存", ((TextView) swf.findViewById(R.id.bufferState)).getText().toString());
		assertEquals(100, ((ProgressBar) swf.findViewById(R.id.progressBar1)).getProgress());

		// Registers a launcher activity under that package so that a launcher query finds it; play
		// then opens FlashPlayer.
		ResolveInfo flash = new ResolveInfo();
		flash.activityInfo = new ActivityInfo();
		flash.activityInfo.packageName = "com.adobe.flashplayer";
		shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), flash);
		play.performClick();
		FlashPlayer player = next(c, FlashPlayer.class);
		// FlashPlayer's WebView loads the downloaded file by its file URL.
		assertEquals("file://" + done.getAbsolutePath(), shadowOf((WebView) player.findViewById(R.id.flashwebview)).getLastLoadedUrl());

		// clearBufferBtn deletes this item's downloaded file.
		swf.findViewById(R.id.clearBufferBtn).performClick();
		waitForToast("缓存已清空");
		assertFalse(done.exists());

		// pause and resume: a progress report puts the row in the downloading state, its button pauses
		// the download, and pressed again resumes it from the bytes on disk
		View video = row(c, 1);
		video.findViewById(R.id.infoMediaIM).performClick();
		DownloadInfo report = new DownloadInfo();
		report.state = DownloadState.Starting;
		// A download in progress is written to a file ending in _temp. Its 1000 bytes on disk are
		// where the resumed download continues.
		report.localPath = new File(dir, "动画两只老虎.mp4_temp").getPath();
		report.url = ClassActivity.baseUrl + "/media/m27.mp4";
		report.fileType = ".mp4";
		report.downloadedSize = 1000;
		report.totalSize = 4096;
		Files.write(new File(report.localPath).toPath(), new byte[1000]);
		// Message 100 carries a DownloadInfo progress report to the screen's handler, handled once
		// the looper idles.
		c.handler.obtainMessage(100, report).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// The shown percentage is 1000 of 4096 bytes, 24.4, cut to 24.
		assertEquals("缓存中(24%)", ((TextView) video.findViewById(R.id.bufferState)).getText().toString());
		View button = video.findViewById(R.id.imageView3);
		button.performClick();
		// The pause changes the state of the very report object the handler was given.
		assertEquals(DownloadState.Pause, report.state);
		button.performClick();
		waitFor(() -> c.downloadTasks.isEmpty());
		// The finished download is renamed without the _temp suffix, at its full 4096 bytes.
		assertEquals(4096, new File(dir, "动画两只老虎.mp4").length());
		assertEquals("已缓存", ((TextView) video.findViewById(R.id.bufferState)).getText().toString());
		clickRow(c, 1);
		// A cached item plays from its local file rather than the server URL.
		assertEquals(Uri.fromFile(new File(dir, "动画两只老虎.mp4")), shadowOf(c).getNextStartedActivity().getData());
		menu(c, "清空缓存");
		// 清空缓存 deletes everything in the download folder.
		assertEquals(0, dir.list().length);
	}

	@Test
	public void aCopyInASubfolderAndRowsDrawnAgain() throws Exception {
		ClassActivity c = openMusic(5);
		// The copy sits in a subfolder named after the media file, m01, as found in the item's
		// server path.
		File song = new File(c.getExternalCacheDir(), "download/m01/小星星.mp3");
		song.getParentFile().mkdirs();
		Files.write(song.toPath(), new byte[] { 1 });
		clickRow(c, 0);
		waitFor(() -> c.items.size() == 20);
		assertEquals("已缓存", ((TextView) row(c, 0).findViewById(R.id.bufferState)).getText().toString());
		clickRow(c, 0);
		assertEquals(Uri.fromFile(song), shadowOf(c).getNextStartedActivity().getData());

		// the first row scrolls away and its view shows another item, and a report for the hidden first item changes
		// none of the rows
		ListView list = c.findViewById(R.id.videoListView);
		// Scrolling one row height plus a pixel moves row 0 off screen, so its view is reused for
		// another item.
		list.scrollListBy(list.getChildAt(0).getHeight() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		DownloadInfo report = new DownloadInfo();
		report.state = DownloadState.Starting;
		// The report's path points at the hidden first item's download.
		report.localPath = new File(c.getExternalCacheDir(), "download/小星星.mp3_temp").getPath();
		report.fileType = ".mp3";
		report.downloadedSize = 1;
		report.totalSize = 2;
		c.handler.obtainMessage(100, report).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getFirstVisiblePosition());
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals("", ((TextView) list.getChildAt(i).findViewById(R.id.bufferState)).getText().toString());
	}

	@Test
	public void eachCategoryLoadsItsCardsAndATypesItems() {
		MainBrowser menu = registerNewUser();
		View popup = menu.menuPopup.getContentView();
		String[] titles = { "儿歌欣赏", "在线学习", "科学探秘", "故事集锦", "育儿电台", "故事评书" };
		// cards gives each category's row count, and firstType gives the size of its first type's
		// first page.
		int[] cards = { 5, 4, 3, 3, 2, 4 }, firstType = { 20, 2, 2, 2, 2, 2 };
		// The sixth entry has no id and is found by its tag "999".
		View[] entries = { popup.findViewById(R.id.musicLay), popup.findViewById(R.id.studyLay), popup.findViewById(R.id.scienceLay),
				popup.findViewById(R.id.storyLay), popup.findViewById(R.id.practiseLay), popup.findViewWithTag("999") };
		for (int i = 0; i < 6; i++) {
			ClassActivity c = open(menu, entries[i], cards[i]);
			assertEquals(titles[i], ((TextView) c.findViewById(R.id.queryInputString)).getText().toString());
			clickRow(c, 0);
			// A local copy is needed because the lambda cannot capture the changing loop index.
			int n = firstType[i];
			waitFor(() -> c.items.size() == n);
			assertTrue(c.items.get(0) instanceof ContentItem);
		}
	}

	@Test
	public void onlyACardPageShorterThan20StopsAskingForMore() {
		ClassActivity c = openMusic(5);
		// After a short card page, reaching its last row shows no loading row.
		row(c, 4);
		assertFalse(c.isLoadingRow());
		// isLoading is cleared so the handler decides it anew for the injected page.
		c.isLoading = false;
		KidMtListAck full = new KidMtListAck();
		for (int i = 0; i < 20; i++) {
			ContentItem item = new ContentItem();
			item.name = "n" + i;
			item.playUrl = item.sketch = "/m.mp3";
			item.srcType = ".mp3";
			full.items.add(item);
		}
		// Message 10001 feeds a full 20-item card page straight to the handler, which appends it
		// to the five rows.
		c.handler.handleMessage(c.handler.obtainMessage(10001, full));
		assertFalse(c.isLoading);
		// With 25 rows, reaching the last one asks for more because the page was full.
		row(c, 24);
		assertTrue("a full page asks for the next", c.isLoadingRow());
		// Lets that request finish so no thread outlives the test.
		settle(c);
	}
}
