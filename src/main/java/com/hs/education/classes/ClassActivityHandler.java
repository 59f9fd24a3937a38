/*
 * Receives network and download results as Messages and applies them to the owning ClassActivity.
 * List responses are appended to its parallel rows and items lists, favorite responses show toasts
 * or add rows, and download reports move, save or delete files. handleMessage picks a branch by
 * msg.what, except that any PlainMessage payload is shown as a toast first, whatever its code.
 * Every list branch follows one pattern: toast and stop on errorId, drop the loading row, end
 * paging on an empty page, store the response time, append types then items, and show the first
 * item's folder in the query input.
 */
package com.hs.education.classes;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.base.PlainMessage;
import com.hs.apply.ApplyGameListAck;
import com.hs.apply.ApplyYuerTypeAck;
import com.hs.apply.ContentItem;
import com.hs.apply.KidMtListAck;
import com.hs.apply.ListenTypeResponse;
import com.hs.apply.ScienceListResponse;
import com.hs.apply.StoryListResponse;
import com.hs.apply.StudyListResponse;
import com.hs.apply.TypeInfo;
import com.hs.apply2.ApplyDataAck;
import com.hs.apply2.ApplyGameGtlistAck;
import com.hs.apply2.ApplyListenAck;
import com.hs.apply2.ApplyMtypeDataAck;
import com.hs.apply2.ApplyScitypeDataAck;
import com.hs.apply2.ApplyStudyAck;
import com.hs.apply2.ApplyVideoAck;
import com.hs.favorite.AddFavoriteAck;
import com.hs.favorite.DeleteFavoriteAck;
import com.hs.favorite.QueryFavoriteAck;
import com.hs.education.R;
import com.hs.net.DownloadInfo;
import com.hs.net.DownloadState;
import com.hs.net.DownloadTask;
import com.hs.util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ClassActivityHandler extends Handler {
	/**
	 * Every branch reads and writes this activity's fields directly; the handler keeps no state of
	 * its own apart from this reference.
	 */
	final ClassActivity activity;
	ClassActivityHandler(ClassActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Looks only at the playUrl of the first element, cast to ContentItem, splits it on single
	 * backslashes and returns the second-to-last part. For example, media\songs\a.mp3 splits into
	 * media, songs and a.mp3, so it returns songs. An empty list, or a path with no backslash (one
	 * part), yields null, and a null result leaves the query input text unchanged.
	 */
	private String getTopDirName(List playList)
	{
		String topDirName=null;
		if(playList.size()>0)
		{
			String playUrl = ((ContentItem)playList.get(0)).playUrl;
			String[] parts = playUrl.split("\\\\");
			int length = parts.length;
			if(length>1)
				topDirName = parts[length-2];
		}
		
		return topDirName;
	}
	
	/**
	 * Builds one display row for a category: the shared dir.png icon under baseUrl, the type's
	 * name as title and a fixed state label. Rows are only appended, so they must be added in step
	 * with items for positions to line up.
	 */
	private void addDirItem(TypeInfo typeInfo)
	{
		Map<String, Object> item = new HashMap<String, Object>();
		
		item.put("THUMB_URL",ClassActivity.baseUrl+"/dir.png");
		item.put("TITLE", typeInfo.name);
		item.put("STATE", "未缓存");
		activity.rows.add(item);
	}
	
	private void addFileItem(ContentItem contentItem)
	{
		Map<String, Object> item = new HashMap<String, Object>();
		
		// sketch uses backslashes, which become forward slashes before being appended to baseUrl,
		// so \img\a.png turns into baseUrl + /img/a.png. A null sketch throws NullPointerException
		// here.
		String thumbUrl = ClassActivity.baseUrl+contentItem.sketch.replace("\\", "/");
		item.put("THUMB_URL", thumbUrl);
		item.put("TITLE", contentItem.name);
		item.put("STATE", "未缓存");
		activity.rows.add(item);
	}
	
	/**
	 * Marks the task registered under this local path as Finish and removes it from downloadTasks;
	 * a path with no entry is ignored. The map is keyed by local path, so callers pass
	 * downloadInfo.localPath.
	 */
	private void cancelTask(String localPath) 
	{
		if(activity.downloadTasks.containsKey(localPath))
		{
			((DownloadTask)activity.downloadTasks.get(localPath)).setState(DownloadState.Finish);
			activity.downloadTasks.remove(localPath);					
		}
	}
	
	/**
	 * Overwrites the info file at infoPath with five key=value lines: downloaded size, total size,
	 * remote URL, local path and file type, for example CURRENTPOS=1024 followed by
	 * TOTALSIZE=4096. An IOException while writing is printed and not rethrown, and exceptions
	 * while closing are swallowed.
	 */
	private void saveTaskState(String infoPath, DownloadInfo info) 
	{
		FileWriter fw = null ;
		BufferedWriter bw = null ;
		try {
			fw = new FileWriter( infoPath) ;
			bw = new BufferedWriter(fw) ;
			
			bw.write("CURRENTPOS="+info.downloadedSize);
			bw.write("\nTOTALSIZE="+info.totalSize);
			bw.write("\nREMOTEPATH="+info.url) ;
			bw.write("\nLOCALPATH="+info.localPath) ;
			bw.write("\nEXT="+info.fileType) ;
		} catch (IOException e ) {
		     e.printStackTrace() ;
		} finally {
		     try {
		         fw.flush() ; //刷新缓冲区
		         bw.close() ; //关闭BufferedWriter对象
		         fw.close() ; //关闭FileWriter对象
		        } catch (Exception e ) {
		        }
		}	
	}
	
	/**
	 * Appends all types first, then all content items, to both rows and items in the same order,
	 * so row N describes items.get(N); the click listener relies on that index match. Elements are
	 * cast unchecked, so a wrong element type fails with ClassCastException. The adapter is
	 * notified only if something was added, so two empty lists cause no redraw.
	 */
	private void addItems(List typeList, List fileList)
	{
		
		boolean isChanged = false;
		for(TypeInfo type: (List<TypeInfo>)typeList)
		{
			addDirItem(type);
			activity.items.add(type);
			isChanged = true;
		}
		
		for(ContentItem item: (List<ContentItem>)fileList)
		{
			addFileItem(item);
			activity.items.add(item);
			isChanged = true;
		}
				
		if(isChanged)
			activity.adapter.notifyDataSetChanged();
	}
		
	/**
	 * Every "_temp" in the path is removed, so "/d/a_temp.mp4" is copied to "/d/a.mp4". The temp
	 * file is deleted only after the copy succeeded, so a failed copy loses no data.
	 */
	private void finishTempFile(String localPath) 
	{
		String finalPath = localPath.replace("_temp", "");
		try {
			AppUtils.copyFileByPath(localPath, finalPath);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
				
		File file = new File(localPath);
		file.delete();
	}

	/**
	 * Exactly one branch runs per message. Branches that return early skip the final query-input
	 * update, and only the list branches set topDirName.
	 */
	@Override
	public void handleMessage(Message msg) 
	{
		String topDirName = null;
		
		// Checked before msg.what, so a PlainMessage sent under any code, including the list
		// codes, only produces a toast of its errorInfo.
		if(msg.obj instanceof PlainMessage)
		{
			PlainMessage mtAck = (PlainMessage)msg.obj;
			Toast.makeText(activity.getApplicationContext(),
					mtAck.errorInfo, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 10001)
		{
			Log.i("TET:","主线程收到子线程消息："+ AppUtils.getCurrentDateTime());
			KidMtListAck mtAck = (KidMtListAck) msg.obj;
			
			// A non-null errorId means failure: the errorInfo toast is shown and the method
			// returns before touching the list or the paging flags.
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			// The scroll listener appends a loading row before requesting a page; it is removed
			// here first, so new rows land where it was and the list ends with real content.
			if(activity.isLoadingRow())
				activity.removeLastRow();
			
			// An empty page means no more data: isLoading is set to true, which the scroll
			// listener treats as a stop signal, and the adapter is refreshed so the removed
			// loading row disappears from view.
			if(mtAck.types.size()==0 && mtAck.items.size()==0)
			{
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				
				return;
			}
			
			//判断是否到了最后一页
			if(mtAck.items.size()+mtAck.types.size()<activity.pageSize)
				activity.isLoading = true;
			
			// The short-page check above also ends paging, for example pageSize 20 with 3 types
			// and 12 items gives 15 < 20. The response's time value is then stored in
			// queryKeyword.
			activity.queryKeyword = mtAck.time;
			
			addItems(mtAck.types, mtAck.items);
			
			// A page holding only types gives null here, so the query input keeps its previous
			// text.
			topDirName = getTopDirName(mtAck.items);
		} else if (msg.what == 10002) {
			ApplyMtypeDataAck mxgtAck = (ApplyMtypeDataAck) msg.obj;

			if (mxgtAck.errorId != null) // error
			{
				Toast.makeText(activity.getApplicationContext(), mxgtAck.errorInfo,
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (activity.isLoadingRow())
				activity.removeLastRow();

			if (mxgtAck.mediaTypes.size() == 0 && mxgtAck.mediaItems.size() == 0) {
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				activity.favoriteMode = false;

				return;
			}
			
			activity.queryKeyword = mxgtAck.time;

			addItems(mxgtAck.mediaTypes, mxgtAck.mediaItems);

			topDirName = getTopDirName(mxgtAck.mediaItems);
			activity.favoriteMode = false;
		} else if (msg.what == 60001)
		{
			Log.i("TET:","主线程收到子线程消息："+ AppUtils.getCurrentDateTime());
			ApplyGameListAck mtAck = (ApplyGameListAck) msg.obj;
			
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(activity.isLoadingRow())
				activity.removeLastRow();
			
			if(mtAck.types.size()==0 && mtAck.items.size()==0)
			{
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				
				return;
			}
			
			//判断是否到了最后一页
			if(mtAck.items.size()+mtAck.types.size()<activity.pageSize)
				activity.isLoading = true;
			
			activity.queryKeyword = mtAck.time;
			
			addItems(mtAck.types, mtAck.items);
			
			topDirName = getTopDirName(mtAck.items);
		} else if (msg.what == 60002) {
			ApplyGameGtlistAck mxgtAck = (ApplyGameGtlistAck) msg.obj;

			if (mxgtAck.errorId != null) // error
			{
				Toast.makeText(activity.getApplicationContext(), mxgtAck.errorInfo,
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (activity.isLoadingRow())
				activity.removeLastRow();

			if (mxgtAck.mediaTypes.size() == 0 && mxgtAck.mediaItems.size() == 0) {
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				activity.favoriteMode = false;

				return;
			}
			
			activity.queryKeyword = mxgtAck.time;

			addItems(mxgtAck.mediaTypes, mxgtAck.mediaItems);

			topDirName = getTopDirName(mxgtAck.mediaItems);
			activity.favoriteMode = false;
		}else if (msg.what == 30001)
		{
			Log.i("TET:","主线程收到子线程消息："+ AppUtils.getCurrentDateTime());
			ScienceListResponse mtAck = (ScienceListResponse) msg.obj;
			
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(activity.isLoadingRow())
				activity.removeLastRow();
			
			if(mtAck.types.size()==0 && mtAck.items.size()==0)
			{
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				
				return;
			}
			
			//判断是否到了最后一页
			if(mtAck.items.size()+mtAck.types.size()<activity.pageSize)
				activity.isLoading = true;
			
			activity.queryKeyword = mtAck.time;
			
			addItems(mtAck.types, mtAck.items);
			
			topDirName = getTopDirName(mtAck.items);
			
		} else if (msg.what == 30002) {
			ApplyScitypeDataAck mxgtAck = (ApplyScitypeDataAck) msg.obj;

			if (mxgtAck.errorId != null) // error
			{
				Toast.makeText(activity.getApplicationContext(), mxgtAck.errorInfo,
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (activity.isLoadingRow())
				activity.removeLastRow();

			if (mxgtAck.mediaTypes.size() == 0 && mxgtAck.mediaItems.size() == 0) {
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				activity.favoriteMode = false;

				return;
			}
			
			activity.queryKeyword = mxgtAck.time;

			addItems(mxgtAck.mediaTypes, mxgtAck.mediaItems);

			topDirName = getTopDirName(mxgtAck.mediaItems);
			activity.favoriteMode = false;
		}else if (msg.what == 20001)
		{
			Log.i("TET:","主线程收到子线程消息："+ AppUtils.getCurrentDateTime());
			StoryListResponse mtAck = (StoryListResponse) msg.obj;
			
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(activity.isLoadingRow())
				activity.removeLastRow();
			
			if(mtAck.types.size()==0 && mtAck.items.size()==0)
			{
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				
				return;
			}
			
			//判断是否到了最后一页
			if(mtAck.items.size()+mtAck.types.size()<activity.pageSize)
				activity.isLoading = true;
			
			activity.queryKeyword = mtAck.time;
			
			addItems(mtAck.types, mtAck.items);
			
			topDirName = getTopDirName(mtAck.items);
			
		} else if (msg.what == 20002) {
			ApplyDataAck mxgtAck = (ApplyDataAck) msg.obj;

			if (mxgtAck.errorId != null) // error
			{
				Toast.makeText(activity.getApplicationContext(), mxgtAck.errorInfo,
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (activity.isLoadingRow())
				activity.removeLastRow();

			// This response type names its content list datas instead of items or mediaItems; the
			// remaining steps match the 10002 branch.
			if (mxgtAck.types.size() == 0 && mxgtAck.datas.size() == 0) {
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				activity.favoriteMode = false;

				return;
			}
			
			activity.queryKeyword = mxgtAck.time;

			addItems(mxgtAck.types, mxgtAck.datas);

			topDirName = getTopDirName(mxgtAck.datas);
			activity.favoriteMode = false;
		} else if (msg.what == 40001)
		{
			Log.i("TET:","主线程收到子线程消息："+ AppUtils.getCurrentDateTime());
			StudyListResponse mtAck = (StudyListResponse) msg.obj;
			
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(activity.isLoadingRow())
				activity.removeLastRow();
			
			if(mtAck.types.size()==0 && mtAck.items.size()==0)
			{
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				
				return;
			}
			
			//判断是否到了最后一页
			if(mtAck.items.size()+mtAck.types.size()<activity.pageSize)
				activity.isLoading = true;
			
			activity.queryKeyword = mtAck.time;
			
			addItems(mtAck.types, mtAck.items);
			
			topDirName = getTopDirName(mtAck.items);
		}else if (msg.what == 40002) {
			ApplyStudyAck mxgtAck = (ApplyStudyAck) msg.obj;

			if (mxgtAck.errorId != null) // error
			{
				Toast.makeText(activity.getApplicationContext(), mxgtAck.errorInfo,
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (activity.isLoadingRow())
				activity.removeLastRow();

			if (mxgtAck.types.size() == 0 && mxgtAck.datas.size() == 0) {
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				activity.favoriteMode = false;

				return;
			}
			
			activity.queryKeyword = mxgtAck.time;

			addItems(mxgtAck.types, mxgtAck.datas);

			topDirName = getTopDirName(mxgtAck.datas);
			activity.favoriteMode = false;
		} else if (msg.what == 88001)
		{
			Log.i("TET:","主线程收到子线程消息："+ AppUtils.getCurrentDateTime());
			ApplyYuerTypeAck mtAck = (ApplyYuerTypeAck) msg.obj;
			
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(activity.isLoadingRow())
				activity.removeLastRow();
			
			// This response keeps its lists as mediaTypes and mediaItems but still applies the
			// short-page check like the other x001 branches.
			if(mtAck.mediaTypes.size()==0 && mtAck.mediaItems.size()==0)
			{
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				
				return;
			}
			
			//判断是否到了最后一页
			if(mtAck.mediaItems.size()+mtAck.mediaTypes.size()<activity.pageSize)
				activity.isLoading = true;
			
			activity.queryKeyword = mtAck.time;
			
			addItems(mtAck.mediaTypes, mtAck.mediaItems);
			
			topDirName = getTopDirName(mtAck.mediaItems);
		} else if (msg.what == 88002) {
			ApplyVideoAck mxgtAck = (ApplyVideoAck) msg.obj;

			if (mxgtAck.errorId != null) // error
			{
				Toast.makeText(activity.getApplicationContext(), mxgtAck.errorInfo,
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (activity.isLoadingRow())
				activity.removeLastRow();

			if (mxgtAck.types.size() == 0 && mxgtAck.datas.size() == 0) {
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				activity.favoriteMode = false;

				return;
			}
			
			activity.queryKeyword = mxgtAck.time;

			addItems(mxgtAck.types, mxgtAck.datas);

			topDirName = getTopDirName(mxgtAck.datas);
			activity.favoriteMode = false;
		} else if (msg.what == 83001)
		{
			Log.i("TET:","主线程收到子线程消息："+ AppUtils.getCurrentDateTime());
			ListenTypeResponse mtAck = (ListenTypeResponse) msg.obj;
			
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(activity.isLoadingRow())
				activity.removeLastRow();
			
			if(mtAck.types.size()==0 && mtAck.items.size()==0)
			{
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				
				return;
			}
			
			//判断是否到了最后一页
			if(mtAck.items.size()+mtAck.types.size()<activity.pageSize)
				activity.isLoading = true;
			
			activity.queryKeyword = mtAck.time;
			
			addItems(mtAck.types, mtAck.items);
			
			topDirName = getTopDirName(mtAck.items);
		} else if (msg.what == 83002) {
			ApplyListenAck mxgtAck = (ApplyListenAck) msg.obj;

			if (mxgtAck.errorId != null) // error
			{
				Toast.makeText(activity.getApplicationContext(), mxgtAck.errorInfo,
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (activity.isLoadingRow())
				activity.removeLastRow();

			if (mxgtAck.types.size() == 0 && mxgtAck.datas.size() == 0) {
				activity.isLoading = true;
				activity.adapter.notifyDataSetChanged();
				activity.favoriteMode = false;

				return;
			}
			
			activity.queryKeyword = mxgtAck.time;

			addItems(mxgtAck.types, mxgtAck.datas);

			topDirName = getTopDirName(mxgtAck.datas);
			activity.favoriteMode = false;
		}else if (msg.what == 50002)
		{

			// Add-favorite results only report errors; on success no state changes and nothing is
			// shown.
			AddFavoriteAck mtAck = (AddFavoriteAck) msg.obj;
			
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
		}else if (msg.what == 50001) {
			QueryFavoriteAck mxgtAck = (QueryFavoriteAck) msg.obj;

			if (mxgtAck.errorId != null) // error
			{
				Toast.makeText(activity.getApplicationContext(), mxgtAck.errorInfo,
						Toast.LENGTH_SHORT).show();

				return;
			}

			// Set before the empty check, so the favorites result is treated as a single page and
			// the scroll listener never asks for more. No loading row is removed in this branch.
			activity.isLoading = true;

			// An empty favorites result returns without notifying the adapter or clearing
			// favoriteMode.
			if (mxgtAck.types.size() == 0 && mxgtAck.items.size() == 0) {
				return;
			}

			addItems(mxgtAck.types, mxgtAck.items);

			topDirName = getTopDirName(mxgtAck.items);
			activity.favoriteMode = false;
		}else if (msg.what == 50003)
		{

			DeleteFavoriteAck mtAck = (DeleteFavoriteAck) msg.obj;
			
			if(mtAck.errorId!=null) //error
			{
				Toast.makeText(activity.getApplicationContext(),
						mtAck.errorInfo, Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			// A successful delete shows a fixed message; rows and items are not changed here.
			Toast.makeText(activity.getApplicationContext(),
					"取消成功", Toast.LENGTH_SHORT).show();
			
		} else if (msg.what == 100) { // 下载報告
			// Download reports carry a DownloadInfo; infoPath is the file where a paused
			// download's progress is written by saveTaskState.
			DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
			
			String infoPath = activity.getDownloadPath(downloadInfo);
			
			// On Finish, the saved progress file is dropped, the _temp file is moved to its final
			// name, the UI is updated, and the task is then unregistered.
			if (downloadInfo.state == DownloadState.Finish) { // 下載完成
				
				AppUtils.deleteFile(infoPath) ;//删除信息文件
				
				finishTempFile(downloadInfo.localPath);
				
				activity.updateProgress(downloadInfo);
				
				cancelTask(downloadInfo.localPath); //取消就是删除下载队列里的内容
			} else if(downloadInfo.state == DownloadState.Pause){ //暂停
				// On Pause, progress is written to infoPath and the task stays in downloadTasks.
				saveTaskState(infoPath, downloadInfo);
				
			} else if (downloadInfo.state == DownloadState.Terminal){
				
				// On Terminal, both the info file and the partially downloaded local file are
				// removed before the task is unregistered.
				AppUtils.deleteFile(infoPath) ;//删除信息文件
				AppUtils.deleteFile(downloadInfo.localPath);
				
				cancelTask(downloadInfo.localPath);
				
				activity.updateProgress(downloadInfo);
				
			} else if (downloadInfo.state == DownloadState.Starting) { // 開始下載
				
				// Starting only refreshes progress; any other state is ignored.
				activity.updateProgress(downloadInfo);
			}
		}
		
		// Reached only by branches that did not return early. topDirName stays null for favorite
		// add and delete results and for download reports.
		if(topDirName!=null)
			((TextView)activity.findViewById(R.id.queryInputString)).setText(topDirName);
	}	
}
