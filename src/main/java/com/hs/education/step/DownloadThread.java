/*
 * Downloads the first attachment of each step item on a background thread into a "download" folder
 * under the external cache, reusing a local copy when one already exists. The constructor fills
 * results with one null per item, so slot i can be replaced once item i is ready. After each
 * success, the whole list goes to the handler with what 40009, which StepViewHandler reads as
 * image paths.
 */
package com.hs.education.step;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hs.education.MyApplication;
import com.hs.net.DownloadState;
import com.hs.response.step.StepItem;
import com.hs.util.AppUtils;
import com.hs.util.ContentBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadThread extends Thread {

	Context					context;
	DownloadState			state;
	List items;
	/**
	 * Index-aligned with items; the same list instance is sent in every message.
	 */
	List results = new ArrayList();
	
	private Handler			handler;
	
	public DownloadThread(List items, Context context, Handler handler) {
		this.context = context;
		this.items = items;
		results.clear();
		for (int i=0;i<items.size();i++){
			results.add(null);
		}
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.e("MyLog","启动下载线程");
		// download() checks state after each chunk and returns when it is Pause or Terminal.
		state = DownloadState.Starting;
		download();
	}
	
	private boolean fileExists(String filePath){
		return new File(filePath).exists();
	}
	
	/**
	 * Canonical paths resolve ".." and links before the prefix test. The appended separator stops
	 * a sibling such as "download2" from matching "download". An IOException counts as outside.
	 */
	private boolean isInsideFolder(String folderPath, String filePath){
		try {
			String base = new File(folderPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void sendResult(){
		Message msg = Message.obtain();
		msg.what = 40009;
		msg.obj = results;
		handler.sendMessage(msg);
	}
	
	public void download() {
		
		RandomAccessFile randomAccessFile = null;
		int fileSize = 0;
		HttpURLConnection conn = null;
		byte[] buf = new byte[1024 * 4];
		InputStream is = null;
		int i=0;
		Log.e("MyLog","下载函数体1");
		for (i=0;i<items.size();i++){
			Log.e("MyLog","进入循环下载");
			Log.e("MyLog", "当前需要下载进度为"+(i+1)+"/"+items.size());
		
			StepItem item = (StepItem) items.get(i);
			if (item == null){
				results.set(i, null);
				continue;
			}
			if (item.attachments == null || item .attachments.size() == 0){
				Log.e("MyLog","无有效数据");
				continue;
			}
			
			// Only the first attachment is used, and its name plus extension serves as both the
			// server and the local file name.
			String serverFileName = ((ContentBean) item.attachments.get(0)).name + ((ContentBean) item.attachments.get(0)).extension;
			// The context must be an Activity, because it is cast to reach MyApplication.
			String serverFilePath = ((MyApplication)((Activity)context).getApplication()).storageRoot+"/UserData/" + ((MyApplication)((Activity)context).getApplication()).userInfo.account+"/"+item.id+"/"+serverFileName;
			fileSize = AppUtils.fetchContentLength(serverFilePath);
			
			String downloadDir = AppUtils.getExternalCachePath(context) +"/download";
			new File(downloadDir).mkdirs();
			String localFilePath = downloadDir + "/" + serverFileName;
			// Such items are skipped, so their result slot stays null.
			if (!isInsideFolder(downloadDir, localFilePath)){
				Log.e("MyLog","无效文件名："+serverFileName);
				continue;
			}
			
			Log.e("MyLog","检查本地是否已有缓存");
			if (fileExists(localFilePath)){
				Log.e("MyLog","发现本地文件");
				//发送已经下载好文件的消息
				results.remove(i);
				results.add(i,localFilePath);
				sendResult();
			}else{
				String tempFile = null;
				try {
					Log.e("MyLog","没有本地缓存，开支下载："+localFilePath);
					URL url = new URL(serverFilePath);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Range", "bytes=" + 0 + "-"
							+ fileSize);
		

					// Data goes to a "_temp" file and is copied to localFilePath only when
					// complete, so the fileExists check never sees a partial file.
					tempFile = localFilePath + "_temp";
					randomAccessFile = new RandomAccessFile(tempFile, "rwd");
					randomAccessFile.seek(0);
					is = conn.getInputStream();
					int loadCount = 0;
					int downloadedSize = 0;
		
					Log.e("MyLog","下载文件："+serverFilePath);
					while ((loadCount = is.read(buf)) != -1) {
						randomAccessFile.write(buf, 0, loadCount);
						downloadedSize += loadCount;
						// With fileSize 10000 and 4096-byte reads, this is reached on the third
						// read (4096+4096+1808). If the stream ends earlier, nothing is copied and
						// the slot stays null.
						if (downloadedSize >= fileSize) {
							Log.e("MyLog","文件："+serverFilePath+"下载完成");
							AppUtils.copyFileByPath(tempFile,localFilePath);
							results.remove(i);
							results.add(i,localFilePath);
							sendResult();
							break;
						}
						if (state == DownloadState.Pause || state == DownloadState.Terminal) {
							// The finally block still runs, and any remaining items are not
							// processed.
							return;
						}
					}
				} catch (Exception e) {
					// The item's slot is left as it was, and the loop moves on to the next item.
					Log.e("MyLog","文件下载出现异常："+e.toString());
					e.printStackTrace();
				} finally {
					try {
						if (is != null) is.close();
						randomAccessFile.close();
						// The temp file is removed whether or not the download finished; a
						// completed file survives as the copy at localFilePath.
						new File(tempFile).delete();
		
						conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
