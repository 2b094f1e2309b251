package com.prilano.pptake.activity.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilano.pptake.R;

/**
 * A picture the user can move and pinch-zoom under a fixed square frame centred in the layout;
 * clip() gives the part of the picture inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    /** Space between the frame and the layout's shorter sides, in dp. */
    private static final int FRAME_PADDING_DP = 20;
    /** How far the picture may be zoomed past the size that just covers the frame. */
    private static final float MAX_ZOOM = 4.0f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private ImageView pictureView;
    private View frameView;
    private int framePadding;
    private final Matrix pictureMatrix = new Matrix();
    private float minScale = 1.0f;
    private int fittedWidth = 0;
    private int fittedHeight = 0;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_PADDING_DP,
                getResources().getDisplayMetrics());

        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.MATRIX);
        pictureView.setImageResource(R.drawable.nopreview_zw);
        pictureView.setOnTouchListener(touchListener);
        addView(pictureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        frameView = new FrameView(context);
        addView(frameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = pictureView.getWidth();
        int h = pictureView.getHeight();
        // The picture is fitted again only when the size changes, so a layout pass does not undo
        // what the user has moved.
        if (w > 0 && h > 0 && (w != fittedWidth || h != fittedHeight)) {
            fitPicture(w, h);
        }
    }

    /**
     * The frame: a square centred in a w x h area, framePadding in from the shorter sides.
     */
    private Rect getFrameRect(int w, int h) {
        int shorter = Math.min(w, h);
        int side = shorter - 2 * framePadding;
        if (side <= 0) {
            side = Math.max(1, shorter);
        }
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Scales the picture so that it just covers the frame, and centres it.
     */
    private void fitPicture(int w, int h) {
        Drawable drawable = pictureView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        Rect frame = getFrameRect(w, h);
        minScale = Math.max((float) frame.width() / dw, (float) frame.height() / dh);
        pictureMatrix.reset();
        pictureMatrix.postScale(minScale, minScale);
        pictureMatrix.postTranslate((w - dw * minScale) / 2.0f, (h - dh * minScale) / 2.0f);
        pictureView.setImageMatrix(pictureMatrix);
        fittedWidth = w;
        fittedHeight = h;
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        pictureMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture back so that it covers the frame on both axes.
     */
    private void checkBounds() {
        Drawable drawable = pictureView.getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        pictureMatrix.mapRect(rect);
        Rect frame = getFrameRect(pictureView.getWidth(), pictureView.getHeight());
        float dx = 0.0f;
        float dy = 0.0f;
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        pictureMatrix.postTranslate(dx, dy);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int mode = MODE_NONE;
        private float lastX, lastY;
        private float lastDistance;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mode = MODE_DRAG;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastDistance = distance(event);
                    if (lastDistance > 10f) {
                        mode = MODE_ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // The finger that stays down goes on dragging from where it is.
                    int leaving = event.getActionIndex();
                    int staying = leaving == 0 ? 1 : 0;
                    lastX = event.getX(staying);
                    lastY = event.getY(staying);
                    mode = MODE_DRAG;
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_DRAG) {
                        float x = event.getX();
                        float y = event.getY();
                        pictureMatrix.postTranslate(x - lastX, y - lastY);
                        lastX = x;
                        lastY = y;
                        checkBounds();
                        pictureView.setImageMatrix(pictureMatrix);
                    } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                        float newDistance = distance(event);
                        if (newDistance > 10f) {
                            float current = getCurrentScale();
                            float target = current * newDistance / lastDistance;
                            target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, target));
                            float factor = target / current;
                            float midX = (event.getX(0) + event.getX(1)) / 2;
                            float midY = (event.getY(0) + event.getY(1)) / 2;
                            pictureMatrix.postScale(factor, factor, midX, midY);
                            lastDistance = newDistance;
                            checkBounds();
                            pictureView.setImageMatrix(pictureMatrix);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mode = MODE_NONE;
                    break;
                default:
                    break;
            }
            return true;
        }

        private float distance(MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return 0f;
            }
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }
    };

    /**
     * Lays the layout out at its measured or intended size when it has not been laid out yet, so
     * that clip() has a picture and a frame to work on.
     */
    private void ensureLaidOut() {
        if (pictureView.getWidth() > 0 && pictureView.getHeight() > 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            w = getMeasuredWidth();
            h = getMeasuredHeight();
        }
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            ViewGroup.LayoutParams lp = getLayoutParams();
            w = lp != null && lp.width > 0 ? lp.width : dm.widthPixels;
            h = lp != null && lp.height > 0 ? lp.height : dm.heightPixels;
        }
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getLeft() + w, getTop() + h);
    }

    /**
     * The part of the picture inside the frame, as shown (turned by the layout's rotation).
     */
    public Bitmap clip() {
        ensureLaidOut();
        int w = pictureView.getWidth();
        int h = pictureView.getHeight();
        Bitmap whole = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whole);
        canvas.drawColor(Color.WHITE);
        pictureView.draw(canvas);

        Rect frame = getFrameRect(w, h);
        Bitmap clipped = Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
        if (clipped != whole) {
            whole.recycle();
        }
        float rotation = getRotation() % 360;
        if (rotation != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(clipped, 0, 0, clipped.getWidth(), clipped.getHeight(), rotate, true);
            if (rotated != clipped) {
                clipped.recycle();
            }
            clipped = rotated;
        }
        return clipped;
    }

    /**
     * Darkens what lies outside the frame and draws the frame's border.
     */
    private class FrameView extends View {
        private final Paint maskPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
            maskPaint.setColor(0xAA000000);
            maskPaint.setStyle(Paint.Style.FILL);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int w = getWidth();
            int h = getHeight();
            Rect frame = getFrameRect(w, h);
            canvas.drawRect(0, 0, w, frame.top, maskPaint);
            canvas.drawRect(0, frame.bottom, w, h, maskPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
            canvas.drawRect(frame, borderPaint);
        }
    }
}
