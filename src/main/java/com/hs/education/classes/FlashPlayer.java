/*
 * onCreate either shows the WebView right away or, when the plugin package is absent, copies the
 * installer out of assets and asks the user whether to install it. InstallClickListener and
 * InstallReceiver receive this activity, and the click listener also gets the copied path.
 * initWebView loads whatever URL the static flashFile field holds at that moment. onBackPressed
 * and onDestroy tear the WebView down. Their finally blocks still finish the activity, and in
 * onDestroy unregister the receiver, even if destroy throws.
 */
package com.hs.education.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hs.education.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Shows a Flash file in a WebView. If the Flash plugin package is missing, it copies the bundled
 * installer from assets to the app's cache and offers to install it.
 */
public class FlashPlayer extends Activity {

	private WebView webView;
	private Handler handler = new Handler();
	
	public static String flashFile = null;
	private String currentUrl;
	ProgressDialog progressDialog;
	private InstallReceiver installReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_player);
		
		// The filter needs the package data scheme because package-added broadcasts carry a
		// package: URI, and a filter without a scheme does not match intents that have data.
		installReceiver = new InstallReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
		
		String assetPathString = "AdobeFlashPlayer11.1.apk";
		// Systems below 4.0 (API level 14) get the 10.1 installer.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			//below 4.0
			assetPathString="AdobeFlashPlayer10.1.apk";
		}
		
		// If the installer copy fails, no dialog is shown and initWebView is not called here, so
		// webView stays null.
		if (isPackageInstalled("com.adobe.flashplayer")) {
			initWebView();
		}
		else {
			//flash not installed
			// The copy stays in the app's own cache, where no other app can replace it.
			String path = getCacheDir().getPath()+"/"+assetPathString;
			if(copyAssetToFile(FlashPlayer.this, assetPathString, path))
			{
				new AlertDialog.Builder(FlashPlayer.this)
				.setIcon(R.drawable.ic_launcher).setMessage("是否安装？")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("yes", new InstallClickListener(this,path)).show();
			}
		}
		
		Log.d("test", "install finished");
	}
	
	/**
	 * Must run after setContentView, since it looks the WebView up by id. Each call shows a new
	 * indeterminate progress dialog.
	 */
	final void initWebView() {
		webView = findViewById(R.id.flashwebview);
		
		this.setTitle("flash播放器");
		this.setTitleColor(Color.RED);
		
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// The static flashFile is read at this moment, so assigning it later has no effect on this
		// page.
		this.currentUrl = flashFile;
		
		progressDialog = ProgressDialog.show(this, "请稍等...", "加载flash中...", true);
		webView.setWebChromeClient(new FlashChromeClient(this));
		Log.d("test", "mFlashFilename:"+currentUrl);
		webView.loadUrl(currentUrl);
	}
	
	private List mApps;

	/**
	 * Only packages with a launcher activity are found, since the query uses ACTION_MAIN with
	 * CATEGORY_LAUNCHER; a null name returns false. The last query result is kept in mApps.
	 */
	private boolean isPackageInstalled(String packagename) {
		boolean status = false;
		if (packagename != null) {
			final Intent main = new Intent(Intent.ACTION_MAIN, null);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			mApps = getPackageManager().queryIntentActivities(main, 0);
			for (int i = 0; i < mApps.size(); i++) {
				ResolveInfo info = (ResolveInfo) mApps.get(i);
				String launcherPackage = info.activityInfo.packageName;
			    Log.i("MYLOG", launcherPackage);
				if (packagename.equals(launcherPackage)) {
					status = true;
					break;
				}
			}
		}
		return status;
	}

	/**
	 * Copies in 1 KB chunks and returns true only after the whole asset is written and flushed. On
	 * IOException it returns false, and the streams are closed in finally either way. An existing
	 * file at the path is overwritten.
	 */
	public boolean copyAssetToFile(Context context, String assetFilename,
			String absolutePath) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = context.getAssets().open(assetFilename);
			File outFile = new File(absolutePath);
			outFile.createNewFile();
			outFile.setReadable(true, false); // 系统安装程序需要读取
			outputStream = new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			int length;
			while ((length = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, length);
			}
			outputStream.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// If webView is null or destroy throws, the catch returns, but the finally block still
		// runs, so the activity is finished either way.
		try {
			webView.destroy();
		} catch (Exception e) {
			return;
		} finally {
			this.finish();
			System.gc();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first. If webView.destroy then throws, the finally block still
		// unregisters the receiver registered in onCreate.
		try {
			super.onDestroy();
			webView.destroy();
		} catch (Exception e) {
			return;
		} finally {
			unregisterReceiver(installReceiver);
			this.finish();
			System.gc();
		}
	}
}
