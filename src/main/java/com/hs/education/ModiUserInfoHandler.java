/*
 * Applies server replies to ModiUserInfo. A profile save updates the application's UserInfo, and
 * favourite and media queries fill the list. The list rests on two parallel lists that addEntry
 * and addEntries keep in step: itemMaps holds the row data shown through the adapter, and
 * downloadItems holds the ContentItem objects that the click listeners read at the same position.
 */
package com.hs.education;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.hs.base.PlainMessage;
import com.hs.apply.ContentItem;
import com.hs.favorite.AddFavoriteAck;
import com.hs.favorite.QueryFavoriteAck;
import com.hs.apply2.QueryMediaDataAck;
import com.hs.protocol.ModiUserInfoAck;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ModiUserInfoHandler extends Handler {
	final ModiUserInfo activity;

    ModiUserInfoHandler(ModiUserInfo info) {
    	super();
    	activity = info;
    }
    
    private void addEntry(ContentItem item) {
		Map<String, Object> m = new HashMap<String, Object>();
		// The thumbnail path is storageRoot plus the sketch path with backslashes turned into
		// slashes, so img\a.png becomes img/a.png.
		m.put("THUMB_URL", activity.storageRoot + item.sketch.replace("\\", "/"));
		m.put("TITLE", item.name);
		m.put("STATE", "");
		activity.itemMaps.add(m);
    }
    
    private void addEntries(List items) {
		boolean flag = false;
		for (Iterator i = items.iterator(); i.hasNext();) {
			ContentItem item = (ContentItem)i.next();
			this.addEntry(item);
			activity.downloadItems.add(item);
			flag = true;
		}
		// The adapter is notified only when at least one item was added, so an empty list changes
		// nothing on screen.
		if (flag) activity.adapter.notifyDataSetChanged();
    }
    
    @Override
    public void handleMessage(Message msg) {
    	// Checked before any what code, so a PlainMessage is shown as a toast whatever its code.
    	if (msg.obj instanceof PlainMessage) {
    		PlainMessage ack = (PlainMessage)msg.obj;
    		Toast.makeText(activity.getApplicationContext(), ack.errorInfo, Toast.LENGTH_SHORT).show();
    	} else if (msg.what == 99904) {
			ModiUserInfoAck ack = (ModiUserInfoAck)msg.obj;
			if (ack.errorId != null) {
				Toast.makeText(activity.getApplicationContext(), ack.errorInfo,
						Toast.LENGTH_SHORT).show();
			} else {
				// On success the values are read back from the edit fields at reply time and
				// written into the shared UserInfo, and then the screen closes.
				UserInfo ui = ((MyApplication) activity.getApplication()).userInfo;
				EditText acntPswdEdit = activity.findViewById(R.id.acntPswdEdit);
				EditText birthdayEdit = activity.findViewById(R.id.birthdayEdit);
				EditText gradeEdit = activity.findViewById(R.id.gradeEdit);
				String password = acntPswdEdit.getText().toString();
				String birthday = birthdayEdit.getText().toString();
				String grade = gradeEdit.getText().toString();
				ui.password = password;
				ui.birthday = birthday;
				ui.grade = grade;
				((MyApplication) activity.getApplication()).userInfo = ui;
				Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				activity.goBack();
			}
    	} else if (msg.what == 50001) {
    		QueryFavoriteAck ack = (QueryFavoriteAck)msg.obj;
    		if (ack.errorId != null) {
				Toast.makeText(activity.getApplicationContext(), ack.errorInfo,
						Toast.LENGTH_SHORT).show();
    		} else {
    			// Favourites are appended to the rows already listed; nothing is cleared first.
    			this.addEntries(ack.items);
    		}
    	} else if (msg.what == 50002) {
    		AddFavoriteAck ack = (AddFavoriteAck)msg.obj;
    		if (ack.errorId != null) {
				Toast.makeText(activity.getApplicationContext(), ack.errorInfo,
						Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT).show();
    		}
    	} else if (msg.what == 89999) {
        	QueryMediaDataAck ack = (QueryMediaDataAck)msg.obj;
    		if (ack.errorId != null) {
				Toast.makeText(activity.getApplicationContext(), ack.errorInfo,
						Toast.LENGTH_SHORT).show();
    		} else {
    			activity.showPanel(R.id.loadFavoriateInfoBtn);
    			// Both lists are cleared and the adapter notified before adding, because
    			// addEntries notifies only when it adds something; without this an empty result
    			// would leave the old rows on screen.
    			activity.itemMaps.clear();
    			activity.downloadItems.clear();
    			activity.adapter.notifyDataSetChanged();
    			this.addEntries(ack.mediaItems);
				activity.adapter.setMode(2);
				// An empty result also shows an alert dialog.
				if (ack.mediaItems.size() <= 0) {
					new AlertDialog.Builder(activity).setTitle("").setMessage("\u5bf9\u4e0d\u8d77\uff0c\u672a\u627e\u5230\u7b26\u5408\u6761\u4ef6\u7684\u8bb0\u5f55\u3002")
                    .setPositiveButton("", null).show();
				}
    		}
    	}
    }
}
