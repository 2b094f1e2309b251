/*
 * Holds display data for one image folder: its group path, a cover image path, the folder name, an
 * image count and a height value. Each field is set and read through plain accessors with no
 * checks or defaults beyond Java's null and 0.
 */
package com.prilano.pptake.bean;

public class ImageAlbumBean {
    private String groupPath;
    private int    groupHigh;
    private String topImagePath;
    private String folderName;
    private int    imageCount;

    public String getTopImagePath()
    {
        return this.topImagePath;
    }

    public void setTopImagePath(String path)
    {
        this.topImagePath = path;
    }

    public int getGroupHigh()
    {
        return this.groupHigh;
    }

    public void setGroupHigh(int groupHigh)
    {
        this.groupHigh = groupHigh;
    }

    public String getGroupPath()
    {
        return this.groupPath;
    }

    public void setGroupPath(String path)
    {
        this.groupPath = path;
    }

    public String getFolderName()
    {
        return this.folderName;
    }

    public void setFolderName(String name)
    {
        this.folderName = name;
    }

    /**
     * The accessors use the plural names getImageCounts and setImageCounts even though the field
     * is imageCount, so callers must use these names.
     */
    public int getImageCounts()
    {
        return this.imageCount;
    }

    public void setImageCounts(int count)
    {
        this.imageCount = count;
    }
}
