/*
 * Installs itself as the process-wide default uncaught-exception handler. On each crash it writes
 * a text report into a dump folder: device and build properties, memory and fd counts, the
 * exception chain, and optionally all thread stacks or recent logcat. It trims older reports to
 * three before adding each new one. register fills the static identity and version fields once and
 * can start an ANR watcher whose reports go to a separate folder through the same trimming.
 * Non-debuggable builds then send a checksummed query to CrashReportService and start
 * DumpUploader, and the previously installed handler is called last.
 */
package com.cmcm.style.christmas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcm.style.christmas.config.ServiceConfigManager;
import com.cmcm.style.christmas.service.CrashReportService;
import com.cmcm.style.christmas.utils.Commons;
import com.cmcm.style.christmas.utils.PathUtil;
import com.cmcm.style.christmas.utils.StorageConfig;
import com.cmcm.style.christmas.utils.StorageUtil;
import com.drarivik.common.kinfoc.p;
import com.drarivik.common.util.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * 说明：崩溃异常接收类，该类会保存异常的log。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 和本地log保存相关的配置项
    private static final int MAX_CRASH_LOG_COUNT = 3;
    /**
     * Temp file in the app cache dir that logcat writes into; readLogcatImpl deletes any old copy
     * first and removes it after reading.
     */
    private static final String LOGCAT_TMP_FILE = "logcat_txt.temp";

    /**
     * Default handler captured by register before replacing it; uncaughtException forwards to it
     * last, but only when a thread is given.
     */
    private static Thread.UncaughtExceptionHandler mOldHandler = null;
    private static CrashHandler mInstance = null;
    /**
     * Set on the first register call and never cleared, so later calls do nothing, even with
     * another context or monitor flag.
     */
    private static boolean mRegisted = false; // 防止被多次注册
    private static String mAndroidId = null; 
    /**
     * Android ID left-padded with '0' to UUID_LENGTH characters; stays "" if register never ran or
     * the ID was null.
     */
    private static String mUUID = null;
    private static String mRealVersion = null; // 真实的APK版本号
    private static String mSysVersion = null;
    private static String mChannelId = null;
    /**
     * ApplicationInfo flags copied in register; isDebug tests FLAG_DEBUGGABLE here, so the value 0
     * (before register) counts as a non-debug build.
     */
    private static int mAppFlags = 0;

    /**
     * Starts as "0"; outputCrashLog replaces it with the key computed from the crashing throwable,
     * or "1000" if that computation throws, and checkOnlineSolution sends whatever value it holds
     * last.
     */
    private static String mDumpKey = "0";
    /**
     * Lazy-init flag for mLogPath, so the save path is read from StorageConfig only on the first
     * getLogPath call.
     */
    private static boolean mInitLogPath = false;
    private static String mLogPath = null;

    public static final int UUID_LENGTH = 32;
    
    // 崩溃dump文件保存的路径
    public String getLogPath() {
        // Cached after the first call, so a later change to StorageConfig's save path does not
        // move crash logs; the minidump and ANR paths below are recomputed on every call instead.
        if (!mInitLogPath) {
            mLogPath = StorageConfig.getFileSavePath() + "dump/";
            mInitLogPath = true;
        }
        return mLogPath;
    }

    // Minidump文件保存的路径
    public static String getMiniDumpPath() {
        return StorageConfig.getFileSavePath() + "minidump/";
    }
    
    /**
     * Used by outPutANRInfo both to list old ANR files for trimming and to build the new file
     * name.
     */
    public static String getANRPath() {
        return StorageConfig.getFileSavePath() + "anr/";
    }

    // uuid
    public static String getUUID() {
        // Returns "" instead of null so report fields never print "null".
        return mUUID != null ? mUUID : "";
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance, which
     * matters because mUUID_IMEI is per instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    // 主动上报native崩溃
    public void nativeCrashedHandler() {
        // Set before the report is built, though outputCrashLog recomputes the key from the
        // throwable. Passing a null thread means the saved old handler is skipped and finishApp
        // ends the app instead.
        mDumpKey = "9999";
        uncaughtException(null, new RuntimeException("the native function crashed here"));
        StyleApplication.getInstance().finishApp();
    }
    
    /**
     * Returns "" when getDeviceId gives null; exceptions from the telephony lookup propagate, and
     * register catches them around its call to getUUID.
     */
    public static String getIMEI(Context context) {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }
    
    // 用IMEI左补0到32位作为UUID
    public static String getUUID(Context context) {
        if (context == null)
            return null;
        
        String imei = getIMEI(context);
        int len = imei != null ? imei.length() : 0;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (i = 0; i < (UUID_LENGTH - len); i++) {
            sb.append('0');
        }
        if (imei != null) {
            sb.append(imei);
        }
        return sb.toString();
    }

    // 注册异常捕获过滤器
    public void register(Context context, boolean nativeCrashMonitor) {
        // Only the first call does any work; the flag is set before the try, so even a failing
        // registration is not retried.
        boolean shouldRegister = !mRegisted;
        if (shouldRegister) {
            mRegisted = true;

            // 1. 先初始化默认的信息，防止出现NPE的情况
            mAndroidId = "";
            mUUID = "";
            mRealVersion = "";
            mSysVersion = "";
            mAppFlags = 0;

            // 2. 尝试初始化指定的信息，并且注册异常上报的功能
            try {
                // Shares the try with the handler installation below, so an exception here skips
                // setDefaultUncaughtExceptionHandler and the catch just blanks the fields.
                mChannelId = p.l(StyleApplication.getInstance());
                // The previous handler must be read before replacing it, otherwise
                // getDefaultUncaughtExceptionHandler would return this object and the chaining at
                // the end of uncaughtException would loop back into itself.
                mOldHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);

                mSysVersion = Env.getVersionName(context);
                mRealVersion = Env.getRealVersionNameAndCode();
                mAndroidId = Commons.getAndroidID();
                // Same left-padding as getUUID(Context); a 16-character ID gets 16 zeros. A null
                // ID leaves mUUID as "".
                if (mAndroidId != null) {
                    StringBuilder sb = new StringBuilder();
                    int len = mAndroidId.length();
                    for (int i = 0; i < (UUID_LENGTH - len); i++) {
                        sb.append('0');
                    }
                    sb.append(mAndroidId);
                    mUUID = sb.toString();
                }

                ApplicationInfo appInfo = context.getApplicationInfo();
                if (appInfo != null) {
                    mAppFlags = appInfo.flags;
                }
                
                // A failing IMEI lookup is swallowed here so it cannot abort the rest of the
                // registration; null is mapped to "" just below.
                try {
                    mUUID_IMEI = CrashHandler.getUUID(context);
                } catch (Exception e) {
                }

                if (mUUID_IMEI == null) {
                    mUUID_IMEI = "";
                }

            } catch (Exception e) {
                // 这种情况是可能的，因为上面的很多代码没有指出来的各种异常
                mAndroidId = "";
                // Any value already set before the failure is overwritten with ""; mAppFlags and
                // mUUID_IMEI keep whatever they had reached.
                mUUID = "";
                mRealVersion = "";
                mSysVersion = "";
                mChannelId ="";
            }
            
            // 监控anr
            if (nativeCrashMonitor) {
                // The ANR watcher starts only when the caller asks for it, and only on the first
                // registration because of the guard above.
                ANRChecker.getIns().start(new ANRChecker.ANRListener() {
                    @Override
                    public void onAppAnr(String anrInfo, long mainTid) {
                        outPutANRInfo(anrInfo, mainTid);
                    }
                });
            }
        }
    }

    /**
     * anr保存
     * 
     * @param anrInfo
     * @param mainTid
     */
    final void outPutANRInfo(String anrInfo, long mainTid) {
        // Trims old ANR files to the three newest before writing a new one, so up to four can
        // exist afterwards.
        FileWriter fileWriter = null;
        try {
            // getCrashLogs returns null when the folder is missing or empty, and clearCrashLogs
            // treats null as nothing to delete.
            File[] logFileList = getCrashLogs(getANRPath(), "anr_");
            clearCrashLogs(false, logFileList); // 清除ANR文件
            
            // 生成输出文件
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String dateString = dateFormat.format(new Date());
            // mkdir creates only the last directory level; if its parent is missing, the
            // FileWriter below throws and the catch prints the trace.
            File logFileFolder = new File(getANRPath());
            if (logFileFolder != null && !logFileFolder.exists()) {
                logFileFolder.mkdir();
            }

            // Name pattern: anr_<version>_<tid>__<yyyyMMdd_HHmmss>.txt. Trimming sorts by the time
            // after "__", so the oldest files go first.
            File logFile = new File(getANRPath() + "anr_" + mSysVersion + "_"
                    + mainTid + "__" + dateString + ".txt");
            if (logFile != null) {
                fileWriter = new FileWriter(logFile);
                if (fileWriter != null) {
                	String commonsInfo = getCommonsInfo();
                    String message = commonsInfo + "\n\n";
                    // 保存异常堆栈信息
                    message = message + anrInfo;
                    fileWriter.write(message);
                    // The explicit close flushes the report; closeQuietly in finally covers the
                    // path where getCommonsInfo or write throws first.
                    fileWriter.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fileWriter);
        }
    }
    
    /**
     * 清除过多的日志文件，默认按文件名中的时间排序后只保留最后3个。
     * 
     * @param [in] all 是否需要清除所有文件
     * @param [in] logFileList 需要被清除的文件列表
     */
    public void clearCrashLogs(boolean all, File[] logFileList) {
        if (logFileList != null) {
            if (all) {
                for (File file : logFileList) {
                    file.delete();
                }
            } else {
                // Sorts the caller's array in place, ascending by the time in the name, then deletes
                // all but the last three. Five files means the first two are deleted. A null list
                // does nothing; all=true deletes every entry.
                if (logFileList.length > MAX_CRASH_LOG_COUNT) {
                    Arrays.sort(logFileList, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // The time follows the last "__", so it decides before the version,
                            // dump key or tid; equal times fall back to the whole name.
                            String t1 = o1.getName().substring(o1.getName().lastIndexOf("__") + 1);
                            String t2 = o2.getName().substring(o2.getName().lastIndexOf("__") + 1);
                            if (!t1.equals(t2)) {
                                return t1.compareTo(t2);
                            }
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    // Example: five files sorted oldest first gives end 2, so indexes 0 and 1 are
                    // deleted and the last three remain.
                    int end = logFileList.length - MAX_CRASH_LOG_COUNT;
                    for (int i = 0; i < end; i++) {
                        logFileList[i].delete();
                    }
                }
            }
        }

    }

    /**
     * Produces "totalPss/dalvikPss/nativePss/otherPss/maxMemory/stats", where stats is the hidden
     * otherStats array read by reflection and joined with commas. If reflection fails, the trace
     * is printed and the last part is empty, e.g. "a/b/c/d/e/".
     */
    private static String getMemoryInfoString() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        StringBuffer otherStatsForDump = new StringBuffer(128);
        try {
            Field otherStatsField = memoryInfo.getClass().getDeclaredField("otherStats");
            otherStatsField.setAccessible(true);

            int[] otherStats = (int[]) (otherStatsField.get(memoryInfo));
            if (otherStats != null && otherStats.length > 0) {
                for (int i = 0; i < otherStats.length; i++) {
                    otherStatsForDump.append(otherStats[i]);
                    if (i < otherStats.length - 1) {
                        otherStatsForDump.append(',');
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = memoryInfo.getTotalPss() + "/" + memoryInfo.dalvikPss + "/"
                + memoryInfo.nativePss + "/" + memoryInfo.otherPss + "/"
                + Runtime.getRuntime().maxMemory() + "/" + otherStatsForDump.toString();
        return result;
    }
    
    /**
     * Counts entries in /proc/self/fd. A missing path gives 0 and a non-directory gives -2; -1
     * remains when an exception occurs, including listFiles returning null.
     */
    private static int getNativeFdCnt() {
        int count = -1;
        try {
            File file = new File("/proc/self/fd");
            if (file.exists()) {
                if (file.isDirectory()) {
                  count = file.listFiles().length;
                } else {
                    count = -2;
                }
            } else {
              count = 0;
            }
          } catch (Exception ex) {}
          return count;
    }
    
    // 公共信息
    private String mUUID_IMEI="";

    /**
     * Builds the "key=value" header shared by crash and ANR reports; system properties fall back
     * to "unknown". The last line has no trailing newline because both callers append "\n\n".
     * runtime is milliseconds since the app's recorded start time.
     */
    private String getCommonsInfo() {
        Context ctx=StyleApplication.getInstance().getApplicationContext();
    	String languageCode = "";
        Locale l = Locale.getDefault();
        if (l != null) {
            languageCode = l.getLanguage();
        }
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("-----infromation----\n");
        infoBuilder.append("me=").append(mSysVersion).append("\n");
        infoBuilder.append("codeme=").append(mRealVersion).append("\n");
        infoBuilder.append("appflags=").append(String.valueOf(mAppFlags)).append("\n");
        infoBuilder.append("debug=").append(String.valueOf(isDebug())).append("\n");
        infoBuilder.append("imei(uuid)=").append(mUUID_IMEI).append("\n");
        infoBuilder.append("aid=").append(mAndroidId).append("\n");
        infoBuilder.append("board=").append(SystemProperties.get("ro.product.board", "unknown"))
                .append("\n");
        infoBuilder.append("bootloader=").append(SystemProperties.get("ro.bootloader", "unknown"))
                .append("\n");
        infoBuilder.append("brand=").append(SystemProperties.get("ro.product.brand", "unknown"))
                .append("\n");
        infoBuilder.append("cpu_abi=").append(SystemProperties.get("ro.product.cpu.abi", "unknown"))
                .append("\n");
        infoBuilder.append("cpu_abi2=").append(SystemProperties.get("ro.product.cpu.abi2", "unknown"))
                .append("\n");
        infoBuilder.append("device=").append(SystemProperties.get("ro.product.device", "unknown"))
                .append("\n");
        infoBuilder.append("display=")
                .append(SystemProperties.get("ro.build.display.id", "unknown")).append("\n");
        infoBuilder.append("fingerprint=")
                .append(SystemProperties.get("ro.build.fingerprint", "unknown")).append("\n");
        infoBuilder.append("hardware=").append(SystemProperties.get("ro.hardware", "unknown"))
                .append("\n");
        infoBuilder.append("host=").append(SystemProperties.get("ro.build.host", "unknown"))
                .append("\n");
        infoBuilder.append("id=").append(SystemProperties.get("ro.build.id", "unknown")).append("\n");
        infoBuilder
                .append("manufacturer=")
                .append(SystemProperties.get("ro.product.manufacturer", "unknown"))
                .append("\n");
        infoBuilder.append("model=").append(SystemProperties.get("ro.product.model", "unknown"))
                .append("\n");
        infoBuilder.append("product=").append(SystemProperties.get("ro.product.name", "unknown"))
                .append("\n");
        infoBuilder.append("radio=")
                .append(SystemProperties.get("gsm.version.baseband", "unknown")).append("\n");
        infoBuilder.append("tags=").append(SystemProperties.get("ro.build.tags", "unknown"))
                .append("\n");
        infoBuilder.append("type=").append(SystemProperties.get("ro.build.type", "unknown"))
                .append("\n");
        infoBuilder.append("user=").append(SystemProperties.get("ro.build.user", "unknown"))
                .append("\n");
        infoBuilder.append("codename=")
                .append(SystemProperties.get("ro.build.version.codename", "unknown")).append("\n");
        infoBuilder.append("incremental=")
                .append(SystemProperties.get("ro.build.version.incremental", "unknown"))
                .append("\n");
        infoBuilder.append("release=")
                .append(SystemProperties.get("ro.build.version.release", "unknown")).append("\n");
        infoBuilder.append("sdk=").append(SystemProperties.get("ro.build.version.sdk", "unknown"))
                .append("\n");
        infoBuilder.append("language=").append(languageCode).append("\n");
        infoBuilder.append("channel=").append(mChannelId).append("\n");
        infoBuilder.append("actnumber=").append(StyleApplication.getInstance().getActivityNumber())
                .append("\n");
        infoBuilder.append("foregact=").append(StyleApplication.getInstance().getForegroundActName())
                .append("\n");
        infoBuilder.append("meminfo=").append(getMemoryInfoString()).append("\n");
        infoBuilder.append("nativefd=").append(getNativeFdCnt()).append("\n");
        infoBuilder
        .append("runtime=")
        .append(System.currentTimeMillis()
                - StyleApplication.getInstance().getAppStartTime()).append("\n");
        
        // 添加相关额外信息
        String storageSpaceStr = "";
        // storage stays "" when no storage space info is returned; Root is always written as 0.
        String launcherString = Commons.getCurrentLaucherName(ctx);
        StorageUtil.StorageSpace storageSpace = Commons.getDeviceStorageSpace();
        if(storageSpace != null){
            storageSpaceStr = storageSpace.availableSize + "/" + storageSpace.totalSize;
        }
        
        infoBuilder.append("Launcher=").append(launcherString).append("\n");
        infoBuilder.append("Root=").append(Integer.toString(0)).append("\n");
        infoBuilder.append("storage=").append(storageSpaceStr).append("\n");
        infoBuilder
        .append("procname=")
        .append(StyleApplication.getInstance().getProcName());
        return infoBuilder.toString();
    }

    // 读取logcat的内容，最多保留最后的301行
    private String readLogcatImpl(String cmd) {
        // Has logcat dump to a temp file with -f and waits for it to exit, then keeps a sliding
        // window. The check runs before each add, so at most 301 lines survive: with 600 lines,
        // the first 299 are dropped. Any failure, including a failed exec that leaves no file to
        // read, returns what was built so far, usually "".
        StringBuilder sb = new StringBuilder();
        ArrayList<String> lines = new ArrayList<String>();
        try {
            File cacheDir = StyleApplication.getInstance().getCacheDir();
            File logFile = new File(cacheDir, LOGCAT_TMP_FILE);
            if (logFile.exists()) {
                logFile.delete();
            }
            try {
                String cmdLine = "logcat " + cmd + " -f " + logFile.getAbsolutePath();
                Process process = Runtime.getRuntime().exec(cmdLine);
                process.waitFor();
                process.destroy();
            } catch (IOException ioe) {
            }

            BufferedReader br = null;
            br = new BufferedReader(new FileReader(logFile));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (lines.size() > 300) {
                    lines.remove(0);
                }
                lines.add(line);
            }
            br.close();
            logFile.delete();

            for (String logLine : lines) {
                sb.append("\t" + logLine + "\n");
            }

        } catch (Throwable e) {
        }
        return sb.toString();
    }

    // 只读取最近的600条
    private String readLogCat() {
        // Reads the main and system buffers separately; -t 600 asks logcat for the last 600
        // entries of each, which readLogcatImpl then cuts to 301 tab-indented lines.
        String mainLog = "****** MAIN LOG ******\n";
        mainLog = mainLog + readLogcatImpl("-d -v threadtime -b main -t 600");
        String systemLog = "\n\n****** SYSTEM LOG ******";
        systemLog = systemLog + readLogcatImpl("-d -v threadtime -b system -t 600");
        return mainLog + systemLog;
    }

    /**
     * 将之前处理好的异常堆栈日志信息写入到本地文件中
     *
     * @param it 异常信息
     * @param attachInfo 异常补充信息
     */
    @SuppressWarnings("deprecation")
    private String outputCrashLog(Throwable it, String attachInfo) {
        // The file and the returned string are built side by side but differ: only the file gets
        // the dumpkey section, and only the string gets a second copy of each cause's stack trace.
        String message = "";
        FileWriter fileWriter = null;
        try {
            // Trimming happens before the new file exists, so a crash directory holds at most four
            // reports after this call.
            File[] logFileList = getCrashLogs(getInstance().getLogPath(), "crash_");
            clearCrashLogs(false, logFileList); // 清除之前的文件
            //dumpkey
            try {
				// Computed before the file name is built because the name embeds the key, which
				// clearCrashLogs ignores when ordering by time.
				mDumpKey = CalcDumpKey.getDumpKey(it);
			} catch (Exception e) {
				mDumpKey = "1000";
			}

            // 生成输出文件
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String dateString = dateFormat.format(new Date());
            File logFileFolder = new File(getLogPath());
            if (logFileFolder != null && !logFileFolder.exists()) {
                logFileFolder.mkdir();
            }

            File logFile = new File(getLogPath() + "crash_" + mSysVersion + "_"
                    + mDumpKey + "__" + dateString + ".txt");
            if (logFile != null) {
                fileWriter = new FileWriter(logFile);
                if (fileWriter != null) {
                	String commonsInfo = getCommonsInfo();
                    message = commonsInfo + "\n\n";
                    message = message + "----exception localized message----\n";

                    String lmsg = it.getLocalizedMessage();
                    if (lmsg != null) {
                        message = message + lmsg;
                    }

                    message = message + "\n\n----exception stack trace----\n";
                    fileWriter.write(message);

                    // 保存异常堆栈信息
                    PrintWriter printWriterInternal = new PrintWriter(fileWriter);
                    if (printWriterInternal != null) {
                        Throwable ie = it;
                        // Walks the cause chain. printStackTrace already prints "Caused by"
                        // sections, so an exception with one cause writes that cause's frames
                        // twice: once inside the outer trace and once on its own.
                        while (ie != null) {
                            ie.printStackTrace(printWriterInternal);

                            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                            PrintWriter pw = new PrintWriter(byteOut);
                            ie.printStackTrace(pw);
                            pw.flush();
                            String content = new String(byteOut.toByteArray());
                            message = message + content;
                            message = message + "\n";

                            ie = ie.getCause();
                        }
                        // The dumpkey section goes after the stack traces and before the optional
                        // attach info.
                        fileWriter.write("-----dumpkey----");
                        fileWriter.write("\ndumpkey=" + mDumpKey + "\n\n");

                        // 保存log信息
                        if (!TextUtils.isEmpty(attachInfo)) {
                            String str = "\n\n----attachinfo----\n" + attachInfo;
                            message = message + str;
                            fileWriter.write(str);
                        }

                        // Closing the PrintWriter also closes fileWriter, so the close below and
                        // closeQuietly in finally act on an already closed writer.
                        printWriterInternal.close();
                    }
                    fileWriter.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fileWriter);
        }
        return message;
    }

    // 判断是否是debug模式
    public boolean isDebug() {
        // Reads the flags captured by register; before registration this returns false, so
        // uncaughtException takes the upload path.
        return (mAppFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // 获取日志文件列表(降序)
    public File[] getCrashLogs(String path, final String crashFlag) {
        File fileFolder = new File(path);
        if (null != fileFolder && fileFolder.exists()) {
            String[] fileFiltered = fileFolder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(crashFlag);
                }
            });
            if (null != fileFiltered && fileFiltered.length != 0) {
                Arrays.sort(fileFiltered, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
                File[] fileList = new File[fileFiltered.length];
                for (int i = 0; i < fileFiltered.length; ++i) {
                    fileList[i] = new File(
                            PathUtil.pathAddBackslash(path) + fileFiltered[i]);
                }
                return fileList;
            }
        }
        return null;
    }

    /**
     * 发送崩溃信息
     */
    public void sendCrashInfo(String dumpKey,
            String prodId,
            String mdlFileName,
            String mdlVer,
            String procName,
            String procVer,
            String uuid,
            String productVer) {

        // Parameters are appended as given, in this fixed order, before the checksum is added.
        StringBuilder sb = new StringBuilder();
        sb.append("http://dumpquery.example/dump/publicnet/querydumpkey.php");
        sb.append("?ver=1.6&upflag=0&dumpkey=");
        sb.append(dumpKey);
        sb.append("&prod_id=");
        sb.append(prodId);
        sb.append("&mdl_file_name=");
        sb.append(mdlFileName);
        sb.append("&mdl_ver=");
        sb.append(mdlVer);
        sb.append("&proc_name=");
        sb.append(procName);
        sb.append("&proc_ver=");
        sb.append(procVer);
        sb.append("&uuid=");
        sb.append(uuid);
        sb.append("&product_ver=");
        sb.append(productVer);

        // 统一加密，传递校验码
        String string = sb.toString();
        // The checksum is the CRC32, as a decimal string, of the whole query plus "&calc=" and a
        // fixed key string. The sent URL carries only that checksum in place of the key; getBytes
        // uses the platform default charset.
        string += "&calc=";
        string += "CALC_KEY_PLACEHOLDER";

        CRC32 crc = new CRC32();
        crc.update(string.getBytes());
        String crcValue = Long.toString(crc.getValue());

        sb.append("&calc=");
        sb.append(crcValue);
        string = sb.toString();

        // The finished URL is handed to CrashReportService, which does the actual request.
        CrashReportService.start_Report(string);
    }

    // 发起网络请求进行在线诊断
    public void checkOnlineSolution() {
        try {
            // Field mapping: mdl_ver carries the SDK level, uuid carries the raw Android ID (not
            // the padded mUUID), and product_ver carries the channel ID. Any exception is printed
            // and swallowed so a crash report is not interrupted.
            sendCrashInfo(mDumpKey,
            		CrashReportService.getCrashProductId(),
                    Env.getPkgName(StyleApplication.getInstance()),
                    String.valueOf(Build.VERSION.SDK_INT),
                    StyleApplication.getInstance().getProcName(),
                    mSysVersion,
                    mAndroidId,
                    mChannelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // 主动包装异常并上报
    public void throwOne(Throwable e) {
    	// Wrapping keeps the original as the cause, so outputCrashLog's cause loop still writes
    	// it. The current thread is passed, so the old handler is also invoked afterwards.
    	RuntimeException runtimeException = new RuntimeException(e);
    	CrashHandler.getInstance().uncaughtException(Thread.currentThread(), runtimeException);
	}

    // 实现uncaughtException 接口
    @Override
    public void uncaughtException(Thread thread, Throwable it) {
        // The crash time is saved first so it is kept even if building the report fails.
        ServiceConfigManager.getInstanse(StyleApplication.getInstance()).saveRecentCrashTime(
                System.currentTimeMillis());
        String attachInfo = null;

        // 根据不同的异常类型，获取不同的log。
        try {
            // For a GC finalizer crash, every thread's name and frames are attached; otherwise
            // logcat is read only when ProbeCrash asks for it. If this throws partway, attachInfo
            // keeps whatever was built or stays null.
            if (ProbeCrash.isGcFinalizyCrash(it)) {
                Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
                attachInfo = "\n";
                Set<Map.Entry<Thread, StackTraceElement[]>> set = allStackTraces.entrySet();
                for (Map.Entry<Thread, StackTraceElement[]> entry : set) {
                    Thread t = entry.getKey();
                    attachInfo += t.toString() + "\n";
                    StackTraceElement[] value = entry.getValue();
                    for (StackTraceElement stackTraceElement : value) {
                        attachInfo += "\t" + stackTraceElement.toString() + "\n";
                    }
                }
            } else if (ProbeCrash.shouldPrintLogcat(it)) {
                attachInfo = readLogCat();
            }
        } catch (Throwable e) {
            // 前面已经拿到exception对象，即使获取log失败也可以给崩溃一些帮助
            // 所以这里catch所有异常以保证不会出现二次崩溃
        }

        // 保存崩溃信息至本地
        outputCrashLog(it, attachInfo);

        // 执行在线诊断功能
        if (isDebug() == false) {
            // Debuggable builds skip both the online query and the dump upload; the local report
            // is always written.
            checkOnlineSolution();

            // 联网发送崩溃相关文件
        	DumpUploader dumpuploader = DumpUploader.getInstance();
            dumpuploader.startUploadDumpFiles();
        }
        
        // The earlier handler runs only when a thread is given, so the null-thread call from
        // nativeCrashedHandler never reaches it.
        if (mOldHandler != null && thread != null) {
            mOldHandler.uncaughtException(thread, it);
        }
    }
}
