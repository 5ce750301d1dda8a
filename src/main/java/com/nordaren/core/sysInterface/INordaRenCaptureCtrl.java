package com.nordaren.core.sysInterface;

/**
 * Mixed into every camera controller that can save a still image of the current picture.
 */
public interface INordaRenCaptureCtrl {
    /**
     * 截图
     * @param cacheDir 图片存储路径
     * @param imageName 图片文件名
     * @param listener 回调,其返回值string为本地图片路径
     * @return 方法是否调用成功
     */
    boolean xmCapture(String cacheDir, String imageName, OnXmListener<String> listener);
}
