/*
 * Static logging front end. init takes a config, sets the normal and debug handler paths, opens
 * the shared DefaultLogger and starts the logcat logger and the file dispatcher, both of which are
 * built on that DefaultLogger. The log methods pass records to the logcat logger, and any
 * exception there calls restart, which shuts down and runs init again with the saved config.
 * enable and disable succeed only after a successful init, and each switches both logcat output
 * and the file handlers' levels.
 */
package com.drarivik.common.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class SdkLogger {
    public static final int VERSION = 1;

    // configuration of log system, the main point is to obtain path for storing
    // log files.
    private static LogConfig config = null;

    // default logger for holding all log records temporarily.
    private static DefaultLogger defaultLogger = new DefaultLogger();

    private static LogcatLogger logcatLogger = new LogcatLogger(defaultLogger);

    // dispatch records in defaultLogger to configurated path.
    private static LogDispatcher fileLogger = new LogDispatcher(defaultLogger);

    private static final String USER_SDK_LOG_FILE_NAME = "UserSdkLog.java";
    private static final String K_USER_SDK_LOG_FILE_NAME = "KUserSdkLog.java";
    private static final String K_LOG_FILE_NAME = "KLog.java";

    /**
     * tag whether log system should work.
     */
    private static boolean initialized = false;

    /**
     * 启动日志系统。
     * 
     * @param config
     */
    public static void init(LogConfig config) {
        // A null config is ignored and leaves any earlier state as it was.
        if (config == null) {
            return;
        }

        synchronized (SdkLogger.class) {
            SdkLogger.config = config;
            // 获取context
            if (SdkLogger.config.getContext() == null) {
                // The config stays stored here, so restart can retry with it, but nothing is
                // started and enable returns false.
                initialized = false;
                return;
            }
            // 设置路径
            NormalLogHandler.getInstance(config).setOutputPath(
                    SdkLogger.config.getNormalOutputPath());
            DebugLogHandler.getInstance(config).setOutputPath(
                    SdkLogger.config.getDebugOutputPath());

            initialized = true;

            // The logger is opened before the logcat logger and the dispatcher built on it are
            // started.
            defaultLogger.open();

            logcatLogger.start();
            fileLogger.start(config);
        }
    }

    public static void shutdown() {
        synchronized (SdkLogger.class) {
            // Stops the users of defaultLogger before closing it. Clearing initialized makes later
            // enable and disable calls return false until init runs again.
            logcatLogger.stop();
            fileLogger.stop();
            defaultLogger.close();
            initialized = false;
            config = null;
        }
    }

    private static void restart() {
        // The config is copied first because shutdown sets it to null.
        LogConfig tmpconfig = config;
        if (tmpconfig != null) {
            shutdown();
            init(tmpconfig);
        }

    }

    public static String getLogPath(LogConfig config) {
        // The config only matters when the handler has not been created yet.
        return NormalLogHandler.getInstance(config).getOutputPath();
    }

    /**
     * 开启Log。
     * 
     * @return true - 设置成功。false - 设置失败。
     */
    public static boolean enable() {
        synchronized (SdkLogger.class) {
            if (!initialized) {
                return false;
            }

            logcatLogger.enable();
            // Adds the debug file handler when the config asks for it and lowers every handler's
            // level to 1000.
            fileLogger.logToDebugPath(config);

            return true;
        }
    }

    /**
     * 关闭Log记录与输出。
     * 
     * @return true - 设置成功。false - 设置失败。
     */
    public static boolean disable() {
        synchronized (SdkLogger.class) {
            if (!initialized) {
                return false;
            }

            logcatLogger.disable();
            // Removes the debug handler and raises every level to 3000, so the files keep error
            // lines only.
            fileLogger.flush();

            return true;
        }
    }

    /**
     * Log debug message.
     * 
     * @param message
     *            debug message specified by application.
     */
    public static void debug(String message) {
        // The caller's Class.method(File:line) serves as the tag.
        debug(getCallerLocation(), message);
    }

    /**
     * Log debug message with logger type specified.
     * 
     * @param tag
     *            logger type specified
     * @param message
     *            debug message specified by application.
     */
    public static void debug(LogTag tag, String message) {
        debug(getCallerLocation(), buildMessage(tag, message));
    }

    public static void debug(String tag, String message) {
        try {
            // A failing logger triggers a full restart of the log system.
            logcatLogger.debug(tag, message);
        } catch (Exception ex) {
            ex.printStackTrace();
            restart();
        }
    }

    /**
     * Log debug message with given format
     */
    public static void debugFormat(String logTag, String fmt, Object... args)
    {
        // With no args, fmt is used as it is, so "100%" stays "100%" instead of making
        // String.format throw.
        String msgString = args.length > 0 ?
                                  String.format(fmt, args) : fmt;
        debug(logTag, msgString);
    }

    public static void debugException(String tag, Throwable ex){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        try {
            // The stack trace is logged at info level.
            logcatLogger.info(tag, sw.toString());
        } catch (Exception e2) {
            e2.printStackTrace();
            restart();
        }
    }

    /**
     * 帮助函数，提取详细堆栈信息
     * @param ex 异常
     * @return 堆栈信息
     */
    public static String getStackTrace(Exception ex) {
        // Returns an empty string if printing the trace fails.
        String message = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            message = sw.toString();
        } catch (Exception e) {

        }
        return message;
    }

    /** 根据异常类获取对应的堆栈信息
     * @param e 要传入的异常
     * @return 返回数组[0]:至多6行简洁的堆栈信息, 数组[1]:详细堆栈信息的长度；
     */
    public static String[] getStackTraceLines(Exception e) {
        String eInfo = "";
        String eLen = "-1";
        if (e != null) {
            eInfo = SdkLogger.getStackTrace(e);
            // The length is that of the full trace, before it is cut.
            eLen = "" + eInfo.length();
            String[] splits = new String[0];
            try {
                splits = eInfo.split("\n");
                // eInfo is cleared only after split succeeds, so on failure the full trace stays.
                eInfo = "";
            } catch(Exception ef) {
            }
            int line = 0;
            for (String s : splits) {
                eInfo += s + ";";
                // Each line is appended before the check, so at most 6 lines are kept, each
                // followed by ';'. A 10-line trace gives its first 6, and a null exception yields
                // "" and "-1".
                if (line >= 5)
                    break;
                line++;
            }
        }

        String[] ret = new String[2];
        ret[0] = eInfo;
        ret[1] = eLen;
        return ret;
    }

    /**
     * buildMessage folds the tag into the message, and the caller location becomes the logcat tag.
     */
    public static void info(LogTag tag, String message) {
        info(getCallerLocation(), buildMessage(tag, message));
    }

    public static void info(String tag, String message) {
        try {
            logcatLogger.info(tag, message);
        } catch (Exception ex) {
            ex.printStackTrace();
            restart();
        }
    }

    public static void info(String message) {
        info(getCallerLocation(), message);
    }

    public static void infoFormat(String logTag, String fmt, Object... args)
    {
        String msgString = args.length > 0 ?
                                 String.format(fmt, args) : fmt;
        info(logTag, msgString);
    }

    public static void error(String message) {
        error(getCallerLocation(), message);
    }

    public static void error(String tag, String message) {
        try {
            logcatLogger.error(tag, message);
        } catch (Exception ex) {
            ex.printStackTrace();
            restart();
        }
    }

    public static void error(LogTag tag, String message) {
        error(getCallerLocation(), buildMessage(tag, message));
    }

    public static void errorFormat(String logTag, String fmt, Object... args)
    {
        String msgString = args.length > 0 ?
                                 String.format(fmt, args) : fmt;
        error(logTag, msgString);
    }

    /**
     * Returns the first stack frame after one in KLog.java, skipping frames from UserSdkLog.java
     * and KUserSdkLog.java, in the form Class.method(File:line). With no KLog.java frame on the
     * stack, the result is an empty string.
     */
    private static String getCallerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        StringBuffer buf = new StringBuffer();

        boolean bFoundSdkLogFile = false;

        for (StackTraceElement element : stackTrace) {
            String fileName = element.getFileName();

            // Consecutive KLog.java frames keep the flag set, so the scan continues past all of
            // them.
            if (K_LOG_FILE_NAME.equals(fileName)) {
                bFoundSdkLogFile = true;
                continue;
            }

            if (bFoundSdkLogFile) {
                if (USER_SDK_LOG_FILE_NAME.equals(fileName) ||
                        K_USER_SDK_LOG_FILE_NAME.equals(fileName)) {
                    continue;
                }
                buf.append(element.getClassName());
                buf.append(".");
                buf.append(element.getMethodName());

                buf.append("(");
                buf.append(element.getFileName());
                buf.append(":");
                buf.append(element.getLineNumber());

                buf.append(")");

                // break on first call from user.
                break;
            }
        }
        return buf.toString();
    }

    /**
     * Gives "[tag] message". A null tag prints "default", and a null message leaves just "[tag] ".
     */
    private static String buildMessage(LogTag tag, String message) {
        StringBuilder msg = new StringBuilder();
        msg.append("[");
        if (tag == null) {
            msg.append("default");
        } else {
            msg.append(tag);
        }

        msg.append("] ");
        if (message != null) {
            msg.append(message);
        }
        return msg.toString();
    }
}
