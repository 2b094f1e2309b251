/*
 * Shows a clip layout that the user can rotate in 90-degree steps. On confirm it saves the
 * layout's clip() output as a timestamped JPEG in a fixed folder on external storage, asks the
 * media scanner to index it, opens SelectImageActivity and finishes. The clip is encoded to JPEG
 * in memory and decoded again. saveFile then writes it at quality 80 and records the file in
 * myCaptureFile for the scan call.
 */
package com.prilano.pptake.activity.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.brivara.digitalprint.activity.BaseActivity;
import com.prilano.pptake.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PictureEditActivity extends BaseActivity implements
		View.OnClickListener {
	private ClipImageLayout img_pic;
	private Button img_ni, img_shun;
	/**
	 * Evaluated once at class load: the external storage root if it is mounted, otherwise a fixed
	 * fallback path.
	 */
	private static final String SAVE_PIC_PATH = Environment
			.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment
			.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
	private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/digitalprint/savePic";

	private File myCaptureFile ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_picture_edit);
		init();
		setTitle("编辑照片");
		setRightTextRelativeLayoutVisibility(true);
		setRightTextContent("确定");
		setLeftTextRelativeLayoutVisibility(true);
		setLeftTextBtncontent("取消");
	}
	
	//当小于10时候加0 
	private String formatTime(int t) {
		String s = "";
		if (t >= 10)
			s = t + "";
		else
			s = "0" + t;
		return s;
	}

	/**
	 * Running rotation in degrees, changed by 90 per click and not wrapped.
	 */
	private int index = 0;

	private void init() {
		img_pic = (ClipImageLayout) findViewById(R.id.img_pic);
		img_ni = (Button) findViewById(R.id.img_ni);
		img_ni.setOnClickListener(this);
		img_shun = (Button) findViewById(R.id.img_shun);
		img_shun.setOnClickListener(this);
	}
	
	@Override
	public void leftTextBtnClick(View view) {
		super.leftTextBtnClick(view);
		finish();
	}
	@Override
	public void rightTextBtnClick(View view) {
		Bitmap bitmap = img_pic.clip();
		// 这里是保存裁剪后的图片
		Calendar c = Calendar.getInstance();
		// Builds a yyyyMMddHHmmss stamp; Calendar.MONTH counts from zero, hence the +1.
		String curtime = c.get(Calendar.YEAR)+""+formatTime(c.get(Calendar.MONTH)+1)+""+formatTime(c.get(Calendar.DAY_OF_MONTH))+""+formatTime(c.get(Calendar.HOUR_OF_DAY))+""+formatTime(c.get(Calendar.MINUTE))+""+formatTime(c.get(Calendar.SECOND));
		//将图片转换为字节数组
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] datas = baos.toByteArray();
		//将字节数组转换为bitmap格式的图片
		Bitmap bmp = BitmapFactory.decodeByteArray(datas, 0, datas.length);
		//调用saveFile把图片存到指定的文件里面
		try {
			saveFile(bmp, curtime+".jpg",SAVE_REAL_PATH);
		} catch (IOException e) {
			e.printStackTrace();
			toast("保存失败");
			// Returning here keeps the activity open, with no scan and no navigation.
			return;
		}
		//通知系统图片库更新图片
		MediaScannerConnection.scanFile(this, new String[] { myCaptureFile
				.toString() }, null, null);
		//跳转到选择照片的界面
		startActivity(new Intent(PictureEditActivity.this,SelectImageActivity.class));
		//关闭当前界面
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_ni:
			index = index - 90;
			// Rotates the whole layout view visually, clockwise for positive degrees.
			img_pic.setRotation(index);
			break;
		case R.id.img_shun:
			index = index + 90;
			img_pic.setRotation(index);
			break;
		}
	}

	// 保存提供的Bitmap
	public void saveFile(Bitmap bm, String fileName, String path) throws IOException {

		// 确认目标文件夹存在，没有则创建
		File foder = new File(SAVE_REAL_PATH);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		// 指定一个文件
		myCaptureFile = new File(SAVE_REAL_PATH, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		// 指定一个文件输出流，并获取一个BufferedOutputStream,以便写数据
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));

		// 压缩bm图像到指定的文件输出流，从 (0-100)得到图像质量，
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

}
