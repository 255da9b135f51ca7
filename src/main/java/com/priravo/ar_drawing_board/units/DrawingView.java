/*
 * Keeps finished strokes on a bitmap and the stroke in progress as a path: a touch down starts the
 * path, moves extend it, and lifting the finger draws it onto the bitmap and clears it. onDraw
 * shows the bitmap with the live path on top. One paint serves both, so colour, width and erase
 * mode set mid-stroke also apply to the path being drawn. onSizeChanged must run before any touch
 * or startNew, since it creates the bitmap and canvas they draw on.
 */
package com.priravo.ar_drawing_board.units;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing layer: touch strokes go onto a bitmap of the view's size.
 */
public class DrawingView extends View {
    private final Path drawPath = new Path();
    private final Paint drawPaint = new Paint();
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change starts a blank bitmap, so strokes drawn before a resize are not kept.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(canvasBitmap, 0, 0, null);
        canvas.drawPath(drawPath, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The action is not masked, so cancel and every other action fall to the default case,
        // which returns false and leaves the path as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(x, y);
                // Only this draw makes a stroke permanent; with erase on, it is this CLEAR draw
                // that removes pixels from the bitmap.
                drawCanvas.drawPath(drawPath, drawPaint);
                drawPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void setColor(int color) {
        drawPaint.setColor(color);
    }

    public void setBrushSize(float size) {
        drawPaint.setStrokeWidth(size);
    }

    /**
     * Erasing strokes clear the pixels they cross.
     */
    public void setErase(boolean erase) {
        // Passing null restores normal drawing, while colour and width stay as set.
        drawPaint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public void startNew() {
        // Colour 0 under CLEAR makes every pixel transparent; a path still in progress is left as
        // it is.
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }
}
