/*
 * Adapts the coupon service's category list result to the public interface by copying each Vector
 * it returns into a new String array. Each getter writes a QA log entry marked 0 before and 1
 * after its work. The constructor rejects null, so the wrapped result is always present.
 */
package com.alvatec.map.search.coupons.category.internal;

import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.coupons.category.GetCategoryListInformation;

import java.util.Vector;

/**
 * Implementation of {@link GetCategoryListInformation} wrapping the category list
 * information of the underlying coupon service.
 */
public class GetCategoryListInformationImpl implements GetCategoryListInformation {
	private com.navbuilder.nb.coupon.GetCategoryListInformation mJccInformation;

	public GetCategoryListInformationImpl(com.navbuilder.nb.coupon.GetCategoryListInformation impl)
	throws IllegalArgumentException {
		if (impl == null) {
			throw new IllegalArgumentException("Passed reference cannot be null");
		}
		
		mJccInformation = impl;
	}

	@Override
	public String[] getBroadCategoryList() {
		NbiQALogger.logNbiApiCall((byte) 0, GetCategoryListInformationImpl.class.getSimpleName()+".getBroadCategoryList()","");
		Vector v = mJccInformation.getBroadCategoryList();

		// Sized to the vector so copyInto fills it exactly; an empty vector gives a zero-length
		// array, and a non-String element makes copyInto throw ArrayStoreException.
		String[] nodes = new String[v.size()] ;
		v.copyInto(nodes);
		NbiQALogger.logNbiApiCall((byte) 1, GetCategoryListInformationImpl.class.getSimpleName()+".getBroadCategoryList()","");
		return nodes;
	}

	@Override
	public String[] getCategoryList() {
		NbiQALogger.logNbiApiCall((byte) 0, GetCategoryListInformationImpl.class.getSimpleName()+".getCategoryList()","");
		Vector v = mJccInformation.getCategoryList();
		
		// Same copy as getBroadCategoryList; each call builds a new array, so callers can change
		// it without touching the wrapped Vector.
		String[] nodes = new String[v.size()] ;
		v.copyInto(nodes);
		NbiQALogger.logNbiApiCall((byte) 1, GetCategoryListInformationImpl.class.getSimpleName()+".getCategoryList()","");
		return nodes;
	}

	@Override
	public String[] getSubCategoryList() {
		NbiQALogger.logNbiApiCall((byte) 0, GetCategoryListInformationImpl.class.getSimpleName()+".getSubCategoryList()","");
		Vector v = mJccInformation.getSubCategoryList();
		
		// Same copy again, for the sub category list.
		String[] nodes = new String[v.size()] ;
		v.copyInto(nodes);
		NbiQALogger.logNbiApiCall((byte) 1, GetCategoryListInformationImpl.class.getSimpleName()+".getSubCategoryList()","");
		return nodes;
	}
	
	/**
	 * Returns the wrapped service object itself rather than a copy.
	 */
	public Object getInternalObject() {
		return mJccInformation;
	}
}
