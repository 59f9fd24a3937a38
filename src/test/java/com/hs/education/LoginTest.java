/*
 * Covers the remembered account and the register, wrong-password, forgotten-password and login
 * replies from the stub server.
 */
package com.hs.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.hs.util.AppUtils;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	@Test
	public void launcherFillsTheRememberedAccount() {
		LoginFrame first = startLogin();
		type(first, R.id.username, "kept@mail.com");
		type(first, R.id.userpaswd, "pw1");
		// The request fails, but saveAccount runs before sending, so the typed pair is stored
		// anyway.
		first.findViewById(R.id.getPasswordBtn).performClick();
		waitForToast("没有这个用户");

		LoginFrame again = startLogin();
		assertEquals("kept@mail.com", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals("pw1", ((EditText) again.findViewById(R.id.userpaswd)).getText().toString());
		// onCreate sets deviceId from the files directory.
		assertEquals(again.getFilesDir().getAbsolutePath(), AppUtils.deviceId);
	}

	@Test
	public void registerLogInWrongPasswordAndForgottenPassword() {
		MainBrowser menu = registerNewUser();
		UserInfo user = app(menu).userInfo;
		assertEquals(user.account, AppUtils.defaultUser);
		assertFalse("a new account has no paid period", app(menu).isLoggedIn());

		LoginFrame login = startLogin();
		// Only the password is typed; the username is the one registerNewUser left remembered.
		type(login, R.id.userpaswd, "wrong");
		login.findViewById(R.id.loginBtn).performClick();
		waitForToast("用户名或密码错误");
		// A rejected login must not leave the launcher.
		assertNull(shadowOf(login).peekNextStartedActivity());

		login.findViewById(R.id.getPasswordBtn).performClick();
		waitForToast("您的密码已发到您的邮箱，请查收");

		// Once the reminder toast has shown, the correct password opens the main menu with the
		// same account.
		type(login, R.id.userpaswd, "secret");
		login.findViewById(R.id.loginBtn).performClick();
		next(login, MainBrowser.class);
		assertEquals(user.account, app(login).userInfo.account);
	}
}
