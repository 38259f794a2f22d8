/*
 * Keeps a tile bitmap held by OffScreenState lined up with the visible screen, and works out which
 * part of it is copied to the screen and which screen area is filled with plain background. recalc
 * places the bitmap's start tile and center from the world map center, then derives the outside
 * flags, the source and destination rectangles and the background rectangle in that order.
 * moveCenter and setCenter only shift the center and rerun the last of those steps. The rectangle
 * fields are reused and returned by reference, so callers see them change on each recalculation;
 * after destroy the fields are null and no other method can run.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Rectangle;

import java.util.Vector;

public class OffScreenController {
	/**
	 * Bit flags that can be combined; calcOutsideState sets at most one of LEFT/RIGHT and at most
	 * one of TOP/BOTTOM.
	 */
	public static final byte OUTSIDE_NONE = 0;
	public static final byte OUTSIDE_RIGHT = 1;
	public static final byte OUTSIDE_LEFT = 1 << 1;
	public static final byte OUTSIDE_TOP = 1 << 2;
	public static final byte OUTSIDE_BOTTOM = 1 << 3;

	/**
	 * Computed by calcShiftDirection and passed on to OffScreenState.updateTileList.
	 */
	public static final int HORIZONTAL_SHIFT_NO = 0;
	public static final int HORIZONTAL_SHIFT_LEFT = 1;
	public static final int HORIZONTAL_SHIFT_RIGHT = 2;

	private TileMapControl mTileMapControl;
	private OffScreenState mOffScreenState;
	private int mZoomOffset = 0;
	/**
	 * Always 2 to the power of mZoomOffset; it scales the tile span in calcOffScreenValues.
	 */
	private int mZoomOffsetMultiple = 1;
	private Rect mOffScreenVisibleRect;
	private Rect mScreenDrawnRect;
	private Rect mBackgroundVisibleRect;
	private int mShiftDirection = HORIZONTAL_SHIFT_NO;
	private Bitmap mCompositeBitmap;
	private Paint mPaint = new Paint();
	private byte mOutsideState;

	public OffScreenController(NBIContext mapContext, TileMapControl tileMapControl) {
		mTileMapControl = tileMapControl;
		mOffScreenState = new OffScreenState(mapContext, mTileMapControl);
		mOffScreenVisibleRect = new Rect();
		mScreenDrawnRect = new Rect();
		mBackgroundVisibleRect = new Rect();
	}

	public void setZoomOffset(int zoomOffset) {
		mZoomOffset = zoomOffset;
		// Example: zoomOffset 1 gives a multiple of 2, so each tile spans twice the base tile size
		// in world pixels.
		mZoomOffsetMultiple = (1 << zoomOffset);
		mOffScreenState.setZoomOffset(zoomOffset);
	}

	public void updateTileList(boolean discardNonVisibleTiles, boolean forceupdate) {
		mOffScreenState.updateTileList(discardNonVisibleTiles, forceupdate, mShiftDirection);
	}

	// recalculation of all "offscreen" related values
	public void recalc(int[] worldMapCenter) {
		// The shift direction is taken from the center set by the previous recalc, because
		// calcOffScreenValues replaces that center next.
		calcShiftDirection();
		calcOffScreenValues(worldMapCenter);
		calcDynamicValues();
	}

	private void calcShiftDirection() {
		int offScreenLeftX = getOffScreenLeftX();
		// A negative left edge means the screen starts before the bitmap's left edge. Example:
		// bitmap width 1024 and screen width 480 give LEFT once the left x exceeds 544.
		if (offScreenLeftX < 0) {
			mShiftDirection = HORIZONTAL_SHIFT_RIGHT;
		} else if (offScreenLeftX > ((getOffScreenRectangle().getWidth() - mTileMapControl.getScreenRectangle()
				.getWidth()))) {
			mShiftDirection = HORIZONTAL_SHIFT_LEFT;
		} else {
			mShiftDirection = HORIZONTAL_SHIFT_NO;
		}
	}

	// calculate Off Screen Values
	private void calcOffScreenValues(int[] worldMapCenter) {
		int t_xy[] = new int[2];

		// Example: tile size 256, multiple 1, world x 1000 gives centerTileX 3 and an offset of
		// 232 pixels inside that tile.
		int tileSize = (mTileMapControl.getTileSize() * mZoomOffsetMultiple);
		int centerTileX = worldMapCenter[0] / tileSize;
		int centerTileY = worldMapCenter[1] / tileSize;
		// Get world map offset
		t_xy[0] = centerTileX * tileSize;
		t_xy[1] = centerTileY * tileSize;
		t_xy[0] = worldMapCenter[0] - t_xy[0];
		t_xy[1] = worldMapCenter[1] - t_xy[1];

		int mapdim = 1 << (mTileMapControl.getZoomLevel() - mZoomOffset);
		Rectangle offScreenRectangle = getOffScreenRectangle();
		int offScreenWidth = offScreenRectangle.getWidth();
		int offScreenHeight = offScreenRectangle.getHeight();
		int offscreenCenterTileX = -1;
		int offscreenCenterTileY = -1;
		// The center column is a 1-based index: 4 tiles across give column 2, 5 tiles give column
		// 3.
		int tileNum_w = offScreenWidth / tileSize;
		int tileNum_h = offScreenHeight / tileSize;
		// Determine if the tileNum is even or odd number
		if (tileNum_w % 2 == 0) {
			offscreenCenterTileX = tileNum_w / 2;
		} else {
			offscreenCenterTileX = tileNum_w / 2 + 1;
		}
		if (tileNum_h % 2 == 0) {
			offscreenCenterTileY = tileNum_h / 2;
		} else {
			offscreenCenterTileY = tileNum_h / 2 + 1;
		}

		// The +1 undoes the 1-based index. Example: centerTileX 3 and center column 2 give start
		// tile 2, so the center tile is the bitmap's second column.
		int offScreenStartTileX = centerTileX - offscreenCenterTileX + 1;
		int offScreenStartTileY = centerTileY - offscreenCenterTileY + 1;
		// handle zoom situations in which offScreen tile left-x is out of bounds
		offScreenStartTileX = offScreenStartTileX < 0 ? offScreenStartTileX + mapdim
				: (offScreenStartTileX >= mapdim ? offScreenStartTileX - mapdim : offScreenStartTileX);
		// handle zoom situations in which offScreen tile top-y or bottom-y are out of bounds
		int maxAvailableY = mapdim - tileNum_h;
		// The y axis is clamped instead of wrapped, and extraTilesY keeps the number of tiles the
		// clamp moved so the center can be moved by the same amount. Example: start -1 becomes 0
		// with extraTilesY -1.
		int extraTilesY = 0;
		if (offScreenStartTileY < 0) {
			extraTilesY = offScreenStartTileY;
			offScreenStartTileY = 0;
		} else if (offScreenStartTileY > (maxAvailableY)) {
			extraTilesY = offScreenStartTileY - maxAvailableY;
			offScreenStartTileY = maxAvailableY;
		}
		mOffScreenState.setOffScreenStartTile(offScreenStartTileX, offScreenStartTileY);

		// Center in bitmap pixels: the center column's left edge plus the offset inside the tile.
		// Example: column 2, tile 256, offset 232 gives 488.
		mOffScreenState.setOffScreenCenter((offscreenCenterTileX - 1) * tileSize + t_xy[0],
				(offscreenCenterTileY - 1 + extraTilesY) * tileSize + t_xy[1]);
	}

	// set Visible OffScreen, and drawnto rectangles, as well as the Background rectangle
	private void calcDynamicValues() {
		// Order matters: the background rectangle reads both the outside flags and
		// mScreenDrawnRect.
		calcOutsideState();
		calcOffScreenRects();
		calcBackgroundRect();
	}

	private void calcOutsideState() {
		mOutsideState = OUTSIDE_NONE; // reset values
		Rectangle offScreenRectangle = getOffScreenRectangle();

		int offScreenCenterX = getOffScreenCenterX();
		int halfScreenW = mTileMapControl.getScreenRectangle().getWidth() / 2;
		int offScreenW = offScreenRectangle.getWidth();
		// Horizontally the screen is outside when half its width reaches past either bitmap edge.
		if ((offScreenCenterX - halfScreenW) < 0) {
			mOutsideState |= OUTSIDE_LEFT;
		} else if ((offScreenCenterX + halfScreenW) > offScreenW) {
			mOutsideState |= OUTSIDE_RIGHT;
		}
		int offScreenCenterY = getOffScreenCenterY();
		int offScreenH = offScreenRectangle.getHeight();
		// A small map is tested only by the center lying beyond the bitmap. Otherwise the
		// half-screen edge must pass the bitmap edge while world pixels remain on that side, or
		// the world center must lie off the map.
		if (mTileMapControl.getMapTransform().isSmallMap()) {
			if (offScreenCenterY < 0) {
				mOutsideState |= OUTSIDE_TOP;
			} else if (offScreenCenterY > offScreenH) {
				mOutsideState |= OUTSIDE_BOTTOM;
			}
		} else {
			int halfScreenH = mTileMapControl.getScreenRectangle().getHeight() / 2;
			int mapSize = mTileMapControl.getWorldMapSizeInPixels();
			int worldMapCenterY = mTileMapControl.getMapTransform().getCenterWorldY();
			// check if worldMap's screen center is greater than the off screen region
			if (((offScreenCenterY - halfScreenH) < 0 && getWorldMapPixelLeftToTheTop() > 0) || worldMapCenterY < 0) {
				mOutsideState |= OUTSIDE_TOP;
			} else if (((offScreenCenterY + halfScreenH) > offScreenH && getWorldMapPixelLeftToTheBottom() > 0)
					|| worldMapCenterY > mapSize) {
				mOutsideState |= OUTSIDE_BOTTOM;
			}
		}
	}

	private int getWorldMapPixelLeftToTheTop() {
		// World center Y minus bitmap center Y. Example: 600 and 300 give 300; a positive value is
		// read as map remaining above the bitmap.
		return mTileMapControl.getMapTransform().getCenterWorldY() - getOffScreenCenterY();
	}

	private int getWorldMapPixelLeftToTheBottom() {
		// World height minus world center Y minus the bitmap rows below the center. Example: 2048
		// - 600 - (768 - 300) = 980.
		return mTileMapControl.getWorldMapSizeInPixels() - mTileMapControl.getMapTransform().getCenterWorldY()
				- (getOffScreenRectangle().getHeight() - getOffScreenCenterY());
	}

	private void calcOffScreenRects() {
		// mOffScreenVisibleRect is the source area in bitmap pixels; mScreenDrawnRect has the same
		// size in screen pixels, shifted by how far the screen reaches past the bitmap's top-left.
		Rectangle offScreenRectangle = getOffScreenRectangle();
		Rectangle scrRectangle = mTileMapControl.getScreenRectangle();
		int scrH = scrRectangle.getHeight();
		int scrW = scrRectangle.getWidth();
		int offScreenX = getOffScreenLeftX();
		int offScreenY = getOffScreenTopY();
		int offScreenW = scrW;
		// A small map uses the full bitmap height instead of the screen height.
		int offScreenH = mTileMapControl.getMapTransform().isSmallMap() ? offScreenRectangle.getHeight() : scrH;
		int offScreenMaxX = offScreenRectangle.getWidth();
		int offScreenMaxY = offScreenRectangle.getHeight();

		// Example: screen width 480 and left x -100 give width 380 from bitmap x 0, drawn from
		// screen x 100.
		if (offScreenX < 0) {
			// prune off screen width, after it's rendered on,
			// should result to empty space at the left side of the screen
			offScreenW += offScreenX;
			offScreenX = 0;
		} else if ((offScreenX + offScreenW) > offScreenMaxX) {
			offScreenW = offScreenMaxX - offScreenX;
		}
		if (offScreenY < 0) {
			if (!mTileMapControl.getMapTransform().isSmallMap()) {
				offScreenH += offScreenY;
			} else if (offScreenH - offScreenY > scrH) {
				offScreenH = scrH + offScreenY;
			}
			offScreenY = 0;
		} else if ((offScreenY + offScreenH) > offScreenMaxY) {
			offScreenH = (offScreenMaxY - offScreenY);
		}
		// Rect.set takes right and bottom, so the width and height are added back onto the origin.
		mOffScreenVisibleRect.set(offScreenX, offScreenY, offScreenW + offScreenX, offScreenH + offScreenY);

		int offsetX = getVisibleScreenOffsetX();
		int offsetY = getVisibleScreenOffsetY();
		mScreenDrawnRect.set(offsetX, offsetY, mOffScreenVisibleRect.width() + offsetX, mOffScreenVisibleRect.height()
				+ offsetY);
	}

	private void calcBackgroundRect() {
		// Screen-space area filled with the background colour; it is empty when nothing lies
		// outside the bitmap.
		if (mOutsideState == OUTSIDE_NONE) {
			// empty rectangle
			mBackgroundVisibleRect.setEmpty();
			return;
		}
		int left = 0, top = 0, right = 0, bottom = 0;
		Rectangle scrRectangle = mTileMapControl.getScreenRectangle();
		// Top is tested before bottom and both before left/right, so only one vertical case fills
		// the band.
		if ((mOutsideState & OUTSIDE_TOP) != 0) {
			// top is outside fill all the remaining vertical screen space
			left = 0;
			right = scrRectangle.getWidth();
			// Moves the fill start up by the world rows left above the bitmap, clamped to 0.
			// Example: drawn top 120 and 40 rows left give a strip from 80 to 120.
			top = mScreenDrawnRect.top - getWorldMapPixelLeftToTheTop();
			top = top < 0 ? 0 : top;
			// fill down to the screen bottom if left or right is outside as well
			if ((mOutsideState & (OUTSIDE_LEFT | OUTSIDE_RIGHT)) != 0) {
				bottom = scrRectangle.getHeight();
			} else {
				bottom = mScreenDrawnRect.top; // up to the top of the drawnto rectangle
			}
		} else if ((mOutsideState & OUTSIDE_BOTTOM) != 0) {
			// bottom is outside fill all the remaining vertical screen space
			left = 0;
			right = scrRectangle.getWidth();
			// Mirrors the top case and is clamped to the screen height.
			bottom = mScreenDrawnRect.bottom + getWorldMapPixelLeftToTheBottom();
			bottom = bottom > scrRectangle.getHeight() ? scrRectangle.getHeight() : bottom;
			// fill up to the screen top if left or right is outside as well
			if ((mOutsideState & (OUTSIDE_LEFT | OUTSIDE_RIGHT)) != 0) {
				top = 0;
			} else {
				top = mScreenDrawnRect.bottom; // from the bottom of the drawnto rectangle
			}
		} else {
			// left or right is outside fill all the remaining horizontal screen space
			if ((mOutsideState & OUTSIDE_LEFT) != 0) {
				left = 0;
				right = mScreenDrawnRect.left;
			} else if ((mOutsideState & OUTSIDE_RIGHT) != 0) {
				left = mScreenDrawnRect.right; // (after) the drawnto rectangle
				right = scrRectangle.getWidth();
			}
			top = mScreenDrawnRect.top;
			bottom = (top + mScreenDrawnRect.height());
		}
		mBackgroundVisibleRect.set(left, top, right, bottom);

	}

	public Rectangle getOffScreenRectangle() {
		return mOffScreenState.getRectangle();
	}

	public Rect getOffScreenVisibleRect() {
		return mOffScreenVisibleRect;
	}

	public Rect getScreenDrawnRect() {
		return mScreenDrawnRect;
	}

	public Rect getBackgroundVisibleRect() {
		return mBackgroundVisibleRect;
	}

	public int getVisibleScreenOffsetX() {
		// Example: left x -100 gives 100; any left x of 0 or more gives 0.
		int x = getOffScreenLeftX();
		if (x < 0) {
			x = -x;
		} else {
			x = 0;
		}
		return x;
	}

	public int getVisibleScreenOffsetY() {
		int y = getOffScreenTopY();
		if (y < 0) {
			y = -y;
		} else {
			y = 0;
		}
		return y;
	}

	public int getOffScreenCenterX() {
		return mOffScreenState.getOffScreenCenterX();
	}

	public int getOffScreenCenterY() {
		return mOffScreenState.getOffScreenCenterY();
	}

	public int getOffScreenLeftX() {
		// Screen's left edge in bitmap pixels, found from the center by subtracting half the
		// screen width.
		return getOffScreenCenterX() - mTileMapControl.getScreenRectangle().getWidth() / 2;
	}

	public int getOffScreenTopY() {
		return getOffScreenCenterY() - mTileMapControl.getScreenRectangle().getHeight() / 2;
	}

	public boolean hasEmptyTile() {
		return mOffScreenState.hasEmptyTile();
	}

	public Vector<TileEntry> getTileEntriesToBeFetched(TileLayer layer) {
		return mOffScreenState.getTileEntriesToBeFetched(layer);
	}

	public void setUpdateTileListListener(OffScreenState.UpdateTileListListener updateTileListener) {
		mOffScreenState.setUpdateTileListListener(updateTileListener);
	}

	public void saveBlitBitmapState() {
		mOffScreenState.saveBlitBitmapState();
	}

	public Canvas getCanvas() {
		return mOffScreenState.getCanvas();
	}

	public Bitmap getBitmap() {
		return mOffScreenState.getBitmap();
	}

	public void destroy() {
		// After this the rectangle getters return null and other calls dereference null fields.
		if (mOffScreenState != null) {
			mOffScreenState.destroy();
			mOffScreenState = null;
		}
		mTileMapControl = null;
		mOffScreenVisibleRect = null;
		mScreenDrawnRect = null;
		mBackgroundVisibleRect = null;
		mCompositeBitmap = null;
	}

	public void onLowMemory() {
	}

	public OffScreenTileEntryCollection getTileEntries() {
		return mOffScreenState.getTileEntries();
	}

	public void takeCompositeSnapshot(boolean storeLabels) {
		Rectangle scrRect = mTileMapControl.getScreenRectangle();
		try {
			// The snapshot bitmap is reused while the screen size is unchanged and reallocated
			// when it differs.
			if (mCompositeBitmap == null) {
				mCompositeBitmap = Bitmap.createBitmap(scrRect.getWidth(), scrRect.getHeight(),
						mTileMapControl.getBitmapConfig());
			} else if (mCompositeBitmap.getHeight() != scrRect.getHeight()
					|| mCompositeBitmap.getWidth() != scrRect.getWidth()) {
				mCompositeBitmap.recycle();
				mCompositeBitmap = null;
				mCompositeBitmap = Bitmap.createBitmap(scrRect.getWidth(), scrRect.getHeight(),
						mTileMapControl.getBitmapConfig());
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		Bitmap bm = getBitmap();
		if (bm != null && mCompositeBitmap != null) {
			Canvas canvas = new Canvas(mCompositeBitmap);
			mPaint.setColor(TileMapConstant.MAP_BACKGROUND_COLOR);
			// Fills the whole snapshot with the background colour first so areas outside the
			// copied bitmap region are not left blank.
			canvas.drawRect(new Rect(0, 0, mCompositeBitmap.getWidth(), mCompositeBitmap.getHeight()), mPaint);
			canvas.drawBitmap(bm, mOffScreenVisibleRect, mScreenDrawnRect, mPaint);
			if (storeLabels) {
				mTileMapControl.draw(canvas, scrRect, false, false);
			}
		}
	}

	public Bitmap getCompositeSnapshot() {
		return mCompositeBitmap;
	}

	public void finalScaleScreen(float scaleFactor, int[] midPoint) {
		Bitmap bm = getBitmap();
		// Needs a snapshot from an earlier takeCompositeSnapshot; without one nothing is drawn.
		if (bm != null && mCompositeBitmap != null) {
			Canvas cv = getCanvas();
			mTileMapControl.clearBackground();

			cv.save();
			Matrix cm = cv.getMatrix();
			cm.reset();
			cm.postScale(scaleFactor, scaleFactor);
			int[] leftPoint = new int[2];
			// Screen point p lands at s*p + (1-s)*mid, so the midpoint stays fixed. Example: scale
			// 2, mid 240 gives translation -240, and 240 maps to 480 - 240 = 240; the bitmap's
			// left x is added to place the screen in bitmap pixels.
			leftPoint[0] = getOffScreenLeftX() + (int) ((1f - scaleFactor) * midPoint[0]);
			leftPoint[1] = getOffScreenTopY() + (int) ((1f - scaleFactor) * midPoint[1]);
			cm.postTranslate(leftPoint[0], leftPoint[1]);
			cv.setMatrix(cm);
			cv.drawBitmap(mCompositeBitmap, 0, 0, new Paint());
			// restore undoes the matrix set above so later draws on this canvas are not scaled.
			cv.restore();
			saveBlitBitmapState();
		}
	}

	public void moveCenter(int deltaX, int deltaY) {
		// Only the center moves: the start tile and shift direction stay as the last recalc left
		// them.
		mOffScreenState.setOffScreenCenter(mOffScreenState.getOffScreenCenterX() + deltaX,
				mOffScreenState.getOffScreenCenterY() + deltaY);
		calcDynamicValues();
	}

	public void setCenter(int x, int y) {
		mOffScreenState.setOffScreenCenter(x, y);
		calcDynamicValues();
	}

	public boolean isImageReady(Rectangle activeRect) {
		return mOffScreenState.isImageReady(activeRect);
	}

	public boolean getOwnershipBitmap() {
		return mOffScreenState.getOwnershipBitmap();
	}

	public void setOwnershipBitmap() {
		mOffScreenState.setOwnershipBitmap();
	}

	public boolean isCurrentScreenOutsideOffScreenBounds() {
		// Reflects the flags from the most recent calcOutsideState, run by recalc, moveCenter or
		// setCenter.
		return (mOutsideState != OUTSIDE_NONE);
	}

	public byte getOutsideState() {
		return mOutsideState;
	}

	public void invalidateTiles(TileLayer layer) {
		mOffScreenState.invalidateTiles(layer);
	}

}
