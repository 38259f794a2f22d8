package com.alvatec.coupons.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvatec.common.NBIContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponDealUrlTest {
	private static final String DEAL = "https://deals.example/latte?c=1";

	private final Coupon mCoupon = new Coupon.CouponBuilder().setTitle("Latte").setCouponID("c-1").setDealUrl(DEAL)
			.buildCoupon();

	@Test
	public void dealUrlOpensInTheViewer() {
		NBIContext context = new NBIContext(RuntimeEnvironment.getApplication());
		assertTrue(mCoupon.launchDealUrl(context, true, null));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(DEAL, started.getDataString());
	}

	@Test
	public void dealUrlOpensThroughABrowserChooserForTheActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(mCoupon.launchDealUrl(new NBIContext(activity), false, activity));

		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(DEAL, view.getDataString());
	}
}
