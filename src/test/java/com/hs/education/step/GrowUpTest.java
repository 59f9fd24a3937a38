/*
 * Tests the growth diary and its step requests. menu holds the MainBrowser from registration;
 * diary() opens a new diary through it, and http uses it for the account and storage root. Step
 * forms come from the diary's menu or from a tap on the drawn timeline. Pictures are small images
 * written to the app's files folder, handed back through a faked gallery pick whose
 * content-resolver cursor returns their path. Saving uploads the step and its pictures. Results
 * are checked by asking the server for the steps again and fetching each attachment over HTTP.
 */
package com.hs.education.step;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.hs.education.AppTestCase;
import com.hs.education.MainBrowser;
import com.hs.education.R;
import com.hs.response.step.AddStep;
import com.hs.response.step.ModifyStepRequest;
import com.hs.response.step.QueryStepAck;
import com.hs.response.step.QueryStepRequest;
import com.hs.response.step.StepItem;
import com.hs.util.AppUtils;
import com.hs.util.ContentBean;
import com.hs.util.DensityUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

/** The growth diary, opened from the main menu against the server stand-in: steps with pictures made, edited and deleted, the head image, the timeline view and the step requests. */
public class GrowUpTest extends AppTestCase {
	/**
	 * Must be set by registerNewUser before diary() or http is used.
	 */
	MainBrowser menu;

	@Test
	public void newStepWithImageShowsOnTheTimeline() throws Exception {
		menu = registerNewUser();
		NewStep form = newStep(diary());
		form.findViewById(R.id.saveAndBack).performClick();
		// Without a title, saving only shows a toast and keeps the form open.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		type(form, R.id.titleStep, "first steps");
		type(form, R.id.infoStep, "walked alone");
		File photo = attach(form, "photo.png");
		form.findViewById(R.id.addImageBtn).performClick();
		pick(form, null); // a picture without a file path adds nothing
		attach(form, "face.jpg");
		// photo.png and face.jpg are now attached; removing photo's file makes the save fail until
		// it is restored.
		saveWithout(form, photo);

		ListView list = form.findViewById(R.id.listView);
		// Tapping an attachment opens it by its file URL and also shows a dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + photo.getPath(), view.getDataString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		form.findViewById(R.id.saveAndBack).performClick();
		// The form finishes only after the step and its pictures have been sent.
		waitFor(form::isFinishing);
		List steps = serverSteps();
		assertEquals(1, steps.size());
		StepItem step = (StepItem) steps.get(0);
		assertEquals("walked alone", step.info);
		byte[] bytes = read(photo.getPath());
		// A png is uploaded byte for byte; the jpg need only decode.
		assertArrayEquals(bytes, http(step, 0).getInputStream().readAllBytes());
		assertNotNull(ImageIO.read(http(step, 1).getInputStream()));
		// The cached copy is named after the picture's name and byte size. A png of N bytes
		// becomes photo_N.png under the step's id.
		assertTrue(new File(form.getExternalCacheDir(), "GROWUP/" + step.id + "/photo_" + bytes.length + ".png").isFile());

		CustomStepView timeline = diary().stepView;
		// read returns null for a missing file, so the comparison fails without throwing until the
		// timeline's first image has been fetched.
		waitFor(() -> timeline.imagePaths != null && Arrays.equals(bytes, read((String) timeline.imagePaths.get(0))));
		assertEquals("first steps", ((StepItem) timeline.steps.get(0)).title);
	}

	@Test
	public void editAndDeleteFromTheTimeline() throws Exception {
		menu = registerNewUser();
		NewStep form = newStep(diary());
		type(form, R.id.titleStep, "old title");
		byte[] bytes = read(attach(form, "photo.png").getPath());
		form.findViewById(R.id.saveAndBack).performClick();
		waitFor(form::isFinishing);

		NewStep edit = tap(diary());
		// Tapping the timeline opens the step with its fields already filled.
		assertEquals("old title", ((EditText) edit.findViewById(R.id.titleStep)).getText().toString());
		type(edit, R.id.titleStep, "new title");
		edit.findViewById(R.id.attachInfo).performClick();
		assertEquals(1, ((ListView) edit.findViewById(R.id.listView)).getCount());
		attach(edit, "face.jpg");
		// An existing picture is read from its cached copy, so deleting that copy makes the save
		// fail.
		File cached = new File(edit.getExternalCacheDir(), "GROWUP/" + edit.step.id + "/photo_" + bytes.length + ".png");
		saveWithout(edit, cached);
		edit.findViewById(R.id.saveAndBack).performClick();
		waitFor(edit::isFinishing);
		StepItem step = (StepItem) serverSteps().get(0);
		assertEquals("new title", step.title);
		assertArrayEquals(bytes, http(step, 0).getInputStream().readAllBytes());
		byte[] face = http(step, 1).getInputStream().readAllBytes(); // a jpg is sent compressed
		assertNotNull(ImageIO.read(new ByteArrayInputStream(face)));

		// a second edit of the same step keeps every picture with its bytes
		NewStep again = tap(diary());
		type(again, R.id.infoStep, "new text");
		ContentBean jpg = (ContentBean) step.attachments.get(1);
		// The jpg is cached under its server name, size and extension, the same rule as the png.
		saveWithout(again, new File(cached.getParent(), jpg.name + "_" + jpg.size + jpg.extension));
		again.findViewById(R.id.saveAndBack).performClick();
		waitFor(again::isFinishing);
		step = (StepItem) serverSteps().get(0);
		assertEquals("new text", step.info);
		assertEquals(2, step.attachments.size());
		assertArrayEquals(bytes, http(step, 0).getInputStream().readAllBytes());
		assertArrayEquals(face, http(step, 1).getInputStream().readAllBytes());

		NewStep delete = tap(diary());
		((ViewGroup) delete.findViewById(R.id.baseInfo).getParent()).getChildAt(2).performClick();
		assertTrue(delete.isFinishing());
		waitFor(() -> serverSteps().isEmpty());
		// Deleting the step also removes its attachments from storage.
		assertEquals(404, http(step, 0).getResponseCode());
	}

	@Test
	public void headImageIsSavedAndShown() throws Exception {
		menu = registerNewUser();
		NewGrowUpActivity diary = diary();
		ImageView head = diary.findViewById(R.id.headImage);
		Drawable before = head.getDrawable();
		// Menu item 1 starts a gallery pick for the head image.
		menuItem(diary, 1);
		pick(diary, null); // a picture without a file path leaves the head image as it was
		assertSame(before, head.getDrawable());
		menuItem(diary, 1);
		pick(diary, picture(diary, "face.jpg"));
		// The head image is written as header.jpg under the path held in AppUtils.deviceId.
		BufferedImage saved = ImageIO.read(new File(AppUtils.deviceId, "header.jpg"));
		assertNotSame(before, head.getDrawable());
		// opened again, the diary shows the saved head image
		Drawable shown = ((ImageView) diary().findViewById(R.id.headImage)).getDrawable();
		// Widths are compared because the reopened diary shows a new bitmap decoded from the saved
		// file.
		assertEquals(saved.getWidth(), ((BitmapDrawable) shown).getBitmap().getWidth());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void timelineViewMadeWithItsHandler() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Object> taps = new ArrayList<>();
		CustomStepView view = new CustomStepView(activity, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) { taps.add(msg.obj); }
		});
		StepItem step = new StepItem();
		step.title = step.time = "2024";
		view.setStepData(Arrays.asList(step, step));
		// the measured height holds the 100 dp per step that the drawing takes
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// At xhdpi a dp is 2 px, so two steps of 100 dp measure 400 px.
		assertEquals(DensityUtil.dpToPx(activity, 2 * view.itemHeight), view.getMeasuredHeight());
		// Drawing fills hitRects; a 1x1 bitmap is enough because only the rectangles are needed.
		view.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		Rect r = (Rect) view.hitRects.get(0);
		// An ACTION_UP inside an image's rectangle sends the handler a message whose obj is the
		// tapped step.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0);
		view.dispatchTouchEvent(up);
		// the steps are gone: a tap where an image was finds no step
		view.setStepData(new ArrayList());
		view.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
		// Both taps' messages stay queued until the looper idles; the second carries null.
		assertEquals(Arrays.asList(step, null), taps);
	}

	@Test
	public void stepRequestsAreWellFormedXml() throws Exception {
		AddStep add = new AddStep(RuntimeEnvironment.getApplication());
		add.title = "Tom & Jerry";
		// A parser can read the tag back only if & and < were escaped in the request.
		assertEquals("Tom & Jerry", text(add.buildRequest(), "Title"));
		ModifyStepRequest modify = new ModifyStepRequest(RuntimeEnvironment.getApplication());
		modify.info = "<3 & more";
		assertEquals("<3 & more", text(modify.toXml(), "Info"));
	}

	/** The text of a tag of a request's body, read by an XML parser. */
	static String text(String request, String tag) throws Exception {
		// The parser gets the body from the XML declaration on. Without one, indexOf gives -1 and
		// substring throws.
		InputSource body = new InputSource(new StringReader(request.substring(request.indexOf("<?xml"))));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body).getElementsByTagName(tag).item(0).getTextContent();
	}

	/** Saves with the given picture missing: the error shows, the form stays open, and the picture is put back. */
	static void saveWithout(NewStep form, File picture) throws Exception {
		byte[] bytes = Files.readAllBytes(picture.toPath());
		// The delete must succeed, or the failing save would not be tested.
		assertTrue(picture.delete());
		form.findViewById(R.id.saveAndBack).performClick();
		waitForToast("附件读取失败");
		assertFalse(form.isFinishing());
		Files.write(picture.toPath(), bytes);
	}

	NewGrowUpActivity diary() {
		// Every call starts a new diary activity from the main menu.
		menu.handleMenuItem(2);
		return next(menu, NewGrowUpActivity.class);
	}

	/** Opens the diary's menu with its button and clicks the given item (0 new step, 1 head image). */
	static void menuItem(NewGrowUpActivity diary, int item) {
		((ViewGroup) diary.findViewById(R.id.userHead).getParent()).getChildAt(1).performClick();
		// The child next to userHead opens menuWindow, whose children are the menu items.
		assertTrue(diary.menuWindow.isShowing());
		((ViewGroup) diary.menuWindow.getContentView()).getChildAt(item).performClick();
	}

	static NewStep newStep(NewGrowUpActivity diary) {
		menuItem(diary, 0);
		return next(diary, NewStep.class);
	}

	/** Waits for the diary's first step, draws the timeline (Robolectric does not) and taps the step's image. */
	static NewStep tap(NewGrowUpActivity diary) {
		CustomStepView view = diary.stepView;
		waitFor(() -> view.steps != null && view.steps.size() > 0);
		view.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		Rect r = (Rect) view.hitRects.get(0);
		// The view acts on ACTION_UP, which alone is enough to open the step.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		return next(diary, NewStep.class);
	}

	static File attach(NewStep form, String name) throws Exception {
		form.findViewById(R.id.attachInfo).performClick();
		form.findViewById(R.id.addImageBtn).performClick();
		File picture = picture(form, name);
		pick(form, picture);
		shadowOf(Looper.getMainLooper()).idle();
		return picture;
	}

	static File picture(Activity a, String name) throws Exception {
		// A 40 by 30 image with one coloured pixel. Its format name is the text after the first
		// dot, png or jpg.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 4, 0xff0000);
		File file = new File(a.getFilesDir(), name);
		ImageIO.write(image, name.substring(name.indexOf('.') + 1), file);
		return file;
	}

	/** Answers the gallery pick that the activity started with the given file (null: a picture without a file path). */
	static void pick(Activity a, File picture) {
		// Any query answers the path from column 0. A null path stands for a picture without a
		// file, and close does nothing so the cursor can be read again.
		shadowOf(a.getContentResolver()).setCursor(new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return picture == null ? null : picture.getPath(); }
			public void close() { }
		});
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The activity receives a content URI and resolves it to a path through the cursor set
		// above.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.pictures/1")));
	}

	/** The steps the server now holds for the logged-in user, by a new QUERY_STEP. */
	static List serverSteps() {
		// A one-element array lets the handler store the answer for the wait below.
		QueryStepAck[] ack = { null };
		QueryStepRequest request = new QueryStepRequest();
		request.userId = AppUtils.defaultUser;
		request.send(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) { ack[0] = (QueryStepAck) msg.obj; }
		});
		waitFor(() -> ack[0] != null);
		return ack[0].steps;
	}

	/** The step's attachment at URLHEAD/UserData/account/StepId/NameExt. */
	HttpURLConnection http(StepItem step, int index) throws Exception {
		ContentBean a = (ContentBean) step.attachments.get(index);
		// The path is built from the account, step id, and attachment name with its extension.
		String path = "/UserData/" + app(menu).userInfo.account + "/" + step.id + "/" + a.name + a.extension;
		return (HttpURLConnection) new URL(app(menu).storageRoot + path).openConnection();
	}

	/**
	 * Any read failure, such as a missing file or null path, gives null instead of an exception.
	 */
	static byte[] read(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (Exception e) {
			return null;
		}
	}
}
