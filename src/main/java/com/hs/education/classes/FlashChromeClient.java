/*
 * Watches page-load progress, printing each value, and once it reaches 100 posts DismissDialogTask
 * with a 500 ms delay to close the player's progress dialog.
 */
package com.hs.education.classes;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FlashChromeClient extends WebChromeClient {

	final FlashPlayer player;

	FlashChromeClient(FlashPlayer player) {
		super();
		this.player = player;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		System.out.println("newProgress:" + String.valueOf(newProgress));
		if (newProgress == 100) {
			// The Handler binds to the calling thread's looper, so the dismissal runs on that same
			// thread.
			Handler h = new Handler();
			h.postDelayed(new DismissDialogTask(this), 500);
		}
	}

}
