package com.cmcm.style.christmas.model;

/**
 * 替换锁屏插件
 */
public interface IPlugin {
    /**
     * @return 布局名
     */
    public String getStyleLayout();

    /**
     * @return 宿主版本号
     */
    public int getPluginVersion();

    /**
     * 取宿主要去的地方
     * @return
     */
    public int getGotoType();
}
