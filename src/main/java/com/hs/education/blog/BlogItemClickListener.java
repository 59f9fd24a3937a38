package com.hs.education.blog;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.hs.blog.BlogEntry;
import com.hs.blog.QueryBlogInfo;

class BlogItemClickListener implements AdapterView.OnItemClickListener {

    final BlogActivity activity;
    
    BlogItemClickListener(BlogActivity that){
	    this.activity =that;
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    Log.i("ITEM", new StringBuilder().append("arg1===").append(arg1.getId()).toString());

	    Log.i("ITEM", new StringBuilder().append("arg2===").append(arg2).toString());
	    Log.i("ITEM", new StringBuilder().append("arg3===").append(arg3).toString());

	    // A position past loadedBlogs is the loading placeholder and is ignored.
	    if (this.activity.loadedBlogs.size() > arg2) {
		    // Set before sending, because BlogHandler renders this entry when the detail reply
		    // arrives.
		    this.activity.currentBlog = ((BlogEntry) this.activity.loadedBlogs.get(arg2));

		    String x = this.activity.currentBlog.title;
		    QueryBlogInfo blogInfoRequest = new QueryBlogInfo();
		    blogInfoRequest.blogId = this.activity.currentBlog.title;
		    blogInfoRequest.send(this.activity.handler);
	    }
    }
}
