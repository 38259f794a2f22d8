/*
 * Builds and runs a POI search through the navbuilder search service. Each constructor validates
 * its arguments, fills a navbuilder POISearchParameters and creates a POISearchHandler whose
 * callback passes through POISearchListenerImpl. It then stores the handler and the parameters
 * together in mParams. startRequest hands those parameters to the handler, and results reach
 * POISearchListener.onLocalSearch along with this request. The second constructor reuses an
 * earlier request's parameters plus its result to iterate over that search's results.
 */
package com.alvatec.map.search.poi;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBPOISearchRequestListener;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.search.poi.POISearchHandler;
import com.navbuilder.nb.search.poi.POISearchParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

public class POISearchRequest extends SearchRequest implements NBIObject {

	/**
	 * Scheme passed with the center point when a fresh parameters object is built.
	 */
	private static final String SEACH_SCHEME = "nbi-search";
	/**
	 * Pairs the handler with its parameters; the follow-up constructor reads it from another
	 * request through getInternalObject.
	 */
	private SearchParameters mParams;

	protected POISearchRequest() {
	}
	
	/**
	 * This request can be used for:
	 *  - Creating POI search request searching only first 10 POIs.
	 *  - Creating POI search request changing default value for sliceSize;
	 *  
	 * @param region - region where POISearch will be executed.
	 * @param sliceSize - maximum amount of results that server must return. 
	 * Pass -1, if default amount used (10 POIs). Maximum size is 20.
	 * @param extendedConfiguration - extended POI information configuration (0, 2 or 4).
	 * @param listener - object for handling results
	 */
	public POISearchRequest(NBIContext context, SearchRegion region, String poiName,
			String[] category, int sliceSize, 
			int extendedConfiguration, POISearchListener listener) {
		// One combined test guards the valid path. On failure, the separate checks below throw for
		// the first bad argument in the order shown. For example, a null listener together with
		// sliceSize 0 reports the sliceSize message. Only -1 and 1 to 20 are valid for sliceSize.
		if(context == null || region == null || region.getCenter() == null || sliceSize < -1 || sliceSize > 20 || sliceSize == 0 || listener == null || !SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
			if(context == null) {
				throw new IllegalArgumentException("context is null");
			}
			if(region == null) {
				throw new IllegalArgumentException("region is null");
			}
			if(region.getCenter() == null) {
				throw new IllegalArgumentException("center of region is null");
			}
			if(sliceSize < -1 || sliceSize > 20 || sliceSize == 0) {
				throw new IllegalArgumentException("sliceSize is incorrect");
			}
			if(listener == null) {
				throw new IllegalArgumentException("listener is null");
			}
			if(!SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
				throw new IllegalArgumentException("extendedConfiguration is incorrect.");
			}							
		}
		// -1 selects the default slice, so the desired result count becomes 10.
		if(sliceSize == -1) {
			sliceSize = 10;
		}
		POISearchParameters jccParams = new POISearchParameters(
				new GPSPoint(region.getCenter().getLatitude(), region.getCenter().getLongitude()), SEACH_SCHEME);
		jccParams.setSearchName(poiName);
		// The context's internal object must be an NBIContextImpl; its locale sets the result
		// language.
		jccParams.setLanguage(((NBIContextImpl)context.getInternalObject()).getLocale());
		jccParams.setDesiredResultCount(sliceSize);
		GPSPoint point1 = null;
		GPSPoint point2 = null;
		// A boundary is set only when the box and both of its corner points exist; otherwise only
		// the center point locates the search.
		if(region.getBoundingBox() != null && region.getBoundingBox().getPoint1() != null && region.getBoundingBox().getPoint2() != null) {
			point1 = new GPSPoint(region.getBoundingBox().getPoint1().getLatitude(), region.getBoundingBox().getPoint1().getLongitude());
			point2 = new GPSPoint(region.getBoundingBox().getPoint2().getLatitude(), region.getBoundingBox().getPoint2().getLongitude());
			jccParams.setBoundary(point1, point2);			
		}
		jccParams.setSortPreference(SORT_DISTANCE);
		// A null array adds no categories; elements are added in array order, exactly as given.
		if(category != null) {
			for(int i = 0; i < category.length; i++) {
				jccParams.addSearchCategory(category[i]);
			}
		}
		// A value that passes checkExtConfiguration but matches none of these cases leaves the
		// extended-POI settings as the parameters object has them.
		switch(extendedConfiguration) {
		case POI_NONE:
			jccParams.enableExtendedPOI(false, false, false);
			break;
		case POI_ENHANCED:
			jccParams.enableExtendedPOI(false, true, false);
			break;
		case POI_CONTENT:
			jccParams.enableExtendedPOI(false, false, true);
			break;
		}
		// The bridge keeps this request so the callback can hand it back to the listener.
		POISearchListenerImpl listenerImpl = new POISearchListenerImpl(this, listener);
		NBIContextImpl impl = (NBIContextImpl)context.getInternalObject();
		POISearchHandler handler = NBHandlerFactory.createPOISearchHandler(new NBPOISearchRequestListener(listenerImpl), impl.getNBContext());
		this.mParams = new SearchParameters(handler, jccParams);
	}
	
	/**
	 * Creates a follow-up request that iterates over the results of a previous POI search,
	 * on a copy of the search parameters of that request.
	 * 
	 * @param request - POI search request which provides the search parameters
	 * @param information - result of initial POI search
	 * @param iterationCommand - iteration command (2 or 3)
	 * @param listener - object for handling results
	 */
	public POISearchRequest(NBIContext context, POISearchRequest request, POISearchInformation information, byte iterationCommand, POISearchListener listener) {
		// Same pattern as the first constructor: one combined test, then the first failing check
		// throws. Only iteration commands 2 and 3 are accepted.
		if(context == null || request == null || information == null || listener == null || (iterationCommand != 2
				&& iterationCommand != 3)) {
			if(context == null) {
				throw new IllegalArgumentException("context is null");
			}
			if(request == null) {
				throw new IllegalArgumentException("request is null");
			}
			if(information == null) {
				throw new IllegalArgumentException("information is null");
			}
			if(listener == null) {
				throw new IllegalArgumentException("listener is null");
			}
			if(iterationCommand != 2
					&& iterationCommand != 3) {
				throw new IllegalArgumentException("invalid iteratorCommand");
			}
		}
		// The earlier request's getInternalObject yields its SearchParameters, whose internal
		// params are the navbuilder POISearchParameters built by its constructor.
		SearchParameters parameters = (SearchParameters)request.getInternalObject();
		POISearchParameters jccParams = new POISearchParameters((POISearchParameters)parameters.getInternalParams());
		// information must come from POISearchInformationImpl, because its internal object is cast
		// to the navbuilder result type that the iteration command refers to.
		jccParams.setIterationCommand(iterationCommand, (com.navbuilder.nb.search.poi.POISearchInformation)information.getInternalObject());
		POISearchListenerImpl listenerImpl = new POISearchListenerImpl(this, listener);		
		NBIContextImpl impl = (NBIContextImpl)context.getInternalObject();
		// Each follow-up gets its own handler and bridge, so its callback reports this request and
		// not the earlier one.
		POISearchHandler handler = NBHandlerFactory.createPOISearchHandler(new NBPOISearchRequestListener(listenerImpl), impl.getNBContext());
		this.mParams = new SearchParameters(handler, jccParams);
	}	
	
	@Override
	public Object getInternalObject() {
		return mParams;
	}

	@Override
	public void startRequest() {
		NbiQALogger.logNbiApiCall((byte) 0, "POISearchRequest.startRequest()", "");
		// The handler and parameters paired by a constructor are used together; results come back
		// through the listener bridge.
		POISearchHandler jccHandler = (POISearchHandler)mParams.getInternalHandler();
		POISearchParameters jccParams = (POISearchParameters)mParams.getInternalParams();
		jccHandler.startRequest(jccParams);
		NbiQALogger.logNbiApiCall((byte) 1, "POISearchRequest.startRequest()", "");
	}

	@Override
	public void cancelRequest() {
		NbiQALogger.logNbiApiCall((byte) 0, "POISearchRequest.cancelRequest()", "");
		// Cancellation and progress checks are delegated to SearchParameters, which holds the
		// handler.
		mParams.cancelRequest();
		NbiQALogger.logNbiApiCall((byte) 1, "POISearchRequest.cancelRequest()", "");
	}

	@Override
	public boolean isRequestInProgress() {
		NbiQALogger.logNbiApiCall((byte) 0, "POISearchRequest.isRequestInProgress()", "");
		boolean ret = mParams.isRequestInProgress();
		NbiQALogger.logNbiApiCall((byte) 1, "POISearchRequest.isRequestInProgress()", ret + "");
		return ret;
	}
}
