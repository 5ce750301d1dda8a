package com.nordaren.core.sys;

import com.nordaren.core.model.XmPanoEx;

/**
 * function: 全景信息提供者
 */

public interface PanoExProvider {
    //返回全景配置信息数组
    XmPanoEx[] getPanoList();
}
