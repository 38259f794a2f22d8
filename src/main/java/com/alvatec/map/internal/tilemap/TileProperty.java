/*
 * Holds no state; reset() does nothing and the constructor is empty.
 */
package com.alvatec.map.internal.tilemap;

public class TileProperty {
  public void reset() {}

  public TileProperty() {
  }
}
