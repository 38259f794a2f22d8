package com.alvatec.coupons.data;

import com.navbuilder.nb.data.Pair;
import com.navbuilder.nb.internal.data.SimpleSearchFilter;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.SerializeToBytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class keeps the keys for information about specifying the coupon's availability, 
 * acquiring ways, and mobile compatibility in the coupon search. The developer who wants to filter the
 * coupon search result can use this SearchFilter to put the search keys/values into. 
 */
public final class SearchFilter implements SerializeToBytes, NBIObject {

	/**
	 * All key/value pairs live in this wrapped filter, which getInternalObject hands out directly.
	 */
	private SimpleSearchFilter filter = new SimpleSearchFilter("all");
	
	public SearchFilter() {
	}
  
  /**
   * Reads an int pair count, then that many key and value strings. Each pair passes through
   * addKeyValuePair, so they are null-checked and added in stored order. A count of 0 or less adds
   * nothing.
   */
  public SearchFilter(final byte[] byteArray) throws IOException{
    super();
    if(byteArray == null) throw new IOException("data is null");

    ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
    DataInputStream inputStream = new DataInputStream(bais);

    try{
      int size = inputStream.readInt();

      for(int i=0; i<size; i++) {
        String key = inputStream.readUTF();
        String value = inputStream.readUTF();

        addKeyValuePair(key,value);
      }
    }finally{
      if(inputStream != null) {
        try{
          inputStream.close();
        }catch(IOException ex){
        }
        inputStream = null;
      }
      
      if(bais != null) {
        try{
          bais.close();
        }catch(IOException ex){
        }
        bais = null;
      } 
    }
  }

  /**
   * Add search filter by key/value pair. For example, 
   * {@link CouponAvailability} can be used to specify the coupon's availability, 
   * {@link CouponAcquisition} can be used to specify the coupon's acquiring ways, 
   * {@link MobileCompatibility} can be used to specify the coupon's mobile compatibility.
   * 
   * @param key - String, can't be null else will throw IllegalArgumentException. 
   * For example, if we want to search coupons based on the coupon availability, 
   * the parameter in this function should be {@link CouponAvailability#COUPON_AVAILABILITY_KEY}.
   * 
   * @param value - String, can't be null else will throw IllegalArgumentException. 
   * For example, if we want to search coupons based on just the local coupon, 
   * the parameter in this function should be {@link CouponAvailability#COUPON_AVAILABILITY_LOCAL}. 
   * In this function, no need to check it is a real available value. This function will just set up the values to this filter.
   * 
   * @throws IllegalArgumentException If any parameters are null.
   */
  public void addKeyValuePair(String key, String value) {
		
		// Rejecting null here matters because toByteArray calls writeUTF on every key and value,
		// and writeUTF cannot take null.
		checkKeyValue(key, value);
		
		filter.addSearchPair(new Pair(key, value));
	}
	
	private static void checkKeyValue(String key, String value) {
		
		if (key == null) {
			
			throw new IllegalArgumentException("key is null");
		}
		
		
		if (value == null) {
			
			throw new IllegalArgumentException("value is null");
		}
	}

  /**
   * Writes an int count, then a key and a value in modified UTF for each pair. Returns null if
   * writing fails, for example when a string encodes to more than 65535 bytes.
   */
  public byte[] toByteArray() {

    byte[] result =  null;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outputStream = new DataOutputStream(baos);

    try {
      int size = filter.getFilterCount();
      outputStream.writeInt(size);

      for(int i=0; i<size; i++) {
        Pair pair = filter.getSearchPair(i);
        outputStream.writeUTF(pair.getKey());
        outputStream.writeUTF(pair.getValue());
      }

      result = baos.toByteArray();
    } catch (IOException e) {
    } finally {
      if (outputStream != null) {try { outputStream.close();}catch(IOException ex){} outputStream = null;}
      if (baos != null) {try {baos.close();}catch(IOException ex){} baos = null;}
    }

    return result;
  }

  @Override
  public Object getInternalObject() {
    // This is the live filter, not a copy, so pairs added through it are also serialized by
    // toByteArray.
    return filter;
  }
}
