package com.alvatec.map.search.coupons.category;

import com.navbuilder.connector.nbservices.NBGetCategoryListRequestListener;
import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.nb.coupon.GetCategoryListHandler;
import com.navbuilder.nb.coupon.GetCategoryListParameter;
import com.navbuilder.nb.data.GPSPoint;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.coupons.category.internal.GetCategoryListListenerImpl;

/**
 * Utility class that allows applications to retrieve the coupon category lists 
 * for a region.
 * 
 * <p>This class provides two method to send or cancel the request <code>startRequest</code>
 * and <code>cancelRequest</code>. 
 * 
 * <p>To get the response back from the <code>GetCategoryListRequest</code>,
 * the application needs to implements one call back {@link GetCategoryListListener#onGetCategoryList(GetCategoryListInformation, GetCategoryListRequest)}.
 */
public class GetCategoryListRequest extends SearchRequest implements NBIObject {
	/**
	 * Both are built once in the constructor; startRequest always sends the same parameter.
	 */
	private GetCategoryListHandler mJccHandler;
	private GetCategoryListParameter mJccParameter;
	
	/**
	 * Construct a new <code>GetCategoryListRequest</code> instance.
	 *    
	 * @param context - the {@link NBIContext} used by <code>GetCategoryListRequest</code>
	 * @param region - The {@link SearchRegion} used by <code>GetCategoryListRequest</code>
	 * @param broadCategory - The broad category name sent with the request
	 * @param category - The category name sent with the request
	 * @param listener - The {@link GetCategoryListListener} used by <code>GetCategoryListRequest</code>
	 * @throws IllegalArgumentException if context, listener, region or the center of region is null
	 */
	public GetCategoryListRequest(NBIContext context, SearchRegion region, String broadCategory, String category, GetCategoryListListener listener) {	
		// When both are null, the message names context.
		if(context == null || listener == null) {
			if(context == null)
				throw new IllegalArgumentException("context is null");
			if(listener == null) 
				throw new IllegalArgumentException("listener is null");
		}
		
		// The null check short-circuits, so getCenter is only called on a non-null region.
		if(region == null || region.getCenter() == null){
			if(region == null)
				throw new IllegalArgumentException("region is null");
			if(region.getCenter() == null)
				throw new IllegalArgumentException("center of region is null");
		}
		
		mJccParameter = new GetCategoryListParameter();
		// Category names are not checked and are passed on as given, null included.
		mJccParameter.setBroadCategoryName(broadCategory);
		mJccParameter.setCategoryName(category);
		
		GPSPoint gpsp = null;
		
		// Only the region's center is sent; nothing else from the region is used.
		gpsp = new GPSPoint(region.getCenter().getLatitude(),
				            region.getCenter().getLongitude());
		
		mJccParameter.setPosition(gpsp);
		
		// The cast requires the context's internal object to be an NBIContextImpl, otherwise
		// ClassCastException.
		NBIContextImpl contextImpl = (NBIContextImpl) context.getInternalObject();
		
		// Wraps this request and the application listener so the service result is translated
		// back; the service listener shares the simple name, hence the full name.
		com.navbuilder.nb.coupon.GetCategoryListListener implListener = new GetCategoryListListenerImpl(this, listener);
		
		mJccHandler = NBHandlerFactory.createCategoryListHandler(new NBGetCategoryListRequestListener(implListener), contextImpl.getNBContext());
	}

	@Override
	public void startRequest(){
		mJccHandler.startRequest(mJccParameter);
	}

	@Override
	public void cancelRequest() {
		mJccHandler.cancelRequest();			
	}

	@Override
	public boolean isRequestInProgress() {
		return mJccHandler.isRequestInProgress();
	}

	/**
	 * Returns the parameter, not the handler.
	 */
	@Override
	public Object getInternalObject() {
		return mJccParameter;
	}
}
