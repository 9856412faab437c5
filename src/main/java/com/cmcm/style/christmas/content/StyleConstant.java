/*
 * Groups the string keys for style features by area: alarm, date, time and weather. Fields in
 * these nested interfaces are implicitly public, static and final, so callers refer to them as
 * StyleConstant.WeatherKey.KEY_SETICON and similar.
 */
package com.cmcm.style.christmas.content;

public interface StyleConstant {

    public interface AlarmKey {
        final String KEY_SHOW_ALERM = "key.show.alerm";
    }

    public interface DateKey {
        final String KEY_SETDATE = "key.date.setdate";
    }

    public interface TimeKey {
        final String KEY_SETTIME = "key.date.settime";
    }

    public interface WeatherKey {

        final String KEY_SETICON        = "key.weather.seticon";
        final String KEY_SETTEMPERATURE = "key.weather.settemperature";
        final String KEY_SETALERTVISIBILITY = "key.weather.setvisibility";

        /**
         * Unlike the display keys above, the setting keys use separate dotted prefixes for the
         * weather switch and for the alert.
         */
        final String KEY_SETTING_SWITCH    = "key.weather.setting.switch";
        final String KEY_SETTING_ALERT_SHOW    = "key.weather.alert.show";

        final String KEY_SETTING_ALERT_SWITCH = "key.weather.alert.switch";
    }
}
