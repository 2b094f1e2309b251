/*
 * Shows the selected image file paths as swipeable full-width pages, lets the user delete the
 * current one after confirming in a dialog, and hands the remaining paths back to the caller.
 * onCreate reads the screen width, builds the dialog and reads the "imageList" extra, then builds
 * one inflated page per path, so the page list and the path list stay index-aligned. Paging
 * updates currPosition and the "n of m" title, and deletion removes the same index from both
 * lists. Each page loads its bitmap asynchronously and sizes its ImageView to the screen width
 * once the bitmap arrives.
 */
package com.prilano.pptake.activity.image;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.adapter.WoodViewPagerAdapter;
import com.brivara.digitalprint.model.NativeImageLoader;
import com.brivara.digitalprint.view.CustomDialog;
import com.prilano.pptake.R;
import com.prilano.pptake.utils.PPtakeTools;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SelectImagePreviewActivity
 * @Description: 选中图片预览
 */
public class SelectImagePreviewActivity extends BaseActivity {

    public final static String TAG = SelectImagePreviewActivity.class.getSimpleName();
    /**
     * Built once in initBuilder and reused; a new dialog is created from it on each right-button
     * tap.
     */
    private CustomDialog.Builder builder = null;

    private ViewPager viewPager = null;
    /**
     * Page views, one per entry of selectImageList at the same index; removeViewForPager relies on
     * this alignment.
     */
    private List<View> list_viewpager = new ArrayList<View>();
    private WoodViewPagerAdapter pagerAdapter = null;

    private ArrayList<String> selectImageList = new ArrayList<String>();

    /**
     * Index of the page shown, kept current by onPageSelected and used both for the title and for
     * deletion.
     */
    private int currPosition = 0;

    /**
     * Screen width in pixels, read in onCreate before any page is built, so setImage can scale
     * each bitmap to it.
     */
    private int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_selectimagepreview);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        initBuilder();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackRelativeLayoutVisibility(true);
        setRightImageRelativeLayoutVisibility(true);
        // The caller must put a string ArrayList under "imageList", because setPreTitle and
        // initViewPagerAdapterView read it right away.
        selectImageList = getIntent().getStringArrayListExtra("imageList");
        setPreTitle();
        initViewPager();
    }

    /**
     * 设置充满屏幕效果
     * 需要设置成4.4及以上版本
     *
     * @param on
     */
    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void setPreTitle() {
        Log.e(TAG, "setTitle : " + currPosition);
        // Shows a 1-based position, e.g. index 0 of 3 images gives "1 of 3".
        setTitle((currPosition + 1) + " of " + selectImageList.size());
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        // 初始化adapter的data列表
        initViewPagerAdapterView();

        viewPager = (ViewPager) findViewById(R.id.viewPager_activitySelectImagePreview);

        viewPager.setPageMargin(10);

        // viewPager的PagerAdapter
        pagerAdapter = new WoodViewPagerAdapter(list_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // currPosition is still 0 at this point, so the pager opens on the first image.
        viewPager.setCurrentItem(currPosition > 0 ? currPosition : 0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                currPosition = index;
                setPreTitle();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 初始化adapter列表数据
     */
    private void initViewPagerAdapterView() {
        // Clearing first keeps pages from doubling if the list is rebuilt.
        list_viewpager.clear();
        for (String url : selectImageList) {
            list_viewpager.add(initIncludeView(url));
        }
    }

    private View initIncludeView(final String url) {

        Log.e(TAG, "initIncludeView : " + url);

        View view = getLayoutInflater().inflate(R.layout.view_selectimagepreview_viewpager, null);

        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView_selectImagePreview_image);
        ImageView noticeImageView = (ImageView) view.findViewById(R.id.imageView_selectImagePreview_notice);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without
        // allocating pixels, so the size check stays cheap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);

        // Comparing short side with short side and long side with long side makes the check ignore
        // orientation: with a required 600 by 800 and an image of 1200 by 700, 700 ≥ 600 and 1200
        // ≥ 800, so the notice stays hidden.
        int srcMinWidth = Math.min(options.outWidth, options.outHeight);
        int srcMaxWidth = Math.max(options.outWidth, options.outHeight);

        int minWidth = Math.min(PPtakeTools.getInstance().getMinWidth(), PPtakeTools.getInstance().getMinHeigth());
        int maxWidth = Math.max(PPtakeTools.getInstance().getMinWidth(), PPtakeTools.getInstance().getMinHeigth());

        // 图片尺寸低于要求时显示提示
        if (srcMinWidth < minWidth || srcMaxWidth < maxWidth) {
            noticeImageView.setVisibility(View.VISIBLE);
        } else {
            noticeImageView.setVisibility(View.GONE);
        }

        // The bitmap arrives later through the callback, so the view is returned and added to the
        // pager before it is filled.
        NativeImageLoader.getInstance().loadNativePreviewImage(url, new NativeImageLoader.NativeImageCallBack() {

            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                setImage(bitmap, imageView);
            }
        });

        return view;
    }

    private void setImage(Bitmap bitmap, ImageView imageView) {
        // A null bitmap leaves the page empty, with its notice state already set.
        if (bitmap != null) {
            Log.e(TAG, bitmap.getWidth() + "---" + bitmap.getHeight());
            // This scale stretches the bitmap to the screen width while the height keeps the
            // aspect ratio, e.g. a width of 1080 and a 540 by 720 bitmap give 2.0 and a height of
            // 1440.
            float radio = (float) width / bitmap.getWidth();

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = (int) (bitmap.getHeight() * radio);

            imageView.setImageBitmap(bitmap);
        }
    }

    private void initBuilder() {
        builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要删除选中的照片么?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion and the title refresh run only on the positive button; the negative
                // button just closes the dialog.
                removeViewForPager();
                setPreTitle();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    private void removeViewForPager() {
        Log.e(TAG, "removeViewForPager : " + currPosition);
        // Returns early for an index outside the list, which covers any deletion once the list is
        // empty.
        if (currPosition < 0 || currPosition >= selectImageList.size()) {
            return;
        }
        // Both lists drop the same index so that paths and pages stay aligned before the adapter
        // is told to refresh.
        selectImageList.remove(currPosition);
        list_viewpager.remove(currPosition);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void backToParent(View view) {
        super.backToParent(view);
        Intent returnIntent = new Intent();
        // The caller receives the paths that survived deletion under "resultList", whether or not
        // any were removed.
        returnIntent.putExtra("resultList", selectImageList);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void rightImageBtnClick(View view) {
        super.rightImageBtnClick(view);
        // Opens the delete confirmation, which acts on the page at currPosition.
        builder.create().show();
    }

}
