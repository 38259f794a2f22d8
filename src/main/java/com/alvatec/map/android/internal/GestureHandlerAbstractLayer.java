package com.alvatec.map.android.internal;

/**
 * Creates the gesture handler implementation, loaded by name so that the callers do not
 * depend on it.
 */
public final class GestureHandlerAbstractLayer
{
	private static final String IMPLEMENTATION = "com.alvatec.map.android.internal.ScaleGesture";

	private GestureHandlerAbstractLayer()
	{
	}

	@SuppressWarnings("deprecation")
	public static GestureHandler getGestureHandler()
			throws IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		return (GestureHandler) Class.forName(IMPLEMENTATION).newInstance();
	}
}
