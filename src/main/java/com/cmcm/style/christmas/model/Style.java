/*
 * Supplies the fixed skin layout name "layout_christmas" through a static getter.
 */
package com.cmcm.style.christmas.model;

public class Style {
    /**
     * 皮肤名字
     */
    private static final String LAYOUT_NAME = "layout_christmas";

    /**
     * 获取皮肤名字
     * @return
     */
    public static String getLayout(){
        return LAYOUT_NAME;
    }
}
