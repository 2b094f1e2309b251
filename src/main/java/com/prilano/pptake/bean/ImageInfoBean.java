/*
 * Describes one image: its full and thumbnail paths, a modify time kept as text, and two flags.
 * The selected flag can be set or toggled, and the qualified flag is set separately.
 */
package com.prilano.pptake.bean;

public class ImageInfoBean {
    private String  imagePath;
    private String  thumbPath;
    private String  modifyTime;
    private boolean isSelected;
    private boolean isQualified;    //选中的图片是否符合条件

    public String getImagePath()
    {
        return this.imagePath;
    }

    public void setImagePath(String path)
    {
        this.imagePath = path;
    }

    public String getThumbPath()
    {
        return this.thumbPath;
    }

    public void setThumbPath(String path)
    {
        this.thumbPath = path;
    }

    /**
     * These accessors use a lowercase "modify" (getmodifyTime/setmodifyTime), and callers must
     * match it. The time is stored as a string with no format check.
     */
    public String getmodifyTime()
    {
        return this.modifyTime;
    }

    public void setmodifyTime(String time)
    {
        this.modifyTime = time;
    }

    public boolean isSelected()
    {
        return this.isSelected;
    }

    public void setSelected(boolean select)
    {
        this.isSelected = select;
    }

    /**
     * Flips the selected flag in place, so two calls in a row restore the original value.
     */
    public void setSelectNegate()
    {
        this.isSelected = !this.isSelected;
    }

    public boolean isQualified()
    {
        return this.isQualified;
    }

    public void setQualified(boolean qualified)
    {
        this.isQualified = qualified;
    }
}
