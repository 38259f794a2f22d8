/*
 * A TileLayer that passes its constructor arguments straight to TileLayer and adds one call that
 * sets tile format and tile type together.
 */
package com.alvatec.map.internal.tilemap;

import com.alvatec.common.NBIContext;

public class MapTileLayer extends TileLayer {

    public MapTileLayer(NBIContext nbiContext, String urlRoot, TileLayer owner,
            TileLayerConfig tileLayerConfig) {
        super(nbiContext, urlRoot, owner, tileLayerConfig);
    }

    public void setTileFormatAndType(String format, String type) {
        super.setTileFormat(format);
        super.setTileType(type);
    }
}
