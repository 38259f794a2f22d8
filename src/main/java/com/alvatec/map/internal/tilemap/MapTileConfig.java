/*
 * Process-wide singleton that holds the current road tile source and answers tile size and zoom
 * questions from it. init runs only while no context is held: it creates MapProperties, loads any
 * persisted source, and registers a listener. That listener calls fini when the context is
 * destroyed and saves tile information when the linger timer starts. Once fini clears the state, a
 * later init starts over. When no source is known, the getters fall back to TileMapConstant
 * defaults, and getTileSize falls back to a value based on screen size.
 */
package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.navbuilder.nb.maptile.MapTile;
import com.navbuilder.nb.maptile.MapTileSourceInformation;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NBIEventListener;

public class MapTileConfig {
    private static MapTileConfig sInstance;

    private MapTileSourceInformation mMtsi;

    private MapProperties mMapProperties;

    private NBIContextImpl mNBIContextImpl;

    public static synchronized MapTileConfig getInstance() {
        if (sInstance == null) {
            sInstance = new MapTileConfig();
        }
        return sInstance;
    }

    public void init(NBIContextImpl nbiContext) {
        // Later calls are ignored while a context is held; mMapProperties must be assigned before
        // readMapTileSourceInformation uses it.
        if (mNBIContextImpl == null) {
            mNBIContextImpl = nbiContext;
            mMapProperties = new MapProperties(nbiContext);
            mMtsi = readMapTileSourceInformation(MapProperties.MTSI_ROAD);

            nbiContext.registerEventListener(new NBIEventListener() {
                public void onLowMemory() {
                }

                public void onContextDestroy() {
                    fini();
                }

                public void onStartLingerTimer() {
                    MapTile.saveMapTileInformation();
                }

                public void onCancelLingerTimer() {
                }

                public void onClearCache() {
                }
            });
        }
    }

    public boolean hasInitialized() {
        return (mNBIContextImpl != null);
    }

    public boolean hasMapTileSource() {
        return (mMtsi != null);
    }

    public void fini() {
        mMtsi = null;
        mMapProperties = null;
        mNBIContextImpl = null;
    }

    private MapTileSourceInformation readMapTileSourceInformation(String type) {
        MapTileSourceInformation mtsi = mMapProperties
                .getMapTileSourceInformation(type);
        return mtsi;
    }

    public MapTileSourceInformation getMapTileSourceInformation() {
        return mMtsi;
    }

    /**
     * Shifts zoom by tile size: small subtracts 2, medium subtracts 1, any other size is
     * unchanged. With medium tiles, zoom 10 becomes unit level 9, and fromUnitZoomLevel turns 9
     * back into 10.
     */
    public int toUnitZoomLevel(int zoom) {
        int tileSize = getTileSize();
        if (tileSize == TileMapConstant.TILE_SIZE_SMALL) {
            zoom -= 2;
        } else if (tileSize == TileMapConstant.TILE_SIZE_MEDIUM) {
            zoom -= 1;
        }
        return zoom;
    }

    public int fromUnitZoomLevel(int zoom) {
        int tileSize = getTileSize();
        if (tileSize == TileMapConstant.TILE_SIZE_SMALL) {
            zoom += 2;
        } else if (tileSize == TileMapConstant.TILE_SIZE_MEDIUM) {
            zoom += 1;
        }
        return zoom;
    }

    public int getMinUnitZoomLevel() {
        int minZoom = getMinZoomLevel();
        minZoom = toUnitZoomLevel(minZoom);
        return minZoom;
    }

    public int getMaxUnitZoomLevel() {
        int maxZoom = getMaxZoomLevel();
        maxZoom = toUnitZoomLevel(maxZoom);
        return maxZoom;
    }

    /**
     * Requires init, because mMapProperties is null before it or after fini. Only min zoom, max
     * zoom, tile size and type are compared, so a source that differs only in URL is not saved.
     * After saving, the source is read back so mMtsi holds exactly what was persisted.
     */
    public void updateMapTileSourceInformation(MapTileSourceInformation mtsi) {
        boolean bDirty = true;
        if (mMtsi != null
                && equalMapTileSourceInformation(mtsi, mMtsi) == true) {
            bDirty = false;
        }
        if (bDirty == true) {
            mMapProperties
                    .saveMapTileSourceInformation(MapProperties.MTSI_ROAD, mtsi);
            mMtsi = readMapTileSourceInformation(MapProperties.MTSI_ROAD);
        }
    }

    /**
     * Order of preference: the stored source, then a size based on screen size if a context
     * exists, then TILE_SIZE_LARGE.
     */
    public int getTileSize() {
        int ret = TileMapConstant.TILE_SIZE_LARGE;
        if (mMtsi != null) {
            ret = mMtsi.getTileSize();
        } else if (mNBIContextImpl != null) {
            ret = getTileSizeFromScreenSize(mNBIContextImpl);
        }
        return ret;
    }

    public int getMinZoomLevel() {
        int minZoom = TileMapConstant.MAP_ZOOM_MIN;
        if (mMtsi != null) {
            minZoom = mMtsi.getMinZoom();
        }
        return minZoom;
    }

    public int getMaxZoomLevel() {
        int maxZoom = TileMapConstant.MAP_ZOOM_MAX;
        if (mMtsi != null) {
            maxZoom = mMtsi.getMaxZoom();
        }
        return maxZoom;
    }

    public boolean equalMapTileSourceInformation(MapTileSourceInformation lhs,
            MapTileSourceInformation rhs) {
        if (lhs.getMinZoom() == rhs.getMinZoom()
                && lhs.getMaxZoom() == rhs.getMaxZoom()
                && lhs.getTileSize() == rhs.getTileSize()
                && lhs.getType().equalsIgnoreCase(rhs.getType())) {
            return true;
        }
        return false;
    }

    private int getDimentionMaxSize(NBIContextImpl nbiContext) {
        WindowManager windowManager = (WindowManager) nbiContext
                .getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenDimention = Math.max(display.getWidth(), display.getHeight());
        return screenDimention;
    }

    /**
     * The larger screen side decides: 320x480 gives 480, which is below 640, so medium; 480x800
     * gives 800, so large.
     */
    private int getTileSizeFromScreenSize(NBIContextImpl nbiContext) {
        int defaultsize = TileMapConstant.TILE_SIZE_LARGE;
        int screenDimention = getDimentionMaxSize(nbiContext);
        if (screenDimention < 640) {
            defaultsize = TileMapConstant.TILE_SIZE_MEDIUM;
        }
        return defaultsize;
    }
}
