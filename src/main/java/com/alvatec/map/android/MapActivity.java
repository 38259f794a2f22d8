/*
 * A base Activity whose subclasses supply an NBIContext. On destroy and on low memory, it forwards
 * the event to the context's internal NBIContextImpl before calling the superclass.
 */
package com.alvatec.map.android;

import android.app.Activity;
import android.os.Bundle;

import com.alvatec.common.NBIContext;
import com.alvatec.common.internal.NBIContextImpl;

public abstract class MapActivity extends Activity
{
	/**
	 * Returning null is allowed; the lifecycle forwarding is then skipped.
	 */
	protected abstract NBIContext getNBIContext();

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		@SuppressWarnings("deprecation")
		NBIContext nbiContext = getNBIContext();
		if( nbiContext != null)
		{
			// The cast assumes the internal object is an NBIContextImpl; any other type throws
			// ClassCastException.
			NBIContextImpl implNBIContext =  (NBIContextImpl)nbiContext.getInternalObject();
			implNBIContext.onDestroyMapActivity(this);
		}
	    super.onDestroy();
	}

    @Override
    public void onLowMemory()
    {
        @SuppressWarnings("deprecation")
        NBIContext nbiContext = getNBIContext();
        if( nbiContext != null)
        {
            NBIContextImpl implNBIContext =  (NBIContextImpl)nbiContext.getInternalObject();
            // Lets the context react to low memory before the framework's own handling in
            // super.onLowMemory().
            implNBIContext.onLowMemory();
        }
        super.onLowMemory();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
