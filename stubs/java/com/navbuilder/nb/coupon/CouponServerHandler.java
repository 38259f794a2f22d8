// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.coupon;

import com.navbuilder.nb.NBHandlerListener;
import com.navbuilder.nb.data.Pair;
import com.navbuilder.nb.data.Place;
import com.navbuilder.nb.search.SearchHandler;
import com.navbuilder.pal.gps.Position;
import com.navbuilder.server.DataSet;
import com.navbuilder.server.DataSet.Record;
import com.navbuilder.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Base of the coupon server's handlers over navbuilder/stores.txt and navbuilder/coupons.txt. A store's
 * categories are paths "broad category>category>sub-category".
 */
abstract class CouponServerHandler<L extends NBHandlerListener> extends SearchHandler<L> {

	/** The filter key that a store's broad category, category or sub-category matches. */
	static final String CATEGORY_KEY = "category";

	CouponServerHandler(L listener) {
		super(listener);
	}

	/** @return the stores within reach of the position, nearest first */
	static List<Record> storesNear(Position position) {
		List<Record> near = new ArrayList<Record>();
		for (Record s : DataSet.records("stores")) {
			if (DataSet.distance(s, position) <= RADIUS) {
				near.add(s);
			}
		}
		sortByDistance(near, position);
		return near;
	}

	static List<String[]> paths(Record store) {
		List<String[]> paths = new ArrayList<String[]>();
		for (String path : store.list("categories")) {
			paths.add(path.split(">"));
		}
		return paths;
	}

	/** @return the stores near the position with unexpired coupons passing every filter pair, nearest first, each with those coupons */
	static List<StoreCoupons> find(FilterParameter params) {
		long now = DateTimeUtil.getGpsServerTimeFromJavaTime(System.currentTimeMillis());
		List<StoreCoupons> found = new ArrayList<StoreCoupons>();
		for (Record s : storesNear(params.getPosition())) {
			List<Coupon> coupons = new ArrayList<Coupon>();
			for (Record c : DataSet.records("coupons")) {
				if (c.get("store").equals(s.get("id")) && c.number("expiry") >= now
						&& matches(s, c, params.getSearchFilterPairs())) {
					coupons.add(coupon(c));
				}
			}
			if (!coupons.isEmpty()) {
				found.add(storeCoupons(store(s, coupons.size()), coupons));
			}
		}
		return found;
	}

	/** A category pair matches any category level of the store; any other pair the coupon column named by its key. */
	private static boolean matches(Record store, Record coupon, List<Pair> pairs) {
		for (Pair pair : pairs) {
			List<String> values = new ArrayList<String>();
			if (CATEGORY_KEY.equals(pair.getKey())) {
				for (String[] path : paths(store)) {
					values.addAll(List.of(path));
				}
			} else {
				values = coupon.list(pair.getKey());
			}
			if (values.stream().noneMatch(pair.getValue()::equalsIgnoreCase)) {
				return false;
			}
		}
		return true;
	}

	private static Vector<String> level(Record store, int level) {
		Vector<String> values = new Vector<String>();
		for (String[] path : paths(store)) {
			if (!values.contains(path[level])) {
				values.add(path[level]);
			}
		}
		return values;
	}

	private static ImageUrls imageUrls(final Record r) {
		final List<String> thumbs = r.list("thumbs");
		return new ImageUrls() {
			public String getImageUrl() {
				return r.get("image");
			}

			public String getSmallThumbUrl() {
				return thumbs.get(0);
			}

			public String getMediumThumbUrl() {
				return thumbs.get(1);
			}

			public String getLargeThumbUrl() {
				return thumbs.get(2);
			}
		};
	}

	private static Store store(final Record r, final int couponCount) {
		final Place place = place(r);
		return new Store() {
			public String getId() {
				return r.get("id");
			}

			public String getName() {
				return r.get("name");
			}

			public int getCouponCount() {
				return couponCount;
			}

			public Place getPlace() {
				return place;
			}

			public Vector getBroadCategoryList() {
				return level(r, 0);
			}

			public Vector getCategoryList() {
				return level(r, 1);
			}

			public Vector getSubCategoryList() {
				return level(r, 2);
			}

			public ImageUrls getImageUrls() {
				return imageUrls(r);
			}
		};
	}

	private static Coupon coupon(final Record r) {
		return new Coupon() {
			public String getId() {
				return r.get("id");
			}

			public String getTitle() {
				return r.get("title");
			}

			public String getDescription() {
				return r.get("description");
			}

			public String getConditions() {
				return r.get("conditions");
			}

			public long getStartDate() {
				return (long) r.number("start");
			}

			public long getExpirationDate() {
				return (long) r.number("expiry");
			}

			public String getCurrency() {
				return r.get("currency");
			}

			public int getDiscountType() {
				return (int) r.number("discount_type");
			}

			public double getBuyValue() {
				return r.number("buy");
			}

			public double getListValue() {
				return r.number("list");
			}

			public double getDiscountValue() {
				return r.number("discount");
			}

			public String getCode() {
				return r.get("code");
			}

			public String getDealUrl() {
				return r.get("deal_url");
			}

			public ImageUrls getImageUrls() {
				return imageUrls(r);
			}

			public Vector getAcquisitions() {
				return new Vector<String>(r.list("coupon_acquisition"));
			}

			public Vector getAvailabilities() {
				return new Vector<String>(r.list("coupon_availability"));
			}
		};
	}

	private static StoreCoupons storeCoupons(final Store store, final List<Coupon> coupons) {
		return new StoreCoupons() {
			public Store getStore() {
				return store;
			}

			public int getCouponCount() {
				return coupons.size();
			}

			public Coupon getCoupon(int index) {
				return coupons.get(index);
			}
		};
	}
}
