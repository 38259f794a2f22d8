package com.alvatec.map.internal.tilemap;

import android.graphics.Canvas;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Rectangle;

import java.util.Vector;

/**
 * The owner must be a TileMapControl, because internalUpdate, sync and setLayerVisibility all cast
 * to it.
 */
public class LayerManager extends Layer {
	/**
	 * Tag used for logging. 
	 */
	protected String LOG_TAG = "LayerManager";

	/**
	 * This is not assigned here. It must be set before destroy, onLowMemory, fetch, prepare or
	 * draw run, since each reads it without a null check.
	 */
	protected LayerCollection mLayerCollection;
	
	/******************************************************************** Constructor */

	protected LayerManager(NBIContext nbiContext, String name, TileLayer tileMapControl, TileLayerConfig layerConfig) {
		super(nbiContext, name, tileMapControl, layerConfig);
	}

	/******************************************************************** Layer management */
	
	/**
	 * Repaint map - entry point for drawing the map.
	 */
	public void internalUpdate(boolean cameraSync) {
		((TileMapControl)getOwner()).internalUpdate(cameraSync);
	}
	public void sync(boolean forceUpdate, boolean allLayers) {
		((TileMapControl)getOwner()).sync(forceUpdate, allLayers);
	}

	/**
	 * Method to get visibility status of a layer.
	 * @param layer The layer to return the visibility state for.
	 * @return The layer's visibility state.
	 */
	public boolean getLayerVisibility(Layer layer) {
		return layer.isVisible();
	}
	
	/**
	 * Method to set the visibility state of a layer.
	 * @param layer The layer to set the visibility for.
	 * @param isVisible The new visibility state.
	 */
	public void setLayerVisibility(Layer layer, boolean isVisible) {
		layer.setVisible(isVisible);

		// Hiding a pin layer also drops its pin selection. The new visibility is carried to its
		// POI tile layer, if it has one.
		if (layer instanceof PinLayer) {
			PinLayer pinLayer = (PinLayer)layer;
			if(!isVisible){
			    pinLayer.unselectAllPins();
			}
			// Handle poi tile layer
			POITileLayer poiTileLayerLayer = pinLayer.getPOITileLayer();
			if (poiTileLayerLayer != null) {
				poiTileLayerLayer.setVisible(isVisible);
			}
				
		}
			
		((TileMapControl)getOwner()).onStatusChange(layer);
		// The owner is notified first, then a sync runs with both flags false.
		sync(false, false);
	}

	/******************************************************************** Layer's lifeycle */

	/**
	 * Destroy method to perform clean up.
	 */
	public void destroy() {
		// Destroy all dynamically created layers
		Vector<Layer> layers = mLayerCollection.getZOrderList();
		for (int i=0 ; i < layers.size(); i++) {
			Layer layer = layers.elementAt(i);
			layer.destroy();
		}

		// Child layers are destroyed before this manager's own destroy.
		super.destroy();
	}

	public void onLowMemory() {
		DebugFormatter.log(LOG_TAG, "onLowMemory");
		Vector<Layer> layers = mLayerCollection.getZOrderList();
		for (int i=0 ; i < layers.size(); i++) {
			Layer layer = layers.elementAt(i);
			layer.onLowMemory();
		}
	}

	/******************************************************************** Layer's querying */

	protected void cancelFetchData() {
		Vector<Layer> layers = mLayerCollection.getZOrderList();
		for (int i=0; i < layers.size(); i++) {
			Layer layer = layers.elementAt(i);
			layer.cancelFetchData();
		}
	}
	
	protected void fetchData(boolean cancelAll) {
		// Fetch for all dynamically created layers
		Vector<Layer> layers = mLayerCollection.getReverseZOrderList();
		for (int i=0; i < layers.size(); i++) {
			Layer layer = layers.elementAt(i);
			layer.fetchData(cancelAll);
		}
		
	}
	
	public boolean prepareUpdate() {
		boolean notifyUpdate = false;	
		// Prepare in reverse z-order
		Vector<Layer> layers = mLayerCollection.getReverseZOrderList();
		for (int i=0 ; i < layers.size(); i++) {
			Layer layer = null;
			boolean update = false;
			layer = layers.elementAt(i);
			update = layer.prepareUpdate();
			// prepareUpdate() is called before the OR, so every layer prepares even after one has
			// already asked for an update. Writing notifyUpdate || layer.prepareUpdate() would
			// skip the remaining layers.
			notifyUpdate = (notifyUpdate || update);
		}

		return notifyUpdate;
	}


	/******************************************************************** Layer's drawing */

	public void draw(Canvas canvas, Rectangle rect, boolean isUiEvent) {
		// Drawing walks the forward z-order list, the opposite direction from fetchData and
		// prepareUpdate.
		Vector<Layer> layers = mLayerCollection.getZOrderList();
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = layers.elementAt(i);
			layer.draw(canvas, rect, isUiEvent);
		}
	}
}
