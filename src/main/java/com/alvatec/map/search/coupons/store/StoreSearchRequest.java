package com.alvatec.map.search.coupons.store;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBStoreSearchListener;
import com.navbuilder.nb.coupon.StoreHandler;
import com.navbuilder.nb.coupon.StoreInformation;
import com.navbuilder.nb.coupon.StoreParameter;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.data.Pair;
import com.navbuilder.nb.internal.data.SimpleSearchFilter;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.coupons.data.SearchFilter;
import com.alvatec.map.search.SearchRequest;

/**
 * Searches for stores around the centre of a search region. A new search always needs a
 * SearchFilter; further slices use the continue constructor.
 */
public class StoreSearchRequest extends SearchRequest implements NBIObject {

	/* The handler that does search */
	private StoreHandler mJccHandler;
	/**
	 * Built once per request and sent unchanged by every startRequest call.
	 */
	private StoreParameter mJccParameter;
	
	/**
	 * @brief Create start request of a <code>StoreSearchRequest</code> instance with given <code>SearchFilter</code>. 
	 * @param context The context <code>NBIContext</code> handle from initialization
	 * @param sRegion The <code>SearchRegion</code> instance to search.
	 * @param sliceSize The max number of results in a slice (1 to 20, or -1 for the default).
	 * @param searchFilter A <code>SearchFilter</code> instance, which is used to filter the search results.
	 * @param listener A <code>StoreSearchListener</code> instance, which is used to receive the search results.
	 **/
	public StoreSearchRequest(NBIContext context, SearchRegion sRegion, int sliceSize, SearchFilter searchFilter,
			StoreSearchListener listener) {		
		
		// Accepted slice sizes are -1 or 1 to 20; 0 is rejected. The else-if order picks the
		// message when several arguments are bad. Unlike the coupon search, there is no
		// constructor without a filter.
		if (context == null || sRegion == null || 
			sRegion.getCenter() == null || sliceSize < -1 || 
			sliceSize > 20 || sliceSize == 0 || searchFilter == null|| listener == null) {

			if (context == null) {					
				throw new IllegalArgumentException("context is null");
			} else if (sRegion == null) {					
				throw new IllegalArgumentException("region is null");
			} else if (sRegion.getCenter() == null) {					
				throw new IllegalArgumentException("center of region is null");
			} else if (sliceSize < -1 || 
						sliceSize > 20 || sliceSize == 0) {					
				throw new IllegalArgumentException("sliceSize is incorrect");
			} else if (searchFilter == null) {					
				throw new IllegalArgumentException("filter is null");				
			} else if (listener == null) {					
				throw new IllegalArgumentException("listener is null");
			}
		}
		
		initRequest(context, sRegion,sliceSize, searchFilter, listener);		
	}
	
	/**
	 * @brief Create a continue request of a <code>StoreSearchRequest</code> instance.
	 * @param context The context <code>NBIContext</code> handle from initialization
	 * @param lastRequest Last <code>StoreSearchRequest</code> used
	 * @param storeInformation <code>StoreSearchInformation</code> get from last request
	 * @param iteratorCommand The iterate command of the request (2 or 3)
	 * @param listener Listens for store search information.
	 **/
	public StoreSearchRequest(NBIContext context, StoreSearchRequest lastRequest, 
						StoreSearchInformation storeInformation, byte iteratorCommand, 
						StoreSearchListener listener) {
		
		// Only iterate commands 2 and 3 are accepted; any other byte is rejected before anything
		// is built.
		if (context == null || lastRequest == null || storeInformation == null || 
			(iteratorCommand != 2 && iteratorCommand != 3) || 
			listener == null) {
			
			if (context == null) {					
				throw new IllegalArgumentException("context is null");
			} else if (lastRequest == null) {					
				throw new IllegalArgumentException("request is null");
			} else if (storeInformation == null) {					
				throw new IllegalArgumentException("data is null");
			} else if (iteratorCommand != 2 && 
						iteratorCommand != 3) {
				throw new IllegalArgumentException("invalid iteratorCommand");				
			} else if (listener == null) {					
				throw new IllegalArgumentException("listener is null");
			}
		}
		
		initIteratedRequest(context, lastRequest, storeInformation, iteratorCommand, listener);
	}
	
	/**
	 * @brief Initialize a <code>StoreSearchRequest</code>.
	 * @param context The context <code>NBIContext</code> handle from initialization	
	 * @param listener Listener for store search information.
	 **/
	private void initRequest(NBIContext context, SearchRegion sRegion, int sliceSize, SearchFilter searchFilter,
							StoreSearchListener listener)
	{
		// -1 selects the default slice size
		if(sliceSize == -1)
		{
			// The default is 10, so -1 and 10 request the same slice size.
			sliceSize = 10;
		}
		mJccParameter = new StoreParameter();
		if (searchFilter != null) {
			// The SearchFilter must wrap a SimpleSearchFilter, or this cast throws
			// ClassCastException.
			SimpleSearchFilter simpleSF = (SimpleSearchFilter)
											searchFilter.getInternalObject();
			int filterCount = simpleSF.getFilterCount();
			for (int i = 0; i < filterCount; i++) {
				Pair pair = simpleSF.getSearchPair(i);
				mJccParameter.addSearchFilterPair(pair.getKey(), pair.getValue());
			}
		}
		
		mJccParameter.setDesiredResultCount(sliceSize);
		
		GPSPoint position = null;
		// Only the region's centre is sent as the search position.
		position = new GPSPoint(sRegion.getCenter().getLatitude(),
				sRegion.getCenter().getLongitude());
		
		mJccParameter.setPosition(position);
		
		// The context must wrap an NBIContextImpl, or this cast fails.
		NBIContextImpl internalContext = (NBIContextImpl) context.getInternalObject();	
		
		StoreSearchListenerImpl implListener = new StoreSearchListenerImpl(this, listener);
		
		// Creating the handler does not start a search; nothing is sent until startRequest.
		mJccHandler = NBHandlerFactory.createStoreHandler(new NBStoreSearchListener(implListener), internalContext.getNBContext());
	}
	
	/**
	 * @brief Initialize a iterate <code>StoreSearchRequest</code>.
	 * @param context The context <code>NBIContext</code> handle from initialization
	 * @param lastRequest Last <code>StoreSearchRequest</code> used
	 * @param storeInformation <code>StoreSearchInformation</code> get from last request
	 * @param iteratorCommand The iterate command of the request (2 or 3)
	 * @param listener Listens for store search information.
	 **/
	private void initIteratedRequest(NBIContext context, StoreSearchRequest lastRequest, 
			StoreSearchInformation storeInformation, byte iteratorCommand, 
			StoreSearchListener listener) {
		
		// The information must be the StoreSearchInformationImpl delivered to a listener callback.
		// Any other subclass fails this cast.
		StoreSearchInformationImpl implInfo = (StoreSearchInformationImpl) storeInformation;
		StoreInformation jccInformation = (StoreInformation)
											implInfo.getInternalObject();		
		
		// Built from the previous request's parameter so its filters, position and slice size
		// carry over.
		mJccParameter = new StoreParameter((StoreParameter) lastRequest.getInternalObject());
		
		mJccParameter.setIterationCommand(iteratorCommand);
		// The state comes from storeInformation, not from lastRequest, so both arguments must come
		// from the same search.
		mJccParameter.setIterationState(jccInformation.getResultState());
		
		NBIContextImpl internalContext = (NBIContextImpl) context.getInternalObject();		
		
		StoreSearchListenerImpl implListener = new StoreSearchListenerImpl(this, listener);	
		
		mJccHandler = NBHandlerFactory.createStoreHandler(new NBStoreSearchListener(implListener), internalContext.getNBContext());
	}

	/**
	* @brief Start the JCC Store Search asynchronously. The search result will come back via <code>StoreSearchListener</code>.	
	* @return <b>void</b>
	* @see StoreSearchListener, StoreSearchInformation
	**/
	public void startRequest() {
		mJccHandler.startRequest(mJccParameter);
	}
	
	/**
	* @brief Cancels the running request.
	* @return <b>void</b>
	* @see #startRequest()
	**/
	public void cancelRequest() {
		mJccHandler.cancelRequest();
	}
	
	/**
	* @brief Indicates if there is a running request.
	* @return <b>true</b> or <b>false</b>
	**/
	public boolean isRequestInProgress() {
		return mJccHandler.isRequestInProgress();
	}
	
	
	/**
	* @brief return the internal <code>StoreParameter</code> instance
	**/
	public Object getInternalObject() {
		// A later continue request reads this to carry over this search's settings.
		return mJccParameter;
	}
	
}
