/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package com.alvatec.map.android;

public interface CustomLayer
{
}
