/*
 * Adds map-tile-specific logging overloads on top of a shared debug formatter base class.
 * logAlways writes a tile's fields as one tuple line at debug level under a caller-given tag. The
 * TileEntry overload builds a similar tuple and passes it to the single-string log from the base
 * class.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

import com.navbuilder.nb.maptile.MapTile;
import com.navbuilder.nb.maptile.MapTileInformation;
import com.navbuilder.nb.maptile.MapTileSourceInformation;

/**
 * Debug utilities that log formatted objects
 * 
 */
public class DebugFormatter extends com.alvatec.common.internal.util.DebugFormatter
{
    static public void log(String msg, MapTile tile) {
    }

    static public void log(String msg, MapTileInformation tileInfo) {
    }

    /**
     * Logs formatted MapTile. 
     * 
     * @param tag
     * @param msg
     * @param tile
     */
    static public void logAlways(String tag, String msg, MapTile tile) {
        // Produces output like "msg: (x, y, z, size, type, priority, format)", with fields in that
        // fixed order; a null tile throws.
        StringBuffer buf = new StringBuffer();
        buf.append(msg).append(": ");
        buf.append("(");
        buf.append(tile.getX()).append(", ");
        buf.append(tile.getY()).append(", ");
        buf.append(tile.getZ()).append(", ");
        buf.append(tile.getSize()).append(", ");
        buf.append(tile.getType()).append(", ");
        buf.append(tile.getPriority()).append(", ");
        buf.append(tile.getFormat());
        buf.append(")");
        
        // Writes at Android debug level under the caller's tag, with no flag checked in this
        // method.
        Log.d(tag, buf.toString());
    }

    static public void log(String msg, Layer layer) {
    }

    static public void log(String msg, MapTransform transform) {
    }
    
    /**
     * Logs formatted TileEntry. 
     * 
     * @param msg
     * @param te
     */
    static public void log(String msg, TileEntry te) {
    	boolean enabled = false;
    	if(!enabled) return;
        // Tuple order is tile x, y, z, index, then whether the entry holds a bitmap.
        StringBuffer buf = new StringBuffer();
        buf.append(msg).append(": ");
        buf.append("(");
        buf.append(te.getTx()).append(", ");
        buf.append(te.getTy()).append(", ");
        buf.append(te.getTz()).append(", ");
        buf.append(te.getIndex()).append(", ");
        buf.append(te.hasBitmap());
        buf.append(")");
        
        // Uses the single-string log overload, which this class does not declare and so comes from
        // the base formatter.
        log(buf.toString());
    }
    
    static public void log(String msg, OffScreenTileEntryCollection osTile) {
    }
    
    static public void log(String string, TileLayer tileLayer, TileEntry newTiles) {
    }
    
    static public void log(String msg, PointF pointF){
    }
    
    static public void log(String msg, MapTileSourceInformation source){
    }
    
    static public void log(String msg, Matrix mat) {
    }

}
