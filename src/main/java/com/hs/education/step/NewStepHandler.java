/*
 * Handles add and modify results for NewStep on the main thread. For 82002 (AddStepAck) and 82004
 * (ModifyStepAck), a set errorId toasts errorInfo. Otherwise a success toast is shown, the
 * attachments are saved and the activity finishes.
 */
package com.hs.education.step;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hs.base.PlainMessage;
import com.hs.response.step.AddStepAck;
import com.hs.response.step.ModifyStepAck;
import com.hs.util.AppUtils;

class NewStepHandler extends Handler{

	final NewStep				activity;
	
	NewStepHandler(NewStep aStep) {
		activity = aStep;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		//对失败的返回值进行处理
		if (msg.obj instanceof PlainMessage){
			PlainMessage response = (PlainMessage)msg.obj;
			Toast.makeText(activity.getApplicationContext(), response.errorInfo, Toast.LENGTH_SHORT).show();
		}else if (msg.what == 82002) {
			Log.i("TET:","主线程收到子线程消息："+AppUtils.getCurrentDateTime());
			//对成功的返回值进行处理
			AddStepAck response = (AddStepAck) msg.obj;
			if (response.errorId != null){
				Toast.makeText(activity.getApplicationContext(), response.errorInfo, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity.getApplicationContext(), "操作成功2", Toast.LENGTH_SHORT).show();
				//所有附件上传成功后，开支将附件文件copy到用户目录下
				activity.saveAttachmentsByStep(response);
				activity.finish();
			}
		}else if (msg.what == 82004) {
			Log.i("TET:","主线程收到子线程消息："+AppUtils.getCurrentDateTime());
			//对成功的返回值进行处理
			ModifyStepAck response = (ModifyStepAck) msg.obj;
			if (response.errorId != null){
				Toast.makeText(activity.getApplicationContext(), response.errorInfo, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity.getApplicationContext(), "操作成功2", Toast.LENGTH_SHORT).show();
				//所有附件上传成功后，开支将附件文件copy到用户目录下
				//保存新的附件数据
				activity.saveAttachmentsToDir(response, activity.step.id);
				activity.finish();
			}
		}
	}
}
