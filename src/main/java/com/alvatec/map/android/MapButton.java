package com.alvatec.map.android;

import android.content.Context;
import android.widget.ImageButton;

/**
 * A built-in button (zoom in/out, traffic) that {@link ButtonsLayer} places on the map.
 */
class MapButton extends ImageButton
{
	MapButton(Context context)
	{
		super(context);
	}
}
