/*
 * Downscales and recompresses images given as a file path, a Bitmap or a BitmapDrawable. The path
 * overloads first read only the image size to pick a sampling factor, then decode the smaller
 * bitmap and pass it to compressImage(Bitmap). That method lowers JPEG quality until the data fits
 * about 200 KB and decodes it back as RGB_565. compressAndSave writes the result over the source
 * file.
 */
package com.norbemex.wisdom.study.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageTools {

    public static Bitmap compressImage(String strPath) {
        return compressImage(strPath, 640, 480);
    }

    public static Bitmap compressImage(String strPath, int showWidth, int showHeight) {
        File bmpFile = new File(strPath);
        if (!bmpFile.exists())
            return null;

        // Decode Image Size without loading mem
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, bmpFactoryOptions);

        // Do math to calc ratio with...
        int bmpPotionWidth = bmpFactoryOptions.outWidth;
        int bmpPotionHeight = bmpFactoryOptions.outHeight;

        // Example: a 3264x2448 file against 640x480 gives ratios 5.1 and 5.1; the larger ratio
        // plus 0.5, truncated, gives inSampleSize 5, so the factor is rounded to the nearest whole
        // number.
        float outWidthRatio = (float) bmpPotionWidth / showWidth;
        float outHeightRatio = (float) bmpPotionHeight / showHeight;
        if (outWidthRatio > outHeightRatio) {
            outHeightRatio = outWidthRatio;
        }

        float outRatio = 0.5F + outHeightRatio;

        // An image smaller than the target gives a ratio below 1; clamping to 1 decodes it at full
        // size.
        if (outRatio < 1) {
            outRatio = 1F;
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = (int) outRatio;
        return compressImage(BitmapFactory.decodeFile(strPath, bmpFactoryOptions));
    }

    public static boolean compressAndSave(String strPath) {
        boolean bIsSuccess = false;
        try {
            // Returns true only when the file exists and opening it for writing succeeds; a
            // missing file leaves the result false.
            if (new File(strPath).exists()) {
                Bitmap bmp = compressImage(strPath);
                FileOutputStream fo = new FileOutputStream(new File(strPath));
                // The source file is overwritten as PNG, which is lossless, so the quality
                // argument has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
                bIsSuccess = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bIsSuccess;
    }

    /**
     * 按质量逐步压缩图片，直到数据不超过200k，再解码为RGB_565格式
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {
        if (image == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        do {
            baos.reset();
            // 质量压缩方法，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        } while (baos.toByteArray().length / 1024 > 200);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, opts);
        return bitmap;
    }

    /**
     * 压缩图片
     *
     * @param drawable
     * @return
     */
    public static Bitmap compressImage(Drawable drawable) {
        // The cast requires a BitmapDrawable; any other Drawable throws ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        return compressImage(bitmap);
    }
}
