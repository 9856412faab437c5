/*
 * Drives the plug-in's lock screen style as a host would and prints what it shows at each step. A
 * bare Activity hosts a RelativeLayout, the plug-in's layout is found by name and inflated into
 * it, and the inflated root view is then used through IPluginStyle for data and through
 * ICoverState for the cover lifecycle. The calls follow that lifecycle in order: add, update time,
 * date and weather, start show, animate frames, step aside and back, tap, stop, remove. The
 * helpers read views back out of lockScreen, so they work only after the style has been inflated
 * into it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.style.christmas.R;
import com.cmcm.style.christmas.StylePlugin;
import com.cmcm.style.christmas.content.StyleConstant;
import com.cmcm.style.christmas.model.ICoverState;
import com.cmcm.style.christmas.model.IPluginStyle;
import com.cmcm.style.christmas.utils.IconUtils;
import com.cmcm.style.christmas.widget.SnowDay;
import com.cmcm.style.christmas.widget.SnowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Plays the host locker app's part with the plug-in, under Robolectric, and prints what the lock
 * screen shows at each step. Run with: mvn -q test -Dtest=LockerHost
 */
@RunWith(RobolectricTestRunner.class)
public class LockerHost {

    /**
     * The host's container; text and show search it, so it must hold the inflated style before
     * either is called.
     */
    private RelativeLayout lockScreen;

    /**
     * Reads a TextView's text by id; an id not found gives null, and getText on it then throws
     * NullPointerException.
     */
    private String text(int id) {
        return ((TextView) lockScreen.findViewById(id)).getText().toString();
    }

    /**
     * Prints the time, the date and the weather text's first code point in hex; empty weather text
     * makes codePointAt throw StringIndexOutOfBoundsException.
     */
    private void show(String step) {
        System.out.println(step + ": time=" + text(R.id.tv_drarivik_time) + " date=" + text(R.id.tv_drarivik_date)
                + " weather icon=U+" + Integer.toHexString(text(R.id.tv_drarivik_weather).codePointAt(0)));
    }

    /**
     * Counts flakes by reading the SnowView's snowDay field by reflection and taking the size of
     * its mRainList; getDeclaredField throws NoSuchFieldException if that field is renamed.
     */
    private int flakes(View style) throws Exception {
        java.lang.reflect.Field field = SnowView.class.getDeclaredField("snowDay");
        field.setAccessible(true);
        SnowDay snowDay = (SnowDay) field.get(style.findViewById(R.id.snow_view_drarivik));
        return snowDay.mRainList.size();
    }

    @Test
    public void showLockScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        lockScreen = new RelativeLayout(host);
        host.setContentView(lockScreen);

        StylePlugin plugin = new StylePlugin();
        System.out.println("Plug-in: layout=" + plugin.getStyleLayout() + " version=" + plugin.getPluginVersion()
                + " goto=" + plugin.getGotoType());
        // The plug-in names its layout as a string, so it is turned into a resource id in the
        // host's package; an unknown name gives 0, and inflate then fails.
        int layout = host.getResources().getIdentifier(plugin.getStyleLayout(), "layout", host.getPackageName());
        // Attaching to lockScreen makes the style's root its first child, which the next line
        // reads.
        LayoutInflater.from(host).inflate(layout, lockScreen, true);
        View style = lockScreen.getChildAt(0);
        // Runs whatever the inflation posted to the main looper before the style is used.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Inflated " + style.getClass().getName());

        // One view implements both interfaces; if it did not, either cast would throw
        // ClassCastException.
        IPluginStyle plugged = (IPluginStyle) style;
        ICoverState cover = (ICoverState) style;
        plugged.setRunnable(() -> System.out.println("Goto run: the host opens the weather page"));
        cover.onCoverAdd();
        Bundle time = new Bundle();
        time.putString(StyleConstant.TimeKey.KEY_SETTIME, "23:59");
        plugged.updateTime(time);
        Bundle date = new Bundle();
        date.putString(StyleConstant.DateKey.KEY_SETDATE, "Thu, Dec 24");
        plugged.updateDate(date);
        Bundle weather = new Bundle();
        weather.putString(StyleConstant.WeatherKey.KEY_SETTEMPERATURE, "-2");
        weather.putInt(StyleConstant.WeatherKey.KEY_SETICON, IconUtils.DATE_ICON_WEATHER_HEAVY_SNOW);
        plugged.updateWeather(weather);
        show("Updated");

        cover.onCoverStartShow();
        for (int frame = 1; frame <= 3; frame++) {
            Thread.sleep(500);
            // Both the wall clock and the main looper's clock move half a second before each frame
            // is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Drawing into a bitmap runs the style's drawing code; each size is at least 1 because
            // createBitmap rejects 0, which a view without a layout reports.
            style.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                    Math.max(1, style.getWidth()), Math.max(1, style.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
            System.out.println("Frame " + frame + ": " + flakes(style) + " flakes falling");
        }

        View block = style.findViewById(R.id.layout_date_and_time_drarivik);
        plugged.scrollStepAside(true);
        // A second of looper time lets anything the call posted run before the block's translation
        // and scale are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Stepped aside: date and time at translation (" + block.getTranslationX() + ", "
                + block.getTranslationY() + ") scale " + block.getScaleX());
        plugged.scrollBack(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Back: translation (" + block.getTranslationX() + ", " + block.getTranslationY()
                + ") scale " + block.getScaleX());

        System.out.println("Tapping the weather widget");
        style.findViewById(R.id.tv_drarivik_weather).performClick();

        cover.onCoverStopShow();
        // Counts again after stopping, to show what the stop leaves in the list.
        System.out.println("Stopped: " + flakes(style) + " flakes");
        cover.onCoverRemoved();
        System.out.println("Removed: the style holds " + ((android.view.ViewGroup) style).getChildCount() + " views");
    }
}
