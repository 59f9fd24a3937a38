/*
 * Backs a list of content rows, pairing each HashMap in rows (keys TITLE, THUMB_URL, STATE) with
 * the object at the same index in items. For a ContentItem row, getView looks in the external
 * cache's download folder for a finished file named after the item. It then reads a key=value
 * config file, through parseDownloadInfo, to set the progress text and download button. Last, it
 * reads favourite ids from the SQLite database to set the favourite button. TypeInfo rows hide the
 * state label and info button, and all of this file and database work runs in getView for each row
 * drawn.
 */
package com.hs.education.classes;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.apply.ContentItem;
import com.hs.apply.TypeInfo;
import com.hs.net.DownloadInfo;
import com.hs.net.DownloadState;
import com.hs.util.AppUtils;
import com.hs.util.ImageLoaderManager;
import com.hs.education.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter
{

	private Activity activity;
	/**
	 * Row maps read by getView; the size of this list is the adapter's row count.
	 */
	private ArrayList rows;
	/**
	 * Static, so it is shared by all instances and replaced by each constructor with the inflater
	 * of the newest activity.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * Objects parallel to rows by index; it may be shorter, and a position past its end gets no
	 * item, so that row shows only title and thumbnail.
	 */
	private List items =new ArrayList();
	public DownloadListAdapter(Activity a,ArrayList list,List o)
	{
		activity = a;
		rows=list;
		items=o;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Takes the last path segment of fullName, removes every "_temp" and replaces every occurrence
	 * of srcType with ".cfg", then creates that file in the download cache if missing; the
	 * returned path has a further ".cfg" appended. Example: "lesson_temp.mp4" with ".mp4" creates
	 * "download/lesson.cfg" and returns "download/lesson.cfg.cfg".
	 */
	private String getConfigPath(String fullName,String srcType){
		File fileTemp=new File(fullName);
		String name=fileTemp.getName();
		String cacheDirPath=AppUtils.getExternalCachePath(activity)+"/download/";
		String fileName=name.replace("_temp", "").replace(srcType, ".cfg");
		File file=new File(cacheDirPath+fileName);
		
		if(file.exists()==false)
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return cacheDirPath+fileName+".cfg";
	}
	/**
	 * Opens the database under AppUtils.deviceId on every call and collects the SrcId of each
	 * HSB_FAVORITE row whose type is not 0; a query error leaves the list empty or partial, and
	 * the database is closed either way.
	 */
	private ArrayList loadFavoriteIds(){
		String dbPath=AppUtils.deviceId+"/hsb2020.db";
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		ArrayList result=new ArrayList();
		try
		{
			Cursor cr=db.rawQuery("select SrcId from HSB_FAVORITE where type !=0", new String[]{});
			while(cr.moveToNext()){
				result.add(cr.getString(0));
			}
			cr.close();
		}
		catch (SQLiteException ex) {
			
		}
		if(db!=null && db.isOpen()){
			db.close();
		}
		return result;
	}
	
	/**
	 * Hashes url with AppUtils.md5 and reports whether any listed id occurs anywhere inside that
	 * hash; a null or empty list gives false without hashing.
	 */
	private boolean containsAnyKeyword(ArrayList lst,String url){
		
		if(lst!=null && lst.size()>0){
			String key=AppUtils.md5(url);
			for(Object tmpo:lst){
				String tmp=(String)tmpo;
				if(key.indexOf(tmp)>=0){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Reads key=value lines into a DownloadInfo whose state starts as Pause and is set by no line,
	 * so callers always get Pause. Keys match as case-insensitive substrings, tried in the order
	 * below, and the first match wins; the value is the text between the first and second '='. A
	 * missing file leaves the defaults.
	 */
	private DownloadInfo parseDownloadInfo(String configPath)
	{
		DownloadInfo info=new DownloadInfo();
		info.state=DownloadState.Pause;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try
		{
			fr=new FileReader(configPath);
			br=new BufferedReader(fr);
			String line;
			
			while((line=br.readLine())!=null)
			{
				String[] tmp=line.split("=");
				if(line.toUpperCase().indexOf("CURRENTPOS")>-1)
				{		
					if(tmp.length>=2)
					{
						// A non-numeric value throws NumberFormatException, which the IOException
						// handler does not catch, so it reaches the caller.
						info.downloadedSize=Integer.valueOf(tmp[1]);
					}
					else
					{
						info.downloadedSize=0;
					}
				}
				else if(line.toUpperCase().indexOf("TOTALSIZE")>-1)
				{
					if(tmp.length>=2)
					{
						info.totalSize=Integer.valueOf(tmp[1]);
					}
					else
					{
						info.totalSize=0;
					}
				}
				else if(line.toUpperCase().indexOf("REMOTEPATH")>-1)
				{
					if(tmp.length>=2)
					{
						info.url=tmp[1];
					}
					else
					{
						info.url=null;
					}
				}
				else if(line.toUpperCase().indexOf("LOCALPATH")>-1)
				{
					if(tmp.length>=2)
					{
						info.localPath=tmp[1];
					}
					else
					{
						info.localPath=null;
					}
				}
				else if(line.toUpperCase().indexOf("EXT")>-1)
				{
					if(tmp.length>=2)
					{
						info.fileType=tmp[1];
					}
					else
					{
						info.fileType=null;
					}
				}
			}
		} 
		catch (IOException e1) 
		{
			
		}
		finally
		{
			// If opening the file failed, br is null and the resulting exception is swallowed here
			// along with any close error.
			try
			{
				br.close();
				fr.close();
			}
			catch(Exception e2)
			{
				
			}
		}
		return info;
	}
	
	/**
	 * Searches the download cache and its subfolders for names containing pTerm, for example an
	 * item name plus its srcType.
	 */
	public List findDownloadedFiles(String pTerm){
		
		String path=AppUtils.getExternalCachePath(activity)+"/download";
		return findDownloadedFiles(new File(path), pTerm);
	}
	
	// 在指定目录及其子目录下查找
	private List findDownloadedFiles(File dir, String pTerm){
		List result=new ArrayList();
		// A path that is not a directory, or whose listing fails and returns null, yields an empty
		// list.
		if(dir.isDirectory()){
			File[] flist=dir.listFiles();
			if(flist!=null){
				for(File tmpf:flist){
					if(tmpf.isDirectory()){
						// Directory names are lowercased but pTerm is not, so only a lowercase
						// term matches a directory; matching directories are added and still
						// searched.
						if(tmpf.getName().toLowerCase().lastIndexOf(pTerm)>-1 ){
							result.add(tmpf);
						}
						result.addAll(findDownloadedFiles(tmpf, pTerm));
						
					}else{
						if(tmpf.getName().toLowerCase().lastIndexOf(pTerm.toLowerCase())>-1 ){
							// Files whose names contain "_temp" are skipped, so unfinished
							// downloads are not counted.
							if(tmpf.getName().toLowerCase().indexOf("_temp")<0)
							result.add(tmpf);
						}
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row data; getView stores the row's item on the view under
		// value_item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * True only for a ContentItem whose playUrl, from its last '.', equals ".mp3" ignoring case:
	 * "a.MP3" matches but "a.mp3?x=1" does not. Any other object, null included, gives false.
	 */
	public boolean isAudioItem(Object data){
		boolean isMp3=false;
		if(data instanceof ContentItem){
			ContentItem ce=(ContentItem)data;
			String value=ce.playUrl;
			int pos=value.lastIndexOf(".");
			if(pos>=0 )
			{	
				if(value.substring(pos).toLowerCase().equals(".mp3"))
					isMp3=true;
					
			
			}
		}
			
		return isMp3;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
		{
			// Inflated only when no recycled view is given; otherwise the passed view is reused.
			vi=inflater.inflate(R.layout.class_item_list,null);
		}
		
		ImageView iconView=vi.findViewById(R.id.skitchVideo);
		TextView itemTitle=vi.findViewById(R.id.videoName);
		TextView bufferState=vi.findViewById(R.id.bufferState);
		ImageView infoBtn=vi.findViewById(R.id.infoMediaIM);
		infoBtn.setTag(Integer.valueOf(position));
		
		RelativeLayout bottomLayout=vi.findViewById(R.id.mediaExtenAttr);
		ImageView downloadBtn=vi.findViewById(R.id.imageView3);
		ImageView favBtn=vi.findViewById(R.id.imageView1);
		ProgressBar pb=vi.findViewById(R.id.progressBar1);
		
		HashMap oMapItem=new HashMap();
		oMapItem=(HashMap)rows.get(position);
		
		Object realItem=null;
		if(items.size()-1>=position)
			realItem=items.get(position);
		String thumbUrl=(String)oMapItem.get("THUMB_URL");
		
		if(thumbUrl!=null)
		{
			// With a thumbnail URL, mp3 items get a fixed sound icon instead of the loaded image.
			boolean isAudio=this.isAudioItem(realItem);
			if(isAudio){
				iconView.setImageResource(R.drawable.sound);
			}else{
				ImageLoaderManager.getInstance().display(thumbUrl, iconView);
			}
		}
		itemTitle.setText((CharSequence)oMapItem.get("TITLE"));
		ContentItem ce=null;
		//download state
		if(realItem==null)
		{
			bufferState.setText("");
		}
		else
		{
			if(realItem instanceof ContentItem){
				ce=(ContentItem)realItem;
				String fName=ce.name+ce.srcType;
				// The row reads as cached when a finished file named name plus srcType exists; the
				// config check below may overwrite this text.
				List cacheList=this.findDownloadedFiles(fName);
				int size=cacheList.size();
				if(size>0){
					bufferState.setText("已缓存");
				}else{
					bufferState.setText("");
				}
			}else{
				// Items that are not ContentItem show the STATE text from the row map.
				bufferState.setText((CharSequence)oMapItem.get("STATE"));
			}
			
		}
		
		bottomLayout.setVisibility(View.GONE);
		pb.setMax(100);
		vi.setTag(R.id.index_item, Integer.valueOf(position));
		vi.setTag(R.id.value_item, realItem);
		
		if(items.size()-1>=position)
		{	
			if(realItem instanceof TypeInfo)
			{bufferState.setVisibility(View.GONE);
			infoBtn.setVisibility(View.GONE);}
			else{
				bufferState.setVisibility(View.VISIBLE);
				infoBtn.setVisibility(View.VISIBLE);
			}
		}
		
		//downloadForm
		if(ce!=null)
		{
			String configPath=getConfigPath(ce.name, ce.srcType);
			
			if(new File(configPath).exists())
			{
				DownloadInfo info=parseDownloadInfo(configPath);
				
				// Computed in double and truncated: 512 of 2048 bytes gives 25. A total of 0 gives
				// NaN, cast to 0, or infinity when bytes were downloaded, cast to
				// Integer.MAX_VALUE and clamped to 100 below.
				int percent =(int)( (double)info.downloadedSize/info.totalSize*100);
				if(percent<100){
					pb.setProgress(percent);
				}else{
					percent=100;
					pb.setProgress(100);
				}
				// parseDownloadInfo reports Pause, so the paused label with its percentage is what
				// shows.
				if(info.state==DownloadState.Starting)
				{
					bufferState.setText("缓存中("+percent+"%)");
				}
				else if(info.state==DownloadState.Finish)
				{
					bufferState.setText("已缓存");
				}
				else if(info.state==DownloadState.Pause)
				{
					bufferState.setText("已暂停("+percent+"%)");
				}
				// The parsed info is stored on the download button under download_tag, so it can
				// be read back from that view.
				downloadBtn.setTag(R.id.download_tag, info);
				
				if(info.state==DownloadState.Starting)
				{
					downloadBtn.setImageResource(R.drawable.pause);
					downloadBtn.setEnabled(true);
				}
				else if(info.state==DownloadState.Pause || info.state==DownloadState.Terminal)
				{
					downloadBtn.setImageResource(R.drawable.download);
					downloadBtn.setEnabled(true);
				}
				else if(info.state==DownloadState.Finish)
				{
					downloadBtn.setEnabled(false);
				}
			}
		}	
		
		// Favourite ids are reloaded from the database for every row drawn.
		ArrayList fav=loadFavoriteIds();
		
		if(ce!=null)
		{
			// The item's name, not an id, is hashed and compared with the stored SrcIds; the tag
			// "1" marks a favourite and "0" does not.
			if(this.containsAnyKeyword(fav, ce.name))
			{
				favBtn.setImageResource(R.drawable.favorite_ok);
				favBtn.setTag("1");
			}
			else
			{
				favBtn.setImageResource(R.drawable.favorite_cancel);
				favBtn.setTag("0");
			}
		}
		
		return vi;
	}

}
