/*
 * Applies the reply to every request that BlogActivity sends to its handler, changing the
 * activity's shared fields and views. PlainMessage replies are checked before msg.what and only
 * show their errorInfo. Each typed reply with errorId set shows errorInfo and stops; on success it
 * updates the list, the floors or the input box. Every path leaves actionType at -1.
 */
package com.hs.education.blog;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.base.PlainMessage;
import com.hs.blog.AddBlogResponse;
import com.hs.blog.BlogEntry;
import com.hs.blog.DeleteBlogResponse;
import com.hs.blog.ModifyBlogResponse;
import com.hs.blog.QueryBlogAck;
import com.hs.blog.QueryBlogInfoAck;
import com.hs.blog.ReplyBlogAck;
import com.hs.education.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BlogHandler extends Handler {

    final BlogActivity activity;
    
    BlogHandler(BlogActivity that){
	    this.activity =that;
    }
    /**
     * Titles longer than 10 characters become their first 7 plus "...", so a 12-character title
     * becomes 10 characters; shorter and null titles are returned as they are.
     */
    private String shortenTitle(String title) {
	    String sumInfo = title;
	    if (sumInfo == null) {
		    sumInfo = null;
	    } else if (sumInfo.length() > 10) {
		    sumInfo = new StringBuilder(String.valueOf(sumInfo.substring(0, 7))).append("...").toString();
	    }
	    return sumInfo;
    }

    // Dispatches server replies: 81001 add, 81002 reply, 81003 modify,
    // 81004 delete, 81005 list query, 81006 blog detail
    @Override
    public void handleMessage(Message msg) {
	    if ((msg.obj instanceof PlainMessage)) {
		    PlainMessage resp = (PlainMessage) msg.obj;
		    Toast.makeText(this.activity.getApplicationContext(), resp.errorInfo, Toast.LENGTH_SHORT).show();
	    } else if (msg.what == 81001) {
		    AddBlogResponse resp = (AddBlogResponse) msg.obj;
		    if (resp.errorId != null) {
			    Toast.makeText(this.activity.getApplicationContext(), resp.errorInfo, Toast.LENGTH_SHORT).show();
			    this.activity.actionType = -1;
			    return;
		    }
		    Toast.makeText(this.activity.getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
		    // The new blog is not inserted into the list; only the input box is hidden.
		    this.activity.replyView.setVisibility(View.GONE);
	    } else if (msg.what == 81002) {
		    ReplyBlogAck resp = (ReplyBlogAck) msg.obj;
		    if (resp.errorId != null) {
			    Toast.makeText(this.activity.getApplicationContext(), resp.errorInfo, Toast.LENGTH_SHORT).show();
			    this.activity.actionType = -1;
			    return;
		    }

		    LinearLayout floorNode = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.blog_one_floor,
				    null);

		    // The floor is built from the request the activity sent, with only the new id taken
		    // from the reply and the title taken from the parent blog.
		    BlogEntry blogFloor = new BlogEntry();
		    blogFloor.id = resp.subBlogId;
		    blogFloor.title = this.activity.currentBlog.title;
		    blogFloor.info = this.activity.replyRequest.info;
		    blogFloor.userId = this.activity.replyRequest.userId;
		    blogFloor.time = this.activity.replyRequest.time;
		    this.activity.bindFloor(floorNode, blogFloor);

		    this.activity.floorContainer.addView(floorNode);
		    this.activity.replyView.setVisibility(View.GONE);
	    } else if (msg.what == 81003) {
		    ModifyBlogResponse resp = (ModifyBlogResponse) msg.obj;
		    if (resp.errorId != null) {
			    Toast.makeText(this.activity.getApplicationContext(), resp.errorInfo, Toast.LENGTH_SHORT).show();
			    this.activity.actionType = -1;
			    return;
		    }

		    // editingBlog already holds the new title and body from commitRemark.
		    this.activity.editFloor.setTag(this.activity.editingBlog);
		    this.activity.renderBlogContent(this.activity.editFloor, this.activity.editingBlog);

		    this.activity.replyView.setVisibility(View.GONE);
	    } else if (msg.what == 81004) {
		    DeleteBlogResponse resp = (DeleteBlogResponse) msg.obj;
		    if (resp.errorId != null) {
			    Toast.makeText(this.activity.getApplicationContext(), resp.errorInfo, Toast.LENGTH_SHORT).show();
			    this.activity.actionType = -1;
			    return;
		    }

		    this.activity.floorContainer.removeView(this.activity.deleteFloor);
		    Toast.makeText(this.activity.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
	    } else if (msg.what == 81005) {
		    QueryBlogAck resp = (QueryBlogAck) msg.obj;
		    if (resp.errorId != null) {
			    Toast.makeText(this.activity.getApplicationContext(), resp.errorInfo, Toast.LENGTH_SHORT).show();
			    this.activity.actionType = -1;
			    return;
		    }
		    // The placeholder is removed before the new rows are appended, so row positions stay
		    // aligned with loadedBlogs.
		    if (this.activity.isLoadingItemShown()) {
			    this.activity.removeLoadingItem();
		    }
		    // An empty page stops further loading but still refreshes the list, so the removed
		    // placeholder disappears.
		    if (resp.steps.size() == 0) {
			    this.activity.noMoreData = true;
			    this.activity.adapter.notifyDataSetChanged();
			    this.activity.actionType = -1;
			    return;
		    }
		    // A short page means the server has nothing more to send
		    if (resp.steps.size() < 20) {
			    this.activity.noMoreData = true;
		    }
		    appendBlogs(resp.steps);

		    // Entries are appended in the same order as their rows, so click positions map to the
		    // right entry.
		    this.activity.loadedBlogs.addAll(resp.steps);
		    this.activity.queryCursor = resp.lastQTime;
		    this.activity.adapter.notifyDataSetChanged();
	    } else if (msg.what == 81006) {
		    QueryBlogInfoAck infoAck = (QueryBlogInfoAck) msg.obj;
		    if (infoAck.errorId != null) {
			    Toast.makeText(this.activity.getApplicationContext(), infoAck.errorInfo, Toast.LENGTH_SHORT).show();
			    this.activity.actionType = -1;
			    return;
		    }
		    LinearLayout headLayout = this.activity.findViewById(R.id.headerLayout);
		    if (headLayout != null) {
			    headLayout.setVisibility(View.GONE);
		    }
		    if (this.activity.ctrlBtnContainer != null) {
			    this.activity.ctrlBtnContainer.setVisibility(View.VISIBLE);
		    }
		    // The detail screen replaces whatever is shown, and its floors are rebuilt from
		    // scratch.
		    this.activity.workSpace.removeAllViews();
		    this.activity.floorContainer.removeAllViews();
		    renderFloors(this.activity.currentBlog, infoAck.steps);
		    ImageView favoriteBtn = this.activity.detailView.findViewById(R.id.favBlog);
		    // The favorite icon reflects the local table for currentBlog, which was set by the
		    // item click.
		    if (this.activity.isFavorite(this.activity.currentBlog.id))
			    favoriteBtn.setImageResource(R.drawable.favorite_ok);
		    else {
			    favoriteBtn.setImageResource(R.drawable.favorite_cancel);
		    }
		    this.activity.workSpace.addView(this.activity.detailView);
	    }
	    this.activity.actionType = -1;
    }

    /**
     * Adds the host floor first, then each reply labelled with its position out of the total,
     * counting from 1; for three replies this gives 1/3, 2/3 and 3/3. Every floor shows the host's
     * shortened title.
     */
    private void renderFloors(BlogEntry host, List stepBlogs) {
	    LinearLayout floor = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.blog_one_floor, null);

	    TextView titleControl = floor.findViewById(R.id.floorLabel);
	    titleControl.setText("楼主");
	    TextView textControl = floor.findViewById(R.id.blogTitle);
	    String blogTitle = shortenTitle(host.title);
	    textControl.setText(blogTitle);
	    this.activity.bindFloor(floor, host);
	    this.activity.floorContainer.addView(floor);

	    int total = stepBlogs.size();
	    int i = 1;
	    for (Object obj : stepBlogs) {
		    floor = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.blog_one_floor, null);
		    titleControl = floor.findViewById(R.id.floorLabel);
		    titleControl.setText(new StringBuilder("第:").append(i).append("/").append(total).append("楼").toString());

		    BlogEntry blog = (BlogEntry) obj;
		    this.activity.bindFloor(floor, blog);
		    this.activity.floorContainer.addView(floor);
		    textControl = floor.findViewById(R.id.blogTitle);
		    textControl.setText(blogTitle);
		    i++;
	    }
    }

    /**
     * The map keys match the adapter's from array set in BlogActivity.onCreate.
     */
    private void appendBlogs(List blogs) {
	    for (Object obj : blogs) {
		    Map item = new HashMap();
		    BlogEntry blogItem = (BlogEntry) obj;
		    item.put("titleName", shortenTitle(blogItem.title));
		    item.put("userHeader", blogItem.userId);
		    item.put("blogUpdateTime", blogItem.time);
		    this.activity.blogList.add(item);
	    }
	    this.activity.adapter.notifyDataSetChanged();
    }
}
