/*
 * Draws a memory readout as a bordered white box near the bottom-left of the layer. It shows JVM
 * and native heap totals, allocated amounts and free amounts in KB. Every draw call creates a
 * fresh TextView, paints and rectangles, and takes new memory figures. Column widths and row
 * heights come from the measured size of a six-character sample, "99999K".
 */
package com.alvatec.map.internal.tilemap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Debug;
import android.text.TextPaint;
import android.widget.TextView;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Rectangle;
import com.alvatec.common.internal.NBIContextImpl;

public class DebugLayer extends Layer
{

	/**
	 * Reused across draws; holds the bounds of the box drawn most recently.
	 */
	private Rectangle mScreenRect = new Rectangle();

	private static final int mDefaultLeft = 5;

	private static final int mDefaultWidth = 150;
	private static final int mDefaultHeight = 54;
	
	private static final int mBottomOffset = 0;
	
    private Context mContext;
    private final static float mTextSizeSmall = 12.0f;

	protected DebugLayer(NBIContext nbiContext, String name, Layer parent,
			LayerConfig cfg) {
		super(nbiContext, name, parent, cfg);
		NBIContextImpl context = (NBIContextImpl) nbiContext.getInternalObject();
		mContext = context.getAppContext();
		// The layer is shown from construction onward.
		setVisible(true);
	}

	/*
	 *
	 * This is a DebugLayer class to show the memory usage in debug mode
	 * 
	 * @see com.alvatec.map.internal.tilemap.Layer#draw(android.graphics.Canvas, com.alvatec.common.data.Rectangle, boolean)
	 */
	@Override
    public void draw(Canvas canvas, Rectangle display_rectangle, boolean offScreenRender)
    {

		// The TextView is used only to obtain a TextPaint tied to the app context.
		TextView tv = new TextView(mContext);
		TextPaint tp = tv.getPaint();

		tp.setTypeface(Typeface.SANS_SERIF);
		tp.setTextSize(mTextSizeSmall);
		tp.setAntiAlias(true);
		tp.setFakeBoldText(true);
		Paint.FontMetrics fm = tp.getFontMetrics();
		Rect bounds7 = new Rect();
		// Measures a wide sample value so that each column can hold a figure of up to five digits
		// plus "K".
		tp.getTextBounds("99999K", 0, 6, bounds7);

        int adjustX = 0;
        int adjustY = 0;
        int screenHeight = getScreenRectangle().getHeight();
        // When rendering off-screen, the box is shifted by the off-screen controller's top-left
        // offset.
        if (offScreenRender)
        {
            adjustY = getOffScreenController().getOffScreenTopY();
            adjustX = getOffScreenController().getOffScreenLeftX();
        }
		Rectangle r = getScreenRectangle();
		
		int left = mDefaultLeft + adjustX;
		// The box is at least 150 px wide. For example, a sample width of 40 gives 40*4+64 = 224,
		// which exceeds 150, so right = left + 224.
		int right = Math.max(left + mDefaultWidth, left + bounds7.width() * 4
				+ 64);
		// On screen, the box sits 54 px above a 54 px-tall band at the bottom. With a screen
		// height of 800, top is 800-54-54 = 692 and bottom is 746.
		int top = screenHeight - mDefaultHeight - 54;
		if (offScreenRender) {
			// Off-screen, the box touches the bottom of the screen rectangle, shifted down by
			// adjustY.
			top = r.getHeight() - mDefaultHeight + adjustY - mBottomOffset;
		}
		int bottom = top + mDefaultHeight;
		

		mScreenRect.set(left,top, right, bottom); 
		Paint wp = new Paint();
		wp.setColor(android.graphics.Color.WHITE);
		wp.setStyle(Paint.Style.FILL);
		// The same rectangle is drawn twice: first filled white as a background, then stroked
		// black as a 1 px border.
		canvas.drawRect(left, top, right, bottom, wp);
		
		wp.setStyle(Paint.Style.STROKE);
		wp.setColor(android.graphics.Color.BLACK);
		wp.setStrokeWidth(1);
		canvas.drawRect(left, top, right, bottom, wp);
				
		// Dividing by 1024 converts bytes to KB, with the remainder truncated.
		int nativeTotal = (int)(Debug.getNativeHeapSize() / 1024);
		int nativeAlloc = (int)(Debug.getNativeHeapAllocatedSize() / 1024);
		int nativeFree = (int)(Debug.getNativeHeapFreeSize() / 1024);
		
		int jvmTotal = (int)(Runtime.getRuntime().totalMemory() / 1024);
		int jvmFree = (int)(Runtime.getRuntime().freeMemory() / 1024);
		// Allocated JVM memory is derived as total minus free, rather than read directly.
		int jvmAlloc = jvmTotal - jvmFree;

		String headTitle[] = {"", "Total", "Alloc", "Free"};
		int x[] = new int[4]; 
		x[0] = left + 4;
		// Each column starts one sample width plus a 16 px gap after the previous one.
		x[1] = x[0] + bounds7.width() + 16;
		x[2] = x[1] + bounds7.width() + 16;	
		x[3] = x[2] + bounds7.width() + 16;

		int y[] = new int[3];
		// fm.ascent is negative, so subtracting it places the first baseline with the text top
		// about 3 px below the box top.
		y[0] = top + 3 - (int) fm.ascent;
		y[1] = y[0] + bounds7.height() + 4;
		y[2] = y[1] + bounds7.height() + 4;
		
		for (int i = 0; i < headTitle.length; i++)
		{
			canvas.drawText(headTitle[i],x[i], y[0], tp);
		}
		
		canvas.drawText("JVM", x[0], y[1], tp);
		canvas.drawText("Native", x[0],  y[2], tp);
		
		// Headers and row labels are drawn bold, and the numbers are drawn in regular weight.
		tp.setFakeBoldText(false);
		
		canvas.drawText(Integer.toString(jvmTotal) + "K", x[1], y[1], tp);
		canvas.drawText(Integer.toString(jvmAlloc) + "K", x[2], y[1], tp);
		canvas.drawText(Integer.toString(jvmFree) + "K", x[3], y[1], tp);

		canvas.drawText(Integer.toString(nativeTotal) + "K", x[1], y[2], tp);
		canvas.drawText(Integer.toString(nativeAlloc) + "K", x[2], y[2], tp);
		canvas.drawText(Integer.toString(nativeFree) + "K", x[3], y[2], tp);

	}

}
