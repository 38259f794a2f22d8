package com.alvatec.map.search.coupons.coupon;

import com.navbuilder.connector.nbservices.NBCouponSearchListener;
import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.nb.coupon.CouponHandler;
import com.navbuilder.nb.coupon.CouponInformation;
import com.navbuilder.nb.coupon.CouponParameter;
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
* @brief A <code>CouponSearchRequest</code> class is used to search for store coupons around the center of a search region.
* <p> The search result are returned via <code>CouponSearchListener</code>, client application should implement the <code>CouponSearchListener</code> to receive coupon search response.
* <p>
* A request is created in one of these ways and then started with {@link #startRequest() startRequest}:
* <br>
* 1. Use the constructor {@link #CouponSearchRequest(NBIContext, SearchRegion, int, CouponSearchListener) CouponSearchRequest(NBIContext,SearchRegion,int,CouponSearchListener)} 
*      to search without a SearchFilter.
* <br>
* 2. Use the constructor {@link #CouponSearchRequest(NBIContext, SearchRegion, int, SearchFilter, CouponSearchListener) CouponSearchRequest(NBIContext,SearchRegion,int,SearchFilter,CouponSearchListener)} 
*      to search with a SearchFilter.
* <br>
* 3.Use the contructor {@link #CouponSearchRequest(NBIContext, CouponSearchRequest, CouponSearchInformation, byte, CouponSearchListener) CouponSearchRequest(NBIContext,CouponSearchRequest,CouponSearchInformation,byte,CouponSearchListener)} 
*     with the previous CouponSearchRequest object and the data it returned.
**/
public class CouponSearchRequest extends SearchRequest implements NBIObject
{
	/* The handler that does search */
	private CouponHandler mJccHandler;
	/**
	 * Built by one of the constructors and sent unchanged by every startRequest call. A continue
	 * request builds its own from the previous request's parameter.
	 */
	private CouponParameter mJccParameter;
	
	/**
	 * @brief Create start request of a <code>CouponSearchRequest</code> instance without a <code>SearchFilter</code>. 
	 * @param context The context <code>NBIContext</code> handle from initialization
	 * @param sRegion The <code>SearchRegion</code> instance to search.
	 * @param sliceSize The max number of results in a slice (1 to 20, or -1 for the default).
	 * @param listener A <code>CouponSearchListener</code> instance, which is used to receive the search results.
	 **/
	public CouponSearchRequest(NBIContext context, SearchRegion sRegion, int sliceSize, CouponSearchListener listener) {		
		
		// Accepted slice sizes are -1 or 1 to 20; 0 is rejected. The outer test only decides
		// whether to throw. The order of the else-if chain picks the message when several
		// arguments are bad, e.g. a null context is reported before a bad sliceSize.
		if (context == null || sRegion == null || 
			sRegion.getCenter() == null || sliceSize < -1 || 
			sliceSize > 20 || sliceSize == 0 || listener == null) {

			if (context == null) {					
				throw new IllegalArgumentException("context is null");
			} else if (sRegion == null) {					
				throw new IllegalArgumentException("region is null");
			} else if (sRegion.getCenter() == null) {					
				throw new IllegalArgumentException("center of region is null");
			} else if (sliceSize < -1 || 
						sliceSize > 20 || sliceSize == 0) {					
				throw new IllegalArgumentException("sliceSize is incorrect");
			} else if (listener == null) {					
				throw new IllegalArgumentException("listener is null");
			}
		}
		
		// A null filter tells initRequest to add no filter pairs.
		initRequest(context, sRegion,sliceSize, null, listener);		
	}

	/**
	 * @brief Create start request of a <code>CouponSearchRequest</code> instance with given <code>SearchFilter</code>. 
	 * @param context The context <code>NBIContext</code> handle from initialization
	 * @param sRegion The <code>SearchRegion</code> instance to search.
	 * @param sliceSize The max number of results in a slice (1 to 20, or -1 for the default).
	 * @param searchFilter A <code>SearchFilter</code> instance, which is used to filter the search results.
	 * @param listener A <code>CouponSearchListener</code> instance, which is used to receive the search results.
	 * @see SearchFilter
	 **/
	public CouponSearchRequest(NBIContext context, SearchRegion sRegion, int sliceSize, SearchFilter searchFilter,
			CouponSearchListener listener) {		
		
		// Same checks as the constructor without a filter, except that searchFilter must also be
		// non-null and is checked after sliceSize.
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
	 * @brief Create a continue request of a <code>CouponSearchRequest</code> instance.
	 * @param context The context <code>NBIContext</code> handle from initialization
	 * @param lastRequest Last <code>CouponSearchRequest</code> used
	 * @param couponInformation <code>CouponSearchInformation</code> get from last request
	 * @param iteratorCommand The iterate command of the request (2 or 3)
	 * @param listener Listens for coupon search information.
	 **/
	public CouponSearchRequest(NBIContext context, CouponSearchRequest lastRequest, 
						CouponSearchInformation couponInformation, byte iteratorCommand, 
						CouponSearchListener listener) {
		
		// Only iterate commands 2 and 3 are accepted; any other byte is rejected before anything
		// is built.
		if (context == null || lastRequest == null || couponInformation == null || 
			(iteratorCommand != 2 && iteratorCommand != 3) || 
			listener == null) {
			
			if (context == null) {					
				throw new IllegalArgumentException("context is null");
			} else if (lastRequest == null) {					
				throw new IllegalArgumentException("request is null");
			} else if (couponInformation == null) {					
				throw new IllegalArgumentException("data is null");
			} else if (iteratorCommand != 2 && 
						iteratorCommand != 3) {
				throw new IllegalArgumentException("invalid iteratorCommand");				
			} else if (listener == null) {					
				throw new IllegalArgumentException("listener is null");
			}
		}
		
		initIteratedRequest(context, lastRequest, couponInformation, iteratorCommand, listener);
	}
	
	/**
	 * @brief Initialize a <code>CouponSearchRequest</code>.
	 * @param context The context <code>NBIContext</code> handle from initialization	
	 * @param listener Listener for coupon search information.
	 **/
	private void initRequest(NBIContext context, SearchRegion sRegion, int sliceSize, SearchFilter searchFilter,
							CouponSearchListener listener)
	{
		// -1 selects the default slice size
		if(sliceSize == -1)
		{
			// The default is 10, so a request built with -1 asks for the same slice size as one
			// built with 10.
			sliceSize = 10;
		}
		mJccParameter = new CouponParameter();
		if (searchFilter != null) {
			// The SearchFilter must wrap a SimpleSearchFilter, or this cast throws
			// ClassCastException.
			SimpleSearchFilter simpleSF = (SimpleSearchFilter)
											searchFilter.getInternalObject();
			int filterCount = simpleSF.getFilterCount();
			// Pairs are copied in filter order. A filter with no pairs adds nothing.
			for (int i = 0; i < filterCount; i++) {
				Pair pair = simpleSF.getSearchPair(i);
				mJccParameter.addSearchFilterPair(pair.getKey(), pair.getValue());
			}
		}
		
		mJccParameter.setDesiredResultCount(sliceSize);
		
		GPSPoint position = null;
		// Only the region's centre is sent; its latitude and longitude become the search position.
		position = new GPSPoint(sRegion.getCenter().getLatitude(),
				sRegion.getCenter().getLongitude());
		
		mJccParameter.setPosition(position);
		
		// The context must wrap an NBIContextImpl, or this cast fails.
		NBIContextImpl internalContext = (NBIContextImpl) context.getInternalObject();	
		
		// The adapter keeps this request so that each callback hands it back to the client.
		CouponSearchListenerImpl implListener = new CouponSearchListenerImpl(this, listener);
		
		// Creating the handler does not start a search; nothing is sent until startRequest.
		mJccHandler = NBHandlerFactory.createCouponHandler(new NBCouponSearchListener(implListener), internalContext.getNBContext());
	}
	
	/**
	 * @brief Initialize a iterate <code>CouponSearchRequest</code>.
	 * @param context The context <code>NBIContext</code> handle from initialization
	 * @param lastRequest Last <code>CouponSearchRequest</code> used
	 * @param couponInformation <code>CouponSearchInformation</code> get from last request
	 * @param iteratorCommand The iterate command of the request (2 or 3)
	 * @param listener Listens for coupon search information.
	 **/
	private void initIteratedRequest(NBIContext context, CouponSearchRequest lastRequest, 
						CouponSearchInformation couponInformation, byte iteratorCommand, 
						CouponSearchListener listener) {
		// The information must be the CouponSearchInformationImpl delivered to a listener
		// callback. Any other subclass fails this cast.
		CouponSearchInformationImpl implInfo = (CouponSearchInformationImpl) couponInformation;
		CouponInformation jccSimpleCouponInformation = (CouponInformation)
														implInfo.getInternalObject();		
		
		// Built from the previous request's parameter so its filters, position and slice size
		// carry over. The iteration fields are then set on this new object.
		mJccParameter = new CouponParameter((CouponParameter) lastRequest.getInternalObject());
		
		mJccParameter.setIterationCommand(iteratorCommand);
		// The state comes from couponInformation, not from lastRequest, so both arguments must
		// come from the same search.
		mJccParameter.setIterationState(jccSimpleCouponInformation.getResultState());
		
		NBIContextImpl internalContext = (NBIContextImpl) context.getInternalObject();		
		
		CouponSearchListenerImpl implListener = new CouponSearchListenerImpl(this, listener);	
		
		mJccHandler = NBHandlerFactory.createCouponHandler(new NBCouponSearchListener(implListener), internalContext.getNBContext());
	}

	/**
	* @brief Start the JCC coupon search asynchronously. The search result will come back via <code>CouponSearchListener</code>.	
	* @return <b>void</b>
	* @see CouponSearchListener, CouponSearchInformation
	**/
	public void startRequest() {
		// Sends the parameter built at construction. Results arrive later through the listener
		// given to the constructor.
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
	* @brief return the internal <code>CouponParameter</code> instance
	**/
	public Object getInternalObject() {
		// A later continue request reads this to carry over this search's settings.
		return mJccParameter;
	}
}
