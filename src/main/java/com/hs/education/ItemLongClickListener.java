/*
 * On a long press, sends an AddFavorite request for the row's ContentItem and marks the item as a
 * favourite locally at once, without waiting for the reply.
 */
package com.hs.education;

import android.view.View;
import android.widget.AdapterView;

import com.hs.apply.ContentItem;
import com.hs.favorite.AddFavorite;
import com.hs.util.AppUtils;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final ModiUserInfo activity;
	
	ItemLongClickListener(ModiUserInfo info) {
		activity = info;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		ContentItem mi = (ContentItem) activity.downloadItems.get(position);
		AddFavorite e = new AddFavorite(activity);
		// The id is the md5 of the item name, so items with the same name share one id.
		e.srcId = AppUtils.md5(mi.name);
		e.name = mi.name;
		e.type = "";
		e.send(activity.handler);
		activity.updateFavorite(e.srcId, e.type, true);
		// Makes ItemClickListener ignore the click that follows; returning false lets that click
		// through.
		activity.busy = true;
		return false;
	}
}
