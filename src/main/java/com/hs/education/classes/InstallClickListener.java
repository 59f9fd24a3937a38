/*
 * Dialog button handler that passes the package file at path to the system installer through an
 * ACTION_VIEW intent with the package-archive MIME type, started from the FlashPlayer activity;
 * which button was pressed is ignored.
 */
package com.hs.education.classes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

// 确认安装：把复制出的安装包交给系统安装程序
class InstallClickListener implements DialogInterface.OnClickListener {
	private final FlashPlayer player;
	private final String path;

	InstallClickListener(FlashPlayer player, String path) {
		this.player = player;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		player.startActivity(intent);
	}
}
