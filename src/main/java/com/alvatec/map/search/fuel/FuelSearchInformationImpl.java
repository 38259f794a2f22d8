/*
 * Adapts the navigation engine's fuel search result to the public FuelSearchInformation interface.
 * Each accessor delegates to the wrapped engine object and converts engine data types into public
 * FuelPOI and FuelProduct objects. Most accessors log a pair of QA entries, one before and one
 * after the delegated call. The wrapped object is handed back by getInternalObject, so a follow-up
 * FuelSearchRequest can page through further results from it.
 */
package com.alvatec.map.search.fuel;

import com.alvatec.common.data.FuelPOI;
import com.alvatec.common.data.FuelProduct;
import com.alvatec.common.internal.NbiQALogger;

class FuelSearchInformationImpl implements FuelSearchInformation {
	private com.navbuilder.nb.search.fuel.FuelSearchInformation mJccImpl;

	/**
	 * Create a FuelSearchInformationImpl associated the given object.
	 * 
	 * @param jccImpl
	 *            the jccImpl
	 */
	public FuelSearchInformationImpl(Object jccImpl) {
		// The argument is typed as Object, so a value that is not the engine's fuel search
		// information fails here with a ClassCastException rather than on later calls.
		mJccImpl = (com.navbuilder.nb.search.fuel.FuelSearchInformation) jccImpl;
	}

	public int getResultCount() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"FuelSearchInformationImpl.getResultCount()", "");
		int count = mJccImpl.getResultCount();
		NbiQALogger.logNbiApiCall((byte) 1,
				"FuelSearchInformationImpl.getResultCount()", count + "");

		return count;
	}

	public FuelPOI getFuelPOI(int index) throws IndexOutOfBoundsException {
		NbiQALogger.logNbiApiCall((byte) 0,
				"FuelSearchInformationImpl.getFuelPOI()", index + "");
		// Each call builds a fresh FuelPOI around the engine result, so two calls with the same
		// index return distinct objects; an index out of range is left to the engine call.
		FuelPOI poi = new FuelPOI(mJccImpl.getFuelPOI(index));
		NbiQALogger.logNbiApiCall((byte) 1,
				"FuelSearchInformationImpl.getFuelPOI()", "");
		return poi;
	}

	public com.alvatec.common.data.FuelSummary getFuelSummary() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"FuelSearchInformationImpl.getFuelSummary()", "");

		com.alvatec.common.data.FuelSummary fuelSumy = null;

		com.navbuilder.nb.data.Fuel average = mJccImpl.getAverage();
		com.navbuilder.nb.data.Fuel low = mJccImpl.getLow();

		// A summary is built only when both prices are present; if either is missing the method
		// returns null instead of a partial summary.
		if ((average != null) && (low != null)) {
			fuelSumy = new com.alvatec.common.data.FuelSummary(new FuelProduct(
					average), new FuelProduct(low));
		}

		NbiQALogger.logNbiApiCall((byte) 1,
				"FuelSearchInformationImpl.getFuelSummary()", "");

		return fuelSumy;
	}
	
	public FuelProduct getAverage() {
		com.navbuilder.nb.data.Fuel fuel = mJccImpl.getAverage();
		// The engine may not supply an average price, so null is passed through rather than
		// wrapping it.
		return (fuel == null) ? null : new FuelProduct(fuel);
	}

	public FuelProduct getLow() {
		com.navbuilder.nb.data.Fuel fuel = mJccImpl.getLow();
		return (fuel == null) ? null : new FuelProduct(fuel);
	}

	public Object getInternalObject() {
		// Returns the engine object itself; the paging constructor of FuelSearchRequest casts it
		// to the engine's SearchInformation type.
		return mJccImpl;
	}
	
    public boolean hasMoreResults() {
    	
    	NbiQALogger.logNbiApiCall((byte) 0,
				"FuelSearchInformationImpl.hasMoreResults()", "");
    	
        boolean ret = mJccImpl.hasMoreResults();
        
        NbiQALogger.logNbiApiCall((byte) 1,
        		"FuelSearchInformationImpl.hasMoreResults()",
        		ret + "");
        
        return ret;
    }

}
