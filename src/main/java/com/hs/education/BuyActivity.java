/*
 * Purchase screen: calcPrice marks a period button and shows its price, buy sends the typed invite
 * code for checking with the reply going to BuyHandler, and pay builds an order string from the
 * current selection and hands it to a PayThread. onCreate must select a button first, because
 * calcPrice(null) and pay both read selectedProduct.
 */
package com.hs.education;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hs.protocol.VerifyCodeRequest;

/**
 * 购买服务期
 */
public class BuyActivity extends Activity {
	public BuyHandler handler = null;
	public RadioButton selectedProduct = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_activity);
		handler = new BuyHandler(this);
		selectedProduct = (RadioButton) findViewById(R.id.oneMonthRd);
		calcPrice(selectedProduct);
	}

	// 选中产品并显示其价格
	public String calcPrice(View v) {
		if (v != null) {
			selectedProduct = (RadioButton) v;
			selectedProduct.setChecked(true);
		}
		int id = selectedProduct.getId();
		// Any id other than the three named ones falls back to the one-month price.
		int priceId = id == R.id.threeMonthRd ? R.string.price_threeMonth
				: id == R.id.halfYearRd ? R.string.price_halfYear
				: id == R.id.foreverRd ? R.string.price_forever : R.string.price_oneMonth;
		String price = this.getString(priceId);
		((TextView) findViewById(R.id.priceText)).setText(price);
		return price;
	}

	// 购买：先验证邀请码
	public void buy(View v) {
		VerifyCodeRequest request = new VerifyCodeRequest();
		request.inviteString = ((EditText) findViewById(R.id.inviteEdit)).getText().toString();
		request.send(handler);
	}

	// 构造订单并发起支付
	public void pay(String inviteString) {
		// calcPrice(null) keeps the current selection and returns its price, giving
		// subject="<button text>"&total_fee="<price>".
		String orderInfo = "subject=\"" + selectedProduct.getText() + "\"&total_fee=\"" + calcPrice(null) + "\"";
		new PayThread(this, orderInfo, inviteString).start();
	}
}
