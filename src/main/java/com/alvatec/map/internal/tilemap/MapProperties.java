/*
 * Persists map tile source settings in the app's private SharedPreferences file "nbisdk" and reads
 * them back. Each value is stored under the type string plus a suffix, so different types keep
 * separate entries.
 */
package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.content.SharedPreferences;

import com.navbuilder.nb.maptile.MapTileSourceInformation;
import com.alvatec.common.internal.NBIContextImpl;

public class MapProperties {
    public static final String MTSI_ROAD = "base_map";

    NBIContextImpl mNBIContextImpl;

    public MapProperties(NBIContextImpl nbiContextImpl) {
        mNBIContextImpl = nbiContextImpl;
    }

    private SharedPreferences getSharedPreferences() {
        Context context = mNBIContextImpl.getAppContext();
        SharedPreferences sharePreference = context.getSharedPreferences(
                "nbisdk", Context.MODE_PRIVATE);
        return sharePreference;
    }

    public void saveMapTileSourceInformation(String type,
            MapTileSourceInformation mtsi) {
        SharedPreferences sharePreference = getSharedPreferences();
        SharedPreferences.Editor editor = sharePreference.edit();
        // For type "base_map" the keys are "base_mapMaxZoom", "base_mapMinZoom",
        // "base_mapTileSize", "base_mapTileType" and "base_mapUrl"; commit writes them
        // synchronously.
        editor.putInt(type + "MaxZoom", mtsi.getMaxZoom());
        editor.putInt(type + "MinZoom", mtsi.getMinZoom());
        editor.putInt(type + "TileSize", mtsi.getTileSize());
        editor.putString(type + "TileType", mtsi.getType());
        editor.putString(type + "Url", mtsi.getUrl());
        editor.commit();
    }

    public MapTileSourceInformation getMapTileSourceInformation(String type) {
        MapTileSourceInformation result = null;
        SharedPreferences sharePreference = getSharedPreferences();
        String url = sharePreference.getString(type + "Url", null);
        // A missing Url means nothing is stored and the method returns null. When the Url exists,
        // a missing integer falls back to a TileMapConstant default and a missing tile type falls
        // back to the type key itself.
        if (url != null) {
            int maxZoom = sharePreference.getInt(type + "MaxZoom", TileMapConstant.MAP_ZOOM_MAX);
            int minZoom = sharePreference.getInt(type + "MinZoom", TileMapConstant.MAP_ZOOM_MIN);
            int tileSize = sharePreference.getInt(type + "TileSize", TileMapConstant.TILE_SIZE_LARGE);
            String tileType = sharePreference.getString(type + "TileType", type);
            // Fields that are never saved are rebuilt as empty strings, true and 0, so a round
            // trip keeps only the five stored values.
            result = new MapTileSourceInformation(tileType, url, "", "", "",
                    true, minZoom, maxZoom, 0, "", "", tileSize);
        }
        return result;
    }
}
