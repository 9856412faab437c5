/*
 * Holds fixed values for talking to the locker package: a style version number, the package and
 * action names, and the intent extra keys.
 */
package com.cmcm.style.christmas.content;

public class Constants {

    public static final int LOCKER_STYLE_VERSION = 33020985;

    public static final String PACKAGE_LOCKER = "com.cmcm.locker";
    public static final String ACTION_LOCKER_STYLE = "com.cmcm.locker.style_ACTION";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_PACKAGE = "extra_package";
}
