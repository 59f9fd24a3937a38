/*
 * Handles a tap on a list row. It stores the BlogEntry at the same position in loadedBlogs as
 * currentBlog and requests that blog's details. The reply makes BlogHandler build and show the
 * detail view.
 */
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    Log.i("ITEM", new StringBuilder().append("arg1===").append(view.getId()).toString());

	    Log.i("ITEM", new StringBuilder().append("arg2===").append(position).toString());
	    Log.i("ITEM", new StringBuilder().append("arg3===").append(id).toString());

	    // The check skips the loading placeholder, whose position is past the end of loadedBlogs.
	    if (this.activity.loadedBlogs.size() > position) {
		    this.activity.currentBlog = ((BlogEntry) this.activity.loadedBlogs.get(position));

		    QueryBlogInfo blogInfoRequest = new QueryBlogInfo();
		    blogInfoRequest.blogId = this.activity.currentBlog.id;
		    blogInfoRequest.send(this.activity.handler);
	    }
    }
}
