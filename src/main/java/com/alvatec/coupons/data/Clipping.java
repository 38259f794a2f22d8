package com.alvatec.coupons.data;

import com.alvatec.common.data.SerializeToBytes;
import com.alvatec.coupons.data.internal.LoyaltyProgramCard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Each clipping has a status. Status must be one of the following:
 * <li/>STATUS_INACTIVE -
 * The clipping status unknown/undefined.
 * <li/>STATUS_PENDING -
 * The clipping status is pending.
 * <li/>STATUS_EXPIRED -
 * The clipping status is expired.
 */
final class Clipping implements SerializeToBytes {

	/**
	 * STATUS_INACTIVE - The clipping status unknown/undefined.
	 */
	public static final int STATUS_INACTIVE = 0;

	/**
	 * STATUS_PENDING - The clipping status is pending.
	 */
	public static final int STATUS_PENDING 	= 1;

	/**
	 * STATUS_EXPIRED - The clipping status is expired.
	 */
	public static final int STATUS_EXPIRED 	= 2;

  /**
   * mStatus is an integer which actually represents the status of clipping.
   */
	private int mStatus;

  /**
   * mProgram is the loyalty program that the clipping on.
   */
	private LoyaltyProgramCard mProgram;

  /**
   * mCoupon is the coupon that the current clipping is on.
   */
	private Coupon mCoupon;

  /**
   * mClippingID is the unique clipping ID in the system.
   */
	private String mClippingID;

	/**
	 * Clipping constructor comment.
	 *
	 * @param program is the loyalty program that the clipping on
	 * @param coupon is the coupon that the current clipping is on
	 *
	 * @throws IllegalArgumentException if program or coupon is null
	 */
	public Clipping(LoyaltyProgramCard program, Coupon coupon) throws IllegalArgumentException {

		this(program, coupon, null, STATUS_INACTIVE);
	}

	/**
	 * Clipping constructor comment.
	 *
	 * @param program is the loyalty program that the clipping on
	 * @param coupon is the coupon that the current clipping is on
	 * @param clippingID is the unique clipping ID in the system
	 *
	 * @throws IllegalArgumentException if program or coupon is null
	 */
	public Clipping(LoyaltyProgramCard program, Coupon coupon, String clippingID) throws IllegalArgumentException {

		this(program, coupon, clippingID, STATUS_INACTIVE);
	}

	/**
	 * Clipping constructor comment.
	 *
	 * @param program is the loyalty program that the clipping on
	 * @param coupon is the coupon that the current clipping is on
	 * @param clippingID is the unique clipping ID in the system
	 * @param status is the integer which represents the status of the clipping
	 *
	 * @throws IllegalArgumentException if program or coupon is null
	 */
	public Clipping(LoyaltyProgramCard program, Coupon coupon, String clippingID, int status) throws IllegalArgumentException {
		
		// toByteArray dereferences both program and coupon, so neither is allowed to be null.
		if (program == null) {
			throw new IllegalArgumentException("program is null");
		}

		if (coupon == null) {
			throw new IllegalArgumentException("coupon is null");
		}
		
		mProgram = program;
		mCoupon = coupon;
		mClippingID = clippingID;
		mStatus = status;
	}

  /**
   * Reads the layout toByteArray writes: an ID presence flag and the ID, the status int, then the
   * program and the coupon, each as a length-prefixed byte block. The read order must match the
   * write order exactly.
   */
  public Clipping(byte[] data) throws IOException {

    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream inputStream = new DataInputStream(bais);

    try {
      // A false flag means the ID was null when written. readUTF is skipped in that case so the
      // next read starts on the status.
      mClippingID = inputStream.readBoolean() ? inputStream.readUTF() : null;
      mStatus = inputStream.readInt();

      // The length prefix says how many bytes belong to the program block, so the coupon block
      // starts right after it.
      int length = inputStream.readInt();
      byte[] bytes = new byte[length];
      inputStream.read(bytes,0,length);
      mProgram = new LoyaltyProgramCard(bytes);

      length = inputStream.readInt();
      bytes = new byte[length];
      inputStream.read(bytes,0,length);
      mCoupon = new Coupon.CouponBuilder(bytes).buildCoupon();
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
      } finally {
        inputStream = null;
      }

      try {
        bais.close();
      } catch (IOException e) {
      } finally {
        bais = null;
      }
    }
  }

	/**
	 * Get the loyalty program of the clipping.
	 *
	 * @return LoyaltyProgramCard
	 */
	public LoyaltyProgramCard getLoyaltyProgram() {

		return mProgram;
	}
	
	/**
	 * Get the Clipping ID.
	 *
	 * @return the unique ID of the clipping in the system
	 */
	public String getClippingId() {
		
		return mClippingID;
	}
	
  /**
   * Get the status of clipping.
   *
   * @return integer which actually represents the status of clipping
   */
	public int getStatus() {
		
		return mStatus;
	}
	
	/**
	 * Get the Coupon that the clipping on.
	 *
	 * @return Coupon
	 */
	public Coupon getCoupon() {
		
		return mCoupon;
	}

  /**
   * Writes the ID flag and optional modified-UTF ID, the status int, then program and coupon as
   * length-prefixed blocks. Returns null when writing fails.
   */
  public byte[] toByteArray() {

    byte[] result = null;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outputStream = new DataOutputStream(baos);

    try {
      // A presence flag precedes the ID, which may be null.
      outputStream.writeBoolean(mClippingID != null);
      if (mClippingID != null) {
        outputStream.writeUTF(mClippingID);
      }
      outputStream.writeInt(mStatus);

      // For example, a 40-byte program block is written as the int 40 followed by those 40 bytes,
      // 44 bytes in all.
      byte[] bytes = mProgram.toByteArray();
      outputStream.writeInt(bytes.length);
      outputStream.write(bytes,0,bytes.length);

      bytes = mCoupon.toByteArray();
      outputStream.writeInt(bytes.length);
      outputStream.write(bytes,0,bytes.length);

      // If a part's toByteArray returns null, bytes.length throws NullPointerException, the catch
      // runs, and the method returns null.
      result = baos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    } finally {
      try {
        outputStream.close();
      } catch (IOException e) {
      } finally{
        outputStream = null;
      }

      try {
        baos.close();
      } catch (IOException e) {
      } finally{
        baos = null;
      }
    }

    return result;
  }
}
