/*
 * Reads an image file with BitmapFactory, either rescales it or crops a centred square from it,
 * and writes the result to another path as JPEG at quality 100. The three static methods share no
 * state; each decodes oldSource in full and writes newSource. An IOException while writing is
 * printed and not rethrown. zoomImg first reads only the bounds to pick one uniform scale factor.
 * getAMapSquareImg trims a band from the top and bottom before cropping.
 */
package cn.dratalia.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageFunction {
    /**
     * 图片按比例缩小或者放大
     * @param oldSource  源文件路径
     * @param newSource  目标文件路径
     * @param newWidth	 目标宽度
     * @param newHeight	 目标高度
     * @param ifZoomOut  是否放大
     */
    public static void zoomImg(String oldSource, String newSource, float newWidth,  float newHeight, boolean ifZoomOut){
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the scale
        // is known before the full decode below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 仅仅解码边缘，检查宽高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldSource, options);
        int oldWidth = options.outWidth;
        int oldHeight = options.outHeight;

        float scale = 1;
        float scaleWidth = 1;
        float scaleHeight = 1;
        // && binds tighter than ||, so the image scales when it exceeds the target in either
        // dimension, or when it is smaller in both and ifZoomOut is true. Taking the smaller ratio
        // keeps the aspect ratio and fits inside the box. Example: 400x300 into 200x200 gives
        // ratios 0.5 and 0.667, scale 0.5, result 200x150. With ifZoomOut, 100x50 into 200x200
        // gives 2 and 4, scale 2, result 200x100.
        if(oldWidth < newWidth && oldHeight < newHeight && ifZoomOut ||
                oldWidth > newWidth || oldHeight > newHeight){
            scaleWidth = newWidth/oldWidth;
            scaleHeight = newHeight/oldHeight;
            if(scaleWidth < scaleHeight){
                scale = scaleWidth;
            }else{
                scale = scaleHeight;
            }
        }
        // A zero or negative target size yields a non-positive ratio; the image is then left at
        // its original size.
        if(scale <=0 ){//压缩不能为零
            scale = 1f;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Second decode loads the pixels; the filter flag in createBitmap smooths the resampling.
        Bitmap oldBitmap = BitmapFactory.decodeFile(oldSource);
        // 按缩放矩阵创建新图片
        Bitmap newbm = Bitmap.createBitmap(oldBitmap, 0, 0,  oldBitmap.getWidth(),   oldBitmap.getHeight(), matrix, true);
        try {
            java.io.OutputStream out = new FileOutputStream(newSource);
            // 下面的100，是说不压缩， 要是70， 就说明压缩率是30%，即“流失率”是30%
            newbm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 裁剪图片为正方形
     * @param oldSource  源文件路径
     * @param newSource  目标文件路径
     */
    public static void getSquareImg(String oldSource, String newSource){
        //将指定路径的文件转换为bitmap
        Bitmap oldBitmap = BitmapFactory.decodeFile(oldSource);
        //新bitmap的左上角横纵坐标
        int x = 0;
        int y = 0;
        //新bitmap的边长
        int edge = 0;
        //原bitmap的宽度和高度
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();

        // The square's side is the shorter dimension, and the offsets centre it. Example: 400x300
        // gives edge 300, x 50, y 0.
        edge = oldWidth;//截取正方形的边长
        if(oldWidth>oldHeight){
            edge = oldHeight;
        }
        if(oldWidth>edge){//原图像不是方形的,截取居中方形
            x = (oldWidth-edge)/2;
        }
        if(oldHeight>edge){
            y = (oldHeight-edge)/2;
        }
        //创建一个新的bitmap
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, x, y, edge, edge);
        try {
            OutputStream out = new FileOutputStream(newSource);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 高德地图快照图片裁剪为正方形
     * @param oldSource  源文件路径
     * @param newSource  目标文件路径
     */
    public static void getAMapSquareImg(String oldSource, String newSource){
        //将指定路径的文件转换为bitmap
        Bitmap oldBitmap = BitmapFactory.decodeFile(oldSource);

        //原bitmap的宽度和高度
        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();
        //截去高德地图图片上下两部分不需要的
        if(oldHeight>60){
            // Removes 60 px from the usable height, split as 30 at the top (the y offset below)
            // and 30 at the bottom; images 60 px tall or less are not trimmed.
            oldHeight = oldHeight - 60;
        }

        //新bitmap的左上角横纵坐标
        int x = 0;
        int y = 0;
        //新bitmap的边长
        int edge = oldWidth;

        if(edge>oldHeight){
            edge = oldHeight;
        }
        // Starts the crop below the trimmed top band. Example: 400x500 becomes height 440, edge
        // 400, x 0, y = 30 + 20 = 50, so rows 50 to 450 are kept.
        if (oldHeight > 60){
            y = 30;
        }
        //截取居中的正方形
        x = (oldWidth-edge)/2;
        y += (oldHeight-edge)/2;

        //创建一个新的bitmap
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, x, y, edge, edge);
        try {
            OutputStream out = new FileOutputStream(newSource);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
