/*
 * Mutable public fields with no logic; every value, dates included, is a String and may be null.
 */
package com.hs.education;

// 登录或注册后的账户信息
public class UserInfo {
	public String account;
	public String password;
	public String serviceStart;
	public String serviceStop;
	public String birthday;
	public String grade;
	public String userLevel;
}
