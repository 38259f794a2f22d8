/*
 * Keeps a map's layers keyed by name and hands out views of them sorted by z-order, lowest first
 * or highest first. Both sorted vectors are built lazily with HeapSort on first request and
 * dropped whenever a layer is added or removed, so later requests rebuild them. Visibility is
 * checked on each query, while z-order is only read during a rebuild.
 */
package com.alvatec.map.internal.tilemap;

import com.alvatec.common.internal.util.HeapSort;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LayerCollection{
    
    /**
     * Keyed by Layer.getName; adding a second layer with the same name replaces the first, and a
     * null name or layer makes Hashtable throw NullPointerException.
     */
    private Hashtable<String, Layer> mMap = new Hashtable<String, Layer>();
    private Cache mCache = new Cache();
    
    /**
     * Holds the two sorted views; a null field means that view must be rebuilt on next request.
     */
    class Cache{
        private Vector<Layer> mZOrder;
        private Vector<Layer> mReverseZOrder;
        
        void invalidate(){
            mZOrder = null;
            mReverseZOrder = null;
        }
        
        /**
         * Hashtable enumeration order is unspecified, so the order among layers with equal z-order
         * depends on it and on the sort.
         */
        private void populateVector(Vector<Layer> vector, Hashtable<String, Layer> map){
            Enumeration<Layer> it =  map.elements();
            while(it.hasMoreElements()){
                Layer e=it.nextElement();
                vector.add(e);
            }
        }        
        
        
        /**
         * The comparator answers -1 only when the first layer's z-order is strictly smaller,
         * otherwise 1, so for z-orders 3, 1, 2 the vector becomes 1, 2, 3.
         */
        private void sortZOrder(Vector<Layer> vector, Hashtable<String, Layer> map){
            populateVector(vector, map);
            HeapSort.sort(vector, new HeapSort.Comparator() {
                public int compare(Object o1, Object o2) {
                    Layer l1 = (Layer)o1;
                    Layer l2 = (Layer)o2;                    
                    int res =  l1.getZOrder() < l2.getZOrder()?-1:1;
                    return res;
                }
            });
        }
        
        /**
         * Mirror comparator: z-orders 3, 1, 2 become 3, 2, 1, so the highest layer comes first.
         */
        private void sortReverseZOrder(Vector<Layer> vector, Hashtable<String, Layer> map){
            populateVector(vector, map);
            HeapSort.sort(vector, new HeapSort.Comparator() {
                public int compare(Object o1, Object o2) {
                    Layer l1 = (Layer)o1;
                    Layer l2 = (Layer)o2;                    
                    int res =  l1.getZOrder() > l2.getZOrder()?-1:1;
                    return res;
                }
            });            
        }
        
        /**
         * Returns the cached Vector itself, shared by all callers until the next add or remove, so
         * changing it changes the cached order.
         */
        Vector<Layer> getZOrder(){
            if(mZOrder!=null){
                return mZOrder;
            }
            
            mZOrder = new Vector<Layer>();
            sortZOrder(mZOrder, mMap);
            return mZOrder;
        }
        
        Vector<Layer> getReverseZOrder(){
            if(mReverseZOrder!=null){
                return mReverseZOrder;
            }
            
            mReverseZOrder = new Vector<Layer>();
            sortReverseZOrder(mReverseZOrder, mMap);
            return mReverseZOrder;            
        }
    }
        
    /**
     * The cache is cleared before the map changes so the next sorted request includes the new
     * layer.
     */
    public void addLayer(Layer layer){
        mCache.invalidate();
        mMap.put(layer.getName(), layer);
    }
    public void removeLayer(Layer layer){
        mCache.invalidate();
        mMap.remove(layer.getName());
    }
    public Layer getLayer(String name){
        Layer layer = mMap.get(name);
        return layer;
    }


    /**
     * First element of the highest-first view, or null when the collection is empty.
     */
    public Layer getTopLayer(){
        Vector<Layer> zOrder = mCache.getReverseZOrder();
        Layer layer=null;
        if(zOrder.size()>0){
            layer = zOrder.elementAt(0);
        }
        return layer;        
    }
    
    /**
     * Walks from highest z-order down and returns the first visible layer, or null if none is
     * visible; because visibility is read here, setVisible takes effect at once without
     * rebuilding.
     */
    public Layer getTopVisibleLayer(){
        Vector<Layer> zOrder = mCache.getReverseZOrder();
        Layer layer=null;
        if(zOrder!=null){
            for(int i=0; i<zOrder.size(); i++){
                Layer test=zOrder.elementAt(i);
                if(test.isVisible()){
                    layer = test;
                    break;
                }
            }
        }
        return layer;        
    }
    
    public Vector<Layer> getZOrderList(){
        return mCache.getZOrder();
    }
    
    public Vector<Layer> getReverseZOrderList(){
        return mCache.getReverseZOrder();
    }
    
}
