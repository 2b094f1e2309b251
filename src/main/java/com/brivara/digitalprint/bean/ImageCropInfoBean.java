/*
 * Plain holder for a rotation and a crop rectangle. All fields start at 0, and nothing checks
 * their ranges.
 */
package com.brivara.digitalprint.bean;

/**
 * 类描述：图片裁剪信息。旋转角度，以及裁剪区域在旋转后图片中所占的比例（左、上、宽、高）
 */
public class ImageCropInfoBean
{
	private int rotateAngle;
	/**
	 * For example, left 0.25 on a rotated picture 400 px wide puts the crop's left edge at 100 px.
	 */
	private float left;
	private float top;
	private float width;
	private float height;

	public int getRotateAngle()
	{
		return rotateAngle;
	}

	public void setRotateAngle(int rotateAngle)
	{
		this.rotateAngle = rotateAngle;
	}

	public float getLeft()
	{
		return left;
	}

	public void setLeft(float left)
	{
		this.left = left;
	}

	public float getTop()
	{
		return top;
	}

	public void setTop(float top)
	{
		this.top = top;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}
}
