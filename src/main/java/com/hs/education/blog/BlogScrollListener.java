/*
 * Loads the next page when the list is scrolled to its end. It adds a placeholder row, which also
 * marks a load as running, and sends blogQuery again with the saved cursor. BlogHandler removes
 * the placeholder when the page arrives, which allows the next load.
 */
package com.hs.education.blog;

import android.util.Log;
import android.widget.AbsListView;

import java.util.HashMap;
import java.util.Map;

class BlogScrollListener implements AbsListView.OnScrollListener {
    final BlogActivity activity;
    
    BlogScrollListener(BlogActivity that){
	    this.activity =that;
    }
    private void loadNextPage() {
	    if (this.activity.blogQuery == null) {
		    return;
	    }
	    // Only the cursor changes, so the next page keeps the previous query type and user.
	    this.activity.blogQuery.lastQueryTime = this.activity.queryCursor;
	    this.activity.blogQuery.send(this.activity.handler);
    }

    // Placeholder row shown while the next page is loading
    private void appendLoadingItem() {
	    Map loadItem = new HashMap();
	    loadItem.put("titleName", "");
	    // This text must equal BlogActivity.loadingText, or the placeholder will not be detected.
	    loadItem.put("userHeader", "数据加载...");
	    loadItem.put("blogUpdateTime", "");
	    this.activity.blogList.add(loadItem);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
		    int visibleItemCount, int totalItemCount) {
	    Log.i("SCROOL",
			    new StringBuilder().append("FirstItem=")
					    .append(String.valueOf(firstVisibleItem)).toString());

	    Log.i("SCROOL",
			    new StringBuilder().append("Visible=")
					    .append(String.valueOf(visibleItemCount)).toString());

	    Log.i("SCROOL",
			    new StringBuilder()
					    .append("Total=")
					    .append(String.valueOf(totalItemCount)).toString()); 

	    // True once the last row is visible, for example first 15 plus 5 visible with 20 in total.
	    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
		    // totalItemCount 0 stops a load before the first page arrives, and the placeholder
		    // check stops duplicate requests while one is running.
		    if ((totalItemCount != 0) && (!this.activity.noMoreData)
				    && (!this.activity.isLoadingItemShown())) {
			    appendLoadingItem();
			    this.activity.adapter.notifyDataSetChanged();
			    loadNextPage();
		    }
	    }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
