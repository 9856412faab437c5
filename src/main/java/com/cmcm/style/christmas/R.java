package com.cmcm.style.christmas;

public final class R {

    public static final class attr {
        public static final int font = 2130771968;
        public static final int ratio = 2130771969;
    }

    public static final class drawable {
        public static final int main_icon = 2130837504;
        public static final int santa_claus = 2130837505;
        public static final int sky_blue = 2130837506;
        public static final int snow_0000 = 2130837507;
    }

    public static final class dimen {
        public static final int bubble_left = 2131165186;
        public static final int bubble_top = 2131165187;
        public static final int summerPool_bottom = 2131165190;
        public static final int summerPool_left = 2131165188;
        public static final int summerPool_top = 2131165189;
        public static final int style_margin_top = 2131165194;
        public static final int style_pass_widget_by_searchbar = 2131165195;
        public static final int weekview_margin_right = 2131165192;
        public static final int dateview_margin_right = 2131165193;
        public static final int date_textsize = 2131165191;
        public static final int activity_vertical_margin = 2131165185;
        public static final int activity_horizontal_margin = 2131165184;
    }

    public static final class layout {
        public static final int layout_christmas = 2130968577;
        public static final int activity_main = 2130968576;
    }

    public static final class id {
        public static final int widget_weather = 2131230723;
        public static final int style = 2131230724;
        public static final int dateAndTime = 2131230726;
        public static final int widget_alarm = 2131230722;
        public static final int widget_date = 2131230720;
        public static final int widget_time = 2131230721;
        public static final int guide_webview = 2131230725;
        public static final int view_snow = 2131230727;
    }

    public static final class string {
        public static final int courier_font = 2131034112;
        public static final int app_name = 2131034113;
        public static final int roboto_thin = 2131034114;
        public static final int courier = 2131034115;
        public static final int tw_cen_mt_bold = 2131034116;
        public static final int weather_font = 2131034117;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class styleable {
        public static final int[] ScaleImageView = {R.attr.ratio};
        public static final int[] StyleTextView = {R.attr.font};
        public static final int ScaleImageView_ratio = 0;
        public static final int StyleTextView_font = 0;
    }

    public static final class color {
        public static final int date_textcolor = 2131099648;
    }
}
