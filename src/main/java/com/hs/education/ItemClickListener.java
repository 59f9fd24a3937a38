/*
 * Handles a tap on a list row of ModiUserInfo by opening the matching ContentItem from
 * downloadItems as video or audio. Users who are not logged in are limited to the first three
 * rows, and the one tap that ItemLongClickListener marks with busy is skipped.
 */
package com.hs.education;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.hs.apply.ContentItem;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final ModiUserInfo activity;
	
	ItemClickListener(ModiUserInfo info) {
		activity = info;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A long press returns false, so the list still delivers a click after it; busy swallows
		// that one click and is then cleared.
		if(activity.busy) {
			activity.busy = false;
		} else {
			ContentItem mi = (ContentItem) activity.downloadItems.get(position);
			// Positions 0 to 2 are open to everyone; from position 3 on, such users get a toast
			// instead.
			if (!((MyApplication)activity.getApplication()).isLoggedIn() && position > 2) {
				Toast.makeText(activity.getApplicationContext(), "\u4f60\u672a\u8d2d\u4e70\u672c\u4ea7\u54c1\uff0c\u53ea\u80fd\u64ad\u653e\u5c11\u90e8\u5206\u8d44\u6e90\uff08\u524d\u4e09\u4e2a\uff09\u3002", Toast.LENGTH_SHORT).show();
			} else {
				String type = activity.getFileExtension(mi.playUrl);
				// A null extension falls through to openAudio.
				if (type != null && type.toLowerCase().equals("")) {
					activity.openVideo(mi);
				} else {
					activity.openAudio(mi);
				}
			}
		}
	}
}
