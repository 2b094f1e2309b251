/*
 * Lets the user pick PNG and JPEG images from external storage and hands the chosen paths to
 * SDKTools.setSelectedImages. scanLocalImage queries MediaStore on a background thread and fills
 * the image list and a per-folder album map. It then posts SCAN_IMAGE_OK to selectImageHandler,
 * which builds the three pager pages and their adapters on the main thread. The selection itself
 * lives in ImageSelectUtil, bounded by PPtakeTools' min and max counts, and every toggle goes
 * through refreshDataByIndex. The refresh methods use allImageAdapter, so they depend on a scan
 * having finished first.
 */
package com.prilano.pptake.activity.image;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivara.digitalprint.activity.BaseActivity;
import com.brivara.digitalprint.utils.ClickUtils;
import com.brivara.digitalprint.utils.PPtakeLog;
import com.brivara.digitalprint.utils.SDKTools;
import com.brivara.digitalprint.view.CustomDialog;
import com.prilano.pptake.R;
import com.prilano.pptake.adapter.ImageAlbumAdapter;
import com.prilano.pptake.adapter.ImageListAdapter;
import com.prilano.pptake.adapter.SelectImagePagerAdapter;
import com.prilano.pptake.bean.ImageAlbumBean;
import com.prilano.pptake.bean.ImageInfoBean;
import com.prilano.pptake.utils.ImageSelectUtil;
import com.prilano.pptake.utils.PPtakeTools;
import com.prilano.pptake.view.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectImageActivity extends BaseActivity {
	public static final String TAG = SelectImageActivity.class.getSimpleName();
	
	/**
	 * Every existing, non-empty image from the last scan, newest modified first; on the all-images
	 * page a grid position is an index into this list.
	 */
	private List<ImageInfoBean> allImageInfoList = new ArrayList<ImageInfoBean>();
	/**
	 * Images whose parent folder equals the chosen album path; the beans are the same objects held
	 * in allImageInfoList, so a flag set through either list shows in both.
	 */
	private List<ImageInfoBean> albumImageInfoList = new ArrayList<ImageInfoBean>();
	/**
	 * Album beans keyed by parent folder path; filled by the scan thread and turned into
	 * imageAlbumList when SCAN_IMAGE_OK arrives.
	 */
	private HashMap<String, ImageAlbumBean> albumGruopMap = new HashMap<String, ImageAlbumBean>();
	/**
	 * Built from the map's iteration order, not sorted.
	 */
	private List<ImageAlbumBean> imageAlbumList = new ArrayList<ImageAlbumBean>();
	private int selectAlbumIndex = 0;
	/**
	 * Empty until an album is tapped; SCAN_IMAGE_OK uses it to rebuild the album grid after a
	 * rescan.
	 */
	private String selectAlbumPath = "";
	
	private NoScrollViewPager selectImageViewPager = null;
	private SelectImagePagerAdapter selectImagePagerAdapter = null;
	/**
	 * Pages in fixed order: 0 is the all-images grid, 1 the album list, 2 the album grid; the tab
	 * buttons and album taps switch by these indices.
	 */
	private List<View> selectImageViewList = new ArrayList<View>();
	private ImageListAdapter allImageAdapter = null;
	private ImageListAdapter albumImageAdapter = null;
	
	/**
	 * Side of one square grid cell in pixels, kept static for outside readers; with a width of
	 * 1080 and 8px spacing it is (1080 - 32) / 4 = 262.
	 */
	public static int girdViewSize = 0;
	private int tabStyleResID, tabBgResID;
	private Button localBtn, albumBtn, sureBtn, preBtn;
	/**
	 * The preview label is prefix + count + "/max)", so with max 9 and 3 selected it reads
	 * 预览(3/9).
	 */
	private String preBtnPreContent = "预览(";
	private String preBtnLastContent = "";
	private LinearLayout albumNoticeLinearLayout,allNoticeLinearLayout;
	private RelativeLayout bottomRelativeLayout;
	/**
	 * Starts true and is only ever set to false, after which both notice panels stay hidden.
	 */
	private boolean isShowNotice = true;
	/**
	 * Chooses which list index-based operations act on: true for the all-images grid, false once
	 * an album has been tapped.
	 */
	private boolean isShowAll = true;
	/**
	 * True while the right-hand button offers select-all, false while it offers cancel; kept in
	 * step by refreshRightTextBtnContent.
	 */
	private boolean selectAll = true;
	
	/**
	 * The first three codes are Handler message codes; IMAGE_EDIT and IMAGE_PREVIEW are request
	 * codes for onActivityResult.
	 */
	public static final int SCAN_IMAGE_OK = 0x10101;
	public static final int IMAGE_SINGLE_CLICK = 0x10102;
	public static final int IMAGE_DOUBLE_CLICK = 0x10103;
	public static final int IMAGE_EDIT = 0x10104;
	public static final int IMAGE_PREVIEW = 0x10105;
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_selectimage);
		setTitle("选择照片");
		// Cleared before init so that the preview label built there starts at zero.
		ImageSelectUtil.clearList();
		initSelectImageActivity();
		// Runs last because the scan result is applied to views and the pager that init has just
		// set up.
		scanLocalImage();
	}
	
	@Override
	public void backToParent(View view) {
		finish();
	}
	
	@Override
	public void rightTextBtnClick(View view) {
		// The select-all branch first checks the visible list's size plus the current count
		// against the cap. With max 9, 6 images shown and 2 already selected, 6 + 2 = 8 passes.
		if(selectAll){ //点击全选
			isShowNotice = false;
			List<ImageInfoBean> operationList = new ArrayList<ImageInfoBean>();
			if(isShowAll){
				operationList = allImageInfoList;
			}else{
				operationList = albumImageInfoList;
			}
			if(operationList.size() + ImageSelectUtil.getCount() > PPtakeTools.getInstance().getMaxCount()){
				showSingleButtonMessageAlert("超出数量限制", "最多选择"+PPtakeTools.getInstance().getMaxCount()+"张照片", "确定"); 
			}else{
				// Each index is passed through refreshDataByIndex, which flips that image's flag
				// and checks the cap again; the labels and notice are refreshed after every item.
				for(int i=0; i<operationList.size(); i++){
					refreshDataByIndex(i);
					refreshRightTextBtnContent(true);
					refreshBottomBtnContent();
					refreshNoticeLinearLayout();
				}
			}
		}else{ //点击取消
			// The cancel branch flips only selected images, so each image in the visible list that
			// was selected ends up unselected.
			List<ImageInfoBean> operationList = new ArrayList<ImageInfoBean>();
			if(isShowAll){
				operationList = allImageInfoList;
			}else{
				operationList = albumImageInfoList;
			}
			for(int i=0; i<operationList.size(); i++){
				if(operationList.get(i).isSelected()){
					refreshDataByIndex(i);
					refreshRightTextBtnContent(true);
					refreshBottomBtnContent();
					refreshNoticeLinearLayout();
				}
			}
		}
	}
	
	private void initSelectImageActivity(){
		setBackRelativeLayoutVisibility(true);
		setRightTextRelativeLayoutVisibility(true);
		setRightTextContent("全选");
		selectAll = true;
		// Four cells per row, with four spacings taken from the screen width before dividing.
		girdViewSize = (getWidth() - (int)getResources().getDimension(R.dimen.select_grid_item_space)*4)/4;
		Log.e("------", "girdViewSize : "+girdViewSize);
		Log.e("------", "getWidth : "+getWidth());
		
		tabStyleResID = R.style.pptake_select_tab_textView_style;
		tabBgResID = R.drawable.pptake_select_tab_bg_selecter;
		preBtnLastContent ="/"+PPtakeTools.getInstance().getMaxCount()+")";
		bottomRelativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout_activitySelectImage_bottom);
		
		// Single-pick mode, where max is 1 and the product is not "idPhoto". The bottom bar and
		// right button are hidden, and refreshDataByIndex confirms straight after each pick.
		if(PPtakeTools.getInstance().getMaxCount() == 1 && !PPtakeTools.getInstance().getProductType().equals("idPhoto")){ //单选模式去除确定按钮
			bottomRelativeLayout.setVisibility(View.GONE);
			setRightTextRelativeLayoutVisibility(false);
		}
		sureBtn = (Button)findViewById(R.id.button_activitySelectImage_sure);
		sureBtn.setOnClickListener(selectImageListener); 
		sureBtn.setText("确定");
		preBtn = (Button)findViewById(R.id.button_activitySelectImage_pre);
		preBtn.setOnClickListener(selectImageListener);
		preBtn.setText(preBtnPreContent+ImageSelectUtil.getCount()+preBtnLastContent);
		localBtn = (Button)findViewById(R.id.button_activitySelectImage_local);
		localBtn.setOnClickListener(selectImageListener); 
		albumBtn = (Button)findViewById(R.id.button_activitySelectImage_album);
		albumBtn.setOnClickListener(selectImageListener); 
		// Both tabs share one selector background and style, so their look follows setSelected;
		// the local tab starts selected.
		localBtn.setBackgroundResource(tabBgResID);
		albumBtn.setBackgroundResource(tabBgResID);
		localBtn.setTextAppearance(this, tabStyleResID); 
		albumBtn.setTextAppearance(this, tabStyleResID);
		localBtn.setSelected(true);
		albumBtn.setSelected(false);
		
		selectImageViewPager = (NoScrollViewPager)findViewById(R.id.viewPager_activitySelectImage);
		
		// The adapter starts on the still-empty page list, which SCAN_IMAGE_OK fills.
		selectImagePagerAdapter = new SelectImagePagerAdapter(selectImageViewList); 
		selectImageViewPager.setAdapter(selectImagePagerAdapter);
		selectImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Swiping is turned off, so pages change only through setCurrentItem calls.
		selectImageViewPager.setNoScroll(true);
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler selectImageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds all three pages from scratch; getAllImageGridView and getAlbumImageGridView
			// create new adapters, so the adapter fields are replaced on every scan.
			case SCAN_IMAGE_OK:
				dismissProgressDialog();
				subGroupOfImage(albumGruopMap);
				selectImageViewList.clear();
				selectImageViewList.add(getAllImageGridView(allImageInfoList));
				selectImageViewList.add(getAlbumListView());
				PPtakeLog.e("SCAN_IMAGE_OK", imageAlbumList.size()+"--"+selectAlbumIndex);
				Log.e("SCAN_IMAGE_OK", imageAlbumList.size()+"--"+selectAlbumIndex);
				albumImageInfoList.clear();
				if(imageAlbumList.size() != 0){
					// The chosen album is found again by its folder path, as album positions change
					// between scans.
					for(ImageInfoBean imageInfoBean : allImageInfoList){
						// Only images directly in the album's folder belong to it.
						if(new File(imageInfoBean.getImagePath()).getParent().equals(selectAlbumPath)){
							albumImageInfoList.add(imageInfoBean);
						}
					}
				}
				// Page 2 is added after the album list so the pager order stays 0, 1, 2.
				selectImageViewList.add(getAlbumImageGridView(albumImageInfoList));
				selectImagePagerAdapter.setSelcecImageViewList(selectImageViewList);
				selectImagePagerAdapter.notifyDataSetChanged();
				refreshBottomBtnContent();
				refreshNoticeLinearLayout();
				break;
			// msg.arg1 is the tapped grid position, read against whichever list isShowAll selects.
			case IMAGE_SINGLE_CLICK:
				PPtakeLog.e("selectImageHandler", "SINGLE_CLICK "+System.currentTimeMillis());
				isShowNotice = false;
				refreshDataByIndex(msg.arg1);
				refreshRightTextBtnContent(true);
				refreshBottomBtnContent();
				refreshNoticeLinearLayout();
				break;
			// Opens the editor only when the product type is "photo"; otherwise it only hides the
			// notice.
			case IMAGE_DOUBLE_CLICK:
				PPtakeLog.e("selectImageHandler", "DOUBLE_CLICK "+System.currentTimeMillis());
				isShowNotice = false;
				refreshNoticeLinearLayout();
				if(PPtakeTools.getInstance().getProductType().equals("photo")){
					startImageProcessActivity(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener selectImageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int clickID = v.getId();
			if(clickID == R.id.button_activitySelectImage_sure){
				// Taps in quick succession are ignored by ClickUtils.
				if(!ClickUtils.isFastDoubleClick()){
					// Counts unqualified images among the selected ones. For example, 3 selected
					// with 1 below the size limit gives lowP 1, which shows the confirm dialog
					// instead of going on directly.
					if(ImageSelectUtil.getCount()>=PPtakeTools.getInstance().getMinCount()){
						int lowP = 0;
						for(int i=0; i<ImageSelectUtil.getCount(); i++){
							if(!ImageSelectUtil.getImageInfoBean(i).isQualified()){  //有不合格照片
								lowP ++;
							}
						}
						if(lowP != 0){ 
							String title = "是否继续冲印？";
							String content = "照片分辨率过低，可能会影响冲印质量。";
							String positiveContent = "继续冲印";
							// Non-photo products get the same dialog with different wording.
							if(!PPtakeTools.getInstance().getProductType().equals("photo")){
								title = "是否继续制作？";
								content = "照片分辨率过低，可能会影响制作质量。";
								positiveContent = "继续制作";
							}
							showSelectMessageAlert(title, content, positiveContent); 
						}else{ 
							skipToSDKActivity(); //按钮点击成功，跳转到指定界面
						}
					}else{
						showSingleButtonMessageAlert("提示", "最少选择"+PPtakeTools.getInstance().getMinCount()+"张照片", "确定");
					}
				}
			}else if(clickID == R.id.button_activitySelectImage_pre){
				// Sends the selected paths in selection order; the list returned under
				// "resultList" is applied in onActivityResult.
				ArrayList<String> imageList = new ArrayList<String>();
				for(int i=0; i<ImageSelectUtil.getCount(); i++){
					imageList.add(ImageSelectUtil.getImageInfoBean(i).getImagePath());
				}
				Intent preIntent = new Intent(SelectImageActivity.this,SelectImagePreviewActivity.class);
				preIntent.putStringArrayListExtra("imageList", imageList);
				startActivityForResult(preIntent, IMAGE_PREVIEW);
			}else if(clickID == R.id.button_activitySelectImage_local){
				// Returns index-based operations to the all-images list and shows page 0.
				isShowAll = true;
				localBtn.setSelected(true);
				albumBtn.setSelected(false); 
				selectImageViewPager.setCurrentItem(0);
				refreshRightTextBtnContent(true);
				refreshNoticeLinearLayout();
			}else if(clickID == R.id.button_activitySelectImage_album){
				// Shows the album list page and hides the right button; isShowAll is left as it is
				// here and is set false only when an album is tapped.
				localBtn.setSelected(false);
				albumBtn.setSelected(true); 
				selectImageViewPager.setCurrentItem(1);
				refreshRightTextBtnContent(false);
			}
		}
	};
	
	/**
	 * The index must be valid in the list chosen by isShowAll.
	 */
	private boolean isImageBeanSelected(int index){
		ImageInfoBean imageInfoBean;
		if(isShowAll){ //所有照片
			imageInfoBean = allImageInfoList.get(index);
		}else{
			imageInfoBean = albumImageInfoList.get(index);
		}
		return imageInfoBean.isSelected(); 
	}
	
	private void refreshDataByIndex(int index){
		// An unselected image is refused once the count equals the max, for example the 10th image
		// with a max of 9; deselecting is always allowed.
		if((!isImageBeanSelected(index)) && (ImageSelectUtil.getCount()==PPtakeTools.getInstance().getMaxCount())){  //加入已选满，不允许添加
			showSingleButtonMessageAlert("超出数量限制", "最多选择"+PPtakeTools.getInstance().getMaxCount()+"张照片", "确定");
		}else{
			ImageInfoBean imageInfoBean;
			if(isShowAll){ 
				allImageInfoList.get(index).setSelectNegate();
				allImageAdapter.setImageBeans(allImageInfoList);
				allImageAdapter.notifyDataSetChanged();
				imageInfoBean = allImageInfoList.get(index);
			}else{
				albumImageInfoList.get(index).setSelectNegate();
				albumImageAdapter.setImageBeans(albumImageInfoList);
				albumImageAdapter.notifyDataSetChanged();
				imageInfoBean = albumImageInfoList.get(index);
				
				// Writes the album bean back into the all-images list at the position of the same
				// path, so the other grid redraws with the new flag.
				int selectIndex = getPositionInALL(imageInfoBean.getImagePath());
				allImageInfoList.set(selectIndex, imageInfoBean);
				allImageAdapter.setImageBeans(allImageInfoList);
				allImageAdapter.notifyDataSetChanged();
			}
			// The flag after flipping decides whether the bean joins or leaves the shared
			// selection.
			boolean isSelect = imageInfoBean.isSelected();
			if(isSelect){ //添加
				ImageSelectUtil.addToList(imageInfoBean);
			}else{ //移除
				ImageSelectUtil.removeFromList(imageInfoBean); 
			}
			// In single-pick mode each change confirms straight away by clicking the sure button,
			// which still passes the min-count and quality checks.
			if(PPtakeTools.getInstance().getMaxCount() == 1 && !PPtakeTools.getInstance().getProductType().equals("idPhoto")){
				sureBtn.performClick();
			}
			
		}
	}
	
	/**
	 * Only hides the panels; nothing here shows them again.
	 */
	private void refreshNoticeLinearLayout(){
		if(isShowNotice==false){
			allNoticeLinearLayout.setVisibility(View.GONE);
			albumNoticeLinearLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the visibility first, then picks the label from the visible list: any selected image
	 * gives cancel, none gives select-all.
	 */
	private void refreshRightTextBtnContent(boolean isShowRightTextBtn){
		setRightTextRelativeLayoutVisibility(isShowRightTextBtn);
		if(!isShowRightTextBtn){
			return;
		}else{
			List<ImageInfoBean> operationList = new ArrayList<ImageInfoBean>();
			if(isShowAll){
				operationList = allImageInfoList;
			}else{
				operationList = albumImageInfoList;
			}
			int selectNum = 0;
			for(ImageInfoBean imageInfoBean : operationList){
				if(imageInfoBean.isSelected()){
					selectNum ++;
				}
			}
			if(selectNum>0){
				setRightTextContent("取消");
				selectAll = false;
			}else{
				setRightTextContent("全选");
				selectAll = true;
			}
		}
		
	}
	
	private void refreshBottomBtnContent(){ 
		// An empty selection disables both the confirm and preview buttons.
		if(ImageSelectUtil.getCount()>0){
			sureBtn.setBackgroundResource(R.drawable.select_sure_enable);
			sureBtn.setEnabled(true);
			sureBtn.setText("确定("+ImageSelectUtil.getCount()+")");
			preBtn.setTextColor(getResources().getColor(R.color.text_4c9df9));
			preBtn.setEnabled(true);
		}else{
			sureBtn.setBackgroundResource(R.drawable.select_sure_unable);
			sureBtn.setEnabled(false);
			sureBtn.setText("确定");
			preBtn.setTextColor(getResources().getColor(R.color.text_d2d2d2));
			preBtn.setEnabled(false);
		}
		preBtn.setText(preBtnPreContent+ImageSelectUtil.getCount()+preBtnLastContent);
	}
	
	/**
	 * Linear search by path returning the first match, or -1 when no image has that path.
	 */
	private int getPositionInALL(String path){
		int index = -1;
		for(int i=0; i<allImageInfoList.size(); i++){
			if(allImageInfoList.get(i).getImagePath().equals(path)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Sends the index and the current flag so that the result can flip the same entry back. Only
	 * the processRatio extra goes to the editor; ratio is just logged.
	 */
	private void startImageProcessActivity(int index){ 
		String filePath;
		boolean isSelected;
		if(isShowAll){ //所有照片
			filePath = allImageInfoList.get(index).getImagePath();
			isSelected = allImageInfoList.get(index).isSelected();
		}else{
			filePath = albumImageInfoList.get(index).getImagePath();
			isSelected = albumImageInfoList.get(index).isSelected();
		}
		Log.e("----------", PPtakeTools.getInstance().getProcessRatio()+"--");
		float ratio = (float)PPtakeTools.getInstance().getMinWidth()/PPtakeTools.getInstance().getMinHeigth();
		Log.e("--ratio--", ratio+"--");
		Intent intent = new Intent(SelectImageActivity.this, ImageProcessActivity.class);
		intent.putExtra("imagePath", filePath);
		intent.putExtra("aspectRatio", PPtakeTools.getInstance().getProcessRatio());
		intent.putExtra("index", index);
		intent.putExtra("isSelected", isSelected);
		startActivityForResult(intent, IMAGE_EDIT);
	}
	
	private View getAllImageGridView(List<ImageInfoBean> imageList){ 
		View view = getLayoutInflater().inflate(R.layout.gridview_image_viewpager, null);
		GridView gridView = (GridView)view.findViewById(R.id.gridView_imageViewPager);
		allImageAdapter = new ImageListAdapter(this, gridView, selectImageHandler, imageList);
		gridView.setAdapter(allImageAdapter);
		
		allNoticeLinearLayout = (LinearLayout)view.findViewById(R.id.linearLayout_activitySelectImage_notice);
		TextView noticeTextView = (TextView)view.findViewById(R.id.textView_activitySelectImage_notice1);
		if(PPtakeTools.getInstance().getProductType().equals("photo")){
			// The notice height depends on the product type, and the extra text line is shown only
			// for "photo".
			allNoticeLinearLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.select_photo_notice_heigth);
			noticeTextView.setVisibility(View.VISIBLE);
		}else{
			allNoticeLinearLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.select_other_notice_heigth);
			noticeTextView.setVisibility(View.GONE);
		}
		// A page rebuilt after the notice was dismissed is created with its panel already hidden.
		if(isShowNotice){
			allNoticeLinearLayout.setVisibility(View.VISIBLE);
		}else{
			allNoticeLinearLayout.setVisibility(View.GONE);
		}
		return view;
	}
	
	private View getAlbumImageGridView(List<ImageInfoBean> imageList){ 
		View view = getLayoutInflater().inflate(R.layout.gridview_image_viewpager, null);
		GridView gridView = (GridView)view.findViewById(R.id.gridView_imageViewPager);
		albumImageAdapter = new ImageListAdapter(this, gridView, selectImageHandler, imageList);
		gridView.setAdapter(albumImageAdapter);
		albumNoticeLinearLayout = (LinearLayout)view.findViewById(R.id.linearLayout_activitySelectImage_notice);
		TextView noticeTextView = (TextView)view.findViewById(R.id.textView_activitySelectImage_notice1);
		if(PPtakeTools.getInstance().getProductType().equals("photo")){
			albumNoticeLinearLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.select_photo_notice_heigth);
			noticeTextView.setVisibility(View.VISIBLE);
		}else{
			albumNoticeLinearLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.select_other_notice_heigth);
			noticeTextView.setVisibility(View.GONE);
		}
		if(isShowNotice){
			albumNoticeLinearLayout.setVisibility(View.VISIBLE);
		}else{
			albumNoticeLinearLayout.setVisibility(View.GONE);
		}
		return view;
	}
	
	private View getAlbumListView(){
		View view = getLayoutInflater().inflate(R.layout.listview_album_viewpager, null);
		ListView albumListView = (ListView)view.findViewById(R.id.listView_albumViewPager);
		// The album adapter shares imageAlbumList, which SCAN_IMAGE_OK fills before this is
		// called.
		ImageAlbumAdapter imageAlbumAdapter = new ImageAlbumAdapter(this, albumListView, imageAlbumList);
		albumListView.setAdapter(imageAlbumAdapter);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping an album filters the all-images list by that folder path, replaces page
				// 2 with a new grid and shows it.
				isShowAll = false;
				selectAlbumIndex = position;
				String groupPath = imageAlbumList.get(position).getGroupPath();
				selectAlbumPath = groupPath;
				albumImageInfoList.clear();
				for(ImageInfoBean imageInfoBean : allImageInfoList){
					if(new File(imageInfoBean.getImagePath()).getParent().equals(groupPath)){
						albumImageInfoList.add(imageInfoBean);
					}
				}
				selectImagePagerAdapter.updateViewPagerItem(getAlbumImageGridView(albumImageInfoList), 2);
				selectImagePagerAdapter.notifyDataSetChanged();
				selectImageViewPager.setCurrentItem(2);
				refreshRightTextBtnContent(true);
				refreshNoticeLinearLayout();
			}
		});
		return view;
	}
	
	/** 
	 * 扫描本地照片
	 */
	public void scanLocalImage(){
		// Without mounted storage the method returns before the progress dialog and leaves the
		// current lists unchanged.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(SelectImageActivity.this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog();
		// Cleared on the main thread before the worker starts; the worker then fills both, and the
		// handler reads them only after the message sent once the loop ends.
		allImageInfoList.clear();
		albumGruopMap.clear();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = SelectImageActivity.this.getContentResolver();
				// Keeps png and jpeg rows only, sorted by modification time, newest first.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + 
						MediaStore.Images.Media.MIME_TYPE + "=? ", new String[] { "image/png", "image/jpeg" }, MediaStore.Images.Media.DATE_MODIFIED+" DESC");  //倒序sql语句
				while (mCursor.moveToNext()) {
					String localPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));// 路径
					File file = new File(localPath);
					// Rows whose file is missing or empty are skipped.
					if(file.exists() && file.length()!=0){
						// The capture time is stored through setmodifyTime.
						String time = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)); // 获取图片的拍照时间
						ImageInfoBean imageInfoBean = new ImageInfoBean();
						imageInfoBean.setImagePath(localPath);
						imageInfoBean.setmodifyTime(time);
						imageInfoBean.setQualified(checkImageQualified(localPath));
						// Keeps the earlier selection state across rescans, such as an edited
						// image added before the rescan in onActivityResult.
						imageInfoBean.setSelected(ImageSelectUtil.isContains(localPath));
						//判断是否为成功的照片
						if(PPtakeTools.getInstance().getSuccessImages().contains(localPath)){
							imageInfoBean.setSelected(true);
							ImageSelectUtil.addToList(imageInfoBean);
						}
						allImageInfoList.add(imageInfoBean);
						// Albums are keyed by the parent folder's path, so two folders with the same
						// name in different places stay apart.
						String parentName = new File(localPath).getParentFile().getName();  //上一级文件夹名称
						String parentPath = new File(localPath).getParent();
						if(!albumGruopMap.containsKey(parentPath)){
							ImageAlbumBean groupBean = new ImageAlbumBean();
							groupBean.setFolderName(parentName);
							groupBean.setGroupPath(new File(localPath).getParentFile().getAbsolutePath());
							// Depth is the number of parts from splitting on "/":
							// "/storage/emulated/0/DCIM" gives "", storage, emulated, 0, DCIM, so
							// 5.
							groupBean.setGroupHigh(new File(localPath).getParentFile().getAbsolutePath().split("/").length);
							groupBean.setImageCounts(1);
							groupBean.setTopImagePath(localPath);
							albumGruopMap.put(parentPath, groupBean);
						}else{
							ImageAlbumBean groupBean = albumGruopMap.get(parentPath);
							groupBean.setImageCounts(groupBean.getImageCounts()+1);
							albumGruopMap.put(parentPath, groupBean);
						}
					}
				}
				mCursor.close();
				selectImageHandler.sendEmptyMessage(SCAN_IMAGE_OK);
				
			}
		}).start();
	}

	/**
	 * Reads only the bounds, not the pixels. The check ignores orientation by comparing short side
	 * to short limit and long side to long limit: with limits 600x400, a 500x700 image passes (500
	 * ≥ 400, 700 ≥ 600), while a 300x1000 image fails on 300 < 400. When decoding fails the out
	 * sizes are -1, so the image fails whenever the limits are positive.
	 */
	private boolean checkImageQualified(String loaclPath) {
		boolean flag = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(loaclPath, options);
		int imageMin = Math.min(options.outWidth, options.outHeight);
		int imageMax = Math.max(options.outWidth, options.outHeight);
		
		int limitMin = Math.min(PPtakeTools.getInstance().getMinWidth(), PPtakeTools.getInstance().getMinHeigth());
		int limitMax = Math.max(PPtakeTools.getInstance().getMinWidth(), PPtakeTools.getInstance().getMinHeigth());
		if(imageMin < limitMin || imageMax < limitMax){ //图片长宽小于限制长宽
			flag = false;
		}
		return flag;
	}
	
	/** 
	 * 将相册分组转为相册列表
	 */
	private void subGroupOfImage(HashMap<String , ImageAlbumBean> mGruopMap){
		imageAlbumList.clear();
		if(mGruopMap.size() == 0){ 
			return;
		}else{
			Iterator<Map.Entry<String , ImageAlbumBean>> it = mGruopMap.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String , ImageAlbumBean> entry = it.next();
				imageAlbumList.add(entry.getValue());
			}
		}

	}
	
	/**
	 * Keeps only the paths in list. When the list size equals the selection count, nothing is
	 * changed.
	 */
	private void refreshViewByList(ArrayList<String> list){ 
		Log.e(TAG, "refreshViewByList "+list.size());
		if(list.size() == ImageSelectUtil.getCount()){   //长度相等，无需更新
			return;
		}else{
			//已选照片不在列表中就移除
			for(int i=ImageSelectUtil.getCount()-1; i>=0; i--){
				Log.e("-+-", ImageSelectUtil.getImageInfoBean(i).getImagePath());
				if(!list.contains(ImageSelectUtil.getImageInfoBean(i).getImagePath())){
					ImageSelectUtil.removeFromListByIndex(i);
				}
			}
			//根据列表更新allImageList和adapter
			for(int i=0; i<allImageInfoList.size(); i++){
				if(list.contains(allImageInfoList.get(i).getImagePath())){
					allImageInfoList.get(i).setSelected(true);
				}else{
					allImageInfoList.get(i).setSelected(false);
				}
			}
			allImageAdapter.setImageBeans(allImageInfoList);
			allImageAdapter.notifyDataSetChanged();
			//根据列表更新albumList和adapter
			for(int i=0; i<albumImageInfoList.size(); i++){
				if(list.contains(albumImageInfoList.get(i).getImagePath())){
					albumImageInfoList.get(i).setSelected(true);
				}else{
					albumImageInfoList.get(i).setSelected(false);
				}
			}
			// The album adapter is checked for null here, unlike the all-images adapter.
			if(albumImageAdapter != null){
				albumImageAdapter.setImageBeans(albumImageInfoList);
				albumImageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preview returns the paths still chosen, and the grids and labels are synced to them.
		if(requestCode == IMAGE_PREVIEW){ //预览页面返回
			if(resultCode == RESULT_OK){
				ArrayList<String> list = data.getStringArrayListExtra("resultList");
				refreshViewByList(list);
				refreshBottomBtnContent();
				refreshRightTextBtnContent(true);
			}
		}else if(requestCode == IMAGE_EDIT){ //编辑界面返回
			if(resultCode == RESULT_OK){
				String imagePath = data.getStringExtra("imagePath");
				int index = data.getIntExtra("index", 0);
				boolean isSelected = data.getBooleanExtra("isSelected", false);
				// Toggling the old entry with isSelected true removes it from the selection; the
				// edited file is then added as selected while the selection has room, and a
				// rescan rebuilds the lists.
				if(isSelected){
					refreshDataByIndex(index);
				}
				// The edited file starts as selected and checked for size; it joins the selection
				// only while the count is below the max.
				ImageInfoBean imageInfoBean = new ImageInfoBean();
				imageInfoBean.setImagePath(imagePath);
				imageInfoBean.setQualified(checkImageQualified(imagePath));
				imageInfoBean.setSelected(true);
				if(ImageSelectUtil.getCount() < PPtakeTools.getInstance().getMaxCount()){
					ImageSelectUtil.addToList(imageInfoBean);
				}
				scanLocalImage();
			}
		}
	}
	
	/**
	 * The positive button proceeds with low-resolution images included. The negative button keeps
	 * only qualified images, through refreshViewByList, and returns to selection.
	 */
	public void showSelectMessageAlert(String title, String msg, String positive){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(positive,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						skipToSDKActivity();
					}
				});
		builder.setNegativeButton("重新选择",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ArrayList<String> imageList = new ArrayList<String>();
						for(int i=0; i<ImageSelectUtil.getCount(); i++){
							if(ImageSelectUtil.getImageInfoBean(i).isQualified()){  //该照片合格
								imageList.add(ImageSelectUtil.getImageInfoBean(i).getImagePath());
							}
						}
						refreshViewByList(imageList);
						refreshBottomBtnContent();
						refreshRightTextBtnContent(true);
					}
				});
		builder.create().show();
	}
	
	/**
	 * Hands the selected paths in selection order to SDKTools, with two empty strings as the
	 * remaining arguments.
	 */
	private void  skipToSDKActivity(){
		ArrayList<String> imageList = new ArrayList<String>();
		for(int i=0; i<ImageSelectUtil.getCount(); i++){
			imageList.add(ImageSelectUtil.getImageInfoBean(i).getImagePath());
		}
		SDKTools.setSelectedImages(this, imageList, "", ""); //按钮点击成功，跳转到指定界面
	}
}
