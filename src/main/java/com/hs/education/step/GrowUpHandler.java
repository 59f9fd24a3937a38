/*
 * Main-thread handler for NewGrowUpActivity. For what 82001, the QueryStepAck's steps fill
 * stepView, or errorInfo is toasted when errorId is set. For what 82002, a StepItem opens NewStep,
 * while null dismisses the menu window.
 */
package com.hs.education.step;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hs.response.step.QueryStepAck;
import com.hs.response.step.StepItem;

class GrowUpHandler extends Handler{
	final NewGrowUpActivity					activity;
	
	GrowUpHandler(NewGrowUpActivity aActivity) {
		activity = aActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 82001) {
			QueryStepAck response = (QueryStepAck) msg.obj;
			if (response.errorId != null){
				Toast.makeText(activity.getApplicationContext(), response.errorInfo, Toast.LENGTH_SHORT).show();
			}else{
				activity.stepView.setStepData(response.steps);
			}
		}else if (msg.what == 82002) {
			StepItem step = (StepItem) msg.obj;
			if (step != null) {
				activity.launchActivity(NewStep.class, false, step, 1);
			} else {
				activity.menuWindow.dismiss();
			}
		}
	}

}
