/*
 * An Android activity that lists classroom resources for the category stored in the application.
 * It sends paged requests whose replies arrive on a shared Handler, and lets the user browse into
 * sub-types, search, mark favorites, download and play items. A stack of query ids tracks browse
 * depth: "START" selects the top-level card requests, a pushed type id selects the per-type
 * request, and going back pops one level and reloads. The rows and items lists are shared with the
 * adapter and are cleared together before each fresh query. Downloads run as DownloadTask objects
 * keyed by temp file path, and a matching file in the download cache is played instead of
 * streaming.
 */
package com.hs.education.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.apply.ApplyKidMtList;
import com.hs.apply.ApplyScienceStList;
import com.hs.apply.ContentItem;
import com.hs.apply.ListenTypeRequest;
import com.hs.apply.StoryListRequest;
import com.hs.apply.StudyListRequest;
import com.hs.apply.TypeInfo;
import com.hs.apply.YuerTypeRequest;
import com.hs.apply2.ApplyDataRequest;
import com.hs.apply2.ApplyListenRequest;
import com.hs.apply2.ApplyMtypeData;
import com.hs.apply2.ApplyScitypeData;
import com.hs.apply2.ApplyStudyRequest;
import com.hs.apply2.ApplyVideoRequest;
import com.hs.education.MyApplication;
import com.hs.education.R;
import com.hs.favorite.AddFavorite;
import com.hs.favorite.DeleteFavorite;
import com.hs.favorite.QueryFavorite;
import com.hs.net.DownloadInfo;
import com.hs.net.DownloadState;
import com.hs.net.DownloadTask;
import com.hs.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class ClassActivity extends Activity 
{// 课堂资源列表页面
	/**
	 * Browse path. onCreate pushes "START" first and goBackToBroswer pops only while more than one
	 * entry remains, so the bottom entry stays "START" and loadData can always peek the top.
	 */
	private List queryStack = new ArrayList();
	private PopupWindow srcPopup;
	/**
	 * Static, so it is shared by all instances. It is set from the application's storageRoot in
	 * onCreate and prefixed to every playUrl for streaming and downloads.
	 */
	public static String baseUrl = null;
	/**
	 * The type id being browsed. Null makes loadData send the top-level card request instead of a
	 * per-type request.
	 */
	private String currentQuery;
	public int categoryId = 0;
	/**
	 * Sent as count with every request, next to currentCount = rows.size(), the number of rows
	 * already in the list.
	 */
	public int pageSize = 20; // 一次取出条数
	/**
	 * isLoadingRow recognises the placeholder row only by this title.
	 */
	private final String loadingText = "数据加载...";
	// 卡片附加查询条件
	public String queryKeyword; // 关键字
	/**
	 * Non-null only during the single loadData call made from querySpecialData. Only the card
	 * requests copy it into their filter field.
	 */
	public String filterText = null; // 查询条件
	/**
	 * favoriteMode is set by the favorites query and cleared on back navigation. loadData and
	 * getCategoryParam both reset favoriteQuery to false.
	 */
	public boolean favoriteMode = false, favoriteQuery = false; // 我的收藏查询
	/**
	 * Receives the replies of every request object and DownloadTask created here.
	 */
	public Handler handler = null; // 消息句柄

	DownloadListAdapter adapter;
	private ListView videoListView;
	/**
	 * Maps with THUMB_URL, TITLE and STATE keys, as addLoadingRow builds them. Its size is the
	 * currentCount sent with requests.
	 */
	ArrayList rows = new ArrayList();
	/**
	 * Keyed by the download's temp file path. onDownLoad refuses to start another item while any
	 * entry is present.
	 */
	HashMap downloadTasks = new HashMap(); // 下载任务集合

	/**
	 * Row tag index_item is an index into this list; getItemData casts entries to ContentItem.
	 */
	List items = new ArrayList(); // 数据列表
	boolean isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_activity);
		initListView();
		// Must be set before any request or playback, because buildUrl, playAudio and openMedia
		// all prefix it.
		baseUrl = ((MyApplication) getApplication()).storageRoot;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler = new ClassActivityHandler(this);

		adapter = new DownloadListAdapter(this, rows, items);
		videoListView.setAdapter(adapter);
		videoListView.setOnItemClickListener(new ClassItemClickListener(this)); //注册单击
		videoListView.setOnScrollListener(new ClassScrollListener(this));
		
        // Pushed before loadData, which reads queryStack.get(size - 1); on an empty stack that
        // would be index -1.
        queryStack.add("START");
        // Creates the popup here so the menu handlers can call srcPopup methods without a null
        // check.
        hidePopup();
		loadData(false);
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView() 
	{
		videoListView = findViewById(R.id.videoListView);
		// Makes the list's background drawable fully transparent.
		videoListView.getBackground().setAlpha(0);
	}
	
	// 查询我的收藏
	public void queryMyFavInvoke(View v) 
	{
		// Both lists are cleared and the adapter notified before the favorites request is sent, so
		// old rows never mix with favorite results.
		this.favoriteQuery = true;
		isLoading = false;
		queryKeyword = null;
		items.clear();
		this.rows.clear();
		adapter.notifyDataSetChanged();
		this.favoriteMode = true;
		
		// Hides the search panel and shows the list, since this can be invoked while the search
		// panel is open.
		LinearLayout queryLayout = this.findViewById(R.id.queryLayq);
		queryLayout.setVisibility(View.GONE);
		this.videoListView.setVisibility(View.VISIBLE);
	
		QueryFavorite c = new QueryFavorite(this);
		c.type = this.getCategoryParam();
		c.send(handler);
		
		// Invoked from the popup menu, so the menu is closed once the request is sent.
		this.srcPopup.dismiss();
	}
	
	// 查询资源
	public void querySrcInvoke(View v) 
	{
		// Only swaps visibility to show the search panel; the search itself runs in
		// querySpecialData.
		this.srcPopup.dismiss();
		this.favoriteQuery = false;
		
		LinearLayout queryLayout = this.findViewById(R.id.queryLayq);
		queryLayout.setVisibility(View.VISIBLE);
		this.videoListView.setVisibility(View.GONE);
	}
	
	// 资源查询
	public void querySpecialData(View v) 
	{
		// The input box is found among the clicked button's siblings, so it must share the
		// button's parent layout.
		View parent = (View) v.getParent(); // 父控件布局对象
		EditText input = parent.findViewById(R.id.fliterInputString);
		String strInput = input.getText().toString();
		// Empty input shows a toast and leaves the current list untouched.
		if (strInput == null || strInput.length() == 0) 
		{
			Toast.makeText(getApplicationContext(), "未输入查询条件", Toast.LENGTH_SHORT).show();
			
		} else 
		{
			// With currentQuery null and filterText set, loadData skips the stack lookup and sends
			// a filtered card request for the current category.
			currentQuery = null;
			isLoading = false;
			queryKeyword = null;
			items.clear();
			this.rows.clear();
			adapter.notifyDataSetChanged();
			
			// The request copies filterText into its filter field during loadData, so resetting it
			// right afterwards keeps later paging and back navigation unfiltered.
			this.filterText = strInput;
			this.loadData(false);
			this.filterText = null;
			
			LinearLayout queryLayout = this.findViewById(R.id.queryLayq);
			queryLayout.setVisibility(View.GONE);
			this.videoListView.setVisibility(View.VISIBLE);
		}
	}

	// 发送查询资源
	public void loadData(boolean dropCache) {
		// categoryId is re-read from the application on every call, so a category change elsewhere
		// takes effect on the next load.
		favoriteQuery = false;
		categoryId = ((MyApplication) getApplication()).categoryId;
		TextView title = this.findViewById(R.id.queryInputString);
		Log.i("TET:", "开始发送：" + AppUtils.getCurrentDateTime());

		// With dropCache false and no filter, the stack top decides the level. For example, stack
		// [START, "12"] gives currentQuery "12", and the music category then sends ApplyMtypeData
		// with mediaTypeId "12". With dropCache true, currentQuery keeps its previous value.
		if (!dropCache && this.filterText == null) {
			int depth = queryStack.size();
			String top = (String) queryStack.get(depth - 1);
			if (top.equals("START"))
				currentQuery = null;
			else {
				queryKeyword = null;
				currentQuery = top;
			}
		}

		// 查询儿歌欣赏
		if (categoryId == R.id.musicLay) 
		{
			title.setText("儿歌欣赏");
			if (currentQuery == null) // 卡片
			{
				ApplyKidMtList r = new ApplyKidMtList();
				r.count = pageSize;
				r.time = queryKeyword;
				r.filter = filterText;
				// rows.size() is 0 after any clear, so a fresh query starts from an empty list.
				r.currentCount = rows.size();
				r.send(handler);
			} else // 普通
			{
				ApplyMtypeData r = new ApplyMtypeData();
				r.count = pageSize;
				r.time = queryKeyword;
				r.mediaTypeId = currentQuery;
				r.currentCount = rows.size();
				r.send(handler);
			}
		}
		// 在线学习
		if (categoryId == R.id.studyLay) 
		{
			title.setText("在线学习");
			if (currentQuery == null) // 卡片
			{
				StudyListRequest r = new StudyListRequest();
				r.count = pageSize;
				r.time = queryKeyword;
				r.filter = filterText;
				r.currentCount = rows.size();
				r.send(handler);
				
			} else {
				ApplyStudyRequest r = new ApplyStudyRequest();
				r.count = pageSize;
				r.time = queryKeyword;
				r.mtid = currentQuery;
				r.currentCount = rows.size();
				r.send(handler);
			}
		}
		// 科学探秘
		if (categoryId == R.id.scienceLay) 
		{
			title.setText("科学探秘");
			if (currentQuery == null) // 卡片
			{
				ApplyScienceStList r = new ApplyScienceStList();
				r.count = pageSize;
				r.time = queryKeyword;
				r.filter = filterText;
				r.currentCount = rows.size();
				r.send(handler);
				
			} else {
				ApplyScitypeData r = new ApplyScitypeData();
				r.count = pageSize;
				r.time = queryKeyword;
				r.mediaTypeId = currentQuery;
				r.currentCount = rows.size();
				r.send(handler);
			}
		}
		// 故事集锦
		if (categoryId == R.id.storyLay) 
		{
			title.setText("故事集锦");
			if (currentQuery == null) // 卡片
			{
				StoryListRequest r = new StoryListRequest();
				r.count = pageSize;
				r.time = queryKeyword;
				r.filter = filterText;
				r.currentCount = rows.size();
				r.send(handler);
				
			} else {
				ApplyDataRequest r = new ApplyDataRequest();
				r.count = pageSize;
				r.time = queryKeyword;
				r.mtid = currentQuery;
				r.currentCount = rows.size();
				r.send(handler);
			}
		}
		// 育儿电台
		if (categoryId == R.id.practiseLay) 
		{
			title.setText("育儿电台");
			if (currentQuery == null) // 卡片
			{
				YuerTypeRequest r = new YuerTypeRequest();
				r.count = pageSize;
				r.time = queryKeyword;
				r.filter = filterText;
				r.currentCount = rows.size();
				r.send(handler);
				
			} else {
				ApplyVideoRequest r = new ApplyVideoRequest();
				r.count = pageSize;
				r.time = queryKeyword;
				r.mtid = currentQuery;
				r.currentCount = rows.size();
				r.send(handler);
			}
		}
		// 故事评书
		if (categoryId == 999) {
			title.setText("故事评书");
			if (currentQuery == null) // 卡片
			{
				ListenTypeRequest r = new ListenTypeRequest();
				r.count = pageSize;
				r.time = queryKeyword;
				r.filter = filterText;
				r.currentCount = rows.size();
				r.send(handler);
				
			} else {
				ApplyListenRequest r = new ApplyListenRequest();
				r.count = pageSize;
				r.time = queryKeyword;
				r.mtid = currentQuery;
				r.currentCount = rows.size();
				r.send(handler);
			}
		}

	}

	// 返回浏览器
	public void goBackToBroswer(View v) 
	{
		// 停止所有正在运行的下载任务
		Iterator it = this.downloadTasks.keySet().iterator();
		// Every registered download is stopped and forgotten before navigating, so no task keeps
		// running after the list is cleared or the activity finishes.
		while (it.hasNext()) 
		{
			Object key = it.next();
			DownloadTask task = (DownloadTask) this.downloadTasks.get(key);
			task.stop();
		}
		this.downloadTasks.clear();

		// At the root level (only "START" left), back finishes the activity. Otherwise, for
		// example, [START, "12"] becomes [START] and loadData sends the card request again.
		if (queryStack.size() <= 1) {
			finish();
			
		} else {
			isLoading = false;
			queryKeyword = null;
			items.clear();
			this.rows.clear();
			adapter.notifyDataSetChanged();
			this.favoriteMode = false;
			// 浏览深度
			queryStack.remove(queryStack.size() - 1);
			loadData(false);
		}
	}

	// 显示/隐藏资源菜单
	public void invokeSrcMenu(View v) 
	{
		// Toggles the menu, anchored below the clicked view.
		if (this.srcPopup.isShowing())
			this.srcPopup.dismiss();
		else
			this.srcPopup.showAsDropDown(v);
	}

	// 隐藏弹出菜单
	private void hidePopup() 
	{
		// Builds the popup from class_menu on first use, sized to its content, then hides it if it
		// is showing.
		if (srcPopup == null) 
		{
			View view = this.getLayoutInflater().inflate(R.layout.class_menu, null);
			srcPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (srcPopup.isShowing())
			srcPopup.dismiss();
	}

	// 清空下载缓存目录
	public void clearBufferInvoke(View v) {
		// Deletes the whole download folder and recreates it empty, so later downloads and
		// findLocalFiles still find the directory.
		String storedPath = AppUtils.getExternalCachePath(this) + "/download";
		File downloadDir = new File(storedPath);
		AppUtils.deleteRecursive(downloadDir);
		downloadDir.mkdir();
		srcPopup.dismiss();
	}

	/**
	 * 清空缓存
	 */
	public void onClearBuffer(View view) {
		// Deletes files whose names contain name + srcType. findLocalFiles leaves out "_temp"
		// files, so partial downloads stay.
		ContentItem item = getItemData(view);
		if (item != null) {
			List rf = this.findLocalFiles(item.name + item.srcType);
			for (int i = 0; i < rf.size(); i++) {
				File file = (File) rf.get(i);
				file.delete();
			}
			Toast.makeText(getApplicationContext(), "缓存已清空", Toast.LENGTH_SHORT).show();
		}
	}

	// 显示/隐藏信息
	public void mediaInfoClick(View view) {
		// 非VIP会员
		int position = (Integer) view.getTag();
		// The view tag is the list position. Without login, positions 0 to 2 (the first three) can
		// be opened and position 3 onward shows a toast.
		MyApplication app = (MyApplication) this.getApplication();
		if (!app.isLoggedIn() && position > 2) {
			Toast.makeText(getApplicationContext(), "你未购买本产品，只能播放少部分资源（前三个）。", Toast.LENGTH_SHORT).show();
			
		} else {
			// The row is the clicked view's grandparent; its mediaExtenAttr panel toggles between
			// visible and gone.
			LinearLayout row = (LinearLayout) view.getParent().getParent();
			if (row != null) {
				RelativeLayout layout = row.findViewById(R.id.mediaExtenAttr);
				if (layout != null) {
					if (layout.getVisibility() == View.VISIBLE)
						layout.setVisibility(View.GONE);
					else
						layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// 收藏当前资源
	public void onSetFavoriate(View v) {
		// A null item means getItemData already showed a toast.
		ContentItem item = getItemData(v);
		if (item != null) {
			ImageView iv = (ImageView) v;
			String flag = (String) v.getTag();
			if (flag == "0") // 1-收藏 0-未收藏
			{
				// 先收藏到服务器,再在本地数据库做标记
				AddFavorite f = new AddFavorite(this);
				// srcId is the MD5 of the item name, so items with the same name share one
				// favorite id.
				f.srcId = AppUtils.md5(item.name);
				f.name = item.name;
				f.type = this.getCategoryParam();
				f.send(handler);
				
				iv.setImageResource(R.drawable.favorite_ok);
				iv.setTag("1");
				this.updateFavorite(f.srcId, f.type, true);
				
			} else // 已收藏
			{
				// 从服务器删除
				DeleteFavorite f = new DeleteFavorite(this);
				f.srcId = AppUtils.md5(item.name);
				f.type = this.getCategoryParam();
				f.send(handler);
				
				iv.setImageResource(R.drawable.favorite_cancel);
				iv.setTag("0");
				updateFavorite(f.srcId, f.type, false);
			}
		}
	}

	// 更新收藏状态
	private void updateFavorite(String srcId, String type, boolean isFavorite) 
	{
		// Opens the database at deviceId + "/hsb2020.db" for this call only and closes it
		// afterwards. SQLite errors are swallowed, so a failed insert or delete leaves the icon
		// already flipped.
		String dbFile = AppUtils.deviceId + "/hsb2020.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

		try {
			if (isFavorite) {
				String sql = "INSERT INTO HSB_FAVORITE(ID,NAME,SRCID,COLLECTDATE,TYPE) VALUES (?,null,?, ?, ?)";
				// The new ID is one above getMaxId, which opens its own connection. For example,
				// if the largest id is 7, the new row gets ID 8.
				db.execSQL(sql, new String[] { String.valueOf(this.getMaxId("HSB_FAVORITE") + 1), srcId, AppUtils.getCurrentDateTime(), type });
			} else {
				// Deletes every row with this SRCID, whatever its TYPE.
				String sql = "DELETE FROM HSB_FAVORITE WHERE SRCID=?";
				db.execSQL(sql, new String[] { srcId });
			}
		} catch (SQLiteException ex) {

		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	// 取序列号最大值
	private int getMaxId(String tableName) 
	{
		String dbFile = AppUtils.deviceId + "/hsb2020.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		int serialId = 1;
		try {
			// max(id) yields a single row, and SQLite names its column by the expression text
			// "max(id)", which the lookup below relies on.
			Cursor cursor = db.rawQuery("select max(id) from " + tableName, null);
			while (cursor.moveToNext()) {
				serialId = cursor.getInt(cursor.getColumnIndex("max(id)"));
			}
			cursor.close();
		} catch (SQLiteException ex) {
			// A failed query, such as a missing table, yields 1.
			serialId = 1;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		return serialId;
	}

	// 取当前类别对应的类型参数
	private String getCategoryParam() 
	{
		// Side effects: clears favoriteQuery and reloads categoryId from the application.
		// Returns null for a category not listed below.
		favoriteQuery = false;
		categoryId = ((MyApplication) getApplication()).categoryId;
		Log.i("TET:", "开始发送：" + AppUtils.getCurrentDateTime());
		// Maps the current category to the type code sent with favorites requests and stored in
		// HSB_FAVORITE.TYPE. For example, the music category gives "20".
		if (categoryId == R.id.musicLay)
			return "20";
		if (categoryId == R.id.studyLay)
			return "50";
		if (categoryId == R.id.scienceLay)
			return "30";
		if (categoryId == R.id.storyLay)
			return "40";
		if (categoryId == R.id.practiseLay)
			return "60";
		if (categoryId == 999)
			return "90";
		return null;
	}

	// 更新课程项的下载进度
	protected void updateProgress(DownloadInfo r) 
	{
		ContentItem item = null;
		View view = null;
		
		// Scans only the list's child views, which are the rows currently on screen. Rows tagged
		// with a TypeInfo are category cards and are skipped.
		for (int i = 0; i < this.videoListView.getChildCount(); i++) 
		{
			view = this.videoListView.getChildAt(i);
			Object rowData = view.getTag(R.id.value_item);
			
			if (!(rowData instanceof TypeInfo)) 
			{
				item = (ContentItem) rowData;
				// The file's name up to its first dot must occur in the item name. For example,
				// ".../download/Song.mp3_temp" gives "Song", which matches a row named "Song".
				String fileName = new File(r.localPath).getName(); // 目标文件
				String baseName = fileName.substring(0, fileName.indexOf("."));
				if (item != null && item.name != null && item.name.indexOf(baseName) >= 0)
					break;
			}
			view = null; // 没有匹配的行时不更新任何行
		}
		if (view != null) 
		{
			ProgressBar progressBar = view.findViewById(R.id.progressBar1);
			TextView bufferState = view.findViewById(R.id.bufferState);
			ImageView downloadButton = view.findViewById(R.id.imageView3);
			if (progressBar != null) 
			{
				// Example: 512 of 2048 bytes gives 25. Values of 100 or more are clamped to 100.
				int percent = (int) ((double) r.downloadedSize / (double) r.totalSize * 100);
				if (percent < 100)
					progressBar.setProgress(percent);
				else { progressBar.setProgress(100); percent = 100; }
				
				if (r.state == DownloadState.Starting) 
				{
					bufferState.setText("缓存中(" + percent + "%)");
					
				} else if (r.state == DownloadState.Finish) 
				{
					bufferState.setText("已缓存");
					
				} else if (r.state == DownloadState.Pause) 
				{
					bufferState.setText("已暂停(" + percent + "%)");
				}
				
				// 得更新下tag
				downloadButton.setTag(R.id.download_tag, r);
				if (r.state == DownloadState.Starting) 
				{
					downloadButton.setImageResource(R.drawable.pause);
					downloadButton.setEnabled(true);
					
				} else if (r.state == DownloadState.Pause || r.state == DownloadState.Terminal) 
				{
					downloadButton.setImageResource(R.drawable.download);
					downloadButton.setEnabled(true);
					
				} else if (r.state == DownloadState.Finish) 
				{
					// A finished download disables the button, so it cannot be started again from
					// this row.
					downloadButton.setEnabled(false);
				}	
			}
		}
	}

	// 按类别查询数据
	public void sendCategoryQuery(TypeInfo st) 
	{
		// Pushes the type id so back navigation returns to the previous level. Unlike loadData, it
		// neither clears rows nor sets the title, so currentCount is whatever rows.size() is at
		// call time.
		categoryId = ((MyApplication) getApplication()).categoryId;
		currentQuery = st.typeId; // 设置当前查询
		queryStack.add(currentQuery);
		
		Log.i("TET:", "开始发送：" + AppUtils.getCurrentDateTime());
		if (categoryId == R.id.musicLay) 
		{
			ApplyMtypeData r = new ApplyMtypeData();
			r.count = pageSize;
			r.time = queryKeyword;
			r.mediaTypeId = currentQuery;
			r.currentCount = rows.size();
			r.send(handler);
		}
		// 在线学习
		if (categoryId == R.id.studyLay) 
		{
			ApplyStudyRequest r = new ApplyStudyRequest();
			r.count = pageSize;
			r.time = queryKeyword;
			r.mtid = currentQuery;
			r.currentCount = rows.size();
			r.send(handler);
		}
		// 科学
		if (categoryId == R.id.scienceLay) 
		{
			ApplyScitypeData r = new ApplyScitypeData();
			r.count = pageSize;
			r.time = queryKeyword;
			r.mediaTypeId = currentQuery;
			r.currentCount = rows.size();
			r.send(handler);
		}
		// 故事集锦
		if (categoryId == R.id.storyLay) 
		{
			ApplyDataRequest r = new ApplyDataRequest();
			r.count = pageSize;
			r.time = queryKeyword;
			r.mtid = currentQuery;
			r.currentCount = rows.size();
			r.send(handler);
		}
		// 育儿电台
		if (categoryId == R.id.practiseLay) 
		{
			ApplyVideoRequest r = new ApplyVideoRequest();
			r.count = pageSize;
			r.time = queryKeyword;
			r.mtid = currentQuery;
			r.currentCount = rows.size();
			r.send(handler);
		}
		// 故事评书
		if (categoryId == 999) 
		{
			ApplyListenRequest r = new ApplyListenRequest();
			r.count = pageSize;
			r.time = queryKeyword;
			r.mtid = currentQuery;
			r.currentCount = rows.size();
			r.send(handler);
		}
	}

	// 开始/暂停下载某项资源
	public void onDownLoad(View v) 
	{
		ContentItem item = getItemData(v);
		int index = getItemIndex(v);
		if (item != null) 
		{
			// Only one download may run at a time: clicking a different item while any task is
			// registered shows a toast. Clicking the item already downloading falls through to
			// pause or resume.
			if (isDownloading(item) == false && this.downloadTasks.size() >= 1) 
			{
				Toast.makeText(getApplicationContext(), "你好，你当前只有同时下载单文件权限，请结束当前任务或等待下载结束后继续操作。", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				Object obj = v.getTag(R.id.download_tag);
				// No download tag means this row view has not downloaded yet; updateProgress sets
				// the tag once progress arrives.
				if (obj == null) 
				{
					//第一次下载，取下载地址和临时文件路径
					String tempPath = getTempPath(item);
					String url = buildUrl(item);

					// 开始下载
					DownloadInfo dr = new DownloadInfo();
					dr.downloadedSize = 0;
					// totalSize is -1 until the task learns the real size.
					dr.totalSize = -1;
					dr.state = DownloadState.Starting;
					dr.localPath = tempPath;
					// URLEncoder in buildUrl turns spaces into "+", so "my song" becomes "my+song"
					// and then "my%20song". A literal plus was already encoded as %2B and is
					// unaffected.
					dr.url = url.replace("+", "%20");
					dr.fileType = item.srcType;
					DownloadTask dt = new DownloadTask(dr, handler);
					dt.start();

					// Registered under the temp path, the same key that getDownloadTask later
					// looks up through dr.localPath.
					this.downloadTasks.put(tempPath, dt);
					
				} 
				else 
				{
					// 下载中
					DownloadInfo dr = (DownloadInfo) obj;
					
					// Replaces the registered task for this path with a new one, whose info is
					// then set to the row's DownloadInfo.
					DownloadTask dt = this.getDownloadTask(dr.localPath, true);
					dt.info = dr;

					if (dr.state == DownloadState.Finish) 
					{
						Log.i("MYLOG", "finish ,exit!");
						
					} else if (dr.state == DownloadState.Starting) 
					{
						dt.pause();
						Log.i("MYLOG", "Starting ,exit!");					
						((ImageView) v).setImageResource(R.drawable.download);
						
					} else if (dr.state == DownloadState.Pause) 
					{
						// The state is set back to Starting before resume and start, so the next
						// click sees a running download and pauses it.
						dr.state = DownloadState.Starting;
						dt.info = dr;
						dt.resume();
						dt.start();
						Log.i("MYLOG", "Pause ,exit!");
					}
				}
			}
		}
	}

	// 根据UI的index,获取对应的资源项
	private ContentItem getItemData(View v) 
	{
		// The row is the clicked view's grandparent, and its index_item tag indexes items. Each
		// failure shows a toast and returns null, so callers must check for null.
		LinearLayout row = (LinearLayout) v.getParent().getParent();
		if (row == null) 
		{
			Toast.makeText(getApplicationContext(), "未找到主要资源，打开失败", Toast.LENGTH_SHORT).show();
			return null;

		} else 
		{
			Integer position = (Integer) row.getTag(R.id.index_item);
			if (position == null) 
			{
				Toast.makeText(getApplicationContext(), "获取资源索引失败，打开失败1", Toast.LENGTH_SHORT).show();
				return null;

			} else 
			{
				int index = position;
				// Only the upper bound is checked; the index comes from the adapter's tag.
				if (index > items.size() - 1) 
				{
					Toast.makeText(getApplicationContext(), "资源索引越界，打开失败2", Toast.LENGTH_SHORT).show();
					return null;

				} else 
				{
					return (ContentItem) items.get(index);
				}
			}
		}
	}

	// 根据UI取对应的资源索引
	private int getItemIndex(View v) 
	{
		// Same lookup as getItemData, but it returns the raw position, or -1 on failure, without
		// checking it against items.
		LinearLayout row = (LinearLayout) v.getParent().getParent();
		if (row == null) 
		{
			Toast.makeText(getApplicationContext(), "未找到主要资源，打开失败", Toast.LENGTH_SHORT).show();
			return -1;

		} else 
		{
			Integer position = (Integer) row.getTag(R.id.index_item);
			if (position == null) 
			{
				Toast.makeText(getApplicationContext(), "获取资源索引失败，打开失败", Toast.LENGTH_SHORT).show();
				return -1;

			} else 
			{
				return position;
			}
		}
	}

	// 开始或播放本地/在线音乐
	public void onOpenSource(View v) 
	{
		ContentItem item = getItemData(v);
		if (item != null)
			openMedia(item);
	}

	// 播放音频
	protected void playAudio(ContentItem item) 
	{
		String urlPath = baseUrl + item.playUrl.replace("\\", "/");
		String storedPath = item.name + item.srcType;
		Uri uri;
		// A downloaded copy is preferred. Only finished files match, and the first one found is
		// played.
		List lf = this.findLocalFiles(storedPath);
		if (lf.size() <= 0) 
		{
			urlPath = baseUrl + item.playUrl.replace("\\", "/");
			uri = Uri.parse(urlPath);
		} 
		else 
		{
			File file = (File) lf.get(0);
			uri = Uri.fromFile(file);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "audio/*");
		Log.i("MYLOG", urlPath);
		startActivity(intent);
	}

	// 开始或播放本地/在线音乐
	void openMedia(ContentItem item) 
	{
		String urlPath = baseUrl + item.playUrl.replace("\\", "/");
		String storedPath = item.name + item.srcType;
		List lf = this.findLocalFiles(storedPath);

		// Flash items cannot stream and must be downloaded first. FlashPlayer reads the file from
		// its static flashFile field, which is set before the activity starts.
		if (".swf".equals(item.srcType)) // flash
		{
			if (lf.size() <= 0) 
			{
				Toast.makeText(getApplicationContext(), "flash资源需要先下载后才能使用", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				File file = (File) lf.get(0);
				Intent intent = new Intent(this, FlashPlayer.class);
				FlashPlayer.flashFile = "file://" + file.getAbsolutePath();
				startActivity(intent);
			}
			
		} else 
		{
			Uri uri;
			if (lf.size() <= 0) 
			{
				// Streaming uses baseUrl plus the raw playUrl, without the per-segment encoding
				// that buildUrl applies to downloads.
				urlPath = baseUrl + item.playUrl.replace("\\", "/");
				uri = Uri.parse(urlPath);
				Log.i("MYLOG", urlPath);

			} else 
			{
				File file = (File) lf.get(0);
				uri = Uri.fromFile(file);
				Log.i("MYLOG", "file://" + file.getAbsolutePath());
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		}
	}

	/**
	 * 临时文件的存储地址
	 */
	private String getTempPath(ContentItem item) 
	{
		// Example: item "Song" with srcType ".mp3" gives ".../download/Song.mp3_temp". The "_temp"
		// suffix keeps findLocalFiles from treating a partial file as playable.
		return AppUtils.getExternalCachePath(this) + "/download/" + item.name + item.srcType + "_temp";
	}

	/**
	 * 本地cfg文件的存储地址，文件不存在时创建
	 * @param r 下载信息
	 */
	String getDownloadPath(DownloadInfo r) 
	{
		String storedPath = AppUtils.getExternalCachePath(this) + "/download/";
		File target = new File(r.localPath);
		String cfgpath = target.getName();
		// Example: "Song.mp3_temp" with fileType ".mp3" becomes "Song.cfg".
		cfgpath = cfgpath.replace("_temp", "").replace(r.fileType, ".cfg");
		File fcfg = new File(storedPath + cfgpath);
		if (!fcfg.exists()) 
		{
			try {
				// An empty file is created if missing. On IOException the trace is printed and the
				// path is still returned.
				fcfg.createNewFile();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return storedPath + cfgpath;
	}

	/**
	 * 移除已有的下载任务，需要时新建任务并登记
	 * @param path
	 * @param ifNotExistsCreate 是否创建对象
	 */
	private DownloadTask getDownloadTask(String path, boolean ifNotExistsCreate) 
	{
		DownloadTask dt = null;
		// Any existing entry for the path is always removed. With ifNotExistsCreate false, the
		// path ends up unregistered and null is returned.
		if (this.downloadTasks.containsKey(path)) 
		{			
			this.downloadTasks.remove(path);
		}
		if (ifNotExistsCreate) 
		{
			// The new task starts with null info, so the caller must set info before using it.
			dt = new DownloadTask(null, handler);
			this.downloadTasks.put(path, dt);
		}
		return dt;
	}

	/**
	 * 检测该资源是否已有下载任务
	 * @param item
	 * @return 是否已在下载
	 */
	private boolean isDownloading(ContentItem item) 
	{
		boolean found = false;
		String name = item.name;

		Iterator it = this.downloadTasks.entrySet().iterator();
		while (it.hasNext()) 
		{
			Map.Entry pairs = (Map.Entry) it.next();
			String path = (String) pairs.getKey();

			// A substring match of the item name anywhere in a key path. For example, "Song" also
			// matches ".../Song2.mp3_temp".
			if (path.indexOf(name) >= 0) 
			{
				return true;
			}
		}
		return found;
	}

	/**
	 * 构建Url
	 * @param item
	 */
	private String buildUrl(ContentItem item) 
	{
		String playUrl = baseUrl;
		try {
			// Backslashes become slashes, empty segments are dropped, and each remaining segment
			// is UTF-8 URL-encoded and joined with "/". For example, "\\a b\\c.mp3" becomes
			// baseUrl + "/a+b/c.mp3".
			String[] segments = item.playUrl.replace("\\", "/").split("\\/");
			for (int i = 0; i < segments.length; i++) {
				String segment = segments[i];
				if (segment != null && segment.length() != 0) {
					playUrl = playUrl + "/" + URLEncoder.encode(segment, "UTF-8");
				}
			}
			Log.i("URL", playUrl);
			return playUrl;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "下载失败，url解析/转码失败", Toast.LENGTH_SHORT).show();
		}
		return playUrl;
	}

	/**
	 * 判断是否末尾行为加载行
	 */
	final boolean isLoadingRow() 
	{
		// Only the last row is examined, and its TITLE is compared by content with loadingText.
		if (rows == null || rows.size() == 0)
			return false;
		else {
			HashMap map = (HashMap) rows.get(this.rows.size() - 1);
			String title = (String) map.get("TITLE");
			if (title.equals(loadingText)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 加入加载行数据
	 */
	final void addLoadingRow() 
	{
		// The placeholder has no thumbnail and an empty state. removeLastRow drops it again.
		HashMap map = new HashMap();
		map.put("THUMB_URL", null);
		map.put("TITLE", loadingText);
		map.put("STATE", "");
		rows.add(map);
	}

	/**
	 * 删除末尾行
	 */
	final void removeLastRow() 
	{
		// Removes whatever row is last, so callers must confirm with isLoadingRow before using it
		// to drop the placeholder.
		if (rows.size() > 0) {
			rows.remove(rows.size() - 1);
		}
	}

	// 查找目录下所有满足格式的文件名,不区分大小写
	public List findLocalFiles(final String nameRule) 
	{
		// Searches the download cache folder and all of its subfolders.
		String storedPath = AppUtils.getExternalCachePath(this.getApplicationContext()) + "/download";
		return this.findLocalFiles(new File(storedPath), nameRule);
	}

	// 在指定目录及其子目录下查找
	private List findLocalFiles(File dir, final String nameRule) 
	{
		List list = new ArrayList();
		
		if (dir.isDirectory() == true) {
			// 返回f目录下所有文件和目录的绝对路径
			File vFiles[] = dir.listFiles();
			// listFiles returns null on an I/O error, which gives an empty result, as does a path
			// that is not a directory.
			if (vFiles != null) 
			{
				for (int i = 0; i < vFiles.length; i++) 
				{
					File vFile = vFiles[i];
					if (vFile.isDirectory()) 
					{
						int isAt = vFile.getName().toLowerCase().lastIndexOf(nameRule);
						if (isAt > -1) {
							list.add(vFile);
						}
						// Subdirectories are always searched, whether or not their own name
						// matched.
						List subDirMatches = this.findLocalFiles(vFile, nameRule);
						list.addAll(subDirMatches);
					} 
					else 
					{
						int isAt = vFile.getName().toLowerCase().lastIndexOf(nameRule.toLowerCase());
						
						// A file matches if the rule occurs anywhere in its name, ignoring case.
						// Names containing "_temp" are left out, so unfinished downloads are never
						// played or deleted by onClearBuffer.
						if (isAt > -1 && vFile.getName().toLowerCase().indexOf("_temp") < 0) {
							list.add(vFile);
						}
					}
				}
				return list;
			}
		}
		return list;
	}
}
