/*
 * On touch, while the window's soft input mode is unspecified, clears the password input's hint
 * and puts the username hint back; returning false leaves the event unconsumed so the view still
 * handles it.
 */
package com.hs.education;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class PasswordFocusListener implements View.OnTouchListener{
	final LoginFrame frame;
	PasswordFocusListener(LoginFrame frame){
		this.frame=frame;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		if (this.frame.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			frame.passwordInput.setHint("");
			frame.usernameInput.setHint("邮箱地址");
			flag=false;
		} 
		return flag;
	}
}
