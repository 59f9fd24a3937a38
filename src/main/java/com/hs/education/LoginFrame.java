/*
 * Launcher: onCreate loads the server address from the ini asset, sets AppUtils.deviceId to the
 * files directory, creates the local database on first run, then builds the form and fills it with
 * the remembered account. deviceId must be set before createDatabase, which builds its path from
 * it. Each button saves the typed account first, then sends a request whose reply goes to
 * LoginHandler. openMainBrowser leaves for a screen named by a label.
 */
package com.hs.education;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.hs.net.RequestThread;
import com.hs.protocol.GetPasswordRequest;
import com.hs.protocol.LoginSrvRequest;
import com.hs.protocol.RegUserRequest;
import com.hs.util.AppUtils;
import com.hs.util.IniParser;
import com.hs.util.LoginInfoStore;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 启动界面：登录、注册、找回密码
 */
public class LoginFrame extends Activity {
	public EditText usernameInput = null;
	public EditText passwordInput = null;
	public Handler handler = null;
	LoginInfoStore loginInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadSettings();
		AppUtils.deviceId = this.getFilesDir().getAbsolutePath();
		this.createDatabase();

		this.setContentView(R.layout.login_frame);
		this.handler = new LoginHandler(this);
		usernameInput = findViewById(R.id.username);
		passwordInput = findViewById(R.id.userpaswd);
		usernameInput.setOnTouchListener(new EmailFocusListener(this));
		passwordInput.setOnTouchListener(new PasswordFocusListener(this));

		// 填入记住的账号
		loginInfo = new LoginInfoStore(this);
		usernameInput.setText(loginInfo.username);
		passwordInput.setText(loginInfo.password);
	}

	// 读取assets中的服务器设置
	private void loadSettings() {
		try {
			InputStream in = this.getAssets().open("hsb.ini");
			// The \A delimiter makes the whole stream one token; an empty file yields no token,
			// hence the empty-string fallback.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			IniParser parser = new IniParser();
			parser.setContent(scanner.hasNext() ? scanner.next() : "");
			in.close();
			// host is assigned before port is parsed, so a bad port leaves the new host with the
			// old port; every failure is only printed.
			RequestThread.host = parser.getValue("server", "host");
			RequestThread.port = Integer.parseInt(parser.getValue("server", "port"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 本地数据库不存在时创建
	private void createDatabase() {
		File dbFile = new File(AppUtils.deviceId + "/hsb2020.db");
		// An existing file is left untouched, so the tables and city rows are written only on a
		// fresh install.
		if (dbFile.exists())
			return;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("CREATE TABLE HSB_FAVORITE(ID INTEGER, NAME TEXT, SRCID TEXT, COLLECTDATE TEXT, TYPE INTEGER)");
		db.execSQL("CREATE TABLE HSB_CITYS(cname TEXT, ccode TEXT)");
		String[][] citys = { { "北京", "101010100" }, { "上海", "101020100" }, { "广州", "101280101" } };
		for (String[] city : citys) {
			// Each pair is bound to the two placeholders.
			db.execSQL("INSERT INTO HSB_CITYS(cname, ccode) VALUES (?, ?)", city);
		}
		db.close();
	}

	// 记住输入的账号
	private void saveAccount() {
		loginInfo.username = usernameInput.getText().toString();
		loginInfo.password = passwordInput.getText().toString();
		loginInfo.saveToFile();
	}

	// 登录
	public void login(View v) {
		// Saved before sending, so the last typed pair is remembered even when the reply is an
		// error.
		saveAccount();
		LoginSrvRequest request = new LoginSrvRequest();
		request.name = loginInfo.username;
		request.password = loginInfo.password;
		request.deviceId = AppUtils.getDeviceId(this);
		request.send(handler);
	}

	// 注册
	public void register(View v) {
		saveAccount();
		RegUserRequest request = new RegUserRequest();
		request.name = loginInfo.username;
		request.password = loginInfo.password;
		request.deviceId = AppUtils.getDeviceId(this);
		request.send(handler);
	}

	// 找回密码
	public void getPassword(View v) {
		saveAccount();
		GetPasswordRequest request = new GetPasswordRequest();
		request.name = loginInfo.username;
		// No password is sent for a reminder.
		request.deviceId = AppUtils.getDeviceId(this);
		request.send(handler);
	}

	// 打开PageType标签所指的界面
	public void openMainBrowser(String label) {
		Intent intent = new Intent();
		// The label is appended to the app's package name and a dot, so it must be the simple name
		// of an activity class there.
		intent.setClassName(this, this.getPackageName() + "." + label);
		this.startActivity(intent);
	}
}
