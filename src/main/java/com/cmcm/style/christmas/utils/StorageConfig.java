/*
 * Picks a directory for saved files, passed through PathUtil.pathAddBackslash: the app's external
 * files root when external storage is mounted and that path can be made, otherwise the app's
 * private data directory.
 */
package com.cmcm.style.christmas.utils;

import android.os.Build;
import android.os.Environment;

import com.cmcm.style.christmas.StyleApplication;

import java.io.File;

public class StorageConfig {

    public static String getFileSavePath()
    {
        String sPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            if (Build.VERSION.SDK_INT >= 8)
            {
                File rootFile = getExternalFilesRootDir();
                if (rootFile != null)
                {
                    if (!rootFile.exists())
                    {
                        rootFile.mkdirs();
                    }

                    String rootPath = rootFile.getPath();
                    sPath = PathUtil.pathAddBackslash(rootPath);
                }
            }

            // Creating and then checking the directory confirms the chosen path exists; if it
            // doesn't, sPath becomes null and the data directory is used instead.
            File file = new File(sPath);
            file.mkdir();

            if (!file.exists())
            {
                sPath = null;
            }
        }
        else
        {
            sPath = null;
        }
        return sPath == null ? PathUtil.pathAddBackslash(StyleApplication.getInstance().getApplicationInfo().dataDir) : sPath;
    }

    private static File getExternalFilesRootDir() {
        StyleApplication app = StyleApplication.getInstance();
        return app.getExternalFilesRootDir();
    }
}
