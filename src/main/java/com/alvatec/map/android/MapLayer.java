package com.alvatec.map.android;

/**
 * Map layer type implementing {@link CustomLayer}.
 */
public class MapLayer
        implements com.alvatec.map.android.CustomLayer
{
}
