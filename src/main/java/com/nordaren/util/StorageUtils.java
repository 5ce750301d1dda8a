/*
 * Answers storage questions from paths: free megabytes on external storage or the data partition,
 * whether a file of a given size fits, and creating the directories a path needs.
 */
package com.nordaren.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * sd卡相关类
 */
public class StorageUtils {

    /**
     * 检测剩余空间是否足够存储一个xxM大小的文件<br>
     *
     * @param dirPath  需要判断的文件夹
     * @param fileMb 文件xxM大小
     * @return boolean 是否有足够空间存储
     */
    public static boolean hasEnoughSpace(String dirPath, int fileMb) {
        // 此处默认外部存储可用
        if (dirPath.contains(Environment.getExternalStorageDirectory()
                .getAbsolutePath())) {
            // The external root is matched by substring before the data root, and a null dirPath
            // throws on contains. With 2048 MB free, fileMb 2048 fits because the test is >=.
            if (getExternalFreeMb() >= fileMb) {
                return true;
            }
        }
        // 内部存储
        else if (dirPath.contains(Environment.getDataDirectory().getAbsolutePath())) {
            if (getDataFreeMb() >= fileMb) {
                return true;
            }

        }
        // Reached when the path is under neither root or free space is below fileMb.
        return false;
    }

    /**
     * 将路径中的文件夹生成出来。<br>
     *
     * @param dirs 文件或文件夹路径
     * @return boolean 是否成功.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean createParentDirs(String dirs) {
        final int lastSeparator = dirs.lastIndexOf(File.separator);
        String dir = dirs;
        if (-1 != lastSeparator && lastSeparator != dir.length() - 1) {
            // A last segment holding a dot is taken as a file name and dropped: /a/b/c.txt creates
            // /a/b, while /a/b/c and /a/b/ are created whole.
            if (dir.substring(lastSeparator + 1, dir.length()).contains("."))
                dir = dir.substring(0, lastSeparator);
        }
        final File dirFile = new File(dir);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return false;
            }
        }
        // Also true when the directory already existed.
        return true;
    }

    /**
     * 获取sd卡剩余空间MB
     *
     * @return long sd卡剩余空间MB
     */
    public static long getExternalFreeMb() {
        long freeSize = 0;
        final StatFs fs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());

        final long blockSize = fs.getBlockSize();
        final long availBlocks = fs.getAvailableBlocks();
        // Both factors are long, so the product cannot overflow int, and division truncates: 1000
        // blocks of 4096 bytes is 4,096,000 bytes, giving 3 MB.
        freeSize = (availBlocks * blockSize) / 1024 / 1024;
        return freeSize;
    }

    /**
     * 获取设备内存剩余空间MB
     *
     * @return long 获取内存剩余MB
     */
    private static long getDataFreeMb() {

        final StatFs stat = new StatFs(Environment.getDataDirectory()
                .getPath());
        // 获取块的大小，注意是字节
        final long blockSize = stat.getBlockSize();
        // 获取可用的块
        final long availableBlock = stat.getAvailableBlocks();
        final long freeSize = (blockSize * availableBlock) / 1024 / 1024;
        return freeSize;
    }
}
