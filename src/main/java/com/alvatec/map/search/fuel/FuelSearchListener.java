/*
 * Receives completed fuel search results together with the request that produced them.
 */
package com.alvatec.map.search.fuel;

import com.alvatec.common.NBIListener;

public interface FuelSearchListener extends NBIListener{
	public void onFuelSearch(FuelSearchInformation information,
			FuelSearchRequest request);
}
