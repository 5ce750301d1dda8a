package com.nordaren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图形辅助工具类
 */
public class BitmapUtils {
    /**
     * 加载指定大小的Bitmap
     *
     * @param path 路径
     * @param width 规定宽度
     * @param height 规定高度
     * @return Bitmap Bitmap
     */
    public static Bitmap decodeSampled(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || width <= 0 || height <= 0) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth/outHeight and allocates no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calcSampleSize(options.outWidth,options.outHeight, width, height);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bm;
        // Only OutOfMemoryError is caught; it becomes a null return, the same as bad input.
        try {
            bm = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return bm;
    }

    /**
     * The larger ratio is truncated to int. 4000x3000 into a 1000x1000 box gives 4, and 3500x1000
     * into the same box gives 3. An image smaller than the box gives 0, which the decoder treats
     * like 1.
     */
    private static int calcSampleSize(double outWidth, double outHeight, int maxWidth, int maxHeight) {
        return (int) Math.max(outWidth / maxWidth, outHeight / maxHeight);
    }

    /**
     * 获得图片的宽高比
     *
     * @param path 路径
     * @return float 宽高比
     */
    public static float getAspectRatio(String path) {
        float width;
        float height;
        // -1 marks an empty path or a missing file. Both sides are float, so 1920x1080 gives
        // 1.777....
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }

        // Decode just the bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
        return width / height;
    }

    /**
     * 将bitmap文件保存到指定位置为bmp格式<br>
     *
     * @param img      src图片
     * @param fileName 保存目标路径.
     * @return byte[] 二进制流.
     */
    public static byte[] saveAsBmp(Bitmap img, String fileName) {

        if (img == null) {
            return null;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgbBytes = pixelsToBgr(pixels, width, height);
        // The file size in the header counts the 54 header bytes too.
        byte[] fileBytes = bmpFileHeader(rgbBytes.length + 54);
        byte[] infoBytes = bmpInfoHeader(width, height);
        // Layout is the 14-byte file header, then the 40-byte info header, then the pixel data,
        // matching the offset 54 written in the file header.
        byte[] allBytes = new byte[rgbBytes.length + fileBytes.length
                + infoBytes.length];
        System.arraycopy(fileBytes, 0, allBytes, 0, fileBytes.length);
        System.arraycopy(infoBytes, 0, allBytes, fileBytes.length,
                infoBytes.length);
        System.arraycopy(rgbBytes, 0, allBytes,
                fileBytes.length + infoBytes.length, rgbBytes.length);
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                out.write(allBytes);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            rgbBytes = null;
        } catch (IOException e) {
            e.printStackTrace();
            rgbBytes = null;
        } finally {
            // Returning from finally hands back the pixel bytes, without headers, when the write
            // succeeded, and null when it failed.
            return rgbBytes;
        }
    }

    /**
     * bmp文件头.<br>
     *
     * @param len 长度.
     * @return byte[] 文件头写入位.
     */
    private static byte[] bmpFileHeader(int len) {
        int off = 14;// 位图文件头长度
        byte[] buf = new byte[off];

        buf[0] = 0x42;
        buf[1] = 0x4d;
        // len is written least significant byte first, as BMP stores its multi-byte fields.
        buf[2] = (byte) (len >> 0);
        buf[3] = (byte) (len >> 8);
        buf[4] = (byte) (len >> 16);
        buf[5] = (byte) (len >> 24);
        buf[6] = 0;
        buf[7] = 0;
        buf[8] = 0;
        buf[9] = 0;
        // 像素数据偏移: 文件头14 + 信息头40
        buf[10] = 54;
        buf[11] = 0;
        buf[12] = 0;
        buf[13] = 0;

        return buf;
    }

    /**
     * bmp文件信息头.<br>
     *
     * @param width  宽.
     * @param height 高.
     * @return byte[] 信息头写入位.
     */
    private static byte[] bmpInfoHeader(int width, int height) {
        int off = 40;

        byte[] buf = new byte[off];

        buf[0] = 0x28;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0x00;
        // Width and height are little-endian. A positive height means rows are stored bottom-up,
        // which is why pixelsToBgr emits the last row first.
        buf[4] = (byte) (width >> 0);
        buf[5] = (byte) (width >> 8);
        buf[6] = (byte) (width >> 16);
        buf[7] = (byte) (width >> 24);
        buf[8] = (byte) (height >> 0);
        buf[9] = (byte) (height >> 8);
        buf[10] = (byte) (height >> 16);
        buf[11] = (byte) (height >> 24);
        buf[12] = 1;
        buf[13] = 0;
        // 24 bits per pixel, matching the 3 bytes per pixel written by pixelsToBgr.
        buf[14] = 24;
        buf[15] = 0;// color
        buf[16] = 0x00;
        buf[17] = 0x00;
        buf[18] = 0x00;
        buf[19] = 0x00;
        buf[20] = 0x00;
        buf[21] = 0x00;
        buf[22] = 0x00;
        buf[23] = 0x00;
        buf[24] = (byte) 0xe0;
        buf[25] = 0x01;
        buf[26] = 0x00;
        buf[27] = 0x00;
        buf[28] = 0x02;
        buf[29] = 0x03;
        buf[30] = 0x00;
        buf[31] = 0x00;
        buf[32] = 0x00;
        buf[33] = 0x00;
        buf[34] = 0x00;
        buf[35] = 0x00;
        buf[36] = 0x00;
        buf[37] = 0x00;
        buf[38] = 0x00;
        buf[39] = 0x00;

        return buf;
    }

    /**
     * 像素点转换bgr.<br>
     *
     * @param pixels 像素点数组.
     * @param width  宽.
     * @param height 高.
     * @return byte[] bgr数组.
     */
    private static byte[] pixelsToBgr(int[] pixels, int width, int height) {
        int offset = 0;
        int total = pixels.length;
        System.out.println(pixels.length);
        // Each row is padded to a multiple of four bytes, as BMP readers expect.
        byte[] rgb = new byte[(width * 3 + 3) / 4 * 4 * height];
        // i is the last index of a row and rowStart is its first, so rows go bottom to top but
        // each row is still copied left to right. With width 2, pixels p0 p1 p2 p3 come out as p2
        // p3 p0 p1.
        for (int i = total - 1; i >= 0; i -= width) {
            int rowStart = i - width + 1;
            for (int j = rowStart; j <= i; j++) {

                // Low byte first yields blue, green, red from an ARGB int; the alpha byte is
                // dropped.
                rgb[offset++] = (byte) (pixels[j] >> 0);
                rgb[offset++] = (byte) (pixels[j] >> 8);
                rgb[offset++] = (byte) (pixels[j] >> 16);

            }
            offset = (offset + 3) / 4 * 4;

        }
        return rgb;
    }


}
