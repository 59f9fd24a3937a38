/*
 * Consumes every long click by returning true, and does nothing else.
 */
package com.hs.education.step;

import android.view.View;

class StepLongClickListener implements View.OnLongClickListener{

	final NewStep			activity;
	
	StepLongClickListener(NewStep aStep) {
		activity = aStep;
	}
	
	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}
