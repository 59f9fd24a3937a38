/*
 * Handles taps on the class list. A category row clears the list and starts a query for that
 * category. A content row plays its item as video or audio, chosen by the playUrl extension.
 * Clicks are ignored on the trailing loading row and while favoriteMode marks a pending category
 * query.
 */
package com.hs.education.classes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.hs.apply.ContentItem;
import com.hs.apply.TypeInfo;
import com.hs.education.MyApplication;

class ClassItemClickListener implements AdapterView.OnItemClickListener{
	final ClassActivity activity;
	ClassItemClickListener(ClassActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Returns the text from the last dot on, dot included, so a\b.Mp4 gives .Mp4. A null path or
	 * one with no dot gives null.
	 */
	private String getExtension(String path)
	{
		String ext=null;
		if(path!=null)
		{
			int idx = path.lastIndexOf(".");
			if(idx>=0)
			{
				ext = path.substring(idx);
			}	
		}
		
		return ext;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(position>=activity.items.size() || activity.favoriteMode) //如果是Loading行,或者是在处于等待查询相应内容时
			return;
				
		Object data = activity.items.get(position);
		if(data instanceof TypeInfo && !activity.favoriteMode)
		{
			activity.isLoading = false;
			activity.queryKeyword = null;
			activity.items.clear();
			activity.rows.clear();
			
			//重置所有数据
			activity.adapter.notifyDataSetChanged();
			activity.favoriteMode = true;
			
			activity.sendCategoryQuery((TypeInfo)data);
		} else if(data instanceof ContentItem)
		{
			// Without login, only positions 0 to 2 can play, and these positions also count any
			// type rows above.
			if(!((MyApplication)activity.getApplication()).isLoggedIn() && position>2)
			{
				Toast.makeText(activity.getApplicationContext(),
						"你未购买本产品，只能播放少部分资源（前三个）。", Toast.LENGTH_SHORT).show();
				return;
			}
				
			ContentItem item = (ContentItem)data;
			String ext = getExtension(item.playUrl);
			// Compared case-insensitively; anything else, including a missing extension, goes to
			// playAudio.
			if(ext!=null && ext.toLowerCase().equals(".mp4"))
			{
				activity.openMedia(item);
			} else
			{
				activity.playAudio(item);		
			}
			
		}
	}
}
