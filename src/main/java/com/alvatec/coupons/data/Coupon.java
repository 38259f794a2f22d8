package com.alvatec.coupons.data;

import android.app.Activity;

import com.navbuilder.nb.analytics.AnalyticsManager;
import com.navbuilder.nb.analytics.CouponActionEvent;
import com.alvatec.common.NBIContext;
import com.alvatec.coupons.data.internal.CouponDataFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * This class represents a coupon object.
 */
public class Coupon implements com.alvatec.common.data.SerializeToBytes {
	/**
	 * A title for the coupon.
	 */
	private String mTitle = null;

	/**
	 * A longer offer description, if available.
	 */
	private String mDescription = null;

	/**
	 * A textual description of the coupon use conditions, if known.
	 */
	private String mConditions = null;

	/**
	 * The identifier of the coupon.
	 */
	private String mId = null;

	/**
	 * The effective coupon start date, if specified.
	 */
	private Date mStartDate = null;

	/**
	 * The coupon expiration date, if specified.
	 */
	private Date mExpirationDate = null;

	/**
	 * The currency for value, or null if not specified.
	 */
	private String mCurrency = null;

	/**
	 * The integer code representing how "discount value" is to be interpreted, one of the
	 * {@link DiscountType} constants.
	 */
	private int mDiscountType = DiscountType.DISCOUNT_TYPE_UNSPECIFIED;

	/**
	 * Must matter for amount and percentage, if text conditions do not apply.
	 */
	private double mBuyValue = 0;

	/**
	 * The value the buyer is saving off the normal price (list price) in the discount type. 
	 * May only matter for percentage and amount off.
	 */
	private double mListValue = 0;

	/**
	 * A value that may or may not matter- actual price is free or pay specific amount.
	 */
	private double mDiscountValue = 0;

	/**
	 * The coupon code, if one is to be used at checkout.
	 */
	private String mCouponCode = null;

	/**
	 * URL leading users to a site to get deal description and distribute/claim in some other way 
	 * or distributing coupons against the coupon type which is e-commerce.
	 */
	private String mDealUrl = null;

	/**
	 * Coupon availability with values "local", "national"  and "e-commerce".
	 */
	private String[] mCouponAvailability = null;

	/**
	 * Coupon acquisition ways.
	 */
	private String[] mCouponAcquisition = null;

	/**
	 * Optional reference to image.
	 */
	private ImageUrls mImageURLs = null;
	
	/**
	 * Undefined image ID of the coupon.
	 */
	public static final String UNDEFINED_IMAGE_ID = "none";

  /**
   * Collects coupon fields and copies them into a new Coupon. The byte constructor reads the
   * layout Coupon.toByteArray writes.
   */
  public static class CouponBuilder {

    private String title = null;
    private String description = null;
    private String conditions = null;
    private String id = null;
    private Date startDate = null;
    private Date expirationDate = null;
    private String currency = null;
    private int discountType = DiscountType.DISCOUNT_TYPE_UNSPECIFIED;
    private double buyValue = 0;
    private double listValue = 0;
    private double discountValue = 0;
    private String code = null;
    private String dealURL = null;
    private String[] couponAvailability = null;
    private String[] couponAcquisition = null;
    private ImageUrls imageURLs = null;

    public CouponBuilder() {
    }

    /**
     * Fields are read in the same order toByteArray writes them. Each nullable string or date is
     * preceded by a boolean presence flag. Null data fails with IOException before any stream is
     * opened.
     */
    public CouponBuilder(byte[] data) throws IOException {

      if (data == null) {
        throw new IOException("data is incorrect");
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream inputStream = new DataInputStream(bais);

      try {
        title = readSafeUTF(inputStream);
        description = readSafeUTF(inputStream);
        conditions = readSafeUTF(inputStream);
        id = readSafeUTF(inputStream);
        startDate = readSafeDate(inputStream);
        expirationDate = readSafeDate(inputStream);
        currency = readSafeUTF(inputStream);
        discountType = inputStream.readInt();
        // The three doubles are raw 8-byte values with no tags, so buy, list and discount must
        // keep this order on both sides.
        buyValue = inputStream.readDouble();
        listValue = inputStream.readDouble();
        discountValue = inputStream.readDouble();
        code = readSafeUTF(inputStream);
        dealURL = readSafeUTF(inputStream);

        // A count of 0 is written for both a null array and an empty one, so an empty array reads
        // back as null.
        int len = inputStream.readInt();

        if (len != 0) {
          couponAvailability = new String[len];

          for (int i=0; i<len; i++) {
            couponAvailability[i] = readSafeUTF(inputStream);
          }
        }

        len = inputStream.readInt();

        if (len != 0) {
          couponAcquisition = new String[len];

          for (int i=0; i<len; i++) {
            couponAcquisition[i] = readSafeUTF(inputStream);
          }
        }

        // When the flag is true, four nullable URL strings follow in image, small, medium, large
        // order.
        boolean isExist = inputStream.readBoolean();

        if (isExist) {
          imageURLs = new ImageUrls();
          imageURLs.setImageUrl(readSafeUTF(inputStream));
          imageURLs.setSmallThumbUrl(readSafeUTF(inputStream));
          imageURLs.setMediumThumbUrl(readSafeUTF(inputStream));
          imageURLs.setLargeThumbUrl(readSafeUTF(inputStream));
        }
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
     * The arrays and ImageUrls are copied, so later builder changes do not reach the built coupon.
     * Strings and Date objects are shared, so two coupons built from one builder hold the same
     * Date instances.
     */
    public Coupon buildCoupon() {

      Coupon coupon = new Coupon();

      coupon.mTitle = title;
      coupon.mDescription = description;
      coupon.mConditions = conditions;
      coupon.mId = id;
      coupon.mStartDate = startDate;
      coupon.mExpirationDate = expirationDate;
      coupon.mCurrency = currency;
      coupon.mDiscountType = discountType;
      coupon.mBuyValue = buyValue;
      coupon.mListValue = listValue;
      coupon.mDiscountValue = discountValue;
      coupon.mCouponCode = code;
      coupon.mDealUrl = dealURL;

      if (couponAvailability != null) {
        coupon.mCouponAvailability = new String[couponAvailability.length];
        System.arraycopy(couponAvailability,0,coupon.mCouponAvailability,0,coupon.mCouponAvailability.length);
      }

      if (couponAcquisition != null) {
        coupon.mCouponAcquisition = new String[couponAcquisition.length];
        System.arraycopy(couponAcquisition,0,coupon.mCouponAcquisition,0,coupon.mCouponAcquisition.length);
      }

      // A fresh ImageUrls is filled here because setImageURLs keeps the caller's instance by
      // reference.
      if (imageURLs != null) {
        coupon.mImageURLs = new ImageUrls();
        coupon.mImageURLs.setImageUrl(imageURLs.getImageUrl());
        coupon.mImageURLs.setSmallThumbUrl(imageURLs.getSmallThumbUrl());
        coupon.mImageURLs.setMediumThumbUrl(imageURLs.getMediumThumbUrl());
        coupon.mImageURLs.setLargeThumbUrl(imageURLs.getLargeThumbUrl());
      }

      return coupon;
    }

    /**
     * Setter for mTitle.
     *
     * @param title The string which will be set to mTitle.
     * @return This
     */
    public CouponBuilder setTitle(String title) {
      this.title = title;

      return this;
    }


    /**
     * Setter for mDescription.
     *
     * @param description The string which will be set to mDescription.
     * @return This
     */
    public CouponBuilder setDescription(String description) {
      this.description = description;
      return this;
    }

    /**
     * Setter for mConditions.
     *
     * @param conditions The string which will be set to mConditions.
     * @return This
     */
    public CouponBuilder setConditions(String conditions) {
      this.conditions = conditions;
      return this;
    }

    /**
     * Setter for mId.
     *
     * @param id The string which will be set to mId.
     * @return This
     */
    public CouponBuilder setCouponID(String id) {
      this.id = id;
      return this;
    }

    /**
     * Setter for mStartDate.
     *
     * @param startDate The Date which will be set to mStartDate.
     * @return This
     */
    public CouponBuilder setStartDate(Date startDate) {

      // A null argument leaves any earlier start date in place rather than clearing it. The copy
      // keeps later changes to the caller's Date out of the builder.
      if (startDate != null) {
        this.startDate  = new Date(startDate.getTime());
      }

      return this;
    }

    /**
     * Setter for mStartDate.
     *
     * @param startDate The long which is used to create Date instance and it will be set to mStartDate.
     * @return This
     */
    public CouponBuilder setStartDate(long startDate) {
      // The value is milliseconds since the epoch, as java.util.Date takes it.
      this.startDate = new Date(startDate);
      return this;
    }

    /**
     * Setter for mExpirationDate.
     *
     * @param expirationDate The Date which will be set to mExpirationDate.
     * @return This
     */
    public CouponBuilder setExpirationDate(Date expirationDate) {

      // A null argument leaves any earlier expiration date in place. The copy keeps later changes
      // to the caller's Date out of the builder.
      if (expirationDate != null) {
        this.expirationDate  = new Date(expirationDate.getTime());
      }

      return this;
    }

    /**
     * Setter for mExpirationDate.
     *
     * @param expirationDate The long which is used to create Date instance and it will be set to mExpirationDate.
     * @return This
     */
    public CouponBuilder setExpirationDate(long expirationDate) {
      this.expirationDate = new Date(expirationDate);
      return this;
    }

    /**
     * Setter for mCurrency.
     *
     * @param currency The string which will be set to mCurrency.
     * @return This
     */
    public CouponBuilder setCurrency(String currency) {
      this.currency = currency;
      return this;
    }

    /**
     * Setter for mDiscountType.
     *
     * @param discountType The integer which will be set to mDiscountType.
     * @return This
     */
    public CouponBuilder setDiscountType(int discountType) {
      this.discountType = discountType;
      return this;
    }

    /**
     * Setter for mBuyValue.
     *
     * @param buyValue The double which will be set to mBuyValue.
     * @return This
     */
    public CouponBuilder setBuyValue(double buyValue) {
      this.buyValue = buyValue;
      return this;
    }

    /**
     * Setter for mListValue.
     *
     * @param listValue The double which will be set to mListValue.
     * @return This
     */
    public CouponBuilder setListValue(double listValue) {
      this.listValue = listValue;
      return this;
    }

    /**
     * Setter for mDiscountValue.
     *
     * @param discountValue The double which will be set to mDiscountValue.
     * @return This
     */
    public CouponBuilder setDiscountValue(double discountValue) {
      this.discountValue = discountValue;
      return this;
    }

    /**
     * Setter for mCouponCode.
     *
     * @param couponCode The string which will be set to mCouponCode.
     * @return This
     */
    public CouponBuilder setCouponCode(String couponCode) {
      this.code = couponCode;
      return this;
    }

    /**
     * Setter for mDealUrl.
     *
     * @param dealUrl The string which will be set to mDealUrl.
     * @return This
     */
    public CouponBuilder setDealUrl(String dealUrl) {
      this.dealURL = dealUrl;
      return this;
    }

    /**
     * Setter for mCouponAvailability.
     *
     * @param couponAvailability The string array which will be set to mCouponAvailability.
     * @return This
     */
    public CouponBuilder setCouponAvailability(String[] couponAvailability) {

      // The copy keeps later changes to the caller's array out of the builder. Null clears the
      // field, unlike the Date setters.
      if (couponAvailability != null) {
        this.couponAvailability = new String[couponAvailability.length];
        System.arraycopy(couponAvailability,0,this.couponAvailability,0,this.couponAvailability.length);
      } else {
        this.couponAvailability = null;
      }

      return this;
    }

    /**
     * Setter for mCouponAcquisition.
     *
     * @param couponAcquisition The string array which will be set to mCouponAcquisition.
     * @return This
     */
    public CouponBuilder setCouponAcquisition(String[] couponAcquisition) {

      // The copy keeps later changes to the caller's array out of the builder. Null clears the
      // field.
      if (couponAcquisition != null) {
        this.couponAcquisition = new String[couponAcquisition.length];
        System.arraycopy(couponAcquisition,0,this.couponAcquisition,0,this.couponAcquisition.length);
      } else {
        this.couponAcquisition = null;
      }

      return this;
    }

    /**
     * Setter for mImageURLs.
     *
     * @param imageUrls The ImageUrls which will be set to mImageURLs.
     * @return This
     */
    public CouponBuilder setImageURLs(ImageUrls imageUrls) {
      // The instance is kept by reference until buildCoupon copies it.
      this.imageURLs = imageUrls;
      return this;
    }
  }
	
	/**
	 * Get the coupon title.
	 * 
	 * @return The title of the coupon
	 */
	public String getTitle() {

		return mTitle;
	}

	/**
	 * Get the coupon description.
	 * 
	 * @return A longer offer description, if available
	 */
	public String getDescription() {

		return mDescription;
	}

	/**
	 * Get the coupon condition.
	 * 
	 * @return A textual description of the coupon use conditions, if known
	 */
	public String getConditions() {

		return mConditions;
	}

	/**
	 * Get the coupon ID.
	 * 
	 * @return String
	 */
	public String getCouponId() {

		return mId;
	}

	/**
	 * Gets the date after which the offer applies.
	 * 
	 * @return java.util.Date
	 */
	public Date getStartDate() {

		return mStartDate;
	}

	/**
	 * Gets the date after which the offer expires.
	 * 
	 * @return java.util.Date
	 */
	public Date getExpirationDate() {

		return mExpirationDate;
	}

	/**
	 * This money component of a certificate specifies the currency.
	 * 
	 * @return java.lang.String
	 */
	public String getCurrency() {

		return mCurrency;
	}

	/**
	 * The integer code representing how "discount value" is to be interpreted.
	 * 
	 * @return A value kind of {@link DiscountType}
	 */
	public int getDiscountType() {
		
		return mDiscountType;
	}

	/**
	 * Value which action makes sense only in the case of an amount or a percentage. It specifies 
	 * something like "buy one". The exact meaning depends on the type of coupon and its conditions 
	 * (which are a textual comment).
	 * 
	 * @return double
	 */
	public double getBuyValue() {

		return mBuyValue;
	}

	/**
	 * The value the buyer is saving off the normal price (list price) in the discount type. May 
	 * only matter for percentage and amount off.
	 * 
	 * @return double
	 */
	public double getListValue() {

		return mListValue;
	}
	
	/**
	 * This is something like "free" or a price at which the customer can acquire a second item 
	 * the discount value if a conditional offer such as "buy one, get one half off".
	 * 
	 * @return double
	 */
	public double getDiscountValue() {

		return mDiscountValue;
	}

	/**
	 * Getter for the mCouponCode.
	 * 
	 * @return A string which represents the coupon code. It is null if there is no coupon code.
	 */
	public String getCouponCode() {

		return mCouponCode;
	}

	/**
	 * URL leading users to a site to get deal description and distribute/claim in some other way or 
	 * distributing coupons against the coupon type which is e-commerce.
	 * 
	 * @return String
	 */
	public String getDealUrl() {

		return mDealUrl;
	}
	
	/**
	 * Launch deal url. Logs a coupon action event and uploads analytics before launching.
	 * 
	 * @param c - {@link com.alvatec.common.NBIContext}
	 * @param builtin - A boolean indicates if open url by builtin or 3rd party browser.
	 * For more information, refers to {@link NBIContext#launchURL(String, boolean, Activity)}.
	 * @param ac - The parent activity who will handle the return result from launching url in 3rd party browser.
	 * @return true if launch url successfully.
	 * @throws IllegalArgumentException : if argument c is null.
	 */
	public boolean launchDealUrl(NBIContext c, boolean builtin, Activity ac) {
		
		// The context is needed to launch the URL. The check runs first, so nothing is logged when
		// it fails.
		if (c == null) {
			throw new IllegalArgumentException("context is null");
		}
		
		// The analytics event takes the navbuilder coupon type, so this coupon is converted first.
		com.navbuilder.nb.coupon.Coupon cp = CouponDataFactory.buildNBCoupon(this);
		
		CouponActionEvent event = new CouponActionEvent("url", cp);
		
		// The event is logged and uploaded before the launch, so it is recorded whether or not the
		// launch succeeds. mDealUrl is passed on unchanged, even when null.
		AnalyticsManager.logCouponActionEvent(event);
		
		AnalyticsManager.upload();
		
		return c.launchURL(mDealUrl, builtin, ac);
	}
	
	/**
	 * Get the coupon availability.
	 * 
	 * @return the availability constants {@link CouponAvailability}
	 */
	public String[] getCouponAvailability() {

		// This returns the field itself, so changes to the returned array alter this coupon.
		return mCouponAvailability;
	}

	/**
	 * Get the coupon acquisition ways.
	 * 
     * @return This method will return a subset of COUPON_ACQUISITION_* constants 
     * {@link CouponAcquisition}
	 */
	public String[] getCouponAcquisition() {

		// This returns the field itself, so changes to the returned array alter this coupon.
		return mCouponAcquisition;
	}

	/**
	 * Getter for mImageURLs.
	 *
	 * @return ImageUrls
	 */
	public ImageUrls getImageUrls() {

		return mImageURLs;
	}

  /**
   * The layout must match the byte constructor of CouponBuilder. Returns null if writing fails,
   * for example when a string encodes to more than 65535 bytes in modified UTF-8.
   */
  public byte[] toByteArray() {

    byte[] result =  null;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream outputStream = new DataOutputStream(baos);

    try {
      writeSafeUTF( outputStream, mTitle );
      writeSafeUTF( outputStream, mDescription );
      writeSafeUTF( outputStream, mConditions );
      writeSafeUTF( outputStream, mId );
      writeSafeDate( outputStream, mStartDate );
      writeSafeDate( outputStream, mExpirationDate );
      writeSafeUTF( outputStream, mCurrency );
      outputStream.writeInt( mDiscountType );
      outputStream.writeDouble( mBuyValue );
      outputStream.writeDouble( mListValue );
      outputStream.writeDouble( mDiscountValue );
      writeSafeUTF( outputStream, mCouponCode );
      writeSafeUTF( outputStream, mDealUrl );

      // Null and empty arrays both write a count of 0. The reader turns 0 back into null.
      if (mCouponAvailability != null) {
        int len = mCouponAvailability.length;
        outputStream.writeInt(len);

        for (int i = 0; i < len; i++) {
          writeSafeUTF( outputStream, mCouponAvailability[i] );
        }
      } else {
        outputStream.writeInt(0);
      }

      if (mCouponAcquisition != null) {
        int len = mCouponAcquisition.length;
        outputStream.writeInt(len);

        for (int i = 0; i < len; i++) {
          writeSafeUTF( outputStream, mCouponAcquisition[i] );
        }
      } else {
        outputStream.writeInt(0);
      }

      // The boolean tells the reader whether the four URL strings follow.
      if (mImageURLs != null) {
        outputStream.writeBoolean(true);
        writeSafeUTF(outputStream, mImageURLs.getImageUrl());
        writeSafeUTF(outputStream, mImageURLs.getSmallThumbUrl());
        writeSafeUTF(outputStream, mImageURLs.getMediumThumbUrl());
        writeSafeUTF(outputStream, mImageURLs.getLargeThumbUrl());
      } else {
        outputStream.writeBoolean(false);
      }

      result = baos.toByteArray();

    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        outputStream.close();
      } catch (IOException e) {
      } finally {
        outputStream = null;
      }

      try {
        baos.close();
      } catch (IOException e) {
      } finally {
        baos = null;
      }
    }

    return result;
  }

  /**
   * writeUTF cannot take null, so a presence flag goes first. Data written here must be read with
   * readSafeUTF.
   */
  private static void writeSafeUTF( final DataOutputStream dos, final String s ) throws IOException {
    if( s == null ) {
      dos.writeBoolean( false );
    }
    else {
      dos.writeBoolean( true );
      dos.writeUTF( s );
    }
  }

  private static String readSafeUTF( final DataInputStream dis ) throws IOException {
    if( !dis.readBoolean() ) {
      return null;
    }
    else {
      return dis.readUTF();
    }
  }

  /**
   * A date takes 9 bytes when present (flag plus long milliseconds) and 1 byte when null.
   */
  private static void writeSafeDate( final DataOutputStream dos, final Date date ) throws IOException {
    if( date == null ) {
      dos.writeBoolean( false );
    }
    else {
      dos.writeBoolean( true );
      dos.writeLong( date.getTime() );
    }
  }

  private static Date readSafeDate( final DataInputStream dis ) throws IOException {
    if( !dis.readBoolean() ) {
      return null;
    }
    else {
      return new Date( dis.readLong() );
    }
  }
}
