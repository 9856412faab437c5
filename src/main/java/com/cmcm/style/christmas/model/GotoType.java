/*
 * Destination code constants; GOTO_WEATHER, with value 1, selects the weather destination.
 */
package com.cmcm.style.christmas.model;

/**
 * 要去的地方
 */
public class GotoType {
    public static int GOTO_WEATHER = 1;
}
