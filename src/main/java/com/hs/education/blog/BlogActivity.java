/*
 * Runs a blog screen that swaps a single workSpace container between a query view, a paged list
 * and a detail view of floors, where a floor is the main entry or one of its replies. User actions
 * fill request objects and send them with the shared handler. BlogHandler applies each reply by
 * changing this activity's package-visible fields, so those fields are state shared by both
 * classes. actionType records what the shared input box (replyView) is doing: 0 add, 1 reply, 2
 * edit, 3 delete, -1 idle. Favorites are kept in a local SQLite table and also sent to the server.
 */
package com.hs.education.blog;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.blog.AddBlogRequest;
import com.hs.blog.BlogEntry;
import com.hs.blog.DeleteBlogRequest;
import com.hs.blog.FavoriteBlogRequest;
import com.hs.blog.ModifyBlogRequest;
import com.hs.blog.QueryBlogRequest;
import com.hs.blog.ReplyBlog;
import com.hs.util.AppUtils;
import com.hs.education.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlogActivity extends Activity {

	/**
	 * Bound to blogList in onCreate, so rows only change on screen after notifyDataSetChanged.
	 */
	SimpleAdapter adapter;
	LinearLayout ctrlBtnContainer;
	/**
	 * lastQTime of the newest page; BlogScrollListener copies it into blogQuery.lastQueryTime to
	 * ask for the next page, and null starts from the first page.
	 */
	String queryCursor;
	/**
	 * Adapter rows as maps keyed titleName, userHeader and blogUpdateTime; the last row may be the
	 * loading placeholder.
	 */
	List blogList = new ArrayList();
	/**
	 * BlogEntry objects in the same order as the real rows, so a list position indexes the entry
	 * that was tapped.
	 */
	List loadedBlogs = new ArrayList();
	/**
	 * Must equal the userHeader text BlogScrollListener puts in its placeholder row, because
	 * isLoadingItemShown detects that row by this value.
	 */
	private final String loadingText = "数据加载...";
	public Handler handler = null;
	LinearLayout workSpace;
	private ListView listView;
	private PopupWindow menuPopup;
	private View queryView;
	private View blogListLayout;
	ScrollView detailView;
	LinearLayout replyView;
	LinearLayout floorContainer;
	BlogEntry currentBlog = null;
	/**
	 * The handler sets this back to -1 after every reply.
	 */
	int actionType = -1;
	private AddBlogRequest newBlogRequest;
	/**
	 * Created by invokeReplyView; the handler reads its fields on a reply success to build the new
	 * floor.
	 */
	ReplyBlog replyRequest;
	/**
	 * Floor views kept so the handler can re-render or remove the right floor once the server
	 * confirms.
	 */
	LinearLayout editFloor;
	LinearLayout deleteFloor;
	BlogEntry editingBlog;
	/**
	 * Reused across pages, so the queryType and userId chosen by the last query carry over when
	 * the scroll listener loads more.
	 */
	QueryBlogRequest blogQuery = new QueryBlogRequest();
	boolean noMoreData = false;

	/**
	 * Inflates every screen once; the button and floor containers are looked up in the inflated
	 * detailView because it is not part of the content view yet.
	 */
	private void initViews() {
	    this.workSpace = findViewById(R.id.blogWorkSpace);
	    this.queryView = getLayoutInflater().inflate(R.layout.blog_query, null);
	    this.blogListLayout = getLayoutInflater().inflate(R.layout.blog_list,
			    null);
	    this.detailView = ((ScrollView) getLayoutInflater().inflate(
			    R.layout.blog_detail_view, null));
	    this.ctrlBtnContainer = this.detailView
			    .findViewById(R.id.blogCtrlBtnContain);
	    this.floorContainer = this.detailView
			    .findViewById(R.id.blogContext);
	    this.replyView = ((LinearLayout) getLayoutInflater().inflate(
			    R.layout.blog_deploy, null));

	    this.listView = this.blogListLayout
			    .findViewById(R.id.blogListView);

	    this.workSpace.removeAllViews();
	    this.workSpace.addView(this.queryView);
    }

    /**
     * Clears all paging state so the first page replaces the list, then asks for query type 9, the
     * same type as the view-all menu item. menuPopup must already exist.
     */
    private void resetAndQuery() {
	    this.loadedBlogs.clear();
	    this.blogList.clear();
	    this.queryCursor = null;
	    this.blogQuery.lastQueryTime = null;
	    this.noMoreData = false;

	    this.workSpace.removeAllViews();
	    this.workSpace.addView(this.blogListLayout);
	    this.menuPopup.dismiss();

	    this.blogQuery.userId= AppUtils.defaultUser;
	    this.blogQuery.queryType =9; 
	    this.blogQuery.send(handler);
    }

    /**
     * Creates the popup only once and makes sure it starts hidden.
     */
    private void ensureMenu() {
	    if (this.menuPopup == null) {
		    this.menuPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.blog_menu_lay, null), ViewGroup.LayoutParams.WRAP_CONTENT,
				    ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	    if (this.menuPopup.isShowing())
		    this.menuPopup.dismiss();
    }

    private void showPopUp(View parent) {
	    if (this.menuPopup.isShowing())
		    this.menuPopup.dismiss();
	    else
		    this.menuPopup.showAsDropDown(parent);
    }

    // Height of one text line at the given size, used to size inline images
    public int lineHeightOf(float fontSize) {
	    Paint paint = new Paint();
	    paint.setTextSize(fontSize);
	    Paint.FontMetrics m = paint.getFontMetrics();
	    // Uses descent minus top to cover the full glyph height plus 2 pixels; for top -20.3 and
	    // descent 5.1 this gives ceil(25.4) + 2 = 28.
	    return (int) (Math.ceil(m.descent - m.top) + 2.0D);
    }

    /**
     * The tag keeps the entry so the edit and delete handlers can get it back from the floor.
     * blog.userId holds the author id here, and it must not be null.
     */
    final void bindFloor(LinearLayout floor, BlogEntry blog) {
	    floor.setTag(blog);

	    renderBlogContent(floor, blog);

	    ImageView edit = floor.findViewById(R.id.eidtMyBlogBtn);
	    ImageView delete = floor.findViewById(R.id.deleteMyBlogBtn);
	    TextView owner = floor.findViewById(R.id.floorBlogUser);
	    owner.setText(blog.userId + "\n" + blog.time);

	    if (blog.userId.equals(AppUtils.defaultUser)) {
		    edit.setVisibility(View.VISIBLE);
		    delete.setVisibility(View.VISIBLE);
	    } else {
		    edit.setVisibility(View.GONE);
		    delete.setVisibility(View.GONE);
	    }
    }

    /**
     * Only the last row is checked, because the scroll listener appends the placeholder at the
     * end; an empty list returns false.
     */
    final boolean isLoadingItemShown() {
	    if ((this.blogList == null) || (this.blogList.size() == 0)) {
		    return false;
	    }

	    Map loadingItem = (Map) this.blogList
			    .get(this.blogList.size() - 1);
	    return ((String) loadingItem.get("userHeader"))
			    .equals(this.loadingText);
    }

    public void closeActivity() {
	    finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    // Order matters: views exist before the adapter and listeners use them, and ensureMenu
	    // runs before resetAndQuery, which dismisses the popup.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.blog_layout);
	    initViews();

	    this.handler = new BlogHandler(this);
	    this.adapter = new SimpleAdapter(this, this.blogList,
			    R.layout.blog_item_list, new String[] { "titleName", "userHeader", "blogUpdateTime" },
			    new int[] { R.id.titleName, R.id.userHeader, R.id.blogUpdateTime });
	    this.listView.setAdapter(this.adapter);
	    this.listView.setOnItemClickListener(new BlogItemClickListener(
			    this));
	    this.listView.setOnScrollListener(new BlogScrollListener(this));
	    ensureMenu();
	    resetAndQuery();
    }

    /**
     * An entry's title and info are shown as its title and body. Both go through Html, so
     * markup in them is interpreted, and img sources are sized to one text line.
     */
    protected void renderBlogContent(LinearLayout floor, BlogEntry blog) {
	    TextView contentView = floor.findViewById(R.id.blogContextView);
	    // Images are sized from the text size, so an inline icon is as tall as a line.
	    int pictureWH = lineHeightOf(contentView.getTextSize());
	    BlogImageGetter ig = new BlogImageGetter(this, pictureWH);

	    String desp = new StringBuilder().append("标题：").append(blog.title).append("<br>").append("<br>").append(blog.info).toString();
	    contentView.setText(Html
			    .fromHtml(desp, ig, null));
    }

    /**
     * Inflates a fresh input box so the fields start empty, then shows the emptied detail view
     * without its control buttons; commitRemark sends the request made here.
     */
    public void addNewBlog(View view) {
	    this.actionType = 0;

	    this.floorContainer.removeAllViews();
	    this.workSpace.removeAllViews();
	    this.ctrlBtnContainer.setVisibility(View.GONE);
	    this.replyView = ((LinearLayout) getLayoutInflater().inflate(R.layout.blog_deploy, null));

	    this.workSpace.addView(this.detailView);
	    this.workSpace.addView(this.replyView);

	    this.newBlogRequest = new AddBlogRequest(this);
    }

    public void backBlogList(View view) {
	    this.workSpace.removeAllViews();
	    // Shows the header again, since the detail reply handler hides it.
	    LinearLayout headLayout = findViewById(R.id.headerLayout);
	    if (headLayout != null) {
		    headLayout.setVisibility(View.VISIBLE);
	    }
	    this.workSpace.addView(this.blogListLayout);
    }

    /**
     * The same input box serves all actions. Add sends both fields; reply sends only the body.
     * Edit stores the title into title and the body into info, matching renderBlogContent.
     */
    public void commitRemark(View view) {
	    Log.i("TEST", "I was invoke!");
	    EditText titleView = this.replyView.findViewById(R.id.blogTitle);
	    EditText infoView = this.replyView.findViewById(R.id.blogInfo);
	    String title = titleView.getText().toString();
	    String content = infoView.getText().toString();
	    // With actionType 3 or -1 no branch matches and nothing is sent.
	    if (this.actionType == 0 && this.newBlogRequest != null) {
		    this.newBlogRequest.title = title;
		    this.newBlogRequest.info = content;
		    this.newBlogRequest.send(this.handler);
		    // The next addNewBlog call creates a new request; until then a second tap sends nothing.
		    this.newBlogRequest = null;
	    } else if (this.actionType == 1) {
		    // Needs the replyRequest made by invokeReplyView; a reply carries only the body, and
		    // currentBlog supplies the parent id.
		    this.replyRequest.info = content;
		    this.replyRequest.time = AppUtils.getCurrentDateTime();
		    this.replyRequest.userId = AppUtils.defaultUser;
		    this.replyRequest.parentBlogId = this.currentBlog.id;
		    this.replyRequest.send(this.handler);
	    } else if (this.actionType == 2) {
		    // editingBlog is changed before the server answers; the handler puts it on the floor
		    // only after success.
		    this.editingBlog.title = title;
		    this.editingBlog.info = content;
		    ModifyBlogRequest request = new ModifyBlogRequest(
				    this);
		    request.blogId = this.editingBlog.id;
		    request.type = this.editingBlog.summary;
		    request.title = this.editingBlog.title;
		    request.info = this.editingBlog.info;
		    request.userId = this.editingBlog.userId;
		    request.time = this.editingBlog.time;
		    request.send(this.handler);
	    }
    }

    /**
     * Opens the device-specific database file and returns the largest id in the table, or 1 if the
     * query fails; the aggregate query yields a single row.
     */
    private int queryMaxId(String table) {
	    SQLiteDatabase db = SQLiteDatabase
			    .openOrCreateDatabase(new StringBuilder().append(AppUtils.deviceId).append("/hsb2020.db").toString(), null);
	    int id = 1;
	    try (Cursor currid = db
				    .rawQuery((new StringBuilder()).append("select max(id) from ").append(table).toString(),
						    null)) {
		    while (currid.moveToNext()) {
			    id = currid.getInt(currid.getColumnIndex("max(id)"));
		    }
	    } catch (SQLiteException sqle) {
		    id = 1;
	    }
	    if ((db != null) && (db.isOpen())) {
		    db.close();
	    }

	    return id;
    }

    /**
     * "0" inserts a favorite with id max+1 and TYPE 0, and "1" deletes every row for that SRCID;
     * SQL errors are ignored.
     */
    private void updateFavorite(String blogId, String operType) {
	    SQLiteDatabase db = SQLiteDatabase
			    .openOrCreateDatabase(new StringBuilder().append(AppUtils.deviceId).append("/hsb2020.db").toString(), null);
	    try {
		    if (operType == "0") {
			    int curId = queryMaxId("HSB_FAVORITE");
			    db.execSQL(
					    "INSERT INTO HSB_FAVORITE(ID,NAME,SRCID,COLLECTDATE,TYPE) VALUES (?,null,?, ?, 0)",
					    new String[] { String.valueOf(curId + 1), blogId,
							    AppUtils.getCurrentDateTime() });
		    } else if (operType == "1") {
			    db.execSQL("DELETE FROM HSB_FAVORITE WHERE SRCID=?",
					    new String[] { blogId });
		    }
	    } catch (SQLiteException e) {
	    }

	    if ((db != null) && (db.isOpen())) {
		    db.close();
	    }
    }

    /**
     * True when at least one TYPE 0 row exists for the id; a failed query counts as not favorite.
     */
    final boolean isFavorite(String blogId) {
	    SQLiteDatabase db = SQLiteDatabase
			    .openOrCreateDatabase(new StringBuilder().append(AppUtils.deviceId).append("/hsb2020.db").toString(), null);
	    boolean res = false;
	    try (Cursor cur = db
				    .rawQuery(
						    "select * from HSB_FAVORITE where srcid=? and type=0",
						    new String[] { blogId })) {
		    while (cur.moveToNext())
			    res = true;
	    } catch (SQLiteException sqle) {
		    res = false;
	    }
	    if ((db != null) && (db.isOpen())) {
		    db.close();
	    }
	    return res;
    }

    /**
     * operType names the operation to perform: "1" removes an existing favorite and "0" adds one. The
     * local table is changed right away, without waiting for the server's reply.
     */
    public void favoriteCurrent(View view) {
	    // currentBlog is set by the list click listener before the detail view can show this
	    // button.
	    String targetId = this.currentBlog.id;
	    String operType = isFavorite(targetId) ? "1" : "0";

	    FavoriteBlogRequest request = new FavoriteBlogRequest(
			    this);
	    request.blogId = targetId;
	    request.type = operType;
	    request.send(this.handler);

	    updateFavorite(targetId, operType);
	    // The icon shows the new state: favorite_ok after adding and favorite_cancel after
	    // removing, as in the handler's detail branch.
	    ImageView btnObj = detailView.findViewById(R.id.favBlog);
	    if (btnObj == null)
		    return;
	    if (operType == "1")
		    btnObj.setImageResource(R.drawable.favorite_cancel);
	    else
		    btnObj.setImageResource(R.drawable.favorite_ok);
    }

    public void goBlogBack(View view) {
	    closeActivity();
    }

    /**
     * Removes the last row without checking it; callers test isLoadingItemShown first.
     */
    final void removeLoadingItem() {
	    if (this.blogList.size() > 0)
		    this.blogList.remove(this.blogList.size() - 1);
    }

    public void invokeReplyView(View view) {
	    // A new request is created even when the call only toggles an attached box.
	    this.actionType = 1;
	    this.replyRequest = new ReplyBlog(this);

	    // Toggle the reply box if it is already attached
	    int n = this.floorContainer.getChildCount();
	    for (int i = 0; i < n; i++) {
		    View child = this.floorContainer.getChildAt(i);
		    if (child.equals(this.replyView)) {
			    if (child.getVisibility() == View.VISIBLE)
				    child.setVisibility(View.GONE);
			    else {
				    child.setVisibility(View.VISIBLE);
			    }
			    return;
		    }
	    }

	    this.replyView.setVisibility(View.VISIBLE);
	    this.floorContainer.addView(this.replyView);
	    // Scrolls to the bottom so the newly attached box is in view.
	    this.detailView.scrollTo(0, this.detailView.getHeight() + this.replyView.getHeight());
    }

    public void loadBlogMenu(View view) {
	    showPopUp(view);
    }

    /**
     * When the box is still attached from an earlier edit or reply, it is only shown again.
     */
    public void onEditMyblog(View view) {
	    if (this.replyView.getParent() != null)
		    this.replyView.setVisibility(View.VISIBLE);
	    else {
		    this.replyView.setVisibility(View.VISIBLE);
		    this.floorContainer.addView(this.replyView);
	    }
	    this.actionType = 2;
	    this.floorContainer.getChildCount();
	    this.detailView.scrollTo(0, this.detailView.getHeight() + this.replyView.getHeight());

	    // The edit button is two levels below its floor, whose tag is the BlogEntry set by
	    // bindFloor.
	    this.editFloor = (LinearLayout) view.getParent().getParent();

	    if (this.editFloor == null) {
		    Toast.makeText(getApplicationContext(), "提取原贴失败", Toast.LENGTH_SHORT).show();
		    return;
	    }

	    TextView blogContent = this.editFloor
			    .findViewById(R.id.blogContextView);
	    if (blogContent == null) {
		    Toast.makeText(getApplicationContext(), "提取原贴失败", Toast.LENGTH_SHORT).show();
		    return;
	    }

	    BlogEntry blogFloor = (BlogEntry) this.editFloor.getTag();
	    if (blogFloor == null) {
		    Toast.makeText(getApplicationContext(), "提取原贴失败", Toast.LENGTH_SHORT).show();
		    return;
	    }

	    EditText titleView = this.replyView.findViewById(R.id.blogTitle);
	    EditText contentView = this.replyView.findViewById(R.id.blogInfo);
	    titleView.setText(blogFloor.title);
	    contentView.setText(blogFloor.info);
	    // Only id, userId and time are copied here; commitRemark fills in the new title and body.
	    this.editingBlog = new BlogEntry();
	    this.editingBlog.id = blogFloor.id;
	    this.editingBlog.userId = blogFloor.userId;
	    this.editingBlog.time = blogFloor.time;
    }

    /**
     * Sends the delete at once; the handler removes deleteFloor only when the server reports
     * success.
     */
    public void onDeleteMyblog(View view) {
	    this.actionType = 3;

	    this.floorContainer.getChildCount();

	    // As in onEditMyblog, the grandparent of the button is the floor holding the entry.
	    this.deleteFloor = (LinearLayout) view.getParent().getParent();
	    BlogEntry blogFloor = (BlogEntry) this.deleteFloor.getTag();
	    if (blogFloor == null) {
		    Toast.makeText(getApplicationContext(), "提取原贴失败", Toast.LENGTH_SHORT).show();
		    return;
	    }

	    DeleteBlogRequest request = new DeleteBlogRequest(this);
	    request.blogId = blogFloor.id;
	    request.send(this.handler);
    }

    public void queryBlog(View view) {
	    // Same reset as resetAndQuery; an unmatched view id leaves the list empty and sends
	    // nothing.
	    this.loadedBlogs.clear();
	    this.blogList.clear();
	    this.queryCursor = null;
	    this.blogQuery.lastQueryTime = null;
	    this.noMoreData = false;
	    
	    this.workSpace.removeAllViews();
	    this.workSpace.addView(this.blogListLayout);
	    this.menuPopup.dismiss();

	    switch(view.getId()) {
	    case R.id.myBlog:
		    this.blogQuery.userId= AppUtils.defaultUser;
		    this.blogQuery.queryType = 0;
		    this.blogQuery.send(this.handler);
		    break;
	    case R.id.viewAllBlog:
		    this.blogQuery.userId= AppUtils.defaultUser;
		    this.blogQuery.queryType = 9;
		    this.blogQuery.send(this.handler);
		    break;
	    case R.id.myAttendBlog:
		    this.blogQuery.userId= AppUtils.defaultUser;
		    this.blogQuery.queryType = 1;
		    this.blogQuery.send(this.handler);
		    break;
	    case R.id.myFavriuteBlog:
		    this.blogQuery.userId= AppUtils.defaultUser;
		    this.blogQuery.queryType = 2;
		    this.blogQuery.send(this.handler);
		    break;
	    }
    }

}
