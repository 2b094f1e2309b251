/*
 * Lets the user rotate, pan and pinch-zoom a downscaled copy of an image behind a fixed crop
 * window sized to a requested aspect ratio, then writes a cropped JPEG next to the source file.
 * onCreate runs the steps in a fixed order, and each step reads fields the one before it set: wire
 * the views, decode the bitmap and find the zoom ceiling, measure the usable area, size the crop
 * window, then fit and center the image. Rotation rebuilds operationBitmap from originalBitmap and
 * refits it. Touch gestures change only the ImageView matrix, which checkZoomRatioByMatrix and
 * checkBoundsByMatrix clamp. On confirm, the image's on-screen bounds become crop fractions, which
 * go to ImageUtils with the rotation angle; the saved path comes back as the activity result after
 * a media scan.
 */
package com.prilano.pptake.activity.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.bean.ImageCropInfoBean;
import com.brivara.digitalprint.utils.ImageUtils;
import com.prilano.pptake.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageProcessActivity extends BaseActivity{

    public static final String TAG = ImageProcessActivity.class.getSimpleName();
    private Button turnLeftBtn,turnRightBtn;
    private ImageView editImageView;
    private String imagePath = "";
    /**
     * Crop window width divided by height; setImageCropLayout derives the crop width as height
     * times this value.
     */
    private float aspectRatio = 1.0f;
    /**
     * index and isSelected are only passed back unchanged in the result intent.
     */
    private int index = 0;
    private boolean isSelected = false;
    private View leftView,topView,rightView,bottomView,cropView;

    /**
     * Area available for editing, set by calculateMyViewSize; the crop window and the initial
     * image placement are both derived from it.
     */
    private int myViewWidth = 0;
    private int myViewHeight = 0;
    private int cropViewWidth = 0;
    private int cropViewHeight = 0;
    /**
     * Decoded once and never rotated; every rotation starts again from this bitmap. It is recycled
     * on cancel, after a successful save, or in onDestroy.
     */
    private Bitmap originalBitmap = null;
    /**
     * The copy actually shown, rotated by rotateAngle, so a 90-degree turn swaps its width and
     * height.
     */
    private Bitmap operationBitmap = null;
    /**
     * Running total in steps of 90; it is not wrapped, so it can be negative or exceed 360. It is
     * passed on in the crop info.
     */
    private int rotateAngle = 0;

    /**
     * smallScale is the fitted scale at which the image just covers the crop window and serves as
     * the minimum zoom. bigScale is the maximum zoom, in screen pixels per bitmap pixel.
     */
    private float smallScale = 0.0f;
    private float bigScale = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_imageprocess);
        setTitle("编辑照片");
        Log.e(TAG, "onCreate");
        imagePath = getIntent().getStringExtra("imagePath");
        aspectRatio = getIntent().getFloatExtra("aspectRatio", 1.0f);
        index = getIntent().getIntExtra("index", 0);
        isSelected = getIntent().getBooleanExtra("isSelected", false);
        // Order matters: the view fields must exist before initImageInfo, and the crop size must
        // be known before resetImageProcessLayout fits the image.
        initImageProcessActivity();
        initImageInfo(imagePath);
        calculateMyViewSize();
        setImageCropLayout();
        resetImageProcessLayout();
    }

    @Override
    protected void onDestroy() {
        // Frees native pixel memory even when the activity closes without using either button.
        if(originalBitmap != null){
            originalBitmap.recycle();
        }
        if(operationBitmap != null){
            operationBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * 函数功能：初始化界面控件
     */
    private void initImageProcessActivity(){
        setLeftTextRelativeLayoutVisibility(true);
        setLeftTextBtncontent("取消");
        setRightTextRelativeLayoutVisibility(true);
        setRightTextContent("确定");
        turnLeftBtn = (Button)findViewById(R.id.button_activityImageProcess_left);
        turnLeftBtn.setOnClickListener(ImageProcessListener);
        turnRightBtn = (Button)findViewById(R.id.button_activityImageProcess_right);
        turnRightBtn.setOnClickListener(ImageProcessListener);
        editImageView = (ImageView)findViewById(R.id.imageView_activityImageProcess_content);
        editImageView.setOnTouchListener(touchListener);
        leftView = findViewById(R.id.view_activityImageProcess_left);
        topView = findViewById(R.id.view_activityImageProcess_top);
        rightView = findViewById(R.id.view_activityImageProcess_right);
        bottomView = findViewById(R.id.view_activityImageProcess_bottom);
        cropView = findViewById(R.id.view_activityImageProcess_centerCrop);
    }

    /**
     * 函数功能：初始化图片的基本信息
     * @param path 为图片的路径
     */
    private void initImageInfo(String path){
        Log.e(TAG, "initImageInfo : " + path);
        originalBitmap = ImageUtils.getWidth600ImageBitmap(path);
        Matrix matrix = new Matrix();
        // An identity matrix gives an unrotated copy, so the original stays untouched for later
        // rotations.
        operationBitmap = getBitmapByMatrix(matrix);
        // Must run after the decode, because getScaleSize reads originalBitmap's size.
        bigScale = getScaleSize(imagePath);
        Log.e("bigScale", "bigScale : " + bigScale);
    }

    /**
     * 函数功能：获取当前选择图片的裁剪放大比例
     * @param path 为当前图片路径
     * @return
     */
    private float getScaleSize(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the file's dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Comparing short sides makes the ratio independent of orientation. Example: a 3000x4000
        // file decoded to 600x800 gives 3000/600 = 5.0, so at the maximum zoom one screen pixel
        // shows one file pixel.
        int minOriginalBitmap = Math.min(originalBitmap.getWidth(), originalBitmap.getHeight());
        int minOptions = Math.min(options.outWidth, options.outHeight);
        return (float)minOptions/minOriginalBitmap;
    }

    /**
     * 函数功能：根据matrix得到旋转后的bitmap
     * @param matrix 为旋转信息
     * @return
     */
    private Bitmap getBitmapByMatrix(Matrix matrix){
        // When the matrix rotates, the output is sized to the rotated bounds, and filter=true
        // smooths the resampling.
        return Bitmap.createBitmap(originalBitmap, 0, 0,originalBitmap.getWidth(), originalBitmap.getHeight(),matrix, true);
    }

    /**
     * 函数功能：计算合理的控件大小
     */
    private void calculateMyViewSize(){
        myViewWidth = getWidth();
        // Screen height minus the status bar, title bar and button bar heights.
        myViewHeight = getHeight() - getStatusHeight() -
                (int)getResources().getDimension(R.dimen.navigation_title_height) -
                (int)getResources().getDimension(R.dimen.imageedit_btns_height);
        Log.e(TAG, myViewWidth + " " + myViewHeight);
    }

    /**
     * 函数功能：初始化layout的各个子控件大小
     */
    private void setImageCropLayout(){
        Log.e(TAG, "resetImageProcessLayout");
        // A frame wider than the target ratio fills the height and masks the sides; otherwise it
        // fills the width and masks the top and bottom. Example: 1080x1500 (0.72) with aspectRatio
        // 0.5 gives a 750x1500 window; with aspectRatio 1.0 it gives 1080x1080.
        float myViewRatio = (float)myViewWidth/myViewHeight;
        Log.e(TAG, "myViewRatio : " + myViewRatio);
        if(myViewRatio > aspectRatio){
            cropViewHeight = myViewHeight;
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            cropViewWidth = (int)(myViewHeight * aspectRatio + 0.5);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            topView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }else{
            cropViewWidth = myViewWidth;
            cropViewHeight = (int)(myViewWidth / aspectRatio + 0.5);
            topView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }
        // The cast assumes cropView sits in a RelativeLayout.
        RelativeLayout.LayoutParams cropParams = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
        cropParams.width = cropViewWidth;
        cropParams.height = cropViewHeight;
        cropView.setLayoutParams(cropParams);
        Log.e(TAG, "cropView : " + cropViewWidth + "--" +cropViewHeight);
    }

    /**
     * 函数功能：获取适应cropView大小的图片大小并动态设置给编辑控件(也就是图片居中时的初始大小)
     */
    private void resetImageProcessLayout(){
        // Fits the image so that it covers the crop window: an image wider than the window matches
        // the window's height, and any other image matches its width. Example: an 800x600 bitmap
        // (1.33) with a 1080x1080 window gives 1440x1080.
        float imageRatio = (float)operationBitmap.getWidth()/operationBitmap.getHeight();
        Log.e(TAG, "imageRatio : " + imageRatio);
        int editWidth, editHeigth;
        if(imageRatio > aspectRatio){
            editWidth = (int)(cropViewHeight * imageRatio);
            editHeigth = cropViewHeight;
        }else{
            editWidth = cropViewWidth;
            editHeigth = (int)(cropViewWidth / imageRatio);
        }
        float heightScale = (float)editHeigth/operationBitmap.getHeight();
        float widthScale = (float)editWidth/operationBitmap.getWidth();
        Log.e(TAG, "Scale : " + widthScale + "--" + heightScale);
        // Takes the larger of the two scales so that int truncation of editWidth or editHeigth
        // cannot leave the image smaller than the window in either direction.
        float scale = widthScale;
        if(heightScale > widthScale){
            scale = heightScale;
        }
        // This fitted scale becomes the minimum zoom.
        setMaxMinScale(scale);
        // Centers the fitted image in the measured area; the value is negative when the image
        // overflows. Example: 1080 - 1440 gives dx = -180.
        float dx = (myViewWidth - editWidth)/2.0f ;
        float dy = (myViewHeight - editHeigth)/2.0f;
        Log.e(TAG, "Translate : " + dx + "  "  + dy);
        editImageView.setImageBitmap(operationBitmap);
        // A fresh matrix discards any earlier pan or zoom, so rotating always starts from the
        // centered fit.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        editImageView.setImageMatrix(matrix);
    }

    private View.OnClickListener ImageProcessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickID = v.getId();
            if(clickID == R.id.button_activityImageProcess_right){
                // A positive angle turns clockwise in Android's y-down coordinates. The angle is
                // applied to the original each time, so errors do not build up and four turns
                // bring the image back to its start.
                rotateAngle += 90;
                Matrix clockwiseMatrix = new Matrix();
                clockwiseMatrix.postRotate(rotateAngle, originalBitmap.getWidth()/2, originalBitmap.getWidth()/2);
                operationBitmap = getBitmapByMatrix(clockwiseMatrix);
                resetImageProcessLayout();
            }else if(clickID == R.id.button_activityImageProcess_left){
                rotateAngle -= 90;
                Matrix anticlockwiseMatrix = new Matrix();
                anticlockwiseMatrix.postRotate(rotateAngle,originalBitmap.getWidth()/2, originalBitmap.getWidth()/2);
                operationBitmap = getBitmapByMatrix(anticlockwiseMatrix);
                resetImageProcessLayout();
            }
        }
    };

    /**
     * 以下均为平移缩放相关触摸事件的代码
     */
    private static final int MODE_DRAG = 1; // 拖动
    private static final int MODE_ZOOM = 2; // 缩放

    /**
     * Each gesture snapshots the image matrix when it starts. Every move then rebuilds the matrix
     * from that snapshot plus the total change since the start, rather than adding small
     * increments.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int mode = 0; // 初始状态
        private float startDis; // 两手指开始距离
        private PointF startPoint = new PointF(); // 记录开始坐标
        private Matrix matrix = new Matrix();
        private Matrix currentMatrix = new Matrix();
        private PointF midPoint; // 中心点
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 主点按下
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_DRAG;
                    currentMatrix.set(editImageView.getImageMatrix());
                    startPoint.set(event.getX(), event.getY());
                    break;
                // 副点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Ignores a second finger closer than 10 px, so endDis / startDis is never
                    // divided by a tiny start distance.
                    startDis = distance(event);
                    if (startDis > 10f) {
                        mode = MODE_ZOOM;
                        midPoint = mid(event);
                        // Snapshots again so the zoom continues from wherever dragging left the
                        // image.
                        currentMatrix.set(editImageView.getImageMatrix());
                    }
                    break;
                // 抬起
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture; the remaining finger does not drag
                    // again until a new ACTION_DOWN arrives.
                    mode = 0;
                    break;
                // 滑动
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_DRAG) {
                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;
                        matrix.set(currentMatrix);
                        matrix.postTranslate(dx, dy);
                        matrix = checkBoundsByMatrix(matrix);
                        editImageView.setImageMatrix(matrix);
                    } else if (mode == MODE_ZOOM) {
                        float endDis = distance(event);
                        if (endDis > 10f) {
                            // Example: fingers moving from 200 to 300 px apart give a scale of 1.5
                            // around the midpoint captured at the start.
                            float scale = endDis / startDis;
                            matrix.set(currentMatrix);
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            // Zoom is clamped before bounds, because resetting the scale entries
                            // keeps the translation, which can pull an edge inside the window.
                            matrix = checkZoomRatioByMatrix(matrix);
                            matrix = checkBoundsByMatrix(matrix);
                            editImageView.setImageMatrix(matrix);
                        }
                    }
                    break;
            }
            // Consuming every event keeps the later MOVE and UP events coming to this listener.
            return true;
        }
    };

    // 计算距离
    private float distance(MotionEvent event) {
        // Uses pointer indices 0 and 1, so it is only called while at least two pointers are down.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 计算中心点
    private PointF mid(MotionEvent event) {
        float midX = (event.getX(1) + event.getX(0)) / 2;
        float midY = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(midX, midY);
    }

    /**
     * Works on a copy and returns it. The image edges are moved into the parent's coordinates by
     * adding the ImageView's left and top, then compared with cropView's box. The left edge is
     * checked before the right and the top before the bottom. Example: an image left edge at 30
     * with the crop left at 0 gives dx = -30.
     */
    private Matrix checkBoundsByMatrix(Matrix matrix){
        Log.e(TAG, "checkBoundsByMatrix" + rotateAngle);
        Matrix mat = new Matrix();
        mat.set(matrix);
        Log.e("Bounds init", mat.toString());
        float[] values = new float[9];
        mat.getValues(values);
        float[] bounds = getBounds(values);
        float xLeft = bounds[0];
        float yTop = bounds[1];
        float xRight = bounds[2];
        float yBottom = bounds[3];
        Log.e("second==", xLeft + " " + yTop + " " + xRight + " " + yBottom);

        float dx = 0.0f;
        float dy = 0.0f;
        boolean boundsChange = false;
        if(editImageView.getLeft() + xLeft > cropView.getLeft()){
            boundsChange = true;
            dx = cropView.getLeft() - editImageView.getLeft() - xLeft;
        }else if(editImageView.getLeft() + xRight < cropView.getRight()){
            boundsChange = true;
            dx = cropView.getRight() - editImageView.getLeft() - xRight;
        }
        if(editImageView.getTop() + yTop > cropView.getTop()){
            boundsChange = true;
            dy = cropView.getTop() - editImageView.getTop() - yTop;
        }else if(editImageView.getTop() + yBottom< cropView.getBottom()){
            boundsChange = true;
            dy = cropView.getBottom() - editImageView.getTop() - yBottom;
        }
        if(boundsChange){
            mat.postTranslate(dx, dy);
        }
        Log.e("Bounds result", mat.toString());
        return mat;
    }

    private float[] getBounds(float[] values){
        Log.e(TAG, "getBounds");
        Rect rect = editImageView.getDrawable().getBounds();
        // Maps the drawable's top-left and bottom-right corners through the matrix's linear part
        // plus its translation. min and max keep the result ordered when a negative scale flips
        // it. The matrices built here only scale and translate, so these two corners give the
        // whole rectangle.
        float xl = rect.left*values[0] + rect.top*values[1] + values[2];
        float yt = rect.left*values[3] + rect.top*values[4] + values[5];
        float xr = rect.right*values[0] + rect.bottom*values[1] + values[2];
        float yb = rect.right*values[3] + rect.bottom*values[4] + values[5];
        float[] bounds = {
                Math.min(xl, xr), // left
                Math.min(yt, yb), // top
                Math.max(xl, xr), // right
                Math.max(yt, yb) // bottom
        };
        return bounds;
    }

    /**
     * Clamps the zoom to [smallScale, bigScale] by overwriting each nonzero linear entry and
     * keeping its sign; the translation is left as it was. Example: with smallScale 1.8, a pinch
     * to 1.5 sets the entries back to 1.8.
     */
    private Matrix checkZoomRatioByMatrix(Matrix matrix){
        Log.e(TAG, "checkZoomRatioByMatrix");
        Matrix mat = new Matrix();
        mat.set(matrix);
        Log.e("ZoomRatio init", mat.toString());
        float[] values = new float[9];
        mat.getValues(values);
        float currentScale = getCurrentScale(values);
        boolean scaleChange = false;
        if(currentScale < smallScale){
            scaleChange = true;
            currentScale = smallScale;
        }else if(currentScale > bigScale){
            scaleChange = true;
            currentScale = bigScale;
        }
        if(scaleChange){
            if(values[0] != 0){
                values[0] = values[0] > 0 ? currentScale : -1.0f*currentScale;
            }
            if(values[1] != 0){
                values[1] = values[1] > 0 ? currentScale : -1.0f*currentScale;
            }
            if(values[3] != 0){
                values[3] = values[3] > 0 ?currentScale : -1.0f*currentScale;
            }
            if(values[4] != 0){
                values[4] = values[4] > 0 ? currentScale : -1.0f*currentScale;
            }
        }
        mat.setValues(values);
        Log.e("ZoomRatio result", mat.toString());
        return mat;
    }

    private float getCurrentScale(float[] values){
        Log.e(TAG, "getScale");
        // Largest absolute value among the four linear entries; for a matrix that only scales,
        // this is the scale itself.
        float scale01 = Math.max(Math.abs(values[0]), Math.abs(values[1]));
        float scale34 = Math.max(Math.abs(values[3]), Math.abs(values[4]));
        return Math.max(scale01, scale34);
    }

    private void setMaxMinScale(float scale){
        Log.e(TAG, "setMaxMinScale");
        // Either branch stores the fitted scale as the minimum zoom.
        if(scale > 1.0f){
            smallScale = scale;
        }else{
            smallScale = scale;
        }
        // Raises the ceiling when the fitted scale exceeds it, so the zoom range can never be
        // inverted.
        if(smallScale > bigScale){
            bigScale = smallScale;
        }
        Log.e(TAG, "image scale : " + smallScale + " " + bigScale);
    }
    @Override
    public void leftTextBtnClick(View view) {
        Log.e("-------------", "leftTextBtnClick");
        // Cancelling frees both bitmaps and finishes without setting a result.
        if(originalBitmap != null && !originalBitmap.isRecycled()){
            originalBitmap.recycle();
        }
        if(operationBitmap != null && !operationBitmap.isRecycled()){
            operationBitmap.recycle();
        }
        finish();
    }

    @Override
    public void rightTextBtnClick(View view) {
        Log.e(TAG, "rightTextBtnClick");
        showProgressDialog();
        // Runs on the UI thread; createNewImageFile dismisses the dialog itself.
        createNewImageFile();
    }

    private void createNewImageFile(){
        Log.e(TAG, "createNewImageFile");
        Matrix resultMatrix = editImageView.getImageMatrix();
        Log.e(TAG, resultMatrix.toString());
        float[] values = new float[9];
        resultMatrix.getValues(values);
        float scale = getCurrentScale(values);
        Log.e(TAG, "scale : " + scale);
        float[] bounds = getBounds(values);
        RectF matrixRect = new RectF(bounds[0], bounds[1], bounds[2], bounds[3]);
        Log.e(TAG, "matrixRect : " + matrixRect.left + " " + matrixRect.top + " " + matrixRect.width() + " " + matrixRect.height());
        // Crop rectangle in cropView's layout coordinates, built from its left and top plus its
        // size.
        RectF cropRect = new RectF(cropView.getLeft(), cropView.getTop(), cropView.getWidth() + cropView.getLeft(), cropView.getHeight() + cropView.getTop());
        Log.e(TAG, "cropRext : " + cropRect.left + " " + cropRect.top + " " + cropRect.right + " " + cropRect.bottom);
        ImageCropInfoBean cropInfo = new ImageCropInfoBean();
        cropInfo.setRotateAngle(rotateAngle);
        // Crop fractions are relative to the displayed image. Example: image bounds left -180, top
        // 210, 1440x1080, and a crop at 0,210 of 1080x1080 give left 0.125, top 0, width 0.75 and
        // height 1.0.
        cropInfo.setLeft((cropRect.left - matrixRect.left)/matrixRect.width());
        cropInfo.setTop((cropRect.top - matrixRect.top)/matrixRect.height());
        cropInfo.setWidth(cropRect.width()/matrixRect.width());
        cropInfo.setHeight(cropRect.height()/matrixRect.height());
        Log.e(TAG, cropInfo.getTop() + "-" + cropInfo.getLeft() +"-" + cropInfo.getWidth() + "-" + cropInfo.getHeight());

        dismissProgressDialog();

        // Processing reads the full-resolution file at imagePath, not the downscaled bitmaps,
        // which are recycled only once the file is written.
        Bitmap result = ImageUtils.getLocalProcessImageBitmap(imagePath, cropInfo);
        // Used only to get the source file's directory.
        File parent = new File(imagePath);
        String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        // Takes the name up to its first dot, or the whole name when it has none.
        fileName = fileName.substring(0, fileName.indexOf(".") < 0 ? fileName.length() : fileName.indexOf("."));
        // Example: photo.png becomes photo followed by the current milliseconds and .jpg, written
        // to the same folder.
        fileName += System.currentTimeMillis() + ".jpg";
        File file = new File(parent.getParent(), fileName);
        Log.e(TAG, file.getAbsolutePath());
        try {
            FileOutputStream outFile = new FileOutputStream(file);
            try {
                // The stream is closed in finally even if compress or flush throws.
                result.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
                outFile.flush();
            } finally {
                outFile.close();
            }
            // Frees the processed bitmap and both editing bitmaps only after the file has been
            // written.
            result.recycle();
            if(originalBitmap != null && !originalBitmap.isRecycled()){
                originalBitmap.recycle();
            }
            if(operationBitmap != null && !operationBitmap.isRecycled()){
                operationBitmap.recycle();
            }
            // The result and finish happen only after the media scan completes. On a write failure
            // no result is set and the activity stays open with the edit kept.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("onScanCompleted", path);
                    Intent intent = new Intent();
                    // The scanned path, together with index and isSelected, goes back to the
                    // caller.
                    intent.putExtra("imagePath", path);
                    intent.putExtra("index", index);
                    intent.putExtra("isSelected", isSelected);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            toast("保存失败");
        } catch (IOException e) {
            e.printStackTrace();
            toast("保存失败");
        }
    }
}
