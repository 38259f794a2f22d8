/*
 * Pairs one Store with an ordered list of distinct Coupon objects and serializes them together.
 * The layout is the Store's bytes with a length prefix, then the number of coupons, then each
 * coupon's bytes with its own length prefix. The byte[] constructor reads the same sequence,
 * rebuilding the Store through Store.StoreBuilder and each coupon through Coupon.CouponBuilder. A
 * StoreCoupons always starts from a non-null Store or from bytes.
 */
package com.alvatec.coupons.data;

import com.alvatec.common.data.SerializeToBytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class StoreCoupons implements SerializeToBytes
{
    private Store mStore;
    private Vector mCoupons;

    /**
     * The coupon list starts empty; coupons are added later with addCoupon.
     */
    public StoreCoupons (Store store) throws IllegalArgumentException
    {
        if (store == null)
        {
            throw new IllegalArgumentException ("store cannot be null");
        }

        mStore = store;
        mCoupons = new Vector ();
    }

    /**
     * Throws IOException for a null array or for input that ends before the count and blobs are
     * read.
     */
    public StoreCoupons (byte[] data) throws IOException
    {
        if (data == null)
        {
            throw new IOException ("data cannot be null");
        }

        ByteArrayInputStream bais = new ByteArrayInputStream (data);
        DataInputStream inputStream = new DataInputStream (bais);

        try
        {
            int length = inputStream.readInt ();
            byte[] buffer = new byte[length];
            // The store bytes are taken by their length prefix before parsing, so the nested
            // parser sees only its own data and the stream is positioned at the coupon count.
            inputStream.read (buffer, 0, length);
            mStore = new Store.StoreBuilder (buffer).buildStore ();

            mCoupons = new Vector ();
            int count = inputStream.readInt ();
            // A count of zero leaves the list empty.
            for (int i = 0; i < count; i++)
            {
                length = inputStream.readInt ();
                buffer = new byte[length];
                inputStream.read (buffer, 0, length);
                mCoupons.addElement (new Coupon.CouponBuilder (buffer).buildCoupon ());
            }
        }
        finally
        {
            try
            {
                inputStream.close ();
                inputStream = null;
            }
            catch (IOException e)
            {

            }

            try
            {
                bais.close ();
                bais = null;
            }
            catch (IOException e)
            {

            }
        }

    }

    public Store getStore ()
    {
        return mStore;
    }

    public int getCouponCount ()
    {
        return mCoupons.size ();
    }

    public Coupon getCoupon (int index) throws
    IndexOutOfBoundsException
    {
        if (index < 0 || index >= mCoupons.size ())
        {
            throw new IndexOutOfBoundsException ("incorrect index");
        }

        return (Coupon) mCoupons.elementAt (index);
    }

    /**
     * Duplicates are skipped because contains compares with equals, and first-added order is kept.
     * Example: adding the same coupon twice leaves getCouponCount at 1.
     */
    public void addCoupon (Coupon coupon) throws IllegalArgumentException
    {
        if (coupon == null)
        {
            throw new IllegalArgumentException ("coupon cannot be null");
        }

        if (mCoupons.contains (coupon) == false)
        {
            mCoupons.addElement (coupon);
        }
    }

    /**
     * Returns null and prints the stack trace if a write throws IOException or
     * NullPointerException. For example, if Store.toByteArray returns null, reading its length
     * throws NullPointerException, which the second catch turns into a null result.
     */
    public byte[] toByteArray ()
    {
        byte[] buffer = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        DataOutputStream outputStream = new DataOutputStream (baos);

        try
        {
            byte[] store = mStore.toByteArray ();
            outputStream.writeInt (store.length);
            outputStream.write (store, 0, store.length);

            // The count goes before the blobs so the reader knows how many length-prefixed coupons
            // follow.
            outputStream.writeInt (mCoupons.size ());

            for (int i = 0; i < mCoupons.size (); i++)
            {
                Coupon coupon = (Coupon) mCoupons.elementAt (i);
                byte[] bytes = coupon.toByteArray ();
                outputStream.writeInt (bytes.length);
                outputStream.write (bytes, 0, bytes.length);
            }

            buffer = baos.toByteArray ();
        }
        catch (IOException e)
        {
            buffer = null;
            e.printStackTrace ();
        }
        catch (NullPointerException ex)
        {
            buffer = null;
            ex.printStackTrace ();
        }
        finally
        {
            try
            {
                outputStream.close ();
                outputStream = null;
            }
            catch (IOException e)
            {

            }

            try
            {
                baos.close ();
                baos = null;
            }
            catch (IOException e)
            {

            }
        }

        return buffer;
    }

}
