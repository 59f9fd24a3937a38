/*
 * Names app screens, each with a display label and a numeric code that runs from 1 to 15 in
 * declaration order.
 */
package com.hs.util;

public enum PageType {
	LogFrame("LoginFrame",1),
	MainBrowser("MainBrowser",2),
	BuyAct("BuyActivity",3),
	GrowupAct("GrowUpActivity",4),
	InteractAct("InteractParent",5),
	OnlineSchool("OnlineSchool",6),
	ModifyUser("ModiUserInfo",7),
	OnlineVideo("OnlienVideo",8),
	HisVideo("HistoryVideo",9),
	TieAct("TieActivity",10),
	StudyBrowser("StudyBrowser",11),
	NewStep("NewStep",12),
	BlogActivity("BlogActivity",13),
	ClassActivity("ClassActivity", 14),
	IntroducetActivity("IntroducetActivity",15);


	public String label;
	public int code;

	private PageType(String lable_s, int code_s) {
		this.label = lable_s;
		this.code = code_s;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Joins code and label, so LogFrame prints as 1_LoginFrame. Use getLabel or code when only the
	 * plain value is needed.
	 */
	public String toString(){
		return code +"_"+label;
	}
}
