package com.nordaren.core.sysInterface;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmErrInfo;

/**
 * Sub-pictures arrive first, then onPictureFetchOver, then onUnionOver with the panorama file
 * path.
 */
public interface OnPTZProcessListener {
    /**
     * 获得全景子图的回调
     * @param bitmap 图片类
     * @param data  原图的二进制数据
     */
    void onGetPTZSubPicture(Bitmap bitmap, byte[] data);

    /**
     * 所有的子图获取完成的回调
     */
    void onPictureFetchOver();

    /**
     * 生成全景图回调
     * @param filePath 全景图的路径
     */
    void onUnionOver(String filePath);

    /**
     * 全景播放出错回调
     * @param errInfo 错误信息
     */
    void onPTZError(XmErrInfo errInfo);
}
