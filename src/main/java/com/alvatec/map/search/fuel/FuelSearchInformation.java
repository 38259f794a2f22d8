/*
 * Declares read access to a completed fuel search: how many fuel stations came back, each station
 * by index, and the average and lowest fuel prices.
 */
package com.alvatec.map.search.fuel;

import com.alvatec.common.NBIInformation;
import com.alvatec.common.data.FuelPOI;
import com.alvatec.common.data.FuelProduct;

public interface FuelSearchInformation extends NBIInformation{

	
    int getResultCount();

    FuelPOI getFuelPOI(int index) throws IndexOutOfBoundsException;

    FuelProduct getAverage();
    
    FuelProduct getLow();
}
