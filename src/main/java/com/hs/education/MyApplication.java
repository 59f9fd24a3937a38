/*
 * Process-wide state shared by the screens: LoginHandler sets userInfo and storageRoot after login
 * or registration, and onCreate sets up the image loader once per process.
 */
package com.hs.education;

import android.app.Application;

import com.hs.util.AppUtils;
import com.hs.util.ImageLoaderManager;

public class MyApplication extends Application {
	public UserInfo userInfo=null;
	public int categoryId=0;
	public String appName;
	public String storageRoot=null;
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	/**
	 * False with no user; otherwise the result of AppUtils.isDateNotAfter on the user's
	 * serviceStart and serviceStop.
	 */
	public boolean isLoggedIn(){
		boolean loginStatus=false;
		if (userInfo==null){
			loginStatus= false;
		}else{
			
			//验证时间是否过期
			 loginStatus =AppUtils.isDateNotAfter(userInfo.serviceStart,userInfo.serviceStop);
		}
		return loginStatus;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		this.setAppName("MyApplication");
	    ImageLoaderManager.getInstance().init(this);
	
		
		
	}
}
