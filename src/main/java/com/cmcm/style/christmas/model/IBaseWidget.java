package com.cmcm.style.christmas.model;

import android.os.Bundle;

/**
 * 基础接口, 初始化和清理操作
 */
public interface IBaseWidget {
    /**
     * 初始化
     */
    public void onInitialize();

    /**
     * 清理buffer
     */
    public void onRecycle();

    /**
     * 更新
     * @param bundle
     */
    void onUpdate(Bundle bundle);

    /**
     * 点击效果
     * @param clickable
     */
    public void setClickable(boolean clickable);

    /**
     * 显示或隐藏
     * @param visibility
     */
    public void setVisibility(int visibility);
}
