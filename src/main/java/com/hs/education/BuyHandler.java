/*
 * Reacts on the main thread to messages for the purchase screen. A payment result posted by
 * PayThread (what 901) is checked and, on success, becomes a purchase notice sent to the server; a
 * verify-code reply (9174) starts payment; a purchase-notice reply (9173) reports the outcome.
 * Replies from activity.pay and request.send come back through the activity's handler, so the
 * steps run verify, then pay, then notify.
 */
package com.hs.education;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hs.pay.PayResult;
import com.hs.base.PlainMessage;
import com.hs.protocol.BuyNoticeRequest;
import com.hs.protocol.BuyNoticeAck;
import com.hs.protocol.VerifyCodeAck;
import com.hs.util.ProductTypes;

import java.util.List;

class BuyHandler extends Handler {
	final BuyActivity activity;

	BuyHandler(BuyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// PlainMessage is tested before msg.what, so any such wrapper is shown as an error toast
		// whatever its code.
		if (msg.obj instanceof PlainMessage) {

			PlainMessage wrapper = (PlainMessage) msg.obj;
			Toast.makeText(activity.getApplicationContext(),
					wrapper.errorInfo, Toast.LENGTH_SHORT).show();
		} else {
			if (msg.what == 901) {
				
				// Built by PayThread: index 0 is the payment result string and index 1 is the
				// invite string carried over from the verify step.
				List result = (List) msg.obj;
				PayResult payResult = new PayResult((String) result.get(0));
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (resultInfo.equals("9000")) {
				
					BuyNoticeRequest request=new BuyNoticeRequest();
					request.price=this.activity.calcPrice(null);
					int radioButtonId=this.activity.selectedProduct.getId();
					
					// Maps the selected radio button to a product type; an id matching none of the
					// four leaves productType unset by this code.
					if (radioButtonId==R.id.oneMonthRd){
						request.productType=ProductTypes.oneMonth;
					}else if (radioButtonId==R.id.threeMonthRd){
						
						request.productType=ProductTypes.threeMonth;
				    }else if (radioButtonId==R.id.halfYearRd){
				    	request.productType=ProductTypes.halfYear;
				    }else if (radioButtonId==R.id.foreverRd){
				    	request.productType=ProductTypes.forever;
				    }
					
					request.inviteString=(String)result.get(1);
					request.send(this.activity.handler );
				
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败

					Toast.makeText(activity, "支付未成功，产品激活失败",
							Toast.LENGTH_SHORT).show();

				}

			}else if (msg.what==9174){
				
				
				//判断验证码是否输入正确
				VerifyCodeAck rpInfo=(VerifyCodeAck)msg.obj;	
				// A non-null errorId marks a failed check; only a null errorId lets payment start.
				if (rpInfo.errorId!=null){
					
					Toast.makeText(activity.getApplicationContext(),
							rpInfo.errorInfo, Toast.LENGTH_SHORT).show();
				}else{
					
					//验证通过后发起支付
					 activity.pay(rpInfo.inviteString);
				}
				
				
			}else if (msg.what==9173){
				
				
				//判断购买通知是否处理成功
				BuyNoticeAck rpInfo=(BuyNoticeAck)msg.obj;	
				if (rpInfo.errorId!=null){
					
					Toast.makeText(activity.getApplicationContext(),
							rpInfo.errorInfo, Toast.LENGTH_SHORT).show();
				}else{
					
					Toast.makeText(activity.getApplicationContext(),
							"操作成功,请重新登陆", Toast.LENGTH_SHORT).show();
					
				}
			}
		}
	}
}
