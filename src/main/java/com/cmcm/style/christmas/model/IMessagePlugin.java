/*
 * Callbacks that a message bar sends to a plugin. They report messages being added or removed, the
 * bar's height and the movement of its top, full-screen and style-preview changes, and whether the
 * music widget and the battery are shown.
 */
package com.cmcm.style.christmas.model;

import android.view.View;

/**
 * 信息栏Plugin接口
 */
public interface IMessagePlugin {
    public void onMessageAdd(View messageView);
    public void onMessageRemove(View messageView);
    /**
     * @param height 整个MessageBar的高度
     */
    public void onMessageMaxHeight(int height);
    public void onMessageViewTopChanged(int deltaY);
    public void onFullScreen(boolean fullScreen);
    public void onMessageRefresh();
    public void onMusicWidgetShown();
    public void onMusicWidgetHide();
    public void onBatteryShown();
    public void onBatteryHide();
    public void onStylePreview(boolean isPreviewing);
}
