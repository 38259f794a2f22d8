package com.alvatec.map.internal.tilemap;

import com.alvatec.common.internal.util.HeapSort;

import java.util.Vector;

/**
 * Manages the collection of Pins (placemarks) that belong to the set currently
 * drawn on the TileMapLayer
 */

public class PlacemarkCollection {
    private Vector<Placemark> mVector;

    // similar to the unsorted vector, but re-sorted when dirty according
    // to descending latitude (north to south)
    private Vector<Placemark> mSortedVector;

    private boolean mDirtyFlag = false;

    /**
     * Static, so IDs come from one counter shared by every collection.
     */
    public static int sNextID = 0;

    public PlacemarkCollection() {
        mVector = new Vector<Placemark>();
        mSortedVector = new Vector<Placemark>();
    }

    /**
     * Add pin to the collection, providing an ID if the pin lacks one
     *
     * @param pin to add
     */
    public void add(Placemark pin) {

        // A pin that already has an ID keeps it. Nothing stops the same pin being added twice.
        if (pin.getID() == Placemark.UNDEFINED) {
            pin.setID(sNextID++);
        }

        mVector.add(pin);
        mDirtyFlag = true;
    }

    /**
     * Size of the (unsorted) pin collection
     *
     * @return number of pins
     */
    public int size() {
        return mVector.size();
    }

    /**
     * Retrieve the unsorted pin at a given index
     * @param index (0-based index into the unsorted collection)
     * @return Placemark at the given index
     */
    public Placemark getAt(int index) {
        return mVector.elementAt(index);
    }

    /**
     * Retrieve the sorted pin at a given index. Sorted ordering is determined
     * by sorting pins from north to south (i.e., descending latitude), which
     * approximates drawing ordering required for pins to appear to overlap
     * properly
     * @param index (0-based index)
     * @return Placemark at that index
     */
    public Placemark getSortedAt(int index) {
        // Sorting is lazy: it happens only on the first sorted access after a change.
        if (mDirtyFlag) {
            mDirtyFlag = false;
            updateSortedList();
        }

        return mSortedVector.elementAt(index);
    }

    /**
     * Set the pin at the given index (0-based index into unsorted collection).
     * If the index is bogus (negative or beyond the end of the list), an
     * exception will be thrown.
     * @param index (0-based)
     * @param pin to set
     */
    public void setAt(int index, Placemark pin) {
        mVector.set(index, pin);
        mDirtyFlag = true;
    }

    /**
     * Remove all pins in the collection
     */

    public void removeAll() {
        // Both lists are emptied together, so the sorted view stays consistent without a re-sort.
        mVector.removeAllElements();
        mSortedVector.removeAllElements();
    }

    /**
     * Remove the pin at a given location (0-based index)
     * @param index where pin should be removed
     */
    public void removeAt(int index) {
        mVector.remove(index);
        mDirtyFlag = true;
    }

    /**
     * Remove a given pin (if it exists; otherwise do nothing)
     * @param pin to remove
     */
    public void remove(Placemark pin) {
        // The flag is set even when the pin was not present, which costs one extra sort.
        mVector.remove(pin);
        mDirtyFlag = true;
    }

    /**
     * Sort the pin by descending latitude (North to South) so that when we
     * draw them, they appear clipped properly. (A simple-minded algorithm, to
     * be sure, but as this isn't perfect rendering, that's OK)
     */
    public void updateSortedList() {
        // refresh the sorted vector: start by removing what's there now,
        // then add pins from the unsorted list,
        mSortedVector.removeAllElements();
        // Copies references, so the sorted list holds the same Placemark objects.
        for (int i = 0; i < mVector.size(); i++) {
            mSortedVector.add(mVector.elementAt(i));
        }

        // sort by latitude, giving descending order
        // (i.e., north at the "front", south at the "end")
        HeapSort.sort(mSortedVector, new HeapSort.Comparator() {
            public int compare(Object pin1, Object pin2) {
                Placemark mark1 = (Placemark)pin1;
                Placemark mark2 = (Placemark)pin2;

                // Never returns 0, so pins with equal latitude end up in no defined order.
                return (mark1.getLatitude() > mark2.getLatitude()) ? -1 : 1;
            }
        });
    }
}
