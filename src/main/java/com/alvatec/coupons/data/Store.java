/*
 * Holds one retailer's data and converts it to and from a fixed byte layout: name, id, coupon
 * count, an optional place, three optional category lists and an optional set of four image URLs.
 * Store has no setters, so the nested StoreBuilder gathers values, either from chained setters or
 * by parsing bytes that toByteArray produced, and buildStore copies them into a new Store. The
 * write order in toByteArray and the read order in the StoreBuilder(byte[]) constructor must match
 * field for field, or every later field is misread. A zero length or count stands for null, so an
 * empty array comes back as null.
 */
package com.alvatec.coupons.data;

import com.alvatec.common.data.Place;
import com.alvatec.common.data.SerializeToBytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Store implements SerializeToBytes
{
    private String mRetailerName;
    private String mRetailerId;
    private int mCouponCount;
    /**
     * Null means the store has no place; toByteArray writes it as a zero length.
     */
    private Place mPlace = null;

    /**
     * Null means no list. These arrays are written as a count of zero, the same as an empty array,
     * so an empty list comes back as null after a round trip.
     */
    String[] mBroadCategories = null;
    String[] mCategories = null;
    String[] mSubCategories = null;

    /**
     * Null means no image group; it is written as a single false flag.
     */
    ImageUrls mImageURLs = null;

    public String getRetailerName ()
    {
        return mRetailerName;
    }

    public String getRetailerID ()
    {
        return mRetailerId;
    }

    public int getCouponCount ()
    {
        return mCouponCount;
    }

    public Place getRetailerPlace ()
    {
        return mPlace;
    }

    /**
     * Returns the internal array itself, so a caller that changes its elements changes this Store;
     * the same holds for the other two category getters.
     */
    public String[] getBroadCategories ()
    {
        return mBroadCategories;
    }

    public String[] getCategories ()
    {
        return mCategories;
    }

    public String[] getSubCategories ()
    {
        return mSubCategories;
    }

    public ImageUrls getImageURLs ()
    {
        return mImageURLs;
    }

    /**
     * Returns null if any write throws IOException. Example: name "A", id null, count 3, no place,
     * lists or images gives 4 bytes for the name (flag, two-byte length, one char), 1 for the null
     * id, 4 for the count, 4 for the zero place length, 12 for three zero counts and 1 for the
     * image flag, 26 bytes in all.
     */
    public byte[] toByteArray ()
    {
        byte[] buffer = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        DataOutputStream outputStream = new DataOutputStream (baos);
        try
        {
            writeSafeUTF (outputStream, mRetailerName);
            writeSafeUTF (outputStream, mRetailerId);
            // The count is a plain int with no presence flag, because an int cannot be null.
            outputStream.writeInt (mCouponCount);

            if (mPlace != null)
            {
                byte[] place = mPlace.toByteArray ();
                // The length prefix lets the reader take exactly the place bytes and pass them
                // alone to Place(byte[]).
                outputStream.writeInt (place.length);
                outputStream.write (place, 0, place.length);
            }
            else
            {
                // A zero length tells the reader to skip building a Place and leave it null.
                outputStream.writeInt (0);
            }

            if (mBroadCategories != null)
            {
                int len = mBroadCategories.length;
                // The count goes first so the reader knows how many strings follow. Each writeUTF
                // writes a two-byte length and modified UTF-8, and throws an IOException for a
                // string over 65535 encoded bytes, which ends in a null result.
                outputStream.writeInt (len);
                for (int i = 0; i < len; i++)
                {
                    outputStream.writeUTF (mBroadCategories[i]);
                }
            }
            else
            {
                // Zero for a null list; the reader treats this the same as an empty list.
                outputStream.writeInt (0);
            }

            if (mCategories != null)
            {
                int len = mCategories.length;
                outputStream.writeInt (len);
                for (int i = 0; i < len; i++)
                {
                    outputStream.writeUTF (mCategories[i]);
                }
            }
            else
            {
                outputStream.writeInt (0);
            }

            if (mSubCategories != null)
            {
                int len = mSubCategories.length;
                outputStream.writeInt (len);
                for (int i = 0; i < len; i++)
                {
                    outputStream.writeUTF (mSubCategories[i]);
                }
            }
            else
            {
                outputStream.writeInt (0);
            }

            if (mImageURLs != null)
            {
                // The true flag is followed by the four URLs, each with its own presence flag, in
                // the order the reader sets them.
                outputStream.writeBoolean (true);
                
                writeSafeUTF (outputStream, mImageURLs.getImageUrl ());
                writeSafeUTF (outputStream, mImageURLs.getSmallThumbUrl ());
                writeSafeUTF (outputStream, mImageURLs.getMediumThumbUrl ());
                writeSafeUTF (outputStream, mImageURLs.getLargeThumbUrl ());
            }
            else
            {
                outputStream.writeBoolean (false);
            }

            // Taken only after every write succeeded; any IOException above skips this line and
            // leaves buffer null.
            buffer = baos.toByteArray ();
        }
        catch (IOException e)
        {
            buffer = null;
            e.printStackTrace ();
        }
        finally
        {
            // Closing only releases the wrappers; the bytes were already copied into buffer, so a
            // close failure does not change the result.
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


    /**
     * Collects a store's values and produces Store objects through buildStore. Values come either
     * from the setters, which return the builder so calls can be chained, or from the byte[]
     * constructor, which parses toByteArray output.
     */
    public static class StoreBuilder
    {
        private String name;
        private String id;
        private int count;
        private Place place;

        String[] broadCategories;
        String[] categories;
        String[] subCategories;

        ImageUrls imageURLs;

        public StoreBuilder ()
        {

        }

        /**
         * Reads the fields in exactly the order toByteArray writes them. A null array throws
         * IOException, and input that ends too early throws one from readInt, readUTF or
         * readBoolean, so no builder is produced.
         */
        public StoreBuilder (byte[] data) throws IOException
        {
            if (data == null)
            {
                throw new IOException ("data cannot be null");
            }

            ByteArrayInputStream bais = new ByteArrayInputStream (data);
            DataInputStream inputStream = new DataInputStream (bais);

            try
            {
                name = readSafeUTF (inputStream);
                id = readSafeUTF (inputStream);
                count = inputStream.readInt ();

                // Zero means the store had no place, so place stays null.
                int placeLen = inputStream.readInt ();
                if (placeLen != 0)
                {
                    byte[] buffer = new byte[placeLen];
                    // The next placeLen bytes are the place's own encoding and are given to
                    // Place(byte[]) on their own.
                    inputStream.read (buffer, 0, placeLen);
                    place = new Place (buffer);
                }

                // catLen is reused for the three lists in turn; a count of zero leaves that list
                // null.
                int catLen = inputStream.readInt ();
                if (catLen != 0)
                {
                    broadCategories = new String[catLen];
                    for (int i = 0; i < catLen; i++)
                    {
                        broadCategories[i] = inputStream.readUTF ();
                    }
                }

                catLen = inputStream.readInt ();
                if (catLen != 0)
                {
                    categories = new String[catLen];
                    for (int i = 0; i < catLen; i++)
                    {
                        categories[i] = inputStream.readUTF ();
                    }
                }

                catLen = inputStream.readInt ();
                if (catLen != 0)
                {
                    subCategories = new String[catLen];
                    for (int i = 0; i < catLen; i++)
                    {
                        subCategories[i] = inputStream.readUTF ();
                    }
                }

                // Matches the flag toByteArray writes; false leaves imageURLs null and reads
                // nothing more.
                if (inputStream.readBoolean ())
                {
                    imageURLs = new ImageUrls ();
                    imageURLs.setImageUrl (readSafeUTF (inputStream));
                    imageURLs.setSmallThumbUrl (readSafeUTF (inputStream));
                    imageURLs.setMediumThumbUrl (readSafeUTF (inputStream));
                    imageURLs.setLargeThumbUrl (readSafeUTF (inputStream));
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

        /**
         * Each call creates an independent Store. The arrays and the ImageUrls are copied, so
         * later setter calls on this builder do not change a Store already built, while place is
         * passed by reference. Fields never set give null strings, null lists and a count of zero.
         */
        public Store buildStore ()
        {
            Store store = new Store ();

            store.mRetailerName = name;
            store.mRetailerId = id;
            store.mCouponCount = count;
            store.mPlace = place;

            if (broadCategories != null)
            {
                store.mBroadCategories = new String[broadCategories.length];
                System.arraycopy (broadCategories, 0,
                                  store.mBroadCategories, 0,
                                  store.mBroadCategories.length);
            }

            if (categories != null)
            {
                store.mCategories = new String[categories.length];
                System.arraycopy (categories, 0,
                                  store.mCategories, 0,
                                  store.mCategories.length);
            }

            if (subCategories != null)
            {
                store.mSubCategories = new String[subCategories.length];
                System.arraycopy (subCategories, 0,
                                  store.mSubCategories, 0,
                                  store.mSubCategories.length);
            }

            // A fresh ImageUrls with the four URL strings copied keeps the Store from sharing the
            // object that setImageURLs stored by reference.
            if (imageURLs != null)
            {
                store.mImageURLs = new ImageUrls ();
                store.mImageURLs.setImageUrl (imageURLs.getImageUrl ());
                store.mImageURLs.setSmallThumbUrl (imageURLs.getSmallThumbUrl ());
                store.mImageURLs.setMediumThumbUrl (imageURLs.getMediumThumbUrl ());
                store.mImageURLs.setLargeThumbUrl (imageURLs.getLargeThumbUrl ());
            }

            return store;
        }

        public StoreBuilder setName (String name)
        {
            this.name = name;
            return this;
        }

        public StoreBuilder setId (String id)
        {
            this.id = id;
            return this;
        }

        public StoreBuilder setCount (int count)
        {
            this.count = count;
            return this;
        }

        public StoreBuilder setPlace (Place place)
        {
            this.place = place;
            return this;
        }

        /**
         * Copies the array so changes the caller makes to its own array afterwards do not reach
         * the builder; null clears the list. The other two category setters work the same way.
         */
        public StoreBuilder setBroadCategories (String[] broadCategories)
        {
            if (broadCategories != null)
            {
                this.broadCategories = new String[broadCategories.length];
                System.arraycopy (broadCategories, 0,
                                  this.broadCategories, 0,
                                  this.broadCategories.length);
            }
            else
            {
                this.broadCategories = null;
            }

            return this;
        }

        public StoreBuilder setCategories (String[] categories)
        {
            if (categories != null)
            {
                this.categories = new String[categories.length];
                System.arraycopy (categories, 0,
                                  this.categories, 0,
                                  this.categories.length);
            }
            else
            {
                this.categories = null;
            }

            return this;
        }

        public StoreBuilder setSubCategories (String[] subCategories)
        {
            if (subCategories != null)
            {
                this.subCategories = new String[subCategories.length];
                System.arraycopy (subCategories, 0,
                                  this.subCategories, 0,
                                  this.subCategories.length);
            }
            else
            {
                this.subCategories = null;
            }

            return this;
        }

        /**
         * Stored by reference; buildStore makes the copy.
         */
        public StoreBuilder setImageURLs (ImageUrls imageURLs)
        {
            this.imageURLs = imageURLs;
            return this;
        }
    }

    // A presence flag precedes the string so that null can be stored.
    private static void writeSafeUTF (DataOutputStream dos, String s)
                throws IOException
    {
        if (s == null)
        {
            dos.writeBoolean (false);
        }
        else
        {
            dos.writeBoolean (true);
            dos.writeUTF (s);
        }
    }

    /**
     * Reads the flag written by writeSafeUTF. False returns null without reading any string bytes,
     * which keeps the next field aligned.
     */
    private static String readSafeUTF (DataInputStream dos)
               throws IOException
    {
        if (dos.readBoolean ())
        {
            return dos.readUTF ();
        }

        return null;
    }
}
