package com.alvatec.common.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.navbuilder.nb.NBContext;
import com.navbuilder.nb.NBException;
import com.navbuilder.nb.network.HttpConnectionHandler;
import com.alvatec.common.internal.android.NBIAndroidEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation behind {@link com.alvatec.common.NBIContext}: the app context, its locale,
 * the NavBuilder context and the registry of context event listeners.
 */
public class NBIContextImpl {

	/** Resource packs that {@link com.alvatec.common.internal.util.Unpacker} reads. */
	public enum ResSource {
		mapres("respak.zip");

		public final String mFile;

		ResSource(String file) {
			mFile = file;
		}
	}

	/** The off-screen bitmap shared by the map views, with the hash code of the view that drew it. */
	public static final class Cache {
		private Bitmap mBitmap;
		private int mOwnerHashCode;

		public synchronized Bitmap getBitmap() {
			return mBitmap;
		}

		public synchronized void saveBitmap(Bitmap bitmap, int ownerHashCode) {
			mBitmap = bitmap;
			mOwnerHashCode = ownerHashCode;
		}

		public synchronized int getOwnerHashCode() {
			return mOwnerHashCode;
		}

		public synchronized void setOwnerHashCode(int ownerHashCode) {
			mOwnerHashCode = ownerHashCode;
		}
	}

	private static final String TAG = "NBIContextImpl";
	/** Installed navigation apps answer VIEW intents on this scheme; the message is the query. */
	private static final String APP2APP_URI = "app2app://navigate?";
	private static final Cache sCache = new Cache();

	private final Context mAppContext;
	private final String mLocale;
	private final NBContext mNBContext = new NBContext();
	private final HttpConnectionHandler mHttpConnectionHandler = new HttpConnectionHandler();
	private final List<NBIEventListener> mEventListeners = new ArrayList<NBIEventListener>();
	private final List<NBIAndroidEventListener> mMapEventListeners = new ArrayList<NBIAndroidEventListener>();

	public NBIContextImpl(Context context) {
		Context app = context.getApplicationContext();
		mAppContext = app != null ? app : context;
		mLocale = context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
	}

	public static Cache getCache() {
		return sCache;
	}

	public Context getAppContext() {
		return mAppContext;
	}

	/** @return the locale as a language tag, e.g. en-US */
	public String getLocale() {
		return mLocale;
	}

	public NBContext getNBContext() {
		return mNBContext;
	}

	public HttpConnectionHandler getHttpConnectionHandler() {
		return mHttpConnectionHandler;
	}

	public synchronized void registerEventListener(NBIEventListener listener) {
		mEventListeners.add(listener);
	}

	/** @param context the activity the map view lives in */
	public synchronized void registerMapEventListener(NBIAndroidEventListener listener, Context context) {
		mMapEventListeners.add(listener);
	}

	public synchronized void unregisterMapEventListener(NBIAndroidEventListener listener) {
		mMapEventListeners.remove(listener);
	}

	/** Tells the map views that a map activity is gone (each decides whether it was its own). */
	public void onDestroyMapActivity(Activity activity) {
		for (NBIAndroidEventListener l : mapListeners()) {
			l.onMapActivityDestroy(activity);
		}
	}

	public void onLowMemory() {
		List<NBIEventListener> all;
		synchronized (this) {
			all = new ArrayList<NBIEventListener>(mEventListeners);
		}
		all.addAll(mapListeners());
		for (NBIEventListener l : all) {
			l.onLowMemory();
		}
	}

	private synchronized List<NBIAndroidEventListener> mapListeners() {
		return new ArrayList<NBIAndroidEventListener>(mMapEventListeners);
	}

	/** The server refused requests for exceeding the query rate. */
	public void onRateLimitingError(NBException exception) {
		Log.w(TAG, "query rate exceeded: " + exception.getMessage());
	}

	/** @return true if an installed application takes App2App navigation messages */
	public boolean isApp2AppAvailable() {
		return !mAppContext.getPackageManager().queryIntentActivities(app2AppIntent(""), 0).isEmpty();
	}

	/** Hands an App2App message (a query string such as "&commands=N&lat=...") to the navigation app. */
	public boolean processApp2AppMessage(String message) {
		return start(app2AppIntent(message), null);
	}

	/**
	 * Opens a URL: in the default viewer when builtin, otherwise through a chooser of the installed
	 * browsers started for result from the given activity.
	 */
	public boolean launchURL(String url, boolean builtin, Activity activity) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return builtin || activity == null ? start(view, null) : start(Intent.createChooser(view, null), activity);
	}

	private Intent app2AppIntent(String message) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(APP2APP_URI + message));
	}

	private boolean start(Intent intent, Activity forResult) {
		try {
			if (forResult != null) {
				forResult.startActivityForResult(intent, 0);
			} else {
				mAppContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
