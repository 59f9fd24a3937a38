/*
 * Requests the next page once the list is scrolled to its end. Duplicate requests are held off by
 * the isLoading flag and the loading row.
 */
package com.hs.education.classes;

import android.util.Log;
import android.widget.AbsListView;

class ClassScrollListener implements AbsListView.OnScrollListener{

	final ClassActivity activity;
	ClassScrollListener(ClassActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i("SCROOL","FirstItem="+String.valueOf(firstVisibleItem));
		Log.i("SCROOL","Visible="+String.valueOf(visibleItemCount));
		Log.i("SCROOL","Total="+String.valueOf(totalItemCount));
		// For example, first 10 plus visible 8 reaches total 18, so the last row is on screen; an
		// empty list never triggers a load.
		if(firstVisibleItem+visibleItemCount>=totalItemCount && totalItemCount!=0 && !activity.favoriteQuery){ //已经底部了
			// isLoading true means the handler saw the last page, and a present loading row means
			// a request is still pending.
			if(!activity.isLoading && !activity.isLoadingRow())
			{//还没达到上限
				activity.loadData(true);
				activity.addLoadingRow();
				activity.adapter.notifyDataSetChanged();
			}
		}					
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
