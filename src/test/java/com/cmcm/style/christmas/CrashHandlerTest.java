/*
 * Exercises the crash handler singleton end to end under Robolectric: uncaught exceptions become
 * crash log files, start a service that queries the server for a solution, and are zipped and
 * uploaded by the dump uploader to a local CrashServer. The JVM proxy properties point at that
 * server. setUp builds the main activity, makes a fresh temp folder and server, and empties the
 * crash and ANR log folders so every test starts with no logs; tearDown stops the server and drops
 * the proxy settings. The handler, uploader, config and ANR watchdog are shared singletons, so
 * each test resets the counters, times and network state it relies on, and helpers poll for work
 * done on background threads.
 */
package com.cmcm.style.christmas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cmcm.style.christmas.config.ServiceConfigManager;
import com.cmcm.style.christmas.service.CrashReportService;
import com.cmcm.style.christmas.utils.ZipHelper;

import crashserver.CrashServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private CrashServer server;
    private File work;
    /**
     * The same singleton in every test, so log folders and its static fields outlive a single
     * test; the clearing in setUp is what keeps log counts predictable.
     */
    private final CrashHandler handler = CrashHandler.getInstance();

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        work = Files.createTempDirectory("crash").toFile();
        server = new CrashServer(0, new File(work, "server"));
        // The standard JVM proxy properties send plain HTTP from the code under test to the local
        // server, so the query and upload hosts named in the code never have to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Both the crash and the ANR folder are emptied with the clear-all flag, which
        // crashLogListingAndClearing shows removes every prefixed log rather than keeping the
        // newest three.
        for (String folder : new String[] {handler.getLogPath(), CrashHandler.getANRPath()}) {
            handler.clearCrashLogs(true, new File(folder).listFiles());
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so later tests do not send requests to the port of a server that has been
        // stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Replaces the network that ConnectivityManager reports as active with a connected WiFi or
     * mobile one; uploadRateLimitAndWifiRule relies on uploads going out only on WiFi.
     */
    private static void setWifi(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls every 50 ms until the condition holds or the deadline passes, then asserts it once
     * more, so a timeout fails the test instead of letting it run on; 20000 ms allows about 400
     * polls.
     */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Returns entry names in their stored order, which matters because callers compare against
     * ordered lists such as crash.zip followed by other_info.txt.
     */
    private static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<String>();
        ZipFile zipFile = new ZipFile(zip);
        zipFile.stream().forEach(e -> names.add(e.getName()));
        zipFile.close();
        return names;
    }

    /**
     * Returns the first received upload whose file name starts with the prefix, or null, so
     * callers can assert that an upload with a given name arrived.
     */
    private File upload(String prefix) {
        for (File file : server.getUploads()) {
            if (file.getName().startsWith(prefix)) {
                return file;
            }
        }
        return null;
    }

    private void waitForUploader() throws InterruptedException {
        // Uploads run on another thread; this waits up to 20 s for the uploader's busy flag to
        // drop before a test looks at files or counters.
        waitFor(() -> !DumpUploader.getInstance().mUploading, 20000);
    }

    @Test
    public void uncaughtExceptionWritesTheCrashLogThenCallsThePreviousHandler() throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Swaps the static previous-handler field by reflection so the chained handler only
        // records throwables, and the finally block puts the old value back for the other tests.
        Field old = CrashHandler.class.getDeclaredField("mOldHandler");
        old.setAccessible(true);
        Object previous = old.get(null);
        old.set(null, (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
        try {
            // Five older 0.9 logs plus the new crash make six; only four are expected to remain,
            // sorted newest name first: the new 1.0 log, then 0.9_5, 0.9_4 and 0.9_3, so the two
            // oldest are pruned.
            for (int i = 1; i <= 5; i++) {
                write(new File(handler.getLogPath(), "crash_0.9_" + i + "__20200101_000000.txt"), "old");
            }
            final RuntimeException crash = new IllegalStateException("snow stuck", new ArithmeticException("inner"));
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // The uncaught handler runs on the dying thread, so join makes sure logging and
            // chaining have finished before the assertions.
            thread.join();
            assertEquals(Arrays.asList(crash), handedOn);

            String key = CalcDumpKey.getDumpKey(crash);
            File[] logs = handler.getCrashLogs(handler.getLogPath(), "crash_");
            assertEquals(4, logs.length);
            assertTrue(logs[0].getName().startsWith("crash_1.0_" + key + "__"));
            assertEquals("crash_0.9_3__20200101_000000.txt", logs[3].getName());
            String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text.startsWith("-----infromation----\nme=1.0\n"));
            assertTrue(text.contains("----exception localized message----\nsnow stuck"));
            assertTrue(text.contains("java.lang.ArithmeticException: inner"));
            assertTrue(text.contains("dumpkey=" + key));

            // throwOne is expected to pass a new throwable whose cause is the IOException to the
            // previous handler without writing another log, so the count stays at four.
            handler.throwOne(new IOException("disk"));
            assertEquals(2, handedOn.size());
            assertSame(handedOn.get(1).getCause().getClass(), IOException.class);
            assertEquals(4, handler.getCrashLogs(handler.getLogPath(), "crash_").length);
        } finally {
            old.set(null, previous);
        }
    }

    @Test
    public void crashAsksTheServerForAnOnlineSolution() throws Exception {
        // Clears earlier starts so the next started service is the one this crash caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        RuntimeException crash = new RuntimeException("query");
        handler.uncaughtException(null, crash);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CrashReportService.ACTION_REPORT_CRASH, intent.getAction());
        String url = intent.getStringExtra(CrashReportService.EXTRA_URL);
        // The URL is split at the calc parameter, whose value must be the decimal CRC32 of the
        // query text followed by the literal calc suffix checked below.
        String query = url.substring(0, url.indexOf("&calc="));
        assertTrue(query.startsWith("http://dumpquery.example/dump/publicnet/querydumpkey.php?ver=1.6&upflag=0&dumpkey="
                + CalcDumpKey.getDumpKey(crash) + "&prod_id=2228225&mdl_file_name=com.cmcm.style.christmas&"));
        CRC32 crc = new CRC32();
        crc.update((query + "&calc=CALC_KEY_PLACEHOLDER").getBytes());
        assertEquals(query + "&calc=" + crc.getValue(), url);

        // Running the intent service performs the request; with the proxy set, the server records
        // the exact URL it received.
        Robolectric.buildIntentService(CrashReportService.class, intent).create().handleIntent();
        assertEquals(Arrays.asList(url), server.getQueries());
    }

    @Test
    public void crashFilesAreZippedAndUploadedOverWifi() throws Exception {
        // WiFi plus a zero count and time puts the uploader outside any rate limit, so the crash
        // is sent straight away.
        setWifi(true);
        ServiceConfigManager config = ServiceConfigManager.getInstanse(RuntimeEnvironment.getApplication());
        config.setLastBugFeedCount(0);
        config.setLastBugFeedTime(0);
        RuntimeException crash = new RuntimeException("upload");
        handler.uncaughtException(null, crash);
        waitForUploader();

        String key = CalcDumpKey.getDumpKey(crash);
        // Upload names begin with the wallpaper_dump_ prefix, the dump key and a double
        // underscore.
        File zip = upload("wallpaper_dump_" + key + "__");
        assertNotNull(server.getUploads().toString(), zip);
        // The outer zip holds crash.zip plus other_info.txt; the inner crash.zip holds only the
        // one crash log from this test.
        assertEquals(Arrays.asList("crash.zip", "other_info.txt"), entries(zip));
        ZipHelper.releaseZipToFile(zip.getPath(), work.getPath() + "/unzipped");
        List<String> crashFiles = entries(new File(work, "unzipped/crash.zip"));
        assertEquals(1, crashFiles.size());
        assertTrue(crashFiles.get(0).startsWith("crash_1.0_" + key + "__"));
        // After a successful send the log folder has no crash_ files (getCrashLogs then returns
        // null) and the feed count rises from 0 to 1.
        assertNull(handler.getCrashLogs(handler.getLogPath(), "crash_"));
        assertEquals(1, config.getLastBugFeedCount());
    }

    @Test
    public void uploadRateLimitAndWifiRule() throws Exception {
        ServiceConfigManager config = ServiceConfigManager.getInstanse(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        // {count, minutes since the last send, expected to send, count afterwards}
        long[][] cases = {{1, 20, 0, 1}, {2, 40, 1, 3}, {3, 120, 0, 3}, {3, 25 * 60, 1, 0}};
        setWifi(true);
        // Traced cases: count 1 sent 20 min ago is held and stays 1; count 2 at 40 min is sent and
        // becomes 3; count 3 at 120 min is held; count 3 a little over a day ago is sent and the
        // count resets to 0.
        for (long[] c : cases) {
            // The log is written again each round so that a send shows up as the folder emptying.
            write(new File(handler.getLogPath(), "crash_1.0_7__20250101_000000.txt"), "rate");
            config.setLastBugFeedCount((int) c[0]);
            config.setLastBugFeedTime(now - c[1] * minute);
            DumpUploader.getInstance().startUploadDumpFiles();
            waitForUploader();
            assertEquals(Arrays.toString(c), c[2] == 1, handler.getCrashLogs(handler.getLogPath(), "crash_") == null);
            assertEquals(c[3], config.getLastBugFeedCount());
        }

        // Off WiFi nothing is sent even though the count and time would allow it, and the log is
        // kept.
        setWifi(false);
        write(new File(handler.getLogPath(), "crash_1.0_7__20250101_000000.txt"), "rate");
        config.setLastBugFeedCount(0);
        config.setLastBugFeedTime(0);
        int sent = server.getUploads().size();
        DumpUploader.getInstance().startUploadDumpFiles();
        // Checked right away without waiting, because on mobile the uploader is expected never to
        // start a background upload.
        assertFalse(DumpUploader.getInstance().mUploading);
        assertEquals(sent, server.getUploads().size());
        assertNotNull(handler.getCrashLogs(handler.getLogPath(), "crash_"));
    }

    @Test
    public void mainThreadStallLeavesAnAnrLog() throws Exception {
        // A tick the looper reset dropped between tests leaves the watchdog on its last stall:
        // run its next tick, so this stall counts as a new one.
        final Field ticks = ANRChecker.class.getDeclaredField("mTicks");
        ticks.setAccessible(true);
        // The watchdog's tick counter is read by reflection; the loop below idles the main looper
        // until it changes.
        final long before = ticks.getLong(ANRChecker.getIns());
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                return ticks.getLong(ANRChecker.getIns()) != before;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 15000);
        // Clearing after the fresh tick leaves only logs written for the stall that follows.
        handler.clearCrashLogs(true, new File(CrashHandler.getANRPath()).listFiles());
        // The ANR log name is expected to carry the id of the main looper's thread.
        long mainTid = Looper.getMainLooper().getThread().getId();
        final File[] anr = new File[1];
        // The main thread stalls here, past the watchdog's five seconds.
        waitFor(() -> (anr[0] = anrLogOfThisStall()) != null, 30000);
        assertTrue(anr[0].getName().startsWith("anr_1.0_" + mainTid + "__"));
    }

    /**
     * Finds the ANR log whose text names this test method, meaning the captured main-thread stack
     * is from this stall; a file that cannot be read yet is skipped and the caller polls again.
     */
    private File anrLogOfThisStall() {
        File[] logs = handler.getCrashLogs(CrashHandler.getANRPath(), "anr_");
        for (File log : logs == null ? new File[0] : logs) {
            try {
                if (new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                        .contains("mainThreadStallLeavesAnAnrLog")) {
                    return log;
                }
            } catch (IOException e) {
                // Still being written.
            }
        }
        return null;
    }

    @Test
    public void dumpKeyAndProbeRules() {
        String[] keys = new String[2];
        for (int i = 0; i < 2; i++) {
            // The two exceptions differ only in message and share a cause from siteA, and their
            // keys must match, so the message does not enter the key; an exception with a
            // different type and no cause must give another key.
            keys[i] = CalcDumpKey.getDumpKey(new RuntimeException("message " + i, siteA()));
        }
        assertEquals(keys[0], keys[1]);
        assertFalse(keys[0].equals(CalcDumpKey.getDumpKey(new IllegalStateException())));

        // Only a TimeoutException whose message reports a finalize() timeout counts; another
        // timeout message, or the same text on a RuntimeException, does not.
        assertTrue(ProbeCrash.isGcFinalizyCrash(new java.util.concurrent.TimeoutException(
                "android.os.BinderProxy.finalize() timed out after 10 seconds")));
        assertFalse(ProbeCrash.isGcFinalizyCrash(new java.util.concurrent.TimeoutException("read timed out")));
        assertFalse(ProbeCrash.isGcFinalizyCrash(new RuntimeException("finalize() timed out")));

        Context app = RuntimeEnvironment.getApplication();
        ServiceConfigManager config = ServiceConfigManager.getInstanse(app);
        // Removing the three stored crash times makes the probe start with no history, so logcat
        // printing is off until a crash an hour ago is saved and the probe runs again.
        config.getAppConfig().removes(Arrays.asList("recent_crash_time_one", "recent_crash_time_two",
                "recent_crash_time_three"));
        ProbeCrash.probe(app);
        RuntimeException one = new RuntimeException("one");
        assertFalse(ProbeCrash.shouldPrintLogcat(one));
        config.saveRecentCrashTime(System.currentTimeMillis() - 60 * 60 * 1000L);
        ProbeCrash.probe(app);
        assertTrue(ProbeCrash.shouldPrintLogcat(one));
    }

    private static Exception siteA() {
        return new UnsupportedOperationException("site");
    }

    @Test
    public void crashLogListingAndClearing() throws Exception {
        File folder = new File(work, "logs");
        // getCrashLogs gives null, not an empty array, both for a missing folder and when no name
        // has the prefix.
        assertNull(handler.getCrashLogs(folder.getPath(), "crash_"));
        write(new File(folder, "other.txt"), "x");
        assertNull(handler.getCrashLogs(folder.getPath(), "crash_"));
        // Written out of order; the listing comes back sorted by name descending, crash_e first
        // and crash_a last, with full paths.
        for (String name : new String[] {"crash_b", "crash_d", "crash_a", "crash_c", "crash_e"}) {
            write(new File(folder, name), name);
        }
        File[] logs = handler.getCrashLogs(folder.getPath(), "crash_");
        assertEquals("crash_e", logs[0].getName());
        assertEquals("crash_a", logs[4].getName());
        assertEquals(new File(folder, "crash_e").getPath(), logs[0].getPath());

        // With false the three newest (e, d, c) are kept and a and b deleted; with true all
        // prefixed logs go, while other.txt is left alone.
        handler.clearCrashLogs(false, logs);
        assertArrayEquals(new String[] {"crash_e", "crash_d", "crash_c"},
                Arrays.stream(handler.getCrashLogs(folder.getPath(), "crash_")).map(File::getName).toArray());
        handler.clearCrashLogs(true, handler.getCrashLogs(folder.getPath(), "crash_"));
        assertNull(handler.getCrashLogs(folder.getPath(), "crash_"));
        assertTrue(new File(folder, "other.txt").exists());
    }

    @Test
    public void uploadsAreGroupedByNameWithTheirDumpTag() throws Exception {
        File folder = new File(work, "group");
        File a1 = write(new File(folder, "crash_1.0_123__20250101_000000.txt"), "a1");
        File a2 = write(new File(folder, "crash_1.0_123__20250102_000000.txt"), "a2");
        File b = write(new File(folder, "crash_1.0_456__20250101_000000.txt"), "b");
        File c = write(new File(folder, "anr_odd.txt"), "c");
        // Logs are grouped by the key after the version in their names: both 123 logs go into one
        // upload, 456 into another, and anr_odd.txt, which has no such key, goes under 0; every
        // name ends with the uuid and a 1 between double underscores.
        DumpUploader.getInstance().sortAndDoUploading(new File[] {a1, a2, b, c}, "wallpaper_dump_", "uuid");

        assertEquals(3, server.getUploads().size());
        File grouped = upload("wallpaper_dump_123__uuid__1__");
        ZipHelper.releaseZipToFile(grouped.getPath(), work.getPath() + "/g");
        assertEquals(Arrays.asList(a1.getName(), a2.getName()), entries(new File(work, "g/crash.zip")));
        assertNotNull(upload("wallpaper_dump_456__uuid__1__"));
        assertNotNull(upload("wallpaper_dump_0__uuid__1__"));
        // Every source file is deleted once its group has been uploaded.
        assertFalse(a1.exists() || a2.exists() || b.exists() || c.exists());
    }

    @Test
    public void zipHelperZipsFoldersAndRefusesParentEntries() throws Exception {
        File src = new File(work, "src/tree");
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "sub/b.txt"), "beta");
        new File(src, "empty").mkdirs();
        File out = new File(work, "tree.zip");
        // zipFolder keeps the folder's own name as the root, so extraction gives dest/tree/...,
        // and the empty directory survives as a directory.
        ZipHelper.zipFolder(src.getPath(), out.getPath());
        ZipHelper.releaseZipToFile(out.getPath(), work.getPath() + "/dest");
        assertEquals("beta", new String(Files.readAllBytes(new File(work, "dest/tree/sub/b.txt").toPath())));
        assertTrue(new File(work, "dest/tree/empty").isDirectory());

        File list = new File(work, "list.zip");
        // A missing file is skipped rather than failing the zip, which still reports true and
        // holds only a.txt.
        assertTrue(ZipHelper.CreateZipFiles(new File[] {new File(src, "a.txt"), new File(src, "missing")}, list));
        assertEquals(Arrays.asList("a.txt"), entries(list));

        File evil = new File(work, "evil.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil));
        // An entry whose name climbs out of the target with .. must make extraction throw
        // IOException and write nothing outside the target folder.
        zos.putNextEntry(new ZipEntry("ok/../../escape.txt"));
        zos.write(1);
        zos.close();
        try {
            ZipHelper.releaseZipToFile(evil.getPath(), work.getPath() + "/dest2");
            fail();
        } catch (IOException expected) {
            assertFalse(new File(work, "escape.txt").exists());
        }
    }
}
