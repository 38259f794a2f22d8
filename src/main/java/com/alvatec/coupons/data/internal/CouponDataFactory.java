/*
 * Converts coupon data between the navbuilder coupon types and this package's Coupon, Store and
 * StoreCoupons types, in both directions. The inbound build methods copy every field through the
 * local builders, turning GPS times into Java times and Vectors into String arrays. The outbound
 * buildNB methods return anonymous adapters that forward each getter to the wrapped local object
 * when it is called, rather than copying values at build time. buildStoreCoupons chains buildStore
 * and buildCoupon. All methods are static and share no state.
 */
package com.alvatec.coupons.data.internal;

import com.navbuilder.nb.data.Place;
import com.navbuilder.util.DateTimeUtil;
import com.alvatec.coupons.data.Coupon;
import com.alvatec.coupons.data.ImageUrls;
import com.alvatec.coupons.data.Store;
import com.alvatec.coupons.data.StoreCoupons;

import java.util.Date;
import java.util.Vector;

public class CouponDataFactory {

	/**
	 * Copies each field of the navbuilder coupon into a CouponBuilder. Start and expiration times
	 * are converted from GPS time to Java time by DateTimeUtil. The acquisition and availability
	 * Vectors become String arrays through array(), so their elements must be Strings.
	 */
	public static Coupon buildCoupon(com.navbuilder.nb.coupon.Coupon jccCoupon)
			throws IllegalArgumentException {

		if (jccCoupon == null) {
			throw new IllegalArgumentException("jccCoupon is null!");
		}

		// The image URLs go into a fresh local ImageUrls, one field at a time, so the result holds
		// no navbuilder object.
		ImageUrls imageUrls = new ImageUrls();
		imageUrls.setImageUrl(jccCoupon.getImageUrls().getImageUrl());
		imageUrls.setLargeThumbUrl(jccCoupon.getImageUrls().getLargeThumbUrl());
		imageUrls.setMediumThumbUrl(jccCoupon.getImageUrls().getMediumThumbUrl());
		imageUrls.setSmallThumbUrl(jccCoupon.getImageUrls().getSmallThumbUrl());

		Coupon.CouponBuilder builder = new Coupon.CouponBuilder();

		builder.setTitle(jccCoupon.getTitle())
				.setDescription(jccCoupon.getDescription())
				.setConditions(jccCoupon.getConditions())
				.setCouponID(jccCoupon.getId())
				.setStartDate(
						DateTimeUtil.getJavaTimeFromGPSTime(jccCoupon
								.getStartDate()))
				.setExpirationDate(
						DateTimeUtil.getJavaTimeFromGPSTime(jccCoupon
								.getExpirationDate()))
				.setCurrency(jccCoupon.getCurrency())
				.setDiscountType(jccCoupon.getDiscountType())
				.setBuyValue(jccCoupon.getBuyValue())
				.setListValue(jccCoupon.getListValue())
				.setDiscountValue(jccCoupon.getDiscountValue())
				.setCouponCode(jccCoupon.getCode())
				.setDealUrl(jccCoupon.getDealUrl())
				.setImageURLs(imageUrls)
				.setCouponAcquisition(array(jccCoupon.getAcquisitions()))
				.setCouponAvailability(array(jccCoupon.getAvailabilities()));

		return builder.buildCoupon();
	}

	/**
	 * Builds a Store from a navbuilder store. The category lists become String arrays. Image URLs
	 * are copied only when present. The place is wrapped only when it is non-null.
	 */
	public static Store buildStore(com.navbuilder.nb.coupon.Store jccStore)
			throws IllegalArgumentException {

		if (jccStore == null) {
			throw new IllegalArgumentException("jccStore is null!");
		}

		Store.StoreBuilder builder = new Store.StoreBuilder();

		// Each array is sized from its Vector, so copyInto fills it exactly. A non-String element
		// would make copyInto throw ArrayStoreException.
		Vector v = jccStore.getBroadCategoryList();
		String[] broadCategories = new String[v.size()];
		v.copyInto(broadCategories);

		v = jccStore.getCategoryList();
		String[] categories = new String[v.size()];
		v.copyInto(categories);

		v = jccStore.getSubCategoryList();
		String[] subCategories = new String[v.size()];
		v.copyInto(subCategories);

		// When the source has no image URLs, the store still gets an empty ImageUrls object rather
		// than null.
		ImageUrls imageUrls = new ImageUrls();
		com.navbuilder.nb.coupon.ImageUrls u = jccStore.getImageUrls();
		if (u != null) {
			imageUrls.setImageUrl(u.getImageUrl());
			imageUrls.setLargeThumbUrl(u.getLargeThumbUrl());
			imageUrls.setMediumThumbUrl(u.getMediumThumbUrl());
			imageUrls.setSmallThumbUrl(u.getSmallThumbUrl());
		}

		builder.setName(jccStore.getName())
				.setId(jccStore.getId())
				.setCount(jccStore.getCouponCount())
				.setBroadCategories(broadCategories)
				.setCategories(categories)
				.setSubCategories(subCategories)
				.setImageURLs(imageUrls);

		// With no place, setPlace is never called, so the builder keeps whatever place value it
		// starts with.
		Place place = jccStore.getPlace();
		if (place != null) {
			builder.setPlace(new com.alvatec.common.data.Place(place));
		}

		return builder.buildStore();
	}

	/**
	 * Builds the store first, then appends coupons by index in source order. For example, a coupon
	 * count of 3 calls buildCoupon for indexes 0, 1 and 2. A null store or coupon makes the nested
	 * builder throw IllegalArgumentException.
	 */
	public static StoreCoupons buildStoreCoupons(
			com.navbuilder.nb.coupon.StoreCoupons jccStoreCoupons)
			throws IllegalArgumentException {

		if (jccStoreCoupons == null) {
			throw new IllegalArgumentException("jccStoreCoupons is null!");
		}

		StoreCoupons storeCoupons = new StoreCoupons(buildStore(jccStoreCoupons
				.getStore()));

		for (int i = 0; i < jccStoreCoupons.getCouponCount(); i++) {
			storeCoupons.addCoupon(buildCoupon(jccStoreCoupons.getCoupon(i)));
		}

		return storeCoupons;

	}

	public static LoyaltyProgramCard buildLoyaltyProgramCard(
			com.navbuilder.nb.coupon.LoyaltyProgramCard loyaltyProgramCard) {
		return null;
	}

	/**
	 * This is the reverse of the conversion in buildCoupon. A null date maps to 0; otherwise Java
	 * milliseconds are converted to GPS server time.
	 */
	private static long getGpsTime(Date date) {
		if (date == null) {
			return 0;
		}
		return DateTimeUtil.getGpsServerTimeFromJavaTime(date.getTime());
	}

	/**
	 * Returns null for null input. Otherwise it returns an adapter that reads each URL from urls
	 * at the moment its getter is called.
	 */
	private static com.navbuilder.nb.coupon.ImageUrls getNBImageUrls(final ImageUrls urls) {
		if (urls == null) {
			return null;
		}
		com.navbuilder.nb.coupon.ImageUrls nbUrls = new com.navbuilder.nb.coupon.ImageUrls() {
			public String getSmallThumbUrl() {
				return urls.getSmallThumbUrl();
			}

			public String getMediumThumbUrl() {
				return urls.getMediumThumbUrl();
			}

			public String getLargeThumbUrl() {
				return urls.getLargeThumbUrl();
			}

			public String getImageUrl() {
				return urls.getImageUrl();
			}
		};
		return nbUrls;
	}

	/**
	 * Returns null for a null array. Otherwise it returns a new Vector holding the same elements
	 * in the same order, with capacity preset to the array length.
	 */
	private static Vector vector(String[] array) {
		if (array == null) {
			return null;
		}
		Vector v = new Vector(array.length);
		for (int i = 0; i < array.length; i++) {
			v.addElement(array[i]);
		}
		return v;
	}

	/**
	 * Each getter is evaluated on demand. Dates go back to GPS time, and a null date gives 0. A
	 * fresh Vector is built from the String arrays on every getAvailabilities or getAcquisitions
	 * call.
	 */
	public static com.navbuilder.nb.coupon.Coupon buildNBCoupon(final Coupon coupon) {
		com.navbuilder.nb.coupon.Coupon nbCoupon = new com.navbuilder.nb.coupon.Coupon() {

			public String getTitle() {
				return coupon.getTitle();
			}

			public long getStartDate() {
				return getGpsTime(coupon.getStartDate());
			}

			public double getListValue() {
				return coupon.getListValue();
			}

			public com.navbuilder.nb.coupon.ImageUrls getImageUrls() {
				return getNBImageUrls(coupon.getImageUrls());
			}

			public String getId() {
				return coupon.getCouponId();
			}

			public long getExpirationDate() {
				return getGpsTime(coupon.getExpirationDate());
			}

			public double getDiscountValue() {
				return coupon.getDiscountValue();
			}

			public int getDiscountType() {
				return coupon.getDiscountType();
			}

			public String getDescription() {
				return coupon.getDescription();
			}

			public String getDealUrl() {
				return coupon.getDealUrl();
			}

			public String getCurrency() {
				return coupon.getCurrency();
			}

			public String getConditions() {
				return coupon.getConditions();
			}

			public String getCode() {
				return coupon.getCouponCode();
			}

			public double getBuyValue() {
				return coupon.getBuyValue();
			}

			public Vector getAvailabilities() {
				return vector(coupon.getCouponAvailability());
			}

			public Vector getAcquisitions() {
				return vector(coupon.getCouponAcquisition());
			}

		};

		return nbCoupon;
	}

	/**
	 * Builds an adapter over a local Store in the same way as buildNBCoupon. Category lists are
	 * rebuilt as new Vectors on each call.
	 */
	public static com.navbuilder.nb.coupon.Store buildNBStore(final Store store) {
		com.navbuilder.nb.coupon.Store nbStore = new com.navbuilder.nb.coupon.Store() {

			public Vector getSubCategoryList() {
				return vector(store.getSubCategories());
			}

			public Place getPlace() {
				com.alvatec.common.data.Place retailerPlace = store.getRetailerPlace();
				if (retailerPlace == null) {
					return null;
				}
				// Unwraps the common Place by casting its internal object. This assumes that
				// object is a navbuilder Place.
				return (Place) retailerPlace.getInternalObject();
			}

			public String getName()
			{
				return store.getRetailerName();
			}

			public com.navbuilder.nb.coupon.ImageUrls getImageUrls() {
				return getNBImageUrls(store.getImageURLs());
			}

			public String getId() {
				return store.getRetailerID();
			}

			public int getCouponCount() {
				return store.getCouponCount();
			}

			public Vector getCategoryList() {
				return vector(store.getCategories());
			}

			public Vector getBroadCategoryList() {
				return vector(store.getBroadCategories());
			}
		};

		return nbStore;
	}

	/**
	 * The reverse of vector(), but a null Vector is not handled: calling size() on it throws
	 * NullPointerException.
	 */
	private static String[] array(Vector vector) {
		String[] array = new String[vector.size()];
		vector.copyInto(array);
		return array;
	}

}
