/*
 * Looks up resource ids by name in the calling context's own package; a lookup that finds nothing
 * gives -1.
 */
package com.nordaren.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源相关的辅助类
 */
public class ResourceUtils
{
    /**
     * 根据drawable资源名获取resid
     * 
     * @param context 上下文
     * @param drawableName 名称
     * @return int
     */
    public static int getDrawableId(Context context, String drawableName)
    {
        return getIdentifier(context, "drawable", drawableName);
    }

    private static int getIdentifier(Context context, String type, String name)
    {
        Resources res = context.getResources();
        int identifier = res.getIdentifier(name, type, context.getPackageName());
        // Resources.getIdentifier gives 0 when nothing matches, so any non-positive id becomes -1.
        return identifier > 0 ? identifier : -1;
    }
}
