/*
 * Stores tile properties by layer name in a Hashtable. Index-based access goes through a Vector
 * copy that getVector builds when first needed, and add or reset discards it.
 */
package com.alvatec.map.internal.tilemap;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** A special purpose collection of tile properties keyed by name */
public class TilePropertyCollection {

  private Hashtable<String, TileProperty> mTable;
  private Vector<TileProperty> mVector;

  private Vector<TileProperty> getVector() {
  
    if (mVector == null) {
      mVector = new Vector<TileProperty>();
      // The copy follows the Hashtable's enumeration order, not insertion order, so an index holds
      // only until the next add or reset.
      Enumeration<TileProperty> elements = mTable.elements();
      while (elements.hasMoreElements()) {
        mVector.add(elements.nextElement());
      }
    }
    return mVector;
  }

  private void resetVector() {
  
    mVector = null;
  }

  /** Ctor */
  public TilePropertyCollection() {
  
    mTable = new Hashtable<String, TileProperty>();
    mVector = null;
  }

  public void reset() {
  
    resetVector();
    mTable.clear();
  }

  public void add(String layerName, TileProperty tileProperty) {
  
    // A repeated name replaces the old property, so size() stays the same; Hashtable throws
    // NullPointerException for a null name or property.
    mTable.put(layerName, tileProperty);
    resetVector();
  }

  public TileProperty get(String layerName) {
  
    return mTable.get(layerName);
  }

  public int size() {
  
    return getVector().size();
  }

  public TileProperty getAt(int index) {
  
    return getVector().get(index);
  }
}
