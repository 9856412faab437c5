/*
 * Lock-screen cover callbacks for being added, removed, starting to show and stopping showing.
 */
package com.cmcm.style.christmas.model;

/**
 * 锁屏状态切换
 */
public interface ICoverState {
    public void onCoverAdd();

    public void onCoverRemoved();

    public void onCoverStartShow();

    public void onCoverStopShow();
}
