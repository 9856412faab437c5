/*
 * Tests the Christmas lock-screen style as a host would use it: inflateAsHost looks up the layout
 * name that StylePlugin reports and inflates it into a RelativeLayout, giving the ChristmasStyle
 * root that every other test drives. The tests push bundles through the update methods, run the
 * cover show, stop, add and remove callbacks, and animate the date and time block aside and back.
 * The snow tests reach into SnowDay and Snow fields, some by reflection, and use RecordingCanvas
 * to capture where each flake is drawn at given times. Smaller tests check ScaleImageView's ratio
 * measuring and DimenUtils' dp conversion.
 */
package com.cmcm.style.christmas.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.style.christmas.R;
import com.cmcm.style.christmas.StylePlugin;
import com.cmcm.style.christmas.content.StyleConstant;
import com.cmcm.style.christmas.model.GotoType;
import com.cmcm.style.christmas.utils.DimenUtils;
import com.cmcm.style.christmas.utils.IconUtils;
import com.cmcm.style.christmas.utils.TypefaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenStyleTest {

    /** Does the host's part: resolves the plug-in's layout by name and inflates it into a RelativeLayout. */
    private static ChristmasStyle inflateAsHost() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout lockScreen = new RelativeLayout(screen);
        screen.setContentView(lockScreen);
        // The layout id is resolved from its name with getIdentifier, as a host without the
        // plug-in's R class would, and the main looper is then idled so work posted during
        // inflation runs before the test looks at the views.
        int id = screen.getResources().getIdentifier(new StylePlugin().getStyleLayout(), "layout", screen.getPackageName());
        LayoutInflater.from(screen).inflate(id, lockScreen, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The inflated root is the layout's only child and must be a ChristmasStyle.
        return (ChristmasStyle) lockScreen.getChildAt(0);
    }

    private static SnowDay snowDay(ChristmasStyle style) throws Exception {
        // snowDay is private in SnowView, so it is read by reflection from the view found by its
        // id.
        java.lang.reflect.Field field = SnowView.class.getDeclaredField("snowDay");
        field.setAccessible(true);
        return (SnowDay) field.get(style.findViewById(R.id.snow_view_drarivik));
    }

    /**
     * The same poll-then-assert pattern as the crash tests, with 20 ms steps and a fixed 10 s
     * limit.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Records where each flake is drawn. */
    private static class RecordingCanvas extends Canvas {
        final List<float[]> positions = new ArrayList<float[]>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void translate(float dx, float dy) {
            positions.add(new float[] {dx, dy});
        }
    }

    @Test
    public void pluginLayoutResolvesToTheStyleWithItsWidgets() {
        StylePlugin plugin = new StylePlugin();
        assertEquals("layout_christmas", plugin.getStyleLayout());
        assertEquals(1, plugin.getPluginVersion());
        assertEquals(GotoType.GOTO_WEATHER, plugin.getGotoType());

        ChristmasStyle style = inflateAsHost();
        assertTrue(style.findViewById(R.id.tv_drarivik_time) instanceof TimeWidget);
        assertTrue(style.findViewById(R.id.tv_drarivik_date) instanceof DateWidget);
        assertTrue(style.findViewById(R.id.snow_view_drarivik) instanceof SnowView);
        assertSame(style.findViewById(R.id.layout_date_and_time_drarivik), style.dateAndTimeLayout);
        WeatherWidget weather = style.findViewById(R.id.tv_drarivik_weather);
        assertNotNull(weather.getTypeface());
        // The weather widget must use the same cached typeface object that TypefaceManager returns
        // for FONT_DATE, not merely an equal one.
        assertSame(TypefaceManager.get(style.getContext(), IconUtils.FONT_DATE), weather.getTypeface());
    }

    @Test
    public void bundlesUpdateTheWidgets() {
        ChristmasStyle style = inflateAsHost();
        Bundle time = new Bundle();
        time.putString(StyleConstant.TimeKey.KEY_SETTIME, "12:30");
        style.updateTime(time);
        Bundle date = new Bundle();
        date.putString(StyleConstant.DateKey.KEY_SETDATE, "Fri, Dec 25");
        style.updateDate(date);
        Bundle weather = new Bundle();
        weather.putString(StyleConstant.WeatherKey.KEY_SETTEMPERATURE, "-3");
        weather.putInt(StyleConstant.WeatherKey.KEY_SETICON, IconUtils.DATE_ICON_WEATHER_LIGHT_SNOW);
        style.updateWeather(weather);

        // Empty bundles must leave the earlier time and date alone, and a weather bundle without
        // an icon must not replace the light-snow glyph set before.
        style.updateTime(new Bundle());
        style.updateDate(new Bundle());
        Bundle noIcon = new Bundle();
        noIcon.putString(StyleConstant.WeatherKey.KEY_SETTEMPERATURE, "-4");
        style.updateWeather(noIcon);

        assertEquals("12:30", ((TimeWidget) style.findViewById(R.id.tv_drarivik_time)).getText().toString());
        assertEquals("Fri, Dec 25", ((DateWidget) style.findViewById(R.id.tv_drarivik_date)).getText().toString());
        assertEquals(IconUtils.getIcon(IconUtils.DATE_ICON_WEATHER_LIGHT_SNOW),
                ((WeatherWidget) style.findViewById(R.id.tv_drarivik_weather)).getText().toString());
    }

    @Test
    public void snowFallsInBatchesUpToTheCapWhileShown() throws Exception {
        ChristmasStyle style = inflateAsHost();
        final SnowDay snow = snowDay(style);
        // A one-unit gap between batches lets the flake count reach the cap well inside the 10 s
        // wait.
        snow.mCreateRainDeltaTime = 1;
        style.onCoverStartShow();
        assertTrue(snow.isStart());
        waitFor(() -> snow.mRainList.size() >= 100);
        Thread.sleep(100);
        synchronized (snow.mLock) {
            // Flakes come in batches of four; with at least 100 reached, staying at or under 103
            // and divisible by four pins the count to exactly 100, so creation has stopped at the
            // cap. The lock is held because another thread fills the list.
            assertTrue(snow.mRainList.size() <= 100 + 3);
            assertEquals(0, snow.mRainList.size() % 4);
        }

        // The first frame starts each flake's clock; later frames draw every flake lower.
        snow.draw(new RecordingCanvas(), 1000);
        RecordingCanvas early = new RecordingCanvas();
        snow.draw(early, 1500);
        RecordingCanvas late = new RecordingCanvas();
        snow.draw(late, 3500);
        // One translate per flake in each frame, and the same flakes in both frames.
        assertEquals(snow.mRainList.size(), early.positions.size());
        assertEquals(early.positions.size(), late.positions.size());
        for (int i = 0; i < early.positions.size(); i++) {
            assertTrue(late.positions.get(i)[1] > early.positions.get(i)[1]);
        }

        style.onCoverStopShow();
        // Stopping the cover both stops the snow and clears every flake.
        assertFalse(snow.isStart());
        assertTrue(snow.mRainList.isEmpty());
    }

    @Test
    public void snowRules() throws Exception {
        ChristmasStyle style = inflateAsHost();
        Bitmap flake = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);

        // A slow device: at most 34 frames a second over the first two seconds turns snow off.
        SnowDay slow = new SnowDay(new View(style.getContext()));
        slow.load();
        slow.start();
        slow.draw(new RecordingCanvas(), 0);
        SnowDay fast = new SnowDay(new View(style.getContext()));
        fast.load();
        fast.start();
        for (int i = 0; i < 80; i++) {
            // The fast view draws 81 frames over the two seconds and the slow one only two; 81 is
            // above 34 frames a second times 2, which is 68.
            fast.draw(new RecordingCanvas(), i);
        }
        long before = System.currentTimeMillis();
        // The wait is real time, since the frame check is expected to span wall-clock time rather
        // than the times passed to draw.
        while (System.currentTimeMillis() - before < 2000) {
            Thread.sleep(50);
        }
        slow.draw(new RecordingCanvas(), 1);
        fast.draw(new RecordingCanvas(), 81);
        assertFalse(slow.isStart());
        // Once turned off for a slow device, start no longer switches snow back on.
        slow.start();
        assertFalse(slow.isStart());
        assertTrue(fast.mCheckDrawFrame && fast.isStart());
        fast.stop(true);

        // Scrolling: paused from 30% of the window height, a smaller batch below it.
        double distance = DimenUtils.getWindowHeight() * 0.3;
        SnowDay scrolled = new SnowDay(new View(style.getContext()));
        // 15% of the pause distance (on a 1920 px window: 576 px, then 86 px) halves the batch
        // from 4 to 2 flakes while creation keeps running; reaching the full 30% pauses and stops
        // the task, and scrolling back to 0 restores both.
        scrolled.onScroll((int) Math.round(distance * 0.15));
        assertEquals(2, scrolled.mCreateRainNum);
        assertTrue(scrolled.mRainTask.isStart());
        scrolled.onScroll((int) Math.ceil(distance));
        assertTrue(scrolled.mPause);
        assertFalse(scrolled.mRainTask.isStart());
        scrolled.onScroll(0);
        assertEquals(4, scrolled.mCreateRainNum);
        assertFalse(scrolled.mPause);
        scrolled.stop(true);

        // Alpha rises from 70% of the maximum, is clamped, then falls to 0 after 65%.
        Snow.SNOW_DISTANCE = 1440;
        Snow snow = new Snow(flake, 100, -20, 9000, 0, 200, 1.2f, 90f, 1f, 1f);
        // With a maximum of 200, alpha starts at 70%, which is 140, is clamped at 200 by 0.3, and
        // from 0.65 falls linearly: 0.825 is halfway to 1, giving 100, and 1 gives 0.
        assertEquals(140, snow.calculateAlpha(0f));
        assertEquals(200, snow.calculateAlpha(0.3f));
        assertEquals(100, snow.calculateAlpha(0.825f));
        assertEquals(0, snow.calculateAlpha(1f));

        // Motion: the duration shrinks with the speed so each flake covers SNOW_DISTANCE.
        assertEquals(7500, snow.mDuration, 1);
        assertEquals(0.192f, snow.mSpeed, 1e-4);
        snow.startAnim();
        RecordingCanvas canvas = new RecordingCanvas();
        // The first draw at 5000 starts the flake's clock at its start y of -20; 1000 ms later it
        // has moved 0.192 × 1000 = 192 px, and at 5000 + 7500 its run is complete and it reports
        // stopped.
        snow.draw(canvas, new android.graphics.Paint(), 5000, true);
        snow.draw(canvas, new android.graphics.Paint(), 6000, true);
        assertEquals(-20f, canvas.positions.get(0)[1], 0.5f);
        assertEquals(-20f + 192f, canvas.positions.get(1)[1], 1f);
        snow.draw(canvas, new android.graphics.Paint(), 5000 + 7500, true);
        assertTrue(snow.isStop());
    }

    @Test
    public void dateAndTimeStepAsideAndBack() {
        ChristmasStyle style = inflateAsHost();
        assertTrue(style.topDistance > 0 && style.leftDistance > 0);
        // The animations run on the main looper, so idling it for a second lets them finish: the
        // block moves up and left by the stored distances and shrinks to 70%, then scrollBack
        // returns it to no offset at full scale.
        style.scrollStepAside(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-style.leftDistance, style.dateAndTimeLayout.getTranslationX(), 0.5f);
        assertEquals(-style.topDistance, style.dateAndTimeLayout.getTranslationY(), 0.5f);
        assertEquals(0.7f, style.dateAndTimeLayout.getScaleX(), 0.001f);
        assertEquals(0.7f, style.dateAndTimeLayout.getScaleY(), 0.001f);
        style.scrollBack(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, style.dateAndTimeLayout.getTranslationX(), 0.001f);
        assertEquals(0f, style.dateAndTimeLayout.getTranslationY(), 0.001f);
        assertEquals(1f, style.dateAndTimeLayout.getScaleX(), 0.001f);

        // adjustMarginTop writes the top margin straight into the layout params, and the top
        // offset is 60 dp turned into pixels at the display density.
        style.adjustMarginTop(123);
        assertEquals(123, ((RelativeLayout.LayoutParams) style.getLayoutParams()).topMargin);
        Context context = style.getContext();
        assertEquals(Math.round(60 * context.getResources().getDisplayMetrics().density), style.getTopOffset());
    }

    @Test
    public void scaleImageViewTakesItsHeightFromTheRatioAttribute() {
        ScaleImageView image = new ScaleImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "1.5").build());
        // With an exact width of 300 px and no height limit, the ratio alone sets the height: 300
        // / 1.5 = 200.
        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, image.getMeasuredHeight());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpToPixelsAtTheDisplayDensity() {
        // xxhdpi has a density of 3, so 10 dp gives 30 px and 6 dp gives 18 px; init reads the
        // density, so it has to run under this configuration before dp2px.
        DimenUtils.init(RuntimeEnvironment.getApplication());
        assertEquals(30, DimenUtils.dp2px(10));
        assertEquals(18, DimenUtils.dp2px(6));
    }

    @Test
    public void weatherTapRunsTheGotoAndRemovalEmptiesTheStyle() {
        ChristmasStyle style = inflateAsHost();
        final int[] runs = {0};
        style.setRunnable(() -> runs[0]++);
        // After the cover is added, a tap on the weather widget runs the goto runnable exactly
        // once, and removing the cover leaves the style with no children.
        style.onCoverAdd();
        assertTrue(style.findViewById(R.id.tv_drarivik_weather).performClick());
        assertEquals(1, runs[0]);
        style.onCoverRemoved();
        assertEquals(0, style.getChildCount());
    }
}
