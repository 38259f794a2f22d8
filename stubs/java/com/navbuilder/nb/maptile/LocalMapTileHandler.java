// Stand-in for the NavBuilder library: the stand-in tile server. Built-in layers get plain generated
// PNGs, one colour per tile type; tiles of an app's source are read from its URL template.
package com.navbuilder.nb.maptile;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.navbuilder.cache.Cache;
import com.navbuilder.nb.NBException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class LocalMapTileHandler extends MapTileHandler {
	static final String BASE_MAP = "base_map";
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 19;
	static final int NO_CONTENT = 5204;
	static final int NETWORK_ERROR = 2001;

	private static final Map<String, Integer> COLORS = new HashMap<String, Integer>();
	static {
		COLORS.put(BASE_MAP, 0xFFF2EFE9);
		COLORS.put("satellite", 0xFF3B5323);
		COLORS.put("hybrid", 0xFF6B7B4A);
		COLORS.put("traffic", 0x80E53935);
		COLORS.put("route", 0x801E88E5);
	}
	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "stand-in tile server");
		t.setDaemon(true);
		return t;
	});

	private final MapTileListener mListener;
	private final Handler mHandler;
	private int mPending;
	private int mGeneration;
	private boolean mSourceReported;

	LocalMapTileHandler(MapTileListener listener) {
		mListener = listener;
		Looper looper = Looper.myLooper();
		mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	@Override
	public synchronized Vector<MapTileInformation> startRequest(MapTileParameters parameters) {
		Vector<MapTile> tiles = parameters.getRequestTiles();
		if (!mSourceReported && !tiles.isEmpty()) {
			mSourceReported = true;
			final MapTileSourceInformation source = new MapTileSourceInformation(BASE_MAP, "standin://" + BASE_MAP,
					"png", "", "", true, MIN_ZOOM, MAX_ZOOM, 0, "", "", tiles.firstElement().getSize());
			mHandler.post(() -> mListener.onMapUrl(source, this));
		}
		final int generation = mGeneration;
		for (final MapTile tile : tiles) {
			mPending++;
			sWorker.execute(() -> load(tile, generation));
		}
		return new Vector<MapTileInformation>();
	}

	private void load(final MapTile tile, final int generation) {
		byte[] bytes = (byte[]) getTile(tile);
		NBException error = null;
		try {
			if (bytes == null) {
				if (tile.getMapTileSourceInformation() != null) {
					bytes = fetch(tile);
				} else {
					bytes = plainTile(tile);
					putTile(tile, bytes);
				}
			}
		} catch (FileNotFoundException e) {
			error = new NBException(NO_CONTENT, tile);
		} catch (IOException e) {
			error = new NBException(NETWORK_ERROR, tile);
		}
		final byte[] result = bytes;
		final NBException failure = error;
		mHandler.post(() -> {
			synchronized (this) {
				mPending--;
				if (generation != mGeneration) {
					return;
				}
			}
			if (failure != null) {
				mListener.onRequestError(failure, this);
			} else {
				mListener.onMapTile(new MapTileInformation(tile, result), this);
			}
		});
	}

	private static byte[] plainTile(MapTile tile) throws FileNotFoundException {
		Integer color = COLORS.get(tile.getType());
		if (color == null) {
			throw new FileNotFoundException("no built-in tiles of type " + tile.getType());
		}
		Bitmap bitmap = Bitmap.createBitmap(tile.getSize(), tile.getSize(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	/** Reads the tile from its source's URL template with $x, $y, $z, $sz, $q and $user filled in. */
	private static byte[] fetch(MapTile tile) throws IOException {
		String user = tile.getUserParameter();
		String url = tile.getMapTileSourceInformation().getUrl()
				.replace("$sz", String.valueOf(tile.isForce256() ? 256 : tile.getSize()))
				.replace("$x", String.valueOf(tile.getX()))
				.replace("$y", String.valueOf(tile.getY()))
				.replace("$z", String.valueOf(tile.getZ()))
				.replace("$q", tile.toQuadKey())
				.replace("$user", user != null ? user : "");
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Override
	public synchronized void cancelRequest() {
		mGeneration++;
	}

	@Override
	public synchronized boolean isRequestInProgress() {
		return mPending > 0;
	}

	@Override
	public boolean areTilesCached(Vector<MapTile> mapTiles) {
		for (MapTile tile : mapTiles) {
			if (getTile(tile) == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Object getTile(MapTile mapTile) {
		return Cache.get(mapTile.getMapKey());
	}

	@Override
	public void putTile(MapTile mapTile, Object mapTileImage) {
		Cache.put(mapTile.getMapKey(), mapTileImage);
	}

	@Override
	public boolean removeTile(MapTile mapTile) {
		return Cache.remove(mapTile.getMapKey());
	}

	@Override
	public void clear(boolean clearPersistent) {
		Cache.clear(clearPersistent);
	}
}
