/*
 * Walks the purchase flow end to end against the stub server, then checks the service-date rule
 * and that a fresh application starts logged out.
 */
package com.hs.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alipay.android.app.sdk.a;
import com.hs.util.AppUtils;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BuyTest extends AppTestCase {

	@Test
	public void pickProductVerifyCodePayAndPurchaseNotice() {
		MainBrowser menu = registerNewUser();
		// Item 4 is BuyActivity in MainBrowser.handleMenuItem.
		MainBrowserTest.tap(menu, 4);
		BuyActivity buy = next(menu, BuyActivity.class);
		TextView price = (TextView) buy.findViewById(R.id.priceText);
		// onCreate selects the one-month button, so its price shows first.
		assertEquals("10", price.getText().toString());
		buy.findViewById(R.id.halfYearRd).performClick();
		assertEquals("45", price.getText().toString());

		type(buy, R.id.inviteEdit, "WRONG");
		buy.findViewById(R.id.buyBtn).performClick();
		waitForToast("邀请码无效");
		type(buy, R.id.inviteEdit, "HSB2020");
		buy.findViewById(R.id.buyBtn).performClick();
		waitForToast("支付未成功，产品激活失败");
		// The flag is reset in finally, so a failed wait does not carry it into other tests.
		a.setPaid(true);
		try {
			buy.findViewById(R.id.buyBtn).performClick();
			waitForToast("操作成功,请重新登陆");
		} finally {
			a.setPaid(false);
		}

		// The new launcher refills the account saved during registration, so no typing is needed
		// before login.
		LoginFrame login = startLogin();
		login.findViewById(R.id.loginBtn).performClick();
		assertTrue(app(next(login, MainBrowser.class)).isLoggedIn());
	}

	@Test
	public void serviceCountsUntilItsLastDay() {
		String today = LocalDate.now().toString();
		// Inclusive: a service ending today still counts.
		assertTrue(AppUtils.isDateNotAfter(today, today));
		assertTrue(AppUtils.isDateNotAfter(today, LocalDate.now().plusDays(1).toString()));
		assertFalse(AppUtils.isDateNotAfter(today, LocalDate.now().minusDays(1).toString()));
		assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).isLoggedIn());
	}
}
