package com.alvatec.common.internal.android;

import android.content.Context;

import com.alvatec.common.internal.NBIEventListener;

/**
 * A map view's listener for context events; also told when a map activity is destroyed.
 */
public interface NBIAndroidEventListener extends NBIEventListener {

	/** @param context the activity that was destroyed */
	public void onMapActivityDestroy(Context context);
}
