/*
 * Uploads crash, mini dump and ANR files collected by CrashHandler as zip archives, only on Wi-Fi
 * and at a limited rate. startUploadDumpFiles checks the network, claims the single-upload flag
 * under mSyncObj, then starts a background thread that applies the rate limit stored in
 * ServiceConfigManager. The thread passes each of the three file arrays to sortAndDoUploading.
 * That method groups files by the part of their name before "__" and hands each group to
 * doUploading. doUploading zips the group into one shared crash.zip, uploads it and, on success,
 * has CrashHandler clear the sent files.
 */
package com.cmcm.style.christmas;

import com.cmcm.style.christmas.config.ServiceConfigManager;
import com.cmcm.style.christmas.utils.PathUtil;
import com.cmcm.style.christmas.utils.UploadFile;
import com.cmcm.style.christmas.utils.ZipHelper;
import com.drarivik.common.util.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DumpUploader
{
    /**
     * 唯一实例
     */
    private static DumpUploader smDumpUploader = null;

    /**
     * 是否正在上传
     */
    boolean mUploading = false;
    /**
     * Lock for mUploading: the flag is only read and changed inside blocks synchronized on this
     * object, so at most one upload thread runs at a time.
     */
    Object mSyncObj = new Object();

    private DumpUploader()
    {
    }

    /**
     * 获取唯一实例
     */
    public synchronized static DumpUploader getInstance()
    {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if (smDumpUploader == null)
        {
            smDumpUploader = new DumpUploader();
        }
        return smDumpUploader;
    }

    /**
     * 上传Dump相关文件(Crash Dump、 Mini Dump和ANR Dump相关的文件)
     */
    public void startUploadDumpFiles()
    {
        // Returns before claiming the flag, so a call without Wi-Fi leaves mUploading untouched.
        if(!NetworkUtils.isNetworkAvailable(StyleApplication.getInstance())  || !NetworkUtils.isWifiConnected(StyleApplication.getInstance()))
        {
            return;
        }

        // The check and the set happen under one lock, so two concurrent callers cannot both get
        // past this block and start threads.
        synchronized (mSyncObj)
        {
            if (mUploading)
            {
                return;
            }
            mUploading = true;
        }

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    File[] files1 = CrashHandler.getInstance().getCrashLogs(CrashHandler.getInstance().getLogPath(), "crash_");
                    File[] files2 = CrashHandler.getInstance().getCrashLogs(CrashHandler.getMiniDumpPath(), "md_");
                    File[] files3 = CrashHandler.getInstance().getCrashLogs(CrashHandler.getANRPath(), "anr_");

                    // If all three directories give null or empty arrays, the thread ends at once;
                    // the finally block still clears mUploading.
                    if ((files1 == null || files1.length == 0)
                            && (files2 == null || files2.length == 0)
                            && (files3 == null || files3.length == 0))
                    {
                        return;
                    }

                    int count = ServiceConfigManager.getInstanse(StyleApplication.getInstance()).getLastBugFeedCount();
                    long lFeedBackLastTime = ServiceConfigManager.getInstanse(StyleApplication.getInstance()).getLastBugFeedTime();
                    long lCurrentTime = System.currentTimeMillis();

                    // Below three sends, a send needs 30 minutes since the last one and raises the
                    // stored count; at three or more, sends wait 24 hours and then reset the count
                    // to 0. For example, with count 2 and the last send 40 minutes ago, the count
                    // becomes 3 and files go out; a try one hour later is refused until 24 hours
                    // have passed.
                    boolean bEnableSend = false;
                    if (count >= 3)
                    {
                        if (lCurrentTime - lFeedBackLastTime < 24 * 60 * 60 * 1000L)
                        {
                            bEnableSend = false;
                        } else
                        {
                            ServiceConfigManager.getInstanse(StyleApplication.getInstance()).setLastBugFeedCount(0);
                            bEnableSend = true;
                        }
                    } else
                    {
                        if (lCurrentTime - lFeedBackLastTime < (30 * 60 * 1000L))
                        {
                            bEnableSend = false;
                        } else
                        {
                            ServiceConfigManager.getInstanse(StyleApplication.getInstance()).setLastBugFeedCount(++count);
                            bEnableSend = true;
                        }
                    }

                    if (!bEnableSend)
                    {
                        return;
                    }

                    // The time is stored only when a send is allowed, so refused attempts do not
                    // push the next window back. The three kinds are then uploaded one after
                    // another on this thread, which matters because doUploading reuses the same
                    // zip file for every group.
                    ServiceConfigManager.getInstanse(StyleApplication.getInstance()).setLastBugFeedTime(lCurrentTime);

                    //UUID
                    String strUuid = CrashHandler.getUUID();

                    //Crash Dump文件上传
                    sortAndDoUploading(files1, "wallpaper_dump_", strUuid);

                    //miniDump文件上传
                    sortAndDoUploading(files2, "wallpaper_minidump_", strUuid);

                    //anr crash文件上传
                    sortAndDoUploading(files3, "wallpaper_anr_", strUuid);
                    
                } catch (Exception exception)
                {

                } finally
                {
                    // This is in finally, so every exit from the thread, including the early
                    // returns and exceptions, frees the flag for the next call.
                    synchronized (mSyncObj)
                    {
                        mUploading = false;
                    }
                }
            }
        }.start();
    }

    final void sortAndDoUploading(File[] addFileArray, String strPrefixName1, String strUUID)
    {
    	// A null array is skipped, so one missing directory does not stop the other two kinds.
    	if (addFileArray == null)
        {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        // The paths of a group are joined with this marker. The loop below splits them again with
        // a regex that escapes "*" and "?".
        String split_flag = "*?*";

        int dumpCount = addFileArray.length;
        for (int i = 0; i < dumpCount; i++)
        {
            File file = addFileArray[i];
            String key = file.getName();
            // Only a name with exactly one "__" is cut: "crash_a_b__x" gives key "crash_a_b". A
            // name with no "__" or with several keeps its full name as the key.
            String[] subStrings = key.split("__");
            if (subStrings != null && subStrings.length == 2)
            {
                key = subStrings[0];
            }

            // Paths with the same key are appended to one entry, so each map value ends up holding
            // the whole group.
            if (map.containsKey(key))
            {
                String strPath = map.get(key);
                strPath += split_flag;
                strPath += file.toString();
                map.put(key, strPath);
            } else
            {
                map.put(key, file.toString());
            }
        }

        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext())
        {
            String key = iter.next();
            // A key of three or five "_" parts gives its third part as the tag: "crash_a_b" gives
            // "b" and the prefix "wallpaper_dump_b". Any other part count uses "0".
            String strDumpTag = "0";
            String[] strings = key.split("_");
            if (strings != null && 3 == strings.length)
            {
                strDumpTag = strings[2];

            } else if (strings != null && 5 == strings.length)
            {
                strDumpTag = strings[2];
            }

            // The try is per group, so one failing group does not stop the others.
            try
            {

                String strValues = map.get(key);
                if (strValues == null)
                {
                    continue;
                }
                String[] allFiles = strValues.split("[*][?][*]");
                if (allFiles == null) continue;
                File[] allFileFiles = new File[allFiles.length];
                for (int i = 0; i < allFileFiles.length; i++)
                {
                    allFileFiles[i] = new File(allFiles[i]);
                }
                // The zip for all three file kinds is built in the ANR directory.
                doUploading(allFileFiles, CrashHandler.getANRPath(), strPrefixName1 + strDumpTag, strUUID);
            } catch (Exception ex)
            {
            }
        }
    }

    private void doUploading(File[] addFileArray, String strZipPath, String strPrefixName, String strUUID)
    {
        if (addFileArray == null || addFileArray.length == 0) return;
        // Creates the directory, so the zip can be written into it.
        File file = new File(strZipPath);
        if (!file.exists()) file.mkdirs();
        String zip_path = getZipFilePath(strZipPath);
        if (zip_path != null)
        {
            File tFile = new File(zip_path);
            // Removing any leftover zip before ZipHelper writes keeps files from an earlier group
            // out of this archive.
            tFile.delete(); // delete the file if exists
            if (ZipHelper.CreateZipFiles(addFileArray, tFile))
            {
                String strDate = null;
                try
                {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date curDate = new Date();
                    strDate = formatter.format(curDate);
                } catch (Exception e)
                {

                }

                //上传
                String strUploadName = strPrefixName + "__" + strUUID + "__" + Env.getVersionCode(StyleApplication.getInstance()) + "__" + strDate + ".zip";
                // The upload name joins prefix, UUID, app version code and the yyyyMMdd_HHmmss
                // time with "__". Only a true result from UploadFile deletes the source files, so
                // a failed group is sent again on a later call.
                if (UploadFile.uploadFile(strUploadName, tFile))
                {
                    //上传成功时删除本次上传的文件
                    CrashHandler.getInstance().clearCrashLogs(true, addFileArray);
                }
            }

            // The zip is removed whether or not the upload worked; the dump files stay until an
            // upload succeeds.
            tFile.delete();
        }
    }

    private String getZipFilePath(String strZipPath)
    {
        String strReturn;
        if (null != strZipPath)
        {
            // Joins the directory and "crash.zip" through PathUtil.pathAddBackslash. A null
            // directory gives null, which makes doUploading skip the group.
            strReturn = PathUtil.pathAddBackslash(strZipPath) + "crash.zip";
        }
        else
        {
            strReturn = strZipPath;
        }
        return strReturn;
    }
}
