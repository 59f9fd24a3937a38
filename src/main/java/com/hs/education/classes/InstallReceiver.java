/*
 * Reinitialises the player's web view when a broadcast's data string exactly matches the expected
 * package, including its package: scheme prefix; any other package is ignored.
 */
package com.hs.education.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// flash播放器安装完成后打开flash
class InstallReceiver extends BroadcastReceiver {
	private final FlashPlayer player;

	InstallReceiver(FlashPlayer player) {
		this.player = player;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("package:com.adobe.flashplayer".equals(intent.getDataString()))
			player.initWebView();
	}
}
