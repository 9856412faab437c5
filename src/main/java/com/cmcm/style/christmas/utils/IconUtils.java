/*
 * Holds font asset paths, system font family names and character codes for icon glyphs, plus a
 * helper that turns a code into a one-character String for drawing with one of those fonts.
 */
package com.cmcm.style.christmas.utils;

public class IconUtils {
    /**
     * Paths relative to the assets folder, in the form TypefaceManager.get takes; the two
     * SANS_SERIF values below are platform family names, not asset paths.
     */
    public static final String FONT_DEFAULT = "fonts/GothamRnd-Light.ttf";
    public static final String FONT_DATE = "fonts/date.otf";
    public static final String FONT_ROBOTO_LIGHT = "fonts/robotolight.ttf";
    public static final String FONT_ROBOTO_THIN = "fonts/robotothin.ttf";
    public static final String FONT_CUSTOM = "fonts/custom.otf";
    public static final String SANS_SERIF_LIGHT = "sans-serif-light";
    public static final String SANS_SERIF_THIN = "sans-serif-thin";

    /**
     * Codes lie in the Unicode Private Use Area, so they render as icons only in a font that
     * defines them; one code, such as 0xf001 here and on the next line, can stand for different
     * glyphs in different fonts.
     */
    public static final int DEFAULT_ICON_ARROW_RIGHT = 0xf001;
    public static final int DATE_ICON_WEATHER_CLOUDY_DAY = 0xf001;
    public static final int DATE_ICON_WEATHER_CLOUDY_NIGHT = 0xf011;
    public static final int DATE_ICON_WEATHER_SUNNY_NIGHT = 0xf002;
    public static final int DATE_ICON_WEATHER_SUNNY_DAY = 0xf003;
    public static final int DATE_ICON_WEATHER_LIGHT_SNOW = 0xf004;
    public static final int DATE_ICON_WEATHER_HEAVY_SNOW = 0xf005;
    public static final int DATE_ICON_WEATHER_THUNDER_STORM = 0xf006;
    public static final int DATE_ICON_WEATHER_SHOWER_NIGHT = 0xf007;
    public static final int DATE_ICON_WEATHER_SHOWER_DAY = 0xf008;
    public static final int DATE_ICON_WEATHER_FOG = 0xf009;
    public static final int DATE_ICON_WEATHER_OVERCAST = 0xf00a;
    public static final int DATE_ICON_WEATHER_HUMIDITY = 0xf00b;
    public static final int DATE_ICON_WEATHER_HAIL = 0xf00c;
    public static final int DATE_ICON_WEATHER_FREEZING_RAIN = 0xf00d;
    public static final int DATE_ICON_WEATHER_HAZE = 0xf00e;
    public static final int DATE_ICON_WEATHER_HEAVY_RAIN = 0xf00f;
    public static final int DATE_ICON_WEATHER_LIGHT_RAIN = 0xf010;
    public static final int DATE_ICON_WEATHER_SAND_STORM = 0xf012;
    public static final int DATE_ICON_WEATHER_TORNADO = 0xf013;

    public static final int DATE_ICON_CAMERA = 0xf100;
    public static final int DATE_ICON_TOOLBOX = 0xf101;
    public static final int DATE_ICON_MESSAGE = 0xf102;
    public static final int DATE_ICON_PHONE = 0xf103;
    public static final int DATE_ICON_CLOCK = 0xf104;
    public static final int DATE_ICON_LINE = 0xf105;
    public static final int DATE_ICON_BATTERY = 0xf106;
    public static final int DATE_ICON_LOCATION_FAIL = 0xf107;
    public static final int DATE_ICON_SUN_DROP = 0xf110;
    public static final int DATE_ICON_SUN_RISE = 0xf109;
    public static final int DATE_ICON_WEATHER_FAIL = 0xf108;

    /**
     * Character.toChars yields one char for a code in the Basic Multilingual Plane, as every code
     * here is, and a surrogate pair above it; an invalid code point makes it throw
     * IllegalArgumentException.
     */
    public static String getIcon(int code) {
        return String.copyValueOf(Character.toChars(code));
    }
}
