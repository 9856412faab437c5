/*
 * Checks that SdkLogger writes to logcat, captured by ShadowLog, and to the files of KLogHelper's
 * normal and debug handlers; it also tests FileLogHandler's rotation and the stack-trace helpers.
 * setUp builds MainActivity before it asks KLogHelper and DebugLogHandler for their output paths.
 * File writes can land after the logging call returns, so file checks poll with waitFor for up to
 * five seconds. A random nonce marks each test's messages, since the same log files can hold lines
 * from other tests. tearDown calls enable so that a disable from one test does not carry over.
 */
package com.drarivik.common.util.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.cmcm.style.christmas.KLogHelper;
import com.cmcm.style.christmas.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SdkLoggerTest {

    private static final String TAG = "SdkLoggerTest";
    private final String nonce = UUID.randomUUID().toString();
    private File normalLog;
    private File debugDir;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        normalLog = new File(KLogHelper.getInstance().getNormalOutputPath(), "android_ui_log_1");
        debugDir = new File(DebugLogHandler.getInstance(KLogHelper.getInstance()).getOutputPath());
    }

    @After
    public void tearDown() {
        SdkLogger.enable();
    }

    private static String read(File file) {
        try {
            // A missing file reads as "", so polling can start before the handler has created it.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms until the condition holds or five seconds pass, then checks once more
        // so that a timeout fails the test.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean inLogcat(int type, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            if (item.type == type && item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messagesReachLogcatAndTheNormalLogFile() throws Exception {
        // The normal log lives under the app's files/error folder.
        assertTrue(normalLog.getParent().endsWith("/files/error"));
        SdkLogger.debug(TAG, "debug " + nonce);
        SdkLogger.info(TAG, "info " + nonce);
        SdkLogger.error(TAG, "error " + nonce);
        assertTrue(inLogcat(Log.DEBUG, "debug " + nonce));
        assertTrue(inLogcat(Log.INFO, "info " + nonce));
        assertTrue(inLogcat(Log.ERROR, "error " + nonce));
        waitFor(() -> read(normalLog).contains("error " + nonce));
        String text = read(normalLog);
        String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        // Each line is "yyyy-MM-dd HH:mm:ss [LEVEL ] message [ tag ] " ended by CRLF; (?s) lets
        // the surrounding .* span the other lines.
        assertTrue(text.matches("(?s).*" + time + " \\[DEBUG \\] debug " + nonce + " \\[ " + TAG + " \\] \r\n.*"));
        assertTrue(text.matches("(?s).*" + time + " \\[INFO \\] info " + nonce + " \\[ " + TAG + " \\] \r\n.*"));
        assertTrue(text.matches("(?s).*" + time + " \\[ERROR \\] error " + nonce + " \\[ " + TAG + " \\] \r\n.*"));
    }

    @Test
    public void enableUsesTheDebugPathAndDisableKeepsErrorsOnly() throws Exception {
        SdkLogger.error(TAG, "before " + nonce);
        waitFor(() -> read(normalLog).contains("before " + nonce));
        // This file is placed in the debug folder's phone subfolder before enable. Enable removes
        // it and puts the normal log's earlier content there as android_ui_log_1.
        File stale = new File(debugDir, "phone/stale.txt");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[] {1});

        assertTrue(SdkLogger.enable());
        assertFalse(stale.exists());
        assertTrue(read(new File(debugDir, "phone/android_ui_log_1")).contains("before " + nonce));
        SdkLogger.debug(TAG, "debug " + nonce);
        File debugLog = new File(debugDir, "android_ui_log_1");
        // Once logging is enabled, a debug message goes both to the debug folder's own
        // android_ui_log_1 and to the normal log.
        waitFor(() -> read(debugLog).contains("debug " + nonce) && read(normalLog).contains("debug " + nonce));

        // After disable, debug and info lines stay out of the normal log and info stays out of
        // logcat. Errors still reach the normal log but no longer the debug log.
        assertTrue(SdkLogger.disable());
        SdkLogger.debug(TAG, "quiet debug " + nonce);
        SdkLogger.info(TAG, "quiet info " + nonce);
        SdkLogger.error(TAG, "loud " + nonce);
        waitFor(() -> read(normalLog).contains("loud " + nonce));
        assertFalse(read(normalLog).contains("quiet"));
        assertFalse(inLogcat(Log.INFO, "quiet info " + nonce));
        assertFalse(read(debugLog).contains("loud " + nonce));
    }

    @Test
    public void fileHandlerFillsThreeFilesThenRotates() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        FileLogHandler handler = new FileLogHandler(KLogHelper.getInstance()) { };
        handler.setOutputPath(dir.getPath());
        // Logs 1 and 2 start out full, so open picks android_ui_log_3 for the next write.
        for (int i = 1; i <= 2; i++) {
            fill(new File(dir, "android_ui_log_" + i), "full" + i);
        }
        assertTrue(handler.open());
        handler.write(2000, TAG, "third");
        handler.close();
        assertTrue(read(new File(dir, "android_ui_log_3")).contains("third"));

        // With all three logs full, open shifts the files down: 2 becomes 1, 3 becomes 2, and a
        // fresh 3 is started, so the old 1 is lost.
        fill(new File(dir, "android_ui_log_3"), "full3");
        assertTrue(handler.open());
        handler.write(3000, TAG, "fresh");
        // The first argument filters writes: 1000 is dropped, while 2000 and 3000 are kept.
        handler.write(1000, TAG, "filtered");
        handler.close();
        assertTrue(read(new File(dir, "android_ui_log_1")).startsWith("full2"));
        assertTrue(read(new File(dir, "android_ui_log_2")).startsWith("full3"));
        String fresh = read(new File(dir, "android_ui_log_3"));
        assertTrue(fresh.contains("fresh") && !fresh.contains("filtered") && !fresh.contains("full"));
    }

    private static void fill(File file, String mark) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.write(mark.getBytes(StandardCharsets.UTF_8));
        // The mark stays at the start and the file is padded to 3 MiB, which the handler treats as
        // full; after rotation the mark shows which file moved where.
        raf.setLength(3 * 1024 * 1024);
        raf.close();
    }

    @Test
    public void stackTraceLinesAndFormats() {
        Exception deep = new Exception("deep");
        String[] lines = SdkLogger.getStackTraceLines(deep);
        String full = SdkLogger.getStackTrace(deep);
        // getStackTraceLines gives the first six lines of getStackTrace, each followed by ";", and
        // the full text's length as a string; null gives "" and "-1".
        assertEquals(String.valueOf(full.length()), lines[1]);
        String[] split = full.split("\n");
        assertEquals(String.join(";", java.util.Arrays.copyOf(split, 6)) + ";", lines[0]);
        assertArrayEquals(new String[] {"", "-1"}, SdkLogger.getStackTraceLines(null));

        // Without arguments the text is logged unformatted, so "100% %d" survives; with arguments
        // it is formatted, giving "3 items".
        SdkLogger.debugFormat(TAG, "100% %d " + nonce);
        SdkLogger.debugFormat(TAG, "%d items " + nonce, 3);
        assertTrue(inLogcat(Log.DEBUG, "100% %d " + nonce));
        assertTrue(inLogcat(Log.DEBUG, "3 items " + nonce));
    }
}
