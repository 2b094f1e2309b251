/*
 * Keeps a single static list of selected images, shared by all callers in the process. An image's
 * identity is its image path, not the bean object. addToList skips any bean whose path is already
 * present. Every lookup scans the list in order and returns the first match, or -1 or false when
 * none is found. The list lasts until clearList is called or the process ends, and nothing here is
 * synchronised.
 */
package com.prilano.pptake.utils;

import com.prilano.pptake.bean.ImageInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectUtil {
    public static final String           TAG               = ImageSelectUtil.class.getSimpleName();
    private static List<ImageInfoBean>    selectedImageList = new ArrayList<ImageInfoBean>();

    public static void addToList( ImageInfoBean imageInfoBean )
    {
        boolean isContians = isContains(imageInfoBean.getImagePath());
        if (!isContians){
            selectedImageList.add(imageInfoBean);
        }
    }

    public static void removeFromList(ImageInfoBean imageInfoBean)
    {
        if (getIndexByImageInfoBean(imageInfoBean) != -1){
            // Looks up the index again, because the first call only checked that the path is
            // present.
            selectedImageList.remove(getIndexByImageInfoBean(imageInfoBean));
        }
    }

    public static void removeFromListByIndex(int index)
    {
        // Only the upper bound is checked, so a negative index reaches List.remove and throws
        // IndexOutOfBoundsException.
        if (index < getCount())
            selectedImageList.remove(index);
    }

    public static void replaceBean(ImageInfoBean bean, ImageInfoBean targetBean)
    {
        // Precondition: bean's path must already be in the list. Otherwise index is -1 and set
        // throws IndexOutOfBoundsException.
        int index = getIndexByImageInfoBean(bean);
        selectedImageList.set(index, targetBean);
    }

    public static void replaceBeanByIndex(int index, ImageInfoBean targetBean)
    {
        selectedImageList.set(index, targetBean);
    }

    public static void clearList()
    {
        selectedImageList.clear();
    }

    public static int getIndexByImageInfoBean(ImageInfoBean imageInfoBean)
    {
        int index = -1;
        for (int i = 0; i < selectedImageList.size(); i++){
            String path = selectedImageList.get(i).getImagePath();
            // Matches by path string, and a stored bean with a null path makes equals throw
            // NullPointerException.
            if (path.equals(imageInfoBean.getImagePath())){
                index = i;
                break;
            }
        }
        return index;
    }

    public static int getIndexByThumbnailPath(String compareStr)
    {
        int index = -1;
        for (int i = 0; i < selectedImageList.size(); i++){
            // Compares against each bean's image path. For example, with stored paths a and b it
            // returns 1 for b and -1 for any path not held.
            String path = selectedImageList.get(i).getImagePath();
            if (path.equals(compareStr)){
                index = i;
                break;
            }
        }
        return index;
    }

    public static ImageInfoBean getImageInfoBean(int index)
    {
        return selectedImageList.get(index);
    }

    public static int getCount()
    {
        return selectedImageList.size();
    }

    public static boolean isContains(String imagePath)
    {
        boolean isContians = false;
        for (int i = 0; i < selectedImageList.size(); i++){
            String path = selectedImageList.get(i).getImagePath();
            if (path.equals(imagePath)){
                isContians = true;
                break;
            }
        }
        return isContians;
    }
}
