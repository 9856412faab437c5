/*
 * Robolectric tests of the app's start-up and guide screen. Fake packages are installed in the
 * shadow package manager before MainActivity is built, because the launcher decides during setup
 * whether to open the locker app or load the guide page. Bridge URLs are fed to the page's
 * WebViewClient, and reports are checked by looking for exact INFO lines under q.TAG in ShadowLog.
 * restore puts back the locale and the report switch after each test, because tests change both.
 */
package com.cmcm.style.christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.cmcm.style.christmas.config.ServiceConfigManager;
import com.cmcm.style.christmas.report.locker_theme_christ;
import com.cmcm.style.christmas.utils.GuideWebViewUtil;
import com.drarivik.common.kinfoc.q;
import com.drarivik.common.util.log.SdkLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The locker app's package, which the launcher checks for and the store links name.
     */
    private static final String LOCKER = "com.cmcm.locker";
    /**
     * The bridge URL the tests feed in for an install tap.
     */
    private static final String INSTALL = "jsbridge://installCMLocker";
    /**
     * Captured when JUnit builds the test instance, before any test changes the locale.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(defaultLocale);
        ServiceConfigManager.getInstanse(RuntimeEnvironment.getApplication()).setAllowedReportInfoFlag(true);
    }

    /**
     * Registers a minimal package whose ApplicationInfo carries the same name.
     */
    private static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.guide_webview);
    }

    /** Asks the page's bridge as the WebView would, then lets the main looper run the action. */
    private static void navigate(MainActivity activity, String url) {
        WebView view = webView(activity);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only for an exact message logged at INFO. ShadowLog keeps lines until it is cleared, so
     * tests clear it before a check that must see a new line.
     */
    private static boolean reported(String line) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(q.TAG)) {
            if (item.type == Log.INFO && item.msg.equals(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startRunsProcessCheckLoggerCrashHandlerAndReportSwitch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StyleApplication app = StyleApplication.getInstance();
        // The process name must be non-empty and contain no NUL character.
        assertFalse(app.getProcName().isEmpty() || app.getProcName().contains("\0"));
        assertTrue(RuntimeCheck.isUIProcess());
        assertTrue(SdkLogger.enable());
        // The crash handler must be installed as the default uncaught-exception handler.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(1, app.getActivityNumber());
        assertEquals(MainActivity.class.getName(), app.getForegroundActName());

        // report(0, 1) writes click_btn=1&slide_page=0: the second argument is the button and the
        // first is the page.
        locker_theme_christ.report(0, 1);
        assertTrue(reported("locker_theme_christ click_btn=1&slide_page=0"));

        // The switch is read from the settings at start and handed to the reporting client.
        ServiceConfigManager.getInstanse(app).setBooleanValue("isAllowedReportInfo", false);
        // onCreate runs again so the app reads the switch just saved; clearing the log next keeps
        // the earlier line from matching.
        app.onCreate();
        ShadowLog.clear();
        locker_theme_christ.report(0, 1);
        assertFalse(reported("locker_theme_christ click_btn=1&slide_page=0"));

        // Destroying the only activity drops the count to 0 and clears the foreground name.
        controller.destroy();
        assertEquals(0, app.getActivityNumber());
        assertEquals("", app.getForegroundActName());
    }

    @Test
    public void processKindFollowsTheNameSuffix() {
        // RuntimeCheck is static, so the finally block puts back the real process name for later
        // tests.
        try {
            RuntimeCheck.init("com.cmcm.style.christmas:service");
            assertTrue(RuntimeCheck.isServiceProcess() && !RuntimeCheck.isUIProcess() && !RuntimeCheck.isCrashProcess());
            RuntimeCheck.init("com.cmcm.style.christmas:crash");
            assertTrue(RuntimeCheck.isCrashProcess() && !RuntimeCheck.isUIProcess() && !RuntimeCheck.isServiceProcess());
            RuntimeCheck.init("com.cmcm.style.christmas");
            assertTrue(RuntimeCheck.isUIProcess() && !RuntimeCheck.isCrashProcess() && !RuntimeCheck.isServiceProcess());
        } finally {
            RuntimeCheck.init(StyleApplication.getInstance().getProcName());
        }
    }

    @Test
    public void recentLockerAppIsOpenedInsteadOfTheGuide() {
        // With version code 33020985 installed, the launcher opens the locker app and finishes
        // without loading the guide.
        install(LOCKER, 33020985);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cmcm.locker.style_ACTION", started.getAction());
        assertEquals(activity.getPackageName(), started.getStringExtra("extra_package"));
        assertEquals(1, started.getIntExtra("extra_type", 0));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

        // No activity answers the action: the guide is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true), set just above, makes starting an unresolved intent throw, so
        // this launch falls back and loads the English guide for the default locale.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("file:///android_asset/html/dist/en/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void guidePageFollowsTheDeviceLanguage() throws Exception {
        // Version 33020984 does not open the locker app, so the guide loads, here in German.
        install(LOCKER, 33020984);
        Locale.setDefault(Locale.GERMANY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("file:///android_asset/html/dist/de/index.html", shadowOf(webView(activity)).getLastLoadedUrl());

        // Each row holds a language, a country and the expected folder: Taiwan gets tw, other
        // Chinese gets cn, Portuguese splits by Brazil and Portugal, and other Portuguese or an
        // unknown language falls back to en.
        String[][] cases = {
                {"zh", "TW", "tw"}, {"zh", "CN", "cn"}, {"zh", "HK", "cn"}, {"pt", "BR", "pt-br"},
                {"pt", "PT", "pt-pt"}, {"pt", "AO", "en"}, {"eo", "", "en"},
        };
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            assertEquals(Arrays.toString(c), "file:///android_asset/html/dist/" + c[2] + "/index.html",
                    new GuideWebViewUtil().getLanguageEnvUrl());
        }
        // Every folder the code can name ships a page.
        for (String lang : new String[] {"ar", "az", "cn", "cs", "da", "de", "el", "en", "es", "fa", "fi", "fr",
                "hr", "hu", "id", "in", "it", "iw", "ja", "ko", "ms", "nl", "pl", "ro", "ru", "sk", "sr", "sv",
                "th", "tr", "tw", "uk", "vi", "pt_BR", "pt_PT", "zh_TW"}) {
            // Opening each asset throws IOException if its folder lacks index.html, which fails
            // the test.
            String[] parts = lang.split("_");
            Locale.setDefault(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
            String path = new GuideWebViewUtil().getLanguageEnvUrl().substring("file:///android_asset/".length());
            activity.getAssets().open(path).close();
        }
    }

    @Test
    public void installTapReportsAndOpensTheStore() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLog.clear();
        // With no store app installed, the tap reports click_btn=1 and opens an https page whose
        // id query names the locker package.
        navigate(activity, INSTALL);
        assertTrue(reported("locker_theme_christ click_btn=1&slide_page=0"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
        assertEquals(LOCKER, web.getData().getQueryParameter("id"));

        // With both of these packages present, the tap opens a market: URL aimed at the store
        // package instead.
        install("com.android.vending", 1);
        install("com.google.android.gsf", 1);
        navigate(activity, INSTALL);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market", store.getData().getScheme());

        // Leaving after a tap reports no click_btn=2; the log has not been cleared since the tap,
        // so any such line would show.
        controller.destroy();
        assertFalse(reported("locker_theme_christ click_btn=2&slide_page=0"));

        // A fresh activity that is left without a tap does report click_btn=2.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(reported("locker_theme_christ click_btn=2&slide_page=0"));
    }

    @Test
    public void versionQuestionTellsThePageWhetherToUpdate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The answer comes back as a javascript: URL: '0' with no locker app, and '1' once version
        // 33020984 is installed.
        navigate(activity, "jsbridge://getVer");
        assertEquals("javascript:onGetVer('0')", shadowOf(webView(activity)).getLastLoadedUrl());

        install(LOCKER, 33020984);
        navigate(activity, "jsbridge://getVer");
        assertEquals("javascript:onGetVer('1')", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void settingsKeepCrashTimesReportFlagAndPublicData() {
        ServiceConfigManager config = ServiceConfigManager.getInstanse(RuntimeEnvironment.getApplication());
        String[] slots = {"recent_crash_time_one", "recent_crash_time_two", "recent_crash_time_three"};
        // Clears the three crash-time slots so the test starts with no crashes.
        config.getAppConfig().removes(Arrays.asList(slots));
        assertFalse(config.isCrashedWithInOneDay());
        // After 100, 200 and 300 fill the three slots, 400 overwrites the smallest value, 100, in
        // the first slot.
        config.saveRecentCrashTime(100);
        config.saveRecentCrashTime(200);
        config.saveRecentCrashTime(300);
        config.saveRecentCrashTime(400);
        assertEquals(400, config.getLongValue(slots[0], 0));
        assertEquals(200, config.getLongValue(slots[1], 0));
        assertEquals(300, config.getLongValue(slots[2], 0));

        long now = System.currentTimeMillis();
        long day = 24 * 60 * 60 * 1000L;
        // Crashes 2, 3 and 8 days ago: none within a day, and only two within a week.
        config.setLongValue(slots[0], now - 2 * day);
        config.setLongValue(slots[1], now - 3 * day);
        config.setLongValue(slots[2], now - 8 * day);
        assertFalse(config.isCrashedWithInOneDay());
        assertFalse(config.isCrashExceedThreeTimesWithinOneWeek());
        // now replaces the oldest time, 8 days ago, in the third slot, giving one crash within a
        // day and three within a week, which counts as exceeding.
        config.saveRecentCrashTime(now);
        assertEquals(now, config.getLongValue(slots[2], 0));
        assertTrue(config.isCrashedWithInOneDay());
        assertTrue(config.isCrashExceedThreeTimesWithinOneWeek());

        // With the key removed, the switch defaults to on; turning it off suppresses report(1, 2),
        // whose line is click_btn=2&slide_page=1.
        config.getAppConfig().removes(Arrays.asList("isAllowedReportInfo"));
        assertTrue(config.isAllowedReportInfo());
        config.setAllowedReportInfoFlag(false);
        assertFalse(config.isAllowedReportInfo());
        ShadowLog.clear();
        locker_theme_christ.report(1, 2);
        assertFalse(reported("locker_theme_christ click_btn=2&slide_page=1"));
        config.setAllowedReportInfoFlag(true);
        locker_theme_christ.report(1, 2);
        assertTrue(reported("locker_theme_christ click_btn=2&slide_page=1"));

        // An empty value or an empty key is ignored, so uid keeps 42, stored under ifcpds_uid; an
        // unknown name reads as "".
        config.setInfocPublicData("uid", "42");
        config.setInfocPublicData("uid", "");
        config.setInfocPublicData("", "7");
        assertEquals("42", config.getInfocPublicData("uid"));
        assertEquals("42", config.getStringValue("ifcpds_uid", null));
        assertEquals("", config.getInfocPublicData("none"));
    }
}
