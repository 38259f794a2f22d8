/*
 * Builds and runs a fuel price search around a point, either as a new search or as the next page
 * of an earlier one. Both constructors validate their input, prepare the engine's
 * FuelSearchParameters, then call init. init creates the engine handler, wired back through
 * FuelSearchListenerImpl, and keeps the handler and parameters together in mParams. startRequest,
 * cancelRequest and isRequestInProgress all act on that pair, so they depend on one of the public
 * constructors having run. getInternalObject exposes mParams so a later paging request can copy
 * these parameters.
 */
package com.alvatec.map.search.fuel;

import com.navbuilder.connector.nbservices.NBFuelSearchListener;
import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.search.SearchInformation;
import com.navbuilder.nb.search.fuel.FuelSearchHandler;
import com.navbuilder.nb.search.fuel.FuelSearchParameters;
import com.navbuilder.pal.gps.Position;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

public class FuelSearchRequest extends SearchRequest implements
		NBIObject {

	/**
	 * Accepted fuel type code; checkFuelType accepts only this value and the diesel and ethanol
	 * codes, compared by exact, case-sensitive string equality.
	 */
	public static final String FUEL_GASOLINE = "r";

	/**
	 * Search Diesel Fuel
	 */
	public static final String FUEL_DIESEL = "d";

	/**
	 * Search Ethanol Fuel
	 */
	public static final String FUEL_ETHANOL = "e";

	/**
	 * Holds the engine handler and its parameters; set only by init.
	 */
	private SearchParameters mParams; // Data structure used internally to save

	/* argument information */

	FuelSearchRequest() {

	}

	public FuelSearchRequest(NBIContext context, SearchRegion region,
			String name, String fuelType, int sliceSize,
			int extendedConfiguration, FuelSearchListener listener) {
		// All rules are checked together first; the else-if chain then reports only the first
		// failing rule. For example, a null context together with a null listener is reported as
		// "context is null". Valid slice sizes are -1 and 1 through 20, so 0 and 21 are both
		// rejected.
		if (context == null || region == null || region.getCenter() == null
				|| sliceSize < -1 || sliceSize > 20 || sliceSize == 0
				|| listener == null
				|| !SearchRequestHelper.checkExtConfiguration(extendedConfiguration)
				|| !checkFuelType(fuelType)) {
			if (context == null) {
				throw new IllegalArgumentException("context is null");
			} else if (region == null) {
				throw new IllegalArgumentException("region is null");
			} else if (region.getCenter() == null) {
				throw new IllegalArgumentException("center of region is null");
			} else if (sliceSize < -1 || sliceSize > 20 || sliceSize == 0) {
				throw new IllegalArgumentException("sliceSize is incorrect");
			} else if (listener == null) {
				throw new IllegalArgumentException("listener is null");
			} else if (!SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
				throw new IllegalArgumentException(
						"extendedConfiguration is incorrect.");
			} else if (!checkFuelType(fuelType)) {
				throw new IllegalArgumentException("fuelType is incorrect.");
			}
		} else {
			Position implPos = new GPSPoint(region.getCenter()
					.getLatitude(), region.getCenter().getLongitude());

			// -1 asks for the default; for example, passing -1 sends a desired result count of 10
			// to the engine.
			if (sliceSize == -1) {
				// default slice size
				sliceSize = 10;
			}

			FuelSearchParameters jccParameters = new FuelSearchParameters(
					implPos, "atlasbook-standard");

			jccParameters.setFuelType(fuelType);
			jccParameters.setSearchName(name);
			jccParameters.setDesiredResultCount(sliceSize);

			// The search language comes from the locale held by the context's internal
			// implementation, so the context must be backed by NBIContextImpl or this cast fails.
			jccParameters.setLanguage(((NBIContextImpl) context
					.getInternalObject()).getLocale());

			// The boundary is set only when the box and both of its corner points are present;
			// otherwise the search is limited only by the center point.
			if (region.getBoundingBox() != null
					&& region.getBoundingBox().getPoint1() != null
					&& region.getBoundingBox().getPoint2() != null) {
				GPSPoint point1 = new GPSPoint(region.getBoundingBox()
						.getPoint1().getLatitude(), region.getBoundingBox()
						.getPoint1().getLongitude());

				GPSPoint point2 = new GPSPoint(region.getBoundingBox()
						.getPoint2().getLatitude(), region.getBoundingBox()
						.getPoint2().getLongitude());
				jccParameters.setBoundary(point1, point2);
			}

			jccParameters
					.setSortPreference(SORT_DISTANCE);

			// Each of the three listed options turns on at most one extended POI flag; any other
			// value that passes checkExtConfiguration leaves the engine's default settings
			// untouched.
			switch (extendedConfiguration) {
			case POI_NONE:
				jccParameters.enableExtendedPOI(false, false, false);
				break;
			case POI_ENHANCED:
				jccParameters.enableExtendedPOI(false, true, false);
				break;
			case POI_CONTENT:
				jccParameters.enableExtendedPOI(false, false, true);
				break;
			default:
				break;
			}

			init(context, listener, jccParameters);
		}
	}

	private static boolean checkFuelType(String fuelType) {
		return FUEL_DIESEL.equals(fuelType)
				|| FUEL_ETHANOL.equals(fuelType)
				|| FUEL_GASOLINE.equals(fuelType);
	}

	/**
	 * Builds a paging request from an earlier request and its result. Only iterator commands 2 and
	 * 3 are accepted.
	 */
	public FuelSearchRequest(NBIContext context, FuelSearchRequest request,
			FuelSearchInformation information, byte iteratorCommand,
			FuelSearchListener listener) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		} else if (request == null) {
			throw new IllegalArgumentException("request is null");
		} else if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		} else if (information == null) {
			throw new IllegalArgumentException("information is null");
		} else if (iteratorCommand != 2
				&& iteratorCommand != 3) {
			throw new IllegalArgumentException("invalid iteratorCommand");
		}

		Object requestInternalObject = request.getInternalObject();
		// Only a request built by this class exposes SearchParameters; anything else is rejected
		// before any cast is attempted.
		if (!(requestInternalObject instanceof SearchParameters)) {
			throw new IllegalArgumentException("request parameter is invalid.");
		}

		SearchParameters params = (SearchParameters) requestInternalObject;
		// The earlier request's parameters are copied so that setting the iteration command does
		// not change the earlier request.
		FuelSearchParameters jccParameters = new FuelSearchParameters((FuelSearchParameters) params
				.getInternalParams());
		jccParameters
				.setIterationCommand(
						iteratorCommand,
						(SearchInformation) information.getInternalObject());

		init(context, listener, jccParameters);
	}

	private void init(NBIContext context, FuelSearchListener listener,
			FuelSearchParameters jccParameters) {
		// The public listener is wrapped twice: first in FuelSearchListenerImpl, which translates
		// the results, then in the connector's listener, which the handler factory takes.
		com.navbuilder.nb.search.fuel.FuelSearchListener implListener = new FuelSearchListenerImpl(
				this, listener);

		NBIContextImpl contextImpl = (NBIContextImpl) context
				.getInternalObject();
		com.navbuilder.nb.search.fuel.FuelSearchHandler jccHandler = NBHandlerFactory
				.createFuelSearchHandler(new NBFuelSearchListener(
						implListener), contextImpl.getNBContext());

		mParams = new SearchParameters(jccHandler, jccParameters);
	}

	public void startRequest() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"FuelSearchRequest.startRequest()", "");
		// The handler and parameters are read back out of mParams, so the request sent is the one
		// prepared by the constructor.
		FuelSearchHandler handler = (FuelSearchHandler) mParams
				.getInternalHandler();
		FuelSearchParameters params = (FuelSearchParameters) mParams
				.getInternalParams();
		handler.startRequest(params);
		NbiQALogger.logNbiApiCall((byte) 1,
				"FuelSearchRequest.startRequest()", "");
	}

	public void cancelRequest() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"FuelSearchRequest.cancelRequest()", "");
		mParams.cancelRequest();
		NbiQALogger.logNbiApiCall((byte) 1,
				"FuelSearchRequest.cancelRequest()", "");
	}

	public Object getInternalObject() {
		// A paging constructor reads this value to copy the search parameters.
		return mParams;
	}

	public boolean isRequestInProgress() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"FuelSearchRequest.isRequestInProgress()", "");
		boolean ret = mParams.isRequestInProgress();
		NbiQALogger.logNbiApiCall((byte) 1,
				"FuelSearchRequest.isRequestInProgress()", ret + "");
		return ret;
	}
}
