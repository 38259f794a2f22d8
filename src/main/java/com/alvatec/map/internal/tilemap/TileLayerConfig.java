/*
 * Layer settings for a tile layer: the tile type, image format and resolution as strings, whether
 * zoom and traffic buttons show, whether tiles may be cached, and a pending-fetch flag. Plain
 * getters and setters hold the state. makeClone builds a separate copy through copyTo, which
 * copies the base class fields first.
 */
package com.alvatec.map.internal.tilemap;

public class TileLayerConfig extends LayerConfig {

    private String mTileType;
    private String mTileFormat;
    private String mTileResolution;
    private boolean mEnableZoomButtons;
    private boolean mEnableTrafficButton;
    private boolean mCacheTile;
    /**
     * Read and written only through fetchPending and setFetchPending; nothing in this class
     * changes it on its own.
     */
    private boolean mNeedFetch;

    @Override
    public Object makeClone() {

        TileLayerConfig copy = new TileLayerConfig();
        copyTo(copy);

        return copy;
    }

    /**
     * A field added to this class must also be copied here, or clones will drop it; the strings
     * are shared by reference, which does no harm because String is immutable.
     */
    protected void copyTo(TileLayerConfig other) {

        super.copyTo(other);
        other.mTileType = mTileType;
        other.mTileFormat = mTileFormat;
        other.mTileResolution = mTileResolution;
        other.mEnableZoomButtons = mEnableZoomButtons;
        other.mEnableTrafficButton = mEnableTrafficButton;
        other.mCacheTile = mCacheTile;
        other.mNeedFetch = mNeedFetch;
    }

    public String getTileType() {

        return mTileType;
    }

    public void setTileType(String tileType) {

        mTileType = tileType;
    }

    public String getTileFormat() {

        return mTileFormat;
    }

    public void setTileFormat(String tileFormat) {

        mTileFormat = tileFormat;
    }

    public String getTileResolution() {

        return mTileResolution;
    }

    public void setTileResolution(String tileResolution) {

        mTileResolution = tileResolution;
    }

    public void setZoomButtons(boolean enableZoomButtons) {

        mEnableZoomButtons = enableZoomButtons;
    }

    public boolean getZoomButtons() {

        return mEnableZoomButtons;
    }

    public void setTrafficButton(boolean enableTrafficButton) {

        mEnableTrafficButton = enableTrafficButton;
    }

    public boolean getTrafficButton() {

        return mEnableTrafficButton;
    }

    public boolean canCacheTile() {

        return mCacheTile;
    }
    public void setCacheTile(boolean cacheTile) {

        mCacheTile = cacheTile;
    }

    public boolean fetchPending() {

        return mNeedFetch;
    }
    public void setFetchPending(boolean needFetch) {

        mNeedFetch = needFetch;
    }
}
