/*
 * Builds and runs a weather search at one coordinate. The constructor validates its arguments,
 * fills navbuilder WeatherSearchParameters and creates a WeatherSearchHandler whose callback
 * passes through WeatherSearchListenerImpl. It then stores the handler and parameters in mParams.
 * startRequest later starts the handler with those parameters, and results reach
 * WeatherSearchListener.onWeatherSearch together with this request.
 */
package com.alvatec.map.search.weather;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBWeatherSearchListener;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.search.weather.WeatherSearchHandler;
import com.navbuilder.nb.search.weather.WeatherSearchParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.Coordinates;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

public class WeatherSearchRequest extends SearchRequest implements NBIObject {

	private SearchParameters mParams;

	public WeatherSearchRequest(NBIContext context, Coordinates center, int extendedConfiguration, WeatherSearchListener listener) {
		// One combined test guards the valid path. On failure, the first failing check below
		// throws, in the order context, center, listener, extendedConfiguration.
		if(context == null || center == null || listener == null || !SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
			if(context == null) {
				throw new IllegalArgumentException("context is null");
			}
			if(center == null) {
				throw new IllegalArgumentException("center is null");
			}
			if(listener == null) {
				throw new IllegalArgumentException("listener is null");
			}
			if(!SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
				throw new IllegalArgumentException("extendedConfiguration is incorrect.");
			}							
		}
		WeatherSearchParameters jccParams = new WeatherSearchParameters(
				new GPSPoint(center.getLatitude(), center.getLongitude()));
		// A value accepted by checkExtConfiguration but matching no case leaves the extended-POI
		// settings untouched.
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
		// The context's internal object must be an NBIContextImpl; its locale sets the result
		// language.
		jccParams.setLanguage(((NBIContextImpl)context.getInternalObject()).getLocale());
		// The bridge holds this request so the callback can return it to the listener.
		WeatherSearchListenerImpl listenerImpl = new WeatherSearchListenerImpl(this, listener);
		NBIContextImpl impl = (NBIContextImpl)context.getInternalObject();
		WeatherSearchHandler handler = NBHandlerFactory.createWeatherSearchHandler(new NBWeatherSearchListener(listenerImpl), impl.getNBContext());
		mParams = new SearchParameters(handler, jccParams);
	}

	@Override
	public Object getInternalObject() {
		return mParams;
	}

	@Override
	public void cancelRequest() {
		NbiQALogger.logNbiApiCall((byte) 0, "WeatherSearchRequest.cancelRequest()", "");
		// Cancellation and progress checks are delegated to SearchParameters.
		mParams.cancelRequest();
		NbiQALogger.logNbiApiCall((byte) 1, "WeatherSearchRequest.cancelRequest()", "");
	}

	@Override
	public void startRequest() {
		NbiQALogger.logNbiApiCall((byte) 0, "WeatherSearchRequest.startRequest()", "");
		WeatherSearchHandler jccHandler = (WeatherSearchHandler)mParams.getInternalHandler();
		WeatherSearchParameters jccParams = (WeatherSearchParameters)mParams.getInternalParams();
		// The handler and parameters paired in the constructor are used together here.
		jccHandler.startRequest(jccParams);
		NbiQALogger.logNbiApiCall((byte) 1, "WeatherSearchRequest.startRequest()", "");
	}

	@Override
	public boolean isRequestInProgress() {
		NbiQALogger.logNbiApiCall((byte) 0, "WeatherSearchRequest.isRequestInProgress()", "");
		boolean ret = mParams.isRequestInProgress();
		NbiQALogger.logNbiApiCall((byte) 1, "WeatherSearchRequest.isRequestInProgress()", ret + "");
		return ret;
	}

}
