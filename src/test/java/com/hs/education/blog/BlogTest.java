/*
 * Drives the blog screen through Robolectric as a user would. Each test registers a fresh account,
 * opens the screen from the main menu, and acts through its header buttons, the reply box, the
 * popup list menu and list rows. Server answers are awaited by polling activity fields such as
 * actionType, noMoreData, loadedBlogs and workSpace. The helpers build on each other: post is
 * press followed by commit, list opens the popup and waits for a first page, and openRow waits
 * until the detail view is in front. A second openBlog registers another account, so one test can
 * see the first user's blog from outside.
 */
package com.hs.education.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.blog.BlogEntry;
import com.hs.education.AppTestCase;
import com.hs.education.MainBrowser;
import com.hs.education.R;
import com.hs.net.RequestThread;
import com.hs.util.AppUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BlogTest extends AppTestCase {

	/** A new account's blog screen, opened from the main menu, with its first (all) list loaded. */
	static BlogActivity openBlog() {
		MainBrowser menu = registerNewUser();
		menu.handleMenuItem(1);
		BlogActivity a = next(menu, BlogActivity.class);
		// The first list request goes out when the screen opens. It counts as answered once a page
		// of rows has arrived or the list has been marked as having no more data.
		waitFor(() -> a.noMoreData || !a.loadedBlogs.isEmpty());
		return a;
	}

	/**
	 * The parent must be a ViewGroup or the cast fails. An index past its children yields null and
	 * a NullPointerException on the click.
	 */
	static void press(View parent, int index) {
		((ViewGroup) parent).getChildAt(index).performClick();
	}

	/** 发帖, fill the box, 提交, and wait for the server's answer. */
	static void post(BlogActivity a, String title, String body) {
		// Child 2 of the header is the post button. The same box is then filled and sent by
		// commit.
		press(a.findViewById(R.id.headerLayout), 2);
		commit(a, title, body);
	}

	/** Fills the reply box, presses 提交 and waits until the handler has taken the reply. */
	static void commit(BlogActivity a, String title, String body) {
		((EditText) a.replyView.findViewById(R.id.blogTitle)).setText(title);
		((EditText) a.replyView.findViewById(R.id.blogInfo)).setText(body);
		press(a.replyView, 2);
		// A second press while a request is pending does not reset actionType, so this wait still
		// ends after a single answer.
		waitFor(() -> a.actionType == -1);
	}

	/** 菜单, then one of its four buttons; waits for the first page. */
	static void list(BlogActivity a, int button) {
		press(a.findViewById(R.id.headerLayout), 1);
		// The popup is read back as the latest popup window the application recorded, so the menu
		// press above must come first.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		waitFor(() -> a.noMoreData || !a.loadedBlogs.isEmpty());
	}

	static String row(BlogActivity a, int i, String key) {
		// Each blogList entry is a raw Map of the adapter's column keys, such as "titleName" and
		// "userHeader", to strings.
		return (String) ((Map) a.blogList.get(i)).get(key);
	}

	/** Taps a list row and waits for the detail with its reply floors. */
	static void openRow(BlogActivity a, int i) {
		ListView list = a.findViewById(R.id.blogListView);
		// The row view is freshly made by the adapter, and both position and id are passed as i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		waitFor(() -> a.workSpace.getChildAt(0) == a.detailView);
	}

	static View floor(BlogActivity a, int i) {
		// Floor 0 is the blog itself; replies follow it.
		return a.floorContainer.getChildAt(i);
	}

	static String text(View floor, int id) {
		return ((TextView) floor.findViewById(id)).getText().toString();
	}

	static void pressOnFloor(View floor, int id) {
		// The visibility check comes first because View.performClick runs the listener even on a
		// hidden view.
		assertEquals(View.VISIBLE, floor.findViewById(id).getVisibility());
		floor.findViewById(id).performClick();
	}

	@Test
	public void postEditAndFavouriteOwnBlog() {
		BlogActivity a = openBlog();
		press(a.findViewById(R.id.headerLayout), 2);
		((EditText) a.replyView.findViewById(R.id.blogTitle)).setText("我的第一篇博客的长标题");
		((EditText) a.replyView.findViewById(R.id.blogInfo)).setText("第一篇的正文");
		// The first press sends the blog. commit presses again while it is pending, and the list
		// below must still hold exactly one blog.
		press(a.replyView, 2); // 提交 twice before the server answers: one blog, no crash
		commit(a, "我的第一篇博客的长标题", "第一篇的正文");
		list(a, R.id.myBlog);
		assertEquals(1, a.blogList.size());
		// Titles longer than ten characters keep their first seven and gain "...". The
		// 11-character title becomes "我的第一篇博客...".
		assertEquals("我的第一篇博客...", row(a, 0, "titleName"));
		assertEquals(AppUtils.defaultUser, row(a, 0, "userHeader"));

		openRow(a, 0);
		View host = floor(a, 0);
		assertEquals("楼主", text(host, R.id.floorLabel));
		assertEquals("我的第一篇博客...", text(host, R.id.blogTitle));
		// The edit button reuses replyView, filled with the blog's current body.
		pressOnFloor(host, R.id.eidtMyBlogBtn);
		assertEquals("第一篇的正文", ((EditText) a.replyView.findViewById(R.id.blogInfo)).getText().toString());
		commit(a, "改过的标题", "改过的正文");
		// After commit, the host floor's text is updated in place without reopening the row.
		assertTrue(text(host, R.id.blogContextView).contains("改过的正文"));
		pressOnFloor(host, R.id.eidtMyBlogBtn); // a second edit shows the box that is still attached
		assertEquals(View.VISIBLE, a.replyView.getVisibility());

		// Favouriting writes a local HSB_FAVORITE row keyed by the blog id with TYPE 0, which is
		// read straight from the app's database file.
		a.detailView.findViewById(R.id.favBlog).performClick();
		String id = a.currentBlog.id;
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile(a).getPath(), null, 0);
				Cursor c = db.rawQuery("select TYPE from HSB_FAVORITE where SRCID=?", new String[] { id })) {
			assertTrue(c.moveToNext());
			assertEquals(0, c.getInt(0));
		}
		// The reply reaches the handler as what=0 with nothing to show: wait for the request itself to end.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RequestThread));
		// Child 0 of the control bar leaves the detail so the header menu can be used again.
		press(a.ctrlBtnContainer, 0);
		list(a, R.id.myFavriuteBlog);
		assertEquals(1, a.blogList.size());
		assertEquals(id, ((BlogEntry) a.loadedBlogs.get(0)).id);
		assertEquals("改过的标题", row(a, 0, "titleName"));
	}

	@Test
	public void replyOnAnotherAuthorsBlogThenDeleteTheReply() {
		BlogActivity a = openBlog();
		String author = AppUtils.defaultUser;
		post(a, "大家来讨论", "正文");

		BlogActivity b = openBlog();
		assertEquals(author, row(b, 0, "userHeader"));
		openRow(b, 0);
		// On another author's blog, floor 0 hides both the edit and delete buttons.
		assertEquals(View.GONE, floor(b, 0).findViewById(R.id.eidtMyBlogBtn).getVisibility());
		assertEquals(View.GONE, floor(b, 0).findViewById(R.id.deleteMyBlogBtn).getVisibility());
		// Child 1 of the control bar opens the reply box; an empty title is accepted for a reply.
		press(b.ctrlBtnContainer, 1);
		commit(b, "", "我来回复");
		// The user line of the appended floor starts with the replier's account followed by a
		// newline.
		assertTrue(text(floor(b, 2), R.id.floorBlogUser).startsWith(AppUtils.defaultUser + "\n"));

		press(b.ctrlBtnContainer, 0);
		list(b, R.id.myBlog);
		// A blog one has only replied to is absent from myBlog but listed under myAttendBlog.
		assertEquals(0, b.blogList.size());
		list(b, R.id.myAttendBlog);
		assertEquals(1, b.blogList.size());
		assertEquals("大家来讨论", row(b, 0, "titleName"));
		openRow(b, 0);
		assertEquals(2, b.floorContainer.getChildCount());
		View reply = floor(b, 1);
		// A reply floor is labelled with its number over the reply count, here the first of one.
		assertEquals("第:1/1楼", text(reply, R.id.floorLabel));
		assertTrue(text(reply, R.id.blogContextView).contains("我来回复"));
		pressOnFloor(reply, R.id.deleteMyBlogBtn);
		waitForToast("删除成功");
		// Once the delete is confirmed, the reply's floor is removed, leaving only the host.
		assertEquals(1, b.floorContainer.getChildCount());
	}

	/** More than 20 blogs: the first page holds 20, scrolling to the end loads the rest after LastQTime, then stops. */
	@Test
	public void listPagesAndShortensTitles() {
		BlogActivity a = openBlog();
		// This title is exactly ten characters, so it is listed unshortened.
		post(a, "十个字的标题正好十个", "最早的一篇");
		for (int i = 1; i <= 20; i++)
			post(a, "第" + i + "篇博客，标题超过十个字", "正文" + i);
		list(a, R.id.myBlog);
		// A page holds 20 blogs, newest first, so row 0 is the last one posted.
		assertEquals(20, a.blogList.size());
		assertEquals("第20篇博客，...", row(a, 0, "titleName"));
		assertFalse(a.noMoreData);

		ListView list = a.findViewById(R.id.blogListView);
		// Selecting the last row of the page asks for the next one; the single older blog arrives
		// and noMoreData is set.
		list.setSelection(19);
		waitFor(() -> a.noMoreData);
		assertEquals(21, a.blogList.size());
		assertEquals("十个字的标题正好十个", row(a, 20, "titleName"));
		// Once noMoreData is set, reaching the end again shows no loading row and adds nothing.
		list.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isLoadingItemShown());
		assertEquals(21, a.blogList.size());
	}
}
