// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search;

import android.os.Handler;
import android.os.Looper;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBHandler;
import com.navbuilder.nb.NBHandlerListener;
import com.navbuilder.nb.data.MapLocation;
import com.navbuilder.nb.data.Place;
import com.navbuilder.pal.gps.Position;
import com.navbuilder.server.DataSet;
import com.navbuilder.server.DataSet.Record;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Base of the stand-in server's handlers: a request answers from the data set on the looper of the
 * thread that started it (the main looper if it has none), and is in progress until then.
 */
public abstract class SearchHandler<L extends NBHandlerListener> implements NBHandler {

	/** Without a boundary a search reaches this far from its centre, in meters. */
	protected static final double RADIUS = 80000;

	protected final L mListener;
	private Handler mHandler;
	private volatile Runnable mPending;

	protected SearchHandler(L listener) {
		mListener = listener;
	}

	/** Posts the answer; it runs between onRequestStart and onRequestComplete, or ends in onRequestError. */
	protected void post(final Answer answer) {
		if (mPending != null) {
			mHandler.removeCallbacks(mPending);
		}
		Looper looper = Looper.myLooper();
		mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
		mPending = new Runnable() {
			public void run() {
				mPending = null;
				mListener.onRequestStart(SearchHandler.this);
				try {
					answer.run();
					mListener.onRequestComplete(SearchHandler.this);
				} catch (NBException e) {
					mListener.onRequestError(e, SearchHandler.this);
				}
			}
		};
		mHandler.post(mPending);
	}

	public void cancelRequest() {
		if (mPending != null) {
			mHandler.removeCallbacks(mPending);
			mPending = null;
			mHandler.post(new Runnable() {
				public void run() {
					mListener.onRequestCancelled(SearchHandler.this);
				}
			});
		}
	}

	public boolean isRequestInProgress() {
		return mPending != null;
	}

	/**
	 * @return the records kept by the filter that lie in the parameters' region and match their name,
	 *         nearest the centre first unless sorted by relevance ("r")
	 */
	protected static List<Record> search(List<Record> records, final SearchParameters params, final Predicate<Record> keep) {
		List<Record> found = new ArrayList<Record>();
		for (Record r : records) {
			if (keep.test(r) && params.inRegion(r, RADIUS) && r.contains("name", params.getSearchName())) {
				found.add(r);
			}
		}
		if (!"r".equals(params.getSortPreference())) {
			sortByDistance(found, params.getCenter());
		}
		return found;
	}

	protected static void sortByDistance(List<Record> records, final Position center) {
		records.sort(Comparator.comparingDouble((Record r) -> DataSet.distance(r, center)));
	}

	/** @return the place of a record with the columns name, number, street, city, state, postal, country, lat, lon */
	protected static Place place(Record r) {
		MapLocation l = new MapLocation();
		l.setLatitude(r.getLatitude());
		l.setLongitude(r.getLongitude());
		l.setAddress(r.get("number"));
		l.setStreet(r.get("street"));
		l.setCity(r.get("city"));
		l.setState(r.get("state"));
		l.setPostalCode(r.get("postal"));
		l.setCountry(r.get("country"));
		l.setAreaName(r.get("area"));
		return new Place(r.get("name"), l);
	}

	/** The work of a request, run when it is answered. */
	protected interface Answer {
		void run() throws NBException;
	}
}
