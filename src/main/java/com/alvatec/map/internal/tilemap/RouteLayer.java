/*
 * Draws up to two routes as route tiles. setup keeps each ManeuverList's route ID, bounding box
 * and colour, then builds the first route's world-pixel rectangle at the current zoom.
 * requestTiles asks the off-screen controller which tiles are needed. Tiles outside the rectangle
 * are marked received with empty image data and never requested, while those inside go to
 * MapTileHandler only when forceRequest is set. The rectangle is rebuilt whenever the layer's zoom
 * differs from mZoomLevel.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Canvas;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.maptile.MapTile;
import com.navbuilder.nb.maptile.MapTileHandler;
import com.navbuilder.nb.maptile.MapTileInformation;
import com.navbuilder.nb.maptile.MapTileParameters;
import com.alvatec.common.NBIContext;
import com.alvatec.common.data.BoundingBox;
import com.alvatec.common.data.ManeuverList;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;

import java.util.Vector;

public class RouteLayer extends TileLayer {

    private static final String TAG = "RouteLayer"; 
    /**
     * Suffix appended to caller-supplied colours; the default colours below are used unchanged
     * when a colour argument is null.
     */
    private static final String TRANSPARENCY  = "19";
    private static final String ROUTE_COLOR = "80008019";
    private static final String DETOUR_CURRENT_COLOR = "0000FF19";
    private String primaryRouteColor;
    private String secondaryRouteColor;
	
	/**
	 * routeID and primaryRouteColor go into every MapTile that createMapTile builds.
	 */
	byte[] routeID;
	BoundingBox bound1;
	byte[] routeID2;
	BoundingBox bound2;
	private final Rectangle mRouteRect = new Rectangle();
	/**
	 * Zoom level the route rectangle belongs to; clear resets it to 0, after which the rectangle
	 * is rebuilt on the next call at any zoom other than 0.
	 */
	int mZoomLevel = 0;    
    
    protected RouteLayer(NBIContext context, String name, TileLayer parent,
                    TileLayerConfig layerConfig) {
        super(context, name, parent, layerConfig);
    }
    /**
     * clear runs first so data and tiles from a previous route cannot survive; a null ManeuverList
     * leaves its fields in their cleared state.
     */
    public void setup(ManeuverList ml1, ManeuverList ml2, String color1, String color2){
    	clear();
    	if(ml1 != null){
    		routeID = ml1.getRouteID();
    		bound1 = ml1.routeBoundingBox();
    		primaryRouteColor = color1 == null ? ROUTE_COLOR : color1+ TRANSPARENCY;
    	}
    	if(ml2 != null){
    		routeID2 = ml2.getRouteID();
    		bound2 = ml2.routeBoundingBox();
    		secondaryRouteColor = color2 == null ? DETOUR_CURRENT_COLOR : color2+ TRANSPARENCY;
    	}
    	
    	// Runs now because clear has just reset mZoomLevel.
    	findRouteExtentCoordinates();
    }
    
    public void clear(){
		routeID = null;
		bound1 = null;
		routeID2 = null;
		bound2 = null;
		primaryRouteColor = "";
		secondaryRouteColor = "";
		mImageTiles.removeAllElements();
		mMapTiles.removeAllElements();
		mRouteRect.set(0, 0, 0	, 0);
		mZoomLevel = 0;
    }
    
    public void draw(Canvas canvas, Rectangle clipRectangle, boolean offScreenBitmapInvalid)
    {
        if (!isVisible()) {
            return;
        }
        super.draw(canvas, clipRectangle, offScreenBitmapInvalid);
        
    }
    /**
     * Both tile vectors are emptied before each round, so they only ever hold the tiles from the
     * latest request.
     */
    protected void requestTiles(boolean forceRequest) throws NBException {
        
        Vector<TileEntry> tilesToBeFetched = getOffScreenController().getTileEntriesToBeFetched(this);

        mImageTiles.removeAllElements();
        mMapTiles.removeAllElements();
        
        for (TileEntry tile : tilesToBeFetched) {
        	requestTile(tile, forceRequest);
        }

    }
    private void requestTile(TileEntry tileEntry, boolean forceRequest) throws NBException
    {
        MapTileHandler mapTileHandler = getMapTileHandler();
        MapTileParameters tileParameters = new MapTileParameters();

        // Called for each tile but cheap, since it returns at once unless the zoom level has
        // changed.
        findRouteExtentCoordinates();
        MapTile jccMapTile = createMapTile(tileEntry);
        
        // A tile that misses the route rectangle gets empty image bytes and counts as received
        // without any network request.
        if(!findInRouteTiles(tileEntry)){
        	markTileAsReceived(tileEntry, jccMapTile);
        	return;
        }
        
        jccMapTile.setLocale(((NBIContextImpl)getContext().getInternalObject()).getLocale()); 
        // Without forceRequest an in-route tile is neither requested nor marked.
        if (forceRequest) {
        	tileParameters.addRequestTile(jccMapTile);

        	mMapTiles.addAll(mapTileHandler.startRequest(tileParameters));
        }
    }

    
    protected MapTile createMapTile(TileEntry tileEntry)
    {
        MapTile jccMapTile = new MapTile(tileEntry.getTx(), tileEntry.getTy(), tileEntry.getTz(), getTileType(), tileEntry.getPriority(), tileEntry.getTileSize(), getTileResolution(), getTileFormat(), routeID, false);
        jccMapTile.setRouteColor(primaryRouteColor);
        return jccMapTile;
    }
    private void markTileAsReceived(TileEntry tileEntry, MapTile jccMapTile) {
        // mimic a tile-enveloped image with no image data
        tileEntry.setHasBitmap(this, new MapTileInformation(jccMapTile,new byte[0]));
    }

   
    /**
     * Converts the tile to world pixels: with tx=3 and a tile size of 256, its left edge is at
     * 768, and it spans 256 pixels each way.
     */
    private boolean findInRouteTiles(TileEntry maptile)
    {
        // if the requested maptile's rect does not intersect with the route
        // rect, don't make a request for a nonexistent route
        boolean status = mRouteRect.intersects(maptile.getTx() * maptile.getTileSize(),
                        maptile.getTy() * maptile.getTileSize(), maptile.getTileSize(),
                        maptile.getTileSize());
        return status;
    }
    
    private void findRouteExtentCoordinates()
    {
        // Computes the world pixel extents rectangle of each route's bounding
        // box at the current zoom level; the first route's extents are used
        // as the route rectangle.

        if (mZoomLevel == getZoomLevel())
            return;

        MapTransform projection = getMapTransform();
        // Returns without touching mZoomLevel, so the next call tries again.
        if (projection == null)
            return;

        mZoomLevel = getZoomLevel();
        mRouteRect.set(0, 0, 0, 0);

        final Rectangle r1 = new Rectangle();
        final Rectangle r2 = new Rectangle();

        double minLat, maxLat, minLng, maxLng;
        minLat = maxLat = minLng = maxLng = 0.;

        int[] xy1 = new int[2];
        int[] xy2 = new int[2];
        if (bound1 != null)
        {
            // The bounding box's points may come in either order, so minimum and maximum are
            // sorted out first.
            if (bound1.getPoint1().getLatitude() < bound1.getPoint2().getLatitude())
            {
                minLat = bound1.getPoint1().getLatitude();
                maxLat = bound1.getPoint2().getLatitude();
            }
            else
            {
                minLat = bound1.getPoint2().getLatitude();
                maxLat = bound1.getPoint1().getLatitude();
            }

            if (bound1.getPoint1().getLongitude() < bound1.getPoint2().getLongitude())
            {
                minLng = bound1.getPoint1().getLongitude();
                maxLng = bound1.getPoint2().getLongitude();
            }
            else
            {
                minLng = bound1.getPoint2().getLongitude();
                maxLng = bound1.getPoint1().getLongitude();
            }

            // The two projected corners give the rectangle; width and height count pixels
            // inclusively. For example, xy1=(200,50) and xy2=(120,90) give x=120, w=81, y=50,
            // h=41.
            projection.latLonToWorldMapPixel(maxLat, maxLng, xy1);
            projection.latLonToWorldMapPixel(minLat, minLng, xy2);

            int x = (xy2[0] < xy1[0]) ? xy2[0] : xy1[0];
            int w = (xy2[0] < xy1[0]) ? (xy1[0] - xy2[0] + 1) : (xy2[0] - xy1[0] + 1);

            int y = (xy2[1] < xy1[1]) ? xy2[1] : xy1[1];
            int h = (xy2[1] < xy1[1]) ? (xy1[1] - xy2[1] + 1) : (xy2[1] - xy1[1] + 1);

            r1.setLeft(x);
            r1.setTop(y);
            r1.setWidth(w);
            r1.setHeight(h);
        }

        if (bound2 != null)
        {
            if (bound2.getPoint1().getLatitude() < bound2.getPoint2().getLatitude())
            {
                minLat = bound2.getPoint1().getLatitude();
                maxLat = bound2.getPoint2().getLatitude();
            }
            else
            {
                minLat = bound2.getPoint2().getLatitude();
                maxLat = bound2.getPoint1().getLatitude();
            }

            if (bound2.getPoint1().getLongitude() < bound2.getPoint2().getLongitude())
            {
                minLng = bound2.getPoint1().getLongitude();
                maxLng = bound2.getPoint2().getLongitude();
            }
            else
            {
                minLng = bound2.getPoint2().getLongitude();
                maxLng = bound2.getPoint1().getLongitude();
            }

            projection.latLonToWorldMapPixel(maxLat, maxLng, xy1);
            projection.latLonToWorldMapPixel(minLat, minLng, xy2);

            int x = (xy2[0] < xy1[0]) ? xy2[0] : xy1[0];
            int w = (xy2[0] < xy1[0]) ? (xy1[0] - xy2[0] + 1) : (xy2[0] - xy1[0] + 1);

            int y = (xy2[1] < xy1[1]) ? xy2[1] : xy1[1];
            int h = (xy2[1] < xy1[1]) ? (xy1[1] - xy2[1] + 1) : (xy2[1] - xy1[1] + 1);

            r2.setLeft(x);
            r2.setTop(y);
            r2.setWidth(w);
            r2.setHeight(h);
        }

        mRouteRect.set(r1);


    }
  
}
