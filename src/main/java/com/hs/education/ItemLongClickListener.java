package com.hs.education;

import android.view.View;
import android.widget.AdapterView;

import com.hs.apply.ContentItem;
import com.hs.favorite.AddFavorite;
import com.hs.util.AppUtils;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final ModiUserInfo userInfo;
	
	ItemLongClickListener(ModiUserInfo info) {
		userInfo = info;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		ContentItem mi = (ContentItem) userInfo.downloadItems.get(position);
		AddFavorite e = new AddFavorite(userInfo);
		e.srcId = AppUtils.md5(mi.name);
		e.name = mi.name;
		e.type = "";
		e.send(userInfo.handler);
		userInfo.updateFavorite(e.srcId, e.type, true);
		userInfo.busy = true;
		return false;
	}
}
