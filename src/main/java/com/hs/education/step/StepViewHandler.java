/*
 * On what 40009 from DownloadThread, stores the message's list as the view's imagePaths and
 * invalidates the view so it redraws.
 */
package com.hs.education.step;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class StepViewHandler extends Handler{

	final CustomStepView		view;
	
	StepViewHandler(CustomStepView aView) {
		view = aView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 40009){
			view.imagePaths = (List) msg.obj;
			view.invalidate();
		}
	}
}
