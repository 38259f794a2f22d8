package com.alvatec.common;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.alvatec.common.internal.NBIContextImpl;

/**
 * The SDK context an app makes once from its Android context and hands to maps and requests.
 */
public class NBIContext implements NBIObject {

	private static final String NBI_VERSION = "1.0";

	private final NBIContextImpl mImpl;

	public NBIContext(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		mImpl = new NBIContextImpl(context);
	}

	/** For internal use: the {@link NBIContextImpl}. */
	public Object getInternalObject() {
		return mImpl;
	}

	/** @return the name of the device's network operator, empty if unknown */
	public String getCarrier() {
		TelephonyManager tm = (TelephonyManager) mImpl.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm != null ? tm.getNetworkOperatorName() : null;
		return name != null ? name : "";
	}

	public String getNbiVersion() {
		return NBI_VERSION;
	}

	/**
	 * Opens a URL.
	 *
	 * @param builtin true to open it in the default viewer, false to let the user pick a browser
	 * @param activity the activity that receives the result when a browser is picked
	 * @return true if an application was started for the URL
	 */
	public boolean launchURL(String url, boolean builtin, Activity activity) {
		return mImpl.launchURL(url, builtin, activity);
	}
}
