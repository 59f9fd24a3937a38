/*
 * Handles server replies for the login frame on the main thread. Error wrappers and any reply with
 * an errorId become toasts. A successful login (99901) or registration (99907) builds a UserInfo
 * from the typed credentials plus the reply, stores it and the storage root on MyApplication,
 * opens the main browser and records the default user. A password-recovery reply (99999) only
 * shows a toast.
 */
package com.hs.education;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.hs.base.PlainMessage;
import com.hs.protocol.GetPasswordAck;
import com.hs.protocol.LoginSrvAck;
import com.hs.protocol.RegUserAck;
import com.hs.util.AppUtils;
import com.hs.util.PageType;

class LoginHandler extends Handler{
	
	final LoginFrame frame;
	LoginHandler(LoginFrame frame){
		this.frame=frame;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Tested before msg.what, so a PlainMessage is always shown as a toast whatever its code.
		if (msg.obj instanceof PlainMessage) {

			PlainMessage wrapper = (PlainMessage) msg.obj;
			Toast.makeText(this.frame.getApplicationContext(),
					wrapper.errorInfo, Toast.LENGTH_SHORT).show();
		} else {
			if (msg.what == 99901) {

				LoginSrvAck rpInfo = (LoginSrvAck) msg.obj;
				// A non-null errorId marks failure; only a null errorId leads to storing the user.
				if (rpInfo.errorId != null) {

					Toast.makeText(this.frame.getApplicationContext(),
							rpInfo.errorInfo, Toast.LENGTH_SHORT).show();
				} else {
					
					
					//登录成功后
					UserInfo userInfo=new UserInfo();
					// Account and password come from the input fields, not from the reply, so the
					// fields must still hold what was submitted when the reply arrives.
					EditText usernameEdit=this.frame.findViewById(R.id.username);
					EditText passwordEdit=this.frame.findViewById(R.id.userpaswd);
					String username=usernameEdit.getText().toString();
					String password=passwordEdit.getText().toString();
					
					userInfo.account=username;
					userInfo.password=password;
					userInfo.serviceStart=rpInfo.serviceStart;
					userInfo.serviceStop=rpInfo.serviceStop;
					userInfo.birthday=rpInfo.birthday;
					userInfo.grade=rpInfo.grade;
					userInfo.userLevel=rpInfo.userLevel;
					((MyApplication)(this.frame.getApplication())).userInfo=userInfo;
					((MyApplication)(this.frame.getApplication())).storageRoot=rpInfo.urlHead;
					// The user is stored on MyApplication before the browser opens; isLoggedIn
					// there reads serviceStart and serviceStop from this object.
					frame.openMainBrowser(PageType.MainBrowser.getLabel());
					AppUtils.defaultUser=username;
				}

			} else if (msg.what == 99907) {
				//注册

				RegUserAck reginfo = (RegUserAck) msg.obj;

				// Registration success stores the user and opens the browser the same way as
				// login, using the fields this reply carries.
				if (reginfo.errorId != null) {

					Toast.makeText(this.frame.getApplicationContext(),
							reginfo.errorInfo, Toast.LENGTH_SHORT).show();
				} else {
					
					//登录成功后
					UserInfo userInfo=new UserInfo();
					EditText usernameEdit=this.frame.findViewById(R.id.username);
					EditText passwordEdit=this.frame.findViewById(R.id.userpaswd);
					String username=usernameEdit.getText().toString();
					String password=passwordEdit.getText().toString();
					
					userInfo.account=username;
					userInfo.password=password;
					userInfo.serviceStart=reginfo.serviceStart;
					userInfo.serviceStop=reginfo.serviceStop;
					userInfo.birthday=reginfo.birthday;
					userInfo.grade=reginfo.grade;
					((MyApplication)(frame.getApplication())).userInfo=userInfo;
					((MyApplication)(frame.getApplication())).storageRoot=reginfo.urlHead;
					frame.openMainBrowser(PageType.MainBrowser.getLabel());
					AppUtils.defaultUser=username;
		
				}
			} else if (msg.what == 99999) {

				GetPasswordAck rpInfo = (GetPasswordAck) msg.obj;

				if (rpInfo.errorId != null) {

					Toast.makeText(this.frame.getApplicationContext(),
							rpInfo.errorInfo, Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(this.frame.getApplicationContext(),
							"您的密码已发到您的邮箱，请查收", Toast.LENGTH_SHORT).show();
				}

			} 
		}

	}
};
