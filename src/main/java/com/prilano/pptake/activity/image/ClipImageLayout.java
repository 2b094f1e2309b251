package com.prilano.pptake.activity.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilano.pptake.R;

/**
 * A picture the user can move and pinch-zoom under a fixed square frame; clip() gives the part
 * inside the frame.
 */
public class ClipImageLayout extends View {

    private final Bitmap picture;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint();
    private float minScale;
    private float lastX, lastY, lastSpan;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        picture = BitmapFactory.decodeResource(getResources(), R.drawable.nopreview_zw);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    /** The frame: a centred square 20dp in from the shorter sides. */
    private RectF frame() {
        // 20dp on each side, 40dp in all. A 1080 x 1920 view at density 3 gives side 960, frame
        // left 60, top 480.
        float side = Math.min(getWidth(), getHeight()) - 40 * getResources().getDisplayMetrics().density;
        return new RectF((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
    }

    /** Starts with the picture centred and just covering the frame. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        RectF frame = frame();
        // The shorter picture side matches the frame: an 800 x 600 picture with frame 960 scales
        // by 1.6 to 1280 x 960.
        minScale = frame.width() / Math.min(picture.getWidth(), picture.getHeight());
        matrix.setScale(minScale, minScale);
        matrix.postTranslate(frame.centerX() - picture.getWidth() * minScale / 2, frame.centerY() - picture.getHeight() * minScale / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(picture, matrix, null);
        canvas.drawRect(frame(), framePaint);
    }

    /** The centre of the fingers that stay down drags the picture, their spread zooms it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_POINTER_UP the lifting finger is left out, so centre and spread are those of
        // the fingers still down, and the next move does not jump.
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0, span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // count is at least 1, because a pointer leaves only through ACTION_POINTER_UP while
        // others remain.
        x /= count;
        y /= count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                // The sum of distances from the centre; one finger gives 0.
                span += Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            // lastSpan > 0 avoids dividing by zero after single-finger events.
            if (count > 1 && lastSpan > 0) {
                float[] values = new float[9];
                matrix.getValues(values);
                // The factor is at least minScale over the current scale, so the zoom never drops
                // below just covering the frame. MSCALE_X is the scale because the matrix is never
                // rotated.
                float scale = Math.max(span / lastSpan, minScale / values[Matrix.MSCALE_X]);
                matrix.postScale(scale, scale, x, y);
            }
            // The picture may not leave any of the frame uncovered.
            RectF frame = frame();
            RectF shown = new RectF(0, 0, picture.getWidth(), picture.getHeight());
            matrix.mapRect(shown);
            // Since the picture is at least frame-sized, at most one term per axis is nonzero.
            // shown.left 100 with frame.left 60 moves it 40 left.
            matrix.postTranslate(Math.min(0, frame.left - shown.left) + Math.max(0, frame.right - shown.right),
                    Math.min(0, frame.top - shown.top) + Math.max(0, frame.bottom - shown.bottom));
            invalidate();
        }
        // Updated on every event, down included, so the first move starts from the touch point.
        lastX = x;
        lastY = y;
        lastSpan = span;
        // Returning true keeps the following events coming to this view.
        return true;
    }

    /** The part of the picture inside the frame, turned as the view is. */
    public Bitmap clip() {
        RectF frame = frame();
        int side = Math.round(frame.width());
        Bitmap clipped = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        // The view's own rotation is applied around the bitmap centre. The translate puts the
        // frame's top-left at 0,0.
        canvas.rotate(getRotation(), side / 2f, side / 2f);
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(picture, matrix, null);
        return clipped;
    }
}
