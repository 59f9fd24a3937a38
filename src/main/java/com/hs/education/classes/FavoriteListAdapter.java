/*
 * Renders favourite or cached items, pairing each HashMap in rows (TITLE, THUMB_URL) with the
 * ContentItem at the same index in items. The mode field chooses the action button: 0 shows the
 * clear-favourite icon, 1 shows the clear-cache icon and 2 hides it. The state label and info
 * button are always hidden.
 */
package com.hs.education.classes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.apply.ContentItem;
import com.hs.util.ImageLoaderManager;
import com.hs.education.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList rows;
	private static LayoutInflater inflater = null;
	/**
	 * Read only when rows are drawn, so a setMode call takes effect on views only once the list is
	 * redrawn.
	 */
	private int mode = 0;
	private List items = new ArrayList();

	public FavoriteListAdapter(Activity a, ArrayList list, List os) {
		activity = a;
		rows = list;
		items = os;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Matches only when the text from playUrl's last '.' equals ".mp3" ignoring case;
	 * non-ContentItem or null input gives false.
	 */
	public boolean isAudioItem(Object data) {
		boolean isMp3 = false;
		if (data instanceof ContentItem) {
			ContentItem ce = (ContentItem) data;
			String value = ce.playUrl;
			int pos = value.lastIndexOf(".");
			if (pos >= 0) {
				if (value.substring(pos).toLowerCase().equals(".mp3"))
					isMp3 = true;

			}
		}

		return isMp3;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.class_item_list, null);
		}

		ImageView iconView = vi.findViewById(R.id.skitchVideo);
		TextView itemTitle = vi.findViewById(R.id.videoName);

		HashMap oMapItem = new HashMap();
		oMapItem = (HashMap) rows.get(position);
		itemTitle.setText((CharSequence) oMapItem.get("TITLE"));
		ContentItem ce = null;
		// Each item in range is cast to ContentItem, so items must hold only that type; a position
		// past the list leaves ce null, which isAudioItem treats as not audio.
		if (items.size() - 1 >= position)
			ce = (ContentItem) items.get(position);
		String thumbUrl = (String) oMapItem.get("THUMB_URL");

		if (thumbUrl != null) {
			boolean isAudio = this.isAudioItem(ce);
			if (isAudio) {
				iconView.setImageResource(R.drawable.sound);
			} else {
				ImageLoaderManager.getInstance().display(thumbUrl, iconView);
			}
		}
		TextView bufferState = vi.findViewById(R.id.bufferState);

		bufferState.setVisibility(View.GONE);
		ImageView btn = vi.findViewById(R.id.operatorBtn);
		ImageView infoView = vi.findViewById(R.id.infoMediaIM);
		infoView.setVisibility(View.GONE);
		if (this.mode == 0) {
			btn.setImageResource(R.drawable.clearfav);
			btn.setVisibility(View.VISIBLE);
		} else {
			// A mode other than 0, 1 or 2 leaves the button as the recycled view had it.
			if (this.mode == 1) {
				btn.setImageResource(R.drawable.clearbuffer);
				btn.setVisibility(View.VISIBLE);
			} else if (this.mode == 2) {
				btn.setVisibility(View.GONE);
			}
		}
		// Mode and row index are stored on the button so both can be read back from the clicked
		// view.
		btn.setTag(R.id.simple_adapter_type, mode);
		btn.setTag(R.id.simple_adapter_index, position);

		return vi;
	}
}
