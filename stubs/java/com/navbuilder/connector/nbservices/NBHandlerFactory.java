// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.connector.nbservices;

import com.navbuilder.nb.NBContext;
import com.navbuilder.nb.coupon.CouponHandler;
import com.navbuilder.nb.coupon.CouponListener;
import com.navbuilder.nb.coupon.GetCategoryListHandler;
import com.navbuilder.nb.coupon.GetCategoryListListener;
import com.navbuilder.nb.coupon.LoadImageHandler;
import com.navbuilder.nb.coupon.LoadImageListener;
import com.navbuilder.nb.coupon.StoreHandler;
import com.navbuilder.nb.coupon.StoreListener;
import com.navbuilder.nb.geocode.ReverseGeocodeHandler;
import com.navbuilder.nb.geocode.ReverseGeocodeListener;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.EventSearchListener;
import com.navbuilder.nb.search.fuel.FuelSearchHandler;
import com.navbuilder.nb.search.fuel.FuelSearchListener;
import com.navbuilder.nb.search.poi.POISearchHandler;
import com.navbuilder.nb.search.poi.POISearchListener;
import com.navbuilder.nb.search.traffic.TrafficSearchHandler;
import com.navbuilder.nb.search.traffic.TrafficSearchListener;
import com.navbuilder.nb.search.weather.WeatherSearchHandler;
import com.navbuilder.nb.search.weather.WeatherSearchListener;

/** Makes the handlers of the stand-in server; each answers from the data set in stubs/resources/navbuilder. */
public final class NBHandlerFactory {

	private NBHandlerFactory() {
	}

	public static POISearchHandler createPOISearchHandler(POISearchListener listener, NBContext context) {
		return new POISearchHandler(listener);
	}

	public static FuelSearchHandler createFuelSearchHandler(FuelSearchListener listener, NBContext context) {
		return new FuelSearchHandler(listener);
	}

	public static WeatherSearchHandler createWeatherSearchHandler(WeatherSearchListener listener, NBContext context) {
		return new WeatherSearchHandler(listener);
	}

	public static ReverseGeocodeHandler createReverseGeocodeHandler(ReverseGeocodeListener listener, NBContext context) {
		return new ReverseGeocodeHandler(listener);
	}

	public static CouponHandler createCouponHandler(CouponListener listener, NBContext context) {
		return new CouponHandler(listener);
	}

	public static StoreHandler createStoreHandler(StoreListener listener, NBContext context) {
		return new StoreHandler(listener);
	}

	public static GetCategoryListHandler createCategoryListHandler(GetCategoryListListener listener, NBContext context) {
		return new GetCategoryListHandler(listener);
	}

	public static LoadImageHandler createLoadCouponImageHandler(LoadImageListener listener, NBContext context) {
		return new LoadImageHandler(listener);
	}

	public static EventSearchHandler createEventSearchHandler(EventSearchListener listener, NBContext context) {
		return new EventSearchHandler(listener);
	}

	public static TrafficSearchHandler createTrafficSearchHandler(TrafficSearchListener listener, NBContext context) {
		return new TrafficSearchHandler(listener);
	}
}
