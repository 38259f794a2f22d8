package com.alvatec.common.data;

/**
 * The interface which defines the function which can convert an object to byte array.    
 */
public interface SerializeToBytes {

  /**
   * Convert an object to byte array.
   *
   * @return A byte array which indicates all data of this object. Null will be returned if something wrong.
   */
  public byte[] toByteArray();

}
