/*
 * Account screen with three panels, user details, a list shared by downloads and favorites, and a
 * search form, switched by showPanel. One adapter backs the list through two parallel lists, and
 * its mode (1 for local downloads, 0 for favorites and search results) decides whether playback
 * opens a local path or a URL under storageRoot, preferring a downloaded copy found by name.
 * Server requests post replies to ModiUserInfoHandler, favorite deletions are mirrored in a local
 * SQLite table, and a picked photo becomes an avatar saved per device.
 */
package com.hs.education;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.education.classes.FavoriteListAdapter;
import com.hs.layout.ScreenLayout;
import com.hs.apply.ContentItem;
import com.hs.favorite.DeleteFavorite;
import com.hs.favorite.QueryFavorite;
import com.hs.apply2.QueryMediaData;
import com.hs.protocol.ModiUserInfoRequest;
import com.hs.util.AppUtils;
import com.hs.util.BitmapUtils;
import com.hs.util.IniParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModiUserInfo extends Activity {

	/**
	 * Avatar file named under AppUtils.deviceId; onCreate shows it when the file exists and
	 * onActivityResult overwrites it with a newly picked image.
	 */
	static final String headerImagePath = String.format("%s/header.jpg",AppUtils.deviceId);

	public IniParser iniParser = null;
	public ScreenLayout screenLayout = null;
	public Handler handler = null;
	String storageRoot;
	boolean busy=false;
	/**
	 * Passed to the gallery pick in changeHeadImage; onActivityResult ignores results carrying any
	 * other request code.
	 */
	final int requestCode=9090;
	
      FavoriteListAdapter adapter;

       /**
        * itemMaps holds display rows and downloadItems the ContentItem at the same index; every
        * add, remove and clear in this class touches both so one index fits both lists.
        */
       ArrayList itemMaps=new ArrayList();
       List downloadItems=new ArrayList();
    private ListView resultListView;

	/**
	 * Shows exactly one panel; the download and favorite buttons share the list panel, and an id
	 * matching none of the four buttons changes nothing.
	 */
	void showPanel(int resId) {
		RelativeLayout userInfoUi = findViewById(R.id.userinfo);
		RelativeLayout downloadUi = findViewById(R.id.downloadinfo);
		RelativeLayout queryUi = findViewById(R.id.queryUi);

		if (resId == R.id.loadUserInfoBtn) {
			userInfoUi.setVisibility(View.VISIBLE);
			downloadUi.setVisibility(View.GONE);
			queryUi.setVisibility(View.GONE);
		} else if (resId == R.id.loadDownloadInfoBtn || resId == R.id.loadFavoriateInfoBtn) {
			userInfoUi.setVisibility(View.GONE);
			downloadUi.setVisibility(View.VISIBLE);
			queryUi.setVisibility(View.GONE);
		} else if (resId == R.id.loadQueryInfoBtn) {
			userInfoUi.setVisibility(View.GONE);
			downloadUi.setVisibility(View.GONE);
			queryUi.setVisibility(View.VISIBLE);
		}
	}
	
	   /**
	    * Mirrors a favorite change into the local database: insert adds a row for srcId, otherwise
	    * every row with that srcId is deleted. A SQLiteException is ignored, and the database is
	    * closed either way.
	    */
	   final void updateFavorite(String srcId,String type,boolean insert){
			//更新本地sqlite数据库
			SQLiteDatabase databaseLocal=SQLiteDatabase.openOrCreateDatabase(String.format("%s/hsb2020.db",AppUtils.deviceId), null);
			try{
			if (insert){
				int nextId=queryMaxId("HSB_FAVORITE");
				// ID is one more than queryMaxId's result, e.g. a current max of 7 gives 8; NAME
				// is left null.
				databaseLocal.execSQL("INSERT INTO HSB_FAVORITE(ID,NAME,SRCID,COLLECTDATE,TYPE) VALUES (?,null,?, ?, ?)",
						new String[]{String.valueOf(nextId+1),srcId,AppUtils.getCurrentDateTime(),type});
			}else{
				databaseLocal.execSQL("DELETE FROM HSB_FAVORITE WHERE SRCID=?", new String[]{srcId});
			}
			}catch(SQLiteException e){
				
			}
			if (databaseLocal!=null && databaseLocal.isOpen()){
				databaseLocal.close();
			}
			
		}
	/**
	 * Returns the text from the last dot on, dot included, e.g. "clip.mp4" gives ".mp4"; a null
	 * name or one without a dot gives null.
	 */
	String getFileExtension(String fileName){
		String extension=null;
		if (fileName!=null){
			int idx=fileName.lastIndexOf(".");
			if (idx>=0){
				extension=fileName.substring(idx);
			}
		}
		return extension;
	}

    
	/**
	 * Mode 1 rows come from loadDownInfo, whose playUrl is already a local path, so it is opened
	 * directly. Otherwise a downloaded file whose name contains name+srcType is preferred, else
	 * the stream URL is storageRoot plus playUrl with backslashes turned to slashes, e.g. root
	 * "R/" and "a\b.mp4" give "R/a/b.mp4".
	 */
	void openVideo(ContentItem item){
		
		String fileUrl=String.format("%s%s", storageRoot,item.playUrl.replace("\\", "/"));
		
		if (adapter.getMode()==1){
			   Uri uri = Uri.fromFile(new File(item.playUrl));  
		        Intent intent= new Intent(Intent.ACTION_VIEW);  
		        intent.setDataAndType(uri, "video/*");  
		        startActivity(intent);  
		}else{
			List downloaded=this.findDownloadedFiles(item.name+item.srcType);
			if (downloaded.size()<=0){
				fileUrl=String.format("%s%s", storageRoot,item.playUrl.replace("\\", "/"));
				Uri uri = Uri.parse(fileUrl);  
		        Intent intent= new Intent(Intent.ACTION_VIEW);  
		        intent.setDataAndType(uri, "video/*");  
		        Log.i("MYLOG", fileUrl);
		        startActivity(intent);  
			}else{
				//这里选择第一个
				File file=(File)downloaded.get(0);
				Uri uri = Uri.fromFile(file);  
		        Intent intent= new Intent(Intent.ACTION_VIEW);  
		        intent.setDataAndType(uri, "video/*");  
		        Log.i("MYLOG", String.format("file://%s",file.getAbsolutePath()));
		        startActivity(intent);  
			}
		}

	}

	/**
	 * Returns the table's max(id), starting from 1 and falling back to 1 if the query throws; the
	 * loop keeps the value of the last row read, and the aggregate yields a single row.
	 */
	private int queryMaxId(String tableName) {
		SQLiteDatabase databaseLocal = SQLiteDatabase.openOrCreateDatabase(String.format("%s/hsb2020.db",AppUtils.deviceId), null);
		int lastId = 1;
		try {
			Cursor cursor = databaseLocal.rawQuery("select max(id) from "
					+ tableName, null);
			while (cursor.moveToNext()) {
				lastId = cursor.getInt(cursor.getColumnIndex("max(id)"));
			}
			cursor.close();
		} catch (SQLiteException e) {
			lastId = 1;
		}
		if (databaseLocal != null && databaseLocal.isOpen()) {
			databaseLocal.close();
		}
		return lastId;
	}
 
	/**
	 * Searches the download folder under the external cache path, recursing into subfolders.
	 */
	public List findDownloadedFiles(String matchString) {  
	    // 下载目录  
	    String folderRoot = String.format("%s/download",AppUtils.getExternalCachePath(getApplicationContext()));  
	    return this.findDownloadedFiles(new File(folderRoot), matchString);  
	}  

	/**
	 * Depth-first walk. A directory whose lower-cased name contains matchString is added and also
	 * searched; a file matches when its lower-cased name contains the lower-cased matchString and
	 * does not contain "_temp". A non-directory or a null listing gives an empty list.
	 */
	private List findDownloadedFiles(File file, String matchString) {  
	    List fileNames = new ArrayList();  
	    if(!file.isDirectory())  
	        return fileNames;  
	  
	    File[] array = file.listFiles();  
	    if(array == null)  
	        return fileNames;  
	  
	    for(int i=0;i<array.length;i++){  
	        File f = array[i];  
	        if(f.isDirectory()){  
	            if(f.getName().toLowerCase().lastIndexOf(matchString)>-1)  
	                fileNames.add(f);  
	  
	            fileNames.addAll(this.findDownloadedFiles(f, matchString));  
	        }else{  
	            if(f.getName().toLowerCase().lastIndexOf(matchString.toLowerCase())>-1 && f.getName().toLowerCase().indexOf("_temp") < 0 )  
	                fileNames.add(f);  
	            continue;  
	        }  
	    }  
	  
	    return fileNames;  
	}  

	/**
	 * Copies the stored user into the form, the password into both boxes so an unchanged form
	 * passes saveUserInfo's match check. app.userInfo must already be set by login or
	 * registration.
	 */
	public void fillUserInfo() {
		MyApplication app = (MyApplication) getApplication();
		TextView accountEdit = findViewById(R.id.accountEdit2);

		EditText acntPswdEdit = findViewById(R.id.acntPswdEdit);
		EditText comfirmPswdEdit = findViewById(R.id.comfirmPswdEdit);

		EditText birthdayEdit = findViewById(R.id.birthdayEdit);
		EditText gradeEdit = findViewById(R.id.gradeEdit);

		accountEdit.setText(app.userInfo.account);
		acntPswdEdit.setText(app.userInfo.password);
		comfirmPswdEdit.setText(app.userInfo.password);
		birthdayEdit.setText(app.userInfo.birthday);
		gradeEdit.setText(app.userInfo.grade);
	}
	
	protected void openAudio(ContentItem item) {
		
		String fileUrl=String.format("%s%s", storageRoot,item.playUrl.replace("\\", "/"));
		
		if (adapter.getMode()==1){
			  Uri uri = Uri.fromFile(new File(item.playUrl));  
		        Intent intent= new Intent(Intent.ACTION_VIEW);  
		        intent.setDataAndType(uri, "audio/*");  
		        startActivity(intent);  
		}else{
			List downloaded=this.findDownloadedFiles(item.name+item.srcType);
			Uri uri=null;
			if (downloaded.size()<=0){
				fileUrl=String.format("%s%s", storageRoot,item.playUrl.replace("\\", "/"));
				uri = Uri.parse(fileUrl);  

			}else{
				//这里选择第一个
				File file=(File)downloaded.get(0);
				uri = Uri.fromFile(file);  
			}
			 Intent intent= new Intent(Intent.ACTION_VIEW);  
		        intent.setDataAndType(uri, "audio/*");  
		        Log.i("MYLOG", fileUrl);
		        startActivity(intent);  
		}
	        
	}

	public void goBack() {
		this.finish();
	}

	public void changeHeadImage(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Called from a row button whose tags hold the row type and index. Type 0 is a favorite: the
	 * row goes, a delete is sent to the server and the local table row is removed by the same
	 * srcId. Type 1 is a download: the row goes and the file at playUrl is deleted. Each item is
	 * read before removal, since removing shifts later entries down.
	 */
	public void clearRemember(View view) {
		 int itemType=(Integer) view.getTag(R.id.simple_adapter_type);
		 int index=(Integer) view.getTag(R.id.simple_adapter_index);
		 if (itemType==0){
			 //收藏列表
			   ContentItem item=(ContentItem)downloadItems.get(index);
    		   itemMaps.remove(index);
    		     downloadItems.remove(index);
    		     adapter.notifyDataSetChanged();	
    		     
    		     DeleteFavorite request=new DeleteFavorite(this);
    		     // srcId is the md5 of the item name; the same value keys the local delete below.
    		     request.srcId=AppUtils.md5(item.name);
    		     request.type="0";
    		     request.send(handler);
    		     this.updateFavorite(request.srcId, request.type, false);
		 }else if (itemType==1){
		 //下载列表
       		 ContentItem item=(ContentItem)downloadItems.get(index);
       		itemMaps.remove(index);
       		  downloadItems.remove(index);
       		 //删除文件
       		 String fileName=item.playUrl;
       		 File file=new File(fileName);
       		 file.delete();
       		
       	 	 adapter.notifyDataSetChanged();
		 }
	}


	public void goUpPage(View view) {
		this.goBack();
	}

	/**
	 * Rebuilds the list from the download folder in mode 1, keeping only .mp3 and .mp4 files; the
	 * title is the file name without its extension, e.g. "lesson1.mp4" gives "lesson1", and
	 * playUrl holds the full local path.
	 */
	public void loadDownInfo(View view) {
		showPanel(view.getId());
		itemMaps.clear();
		downloadItems.clear();
		adapter.notifyDataSetChanged();
		adapter.setMode(1);
		
		String outputPath = String.format("%s/download",AppUtils.getExternalCachePath(this));
		List sourcePaths = new ArrayList<String>();
		 AppUtils.listFilesRecursive(new File(outputPath), sourcePaths);
		 
		 for (int i = 0; i < sourcePaths.size(); i++) {
				String sourcePath=(String)sourcePaths.get(i);
				String ext;
				int idx=sourcePath.lastIndexOf(".");
				if (idx>=0){
					// The extension is lower-cased before comparing, so ".MP4" also counts.
					ext=sourcePath.substring(idx).toLowerCase();
					if (ext.equals(".mp3") || ext.equals(".mp4")){
						HashMap itemMap=new HashMap();
						itemMap.put("THUMB_URL", sourcePath);
						String name=new File(sourcePath).getName().replace(ext,"");
						itemMap.put("TITLE", name);
						itemMap.put("STATE", "");
						itemMaps.add(itemMap);
						
						
						ContentItem item=new ContentItem();
						 item.playUrl=sourcePath;
						 downloadItems.add(item);
					}
				}
				
			}
		 adapter.notifyDataSetChanged();
	}

	/**
	 * Empties the list in mode 0 and asks the server for favorites of type "0"; the reply goes to
	 * handler.
	 */
	public void loadFavorite(View view) {
		showPanel(view.getId());
		adapter.setMode(0);
		itemMaps.clear();
		downloadItems.clear();
		adapter.notifyDataSetChanged();
		QueryFavorite queryFavorite = new QueryFavorite(this);
		queryFavorite.type="0";
		queryFavorite.send(handler);
	}

	public void loadQueryUi(View view) {
		showPanel(view.getId());
	}

	public void loadUserInfo(View view) {
		showPanel(view.getId());
	}

	/**
	 * Resolves the picked image to a file path through the media store, scales it to the size of
	 * the default user_image drawable, passes it through BitmapUtils.toCircle, saves it as PNG at
	 * headerImagePath and shows it.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		Uri uri = null;
		if (resultCode == Activity.RESULT_OK) {
			if (reqCode == requestCode) {
				uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				Cursor cursor = this.getContentResolver().query(uri, proj, null,
						null, null);
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String path = cursor.getString(cursor.getColumnIndex(proj[0]));
				Log.e("TAG", String.valueOf(path));
				cursor.close();
				if (path == null) return; // 图片没有本地路径，头像不变
				
		        File file=new File(path);
			   int fileSize=(int)file.length();
			   String fileName=file.getName();
			   String name=AppUtils.stripExtension(fileName);
			   String extension=AppUtils.getFileExtension(fileName);
		        Bitmap bm = BitmapFactory.decodeFile(path);
		        Bitmap defBmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.user_image);
		        Bitmap scaleBmp=AppUtils.scaleBitmap(bm,defBmp.getWidth(),defBmp.getHeight());
		          
		        Bitmap headImage=BitmapUtils.toCircle(scaleBmp) ;
		        AppUtils.saveBitmapPng(headImage, headerImagePath);
		        ImageView imageHead=this.findViewById(R.id.imageHead);
		        imageHead.setImageBitmap(headImage);
		      
			}
		} else {
			Log.e("TAG", "ActivityResult resultCode error");
		}
	}
	
	@Override
	public void onBackPressed(){
		this.goBack();
	}

	/**
	 * Order matters: storageRoot is copied before any playback, fillUserInfo needs app.userInfo
	 * set, and handler and adapter exist before any button or row can use them; the screen opens
	 * on the user-info panel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modiuinfo_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MyApplication app = (MyApplication) this.getApplication();
		this.storageRoot=app.storageRoot;
		
		this.fillUserInfo();
		handler = new ModiUserInfoHandler(this);
		 adapter=new FavoriteListAdapter(this, itemMaps,downloadItems);
		  resultListView = findViewById(R.id.resultListView);
		 resultListView.setAdapter(adapter);
		  resultListView.setOnItemClickListener(new ItemClickListener(this));
	        resultListView.setOnItemLongClickListener(new ItemLongClickListener(this));
	        this.showPanel(R.id.loadUserInfoBtn);
		File headImageFile=new File(this.headerImagePath);
		if (headImageFile.isFile()){
			
			ImageView imageHead=this.findViewById(R.id.imageHead);
			imageHead.setImageURI(Uri.fromFile(headImageFile));
		}

	}

	/**
	 * Sends the edited details only when both password boxes match; on a mismatch a toast is shown
	 * and nothing is sent. Two empty boxes count as matching.
	 */
	public void saveUserInfo(View view) {
		
		TextView accountEdit=findViewById(R.id.accountEdit2);
		EditText acntPswdEdit=findViewById(R.id.acntPswdEdit);
		EditText comfirmPswdEdit=findViewById(R.id.comfirmPswdEdit);
		
		EditText birthdayEdit=findViewById(R.id.birthdayEdit);
		EditText gradeEdit=findViewById(R.id.gradeEdit);
		
		String account=accountEdit.getText().toString();
		String password=acntPswdEdit.getText().toString();
		String confirmPassword=comfirmPswdEdit.getText().toString();
		if (!password.equals(confirmPassword)){
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String birthday=birthdayEdit.getText().toString();
		String grade=gradeEdit.getText().toString();
		
		ModiUserInfoRequest request=new ModiUserInfoRequest();
		request.name=account;
		request.birthday=birthday;
		request.password=password;
		request.grade=grade;
		request.send(handler);
		
		
	}
	/**
	 * Clears the list in mode 0, then sends the trimmed filter; a blank filter shows a toast and
	 * sends nothing.
	 */
	public void startQuery(View view){
		adapter.setMode(0);
		itemMaps.clear();
		downloadItems.clear();
		adapter.notifyDataSetChanged();
		TextView filterEdit=this.findViewById(R.id.fliterEdit);
		String filterString=filterEdit.getText().toString().trim();
		if (filterString==null || filterString.length()==0){
			Toast.makeText(getApplicationContext(), "请输入关键字后，继续操作。", Toast.LENGTH_SHORT).show();
		}else{
			QueryMediaData request=new QueryMediaData();
			request.filterString=filterString;
			request.send(handler);
		}
	}

}
