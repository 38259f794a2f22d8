/*
 * Empty class in the internal package, with no fields or methods.
 */
package com.alvatec.map.android.internal;

public class MapEvent
{
}
