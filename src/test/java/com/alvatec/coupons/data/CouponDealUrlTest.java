/*
 * Checks under Robolectric that launchDealUrl, given true as its second argument, reports success
 * and starts a view activity whose data is the coupon's deal URL.
 */
package com.alvatec.coupons.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvatec.common.NBIContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponDealUrlTest {
	private static final String DEAL = "https://deals.example/latte?c=1";

	@Test
	public void dealUrlOpensInTheViewer() {
		Coupon coupon = new Coupon.CouponBuilder().setTitle("Latte").setCouponID("c-1").setDealUrl(DEAL).buildCoupon();
		assertTrue(coupon.launchDealUrl(new NBIContext(RuntimeEnvironment.getApplication()), true, null));

		// Robolectric records started activities on the application's shadow instead of launching
		// them, so the next one is the intent launchDealUrl sent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(DEAL, started.getDataString());
	}
}
