package com.cmcm.style.christmas.model;

import android.os.Bundle;
import android.view.View;

/**
 * 样式接口
 */
public interface IPluginStyle {
    /**
     * 控件基类
     * @return 主题端load的View
     */
    public View getStyleView();

    /**
     * 用于注册的回调函数
     * @param r
     */
    public void setRunnable(Runnable r);

    /**
     * 真实时间
     * @param bundle
     */
    void updateTime(Bundle bundle);

    /**
     * 真实日期
     * @param bundle
     */
    void updateDate(Bundle bundle);

    /**
     * 真实天气
     * @param bundle
     */
    void updateWeather(Bundle bundle);

    /**
     * 真实定时
     * @param bundle
     */
    void updateAlarm(Bundle bundle);

    /**
     * 当前滚动
     * @param deltaY
     */
    void scrolling(int deltaY);

    public void adjustMarginTop(int height);

    void amendPosition(boolean amend);

    /**
     * Paired with scrollBack; both take isAnimation to choose an animated or immediate move.
     */
    void scrollStepAside(boolean isAnimation);

    /**
     * 滚动返回
     * @param isAnimation
     */
    public void scrollBack(boolean isAnimation);

    public int getTopOffset();

    /**
     * Takes a whole Bundle at once, alongside the per-field update methods above.
     */
    public void setBundle(Bundle bundle);
}
