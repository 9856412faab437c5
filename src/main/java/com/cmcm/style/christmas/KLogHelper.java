/*
 * Supplies SdkLogger's configuration from a lazily created singleton: the application context, the
 * current process kind from RuntimeCheck, and the log output directories.
 */
package com.cmcm.style.christmas;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.common.util.log.LogConfig;

import java.io.File;

public class KLogHelper implements LogConfig
{
	private static KLogHelper mInstance = null;
	private String mNormalDir = null;
	private String mDebugDir = null;

	private KLogHelper()
	{
	}

	public synchronized static KLogHelper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new KLogHelper();
		}
		return mInstance;
	}

	@Override
	public Context getContext()
	{
		return StyleApplication.getInstance();
	}

	@Override
	public boolean isUIProcess()
	{
		return RuntimeCheck.isUIProcess();
	}

	@Override
	public boolean isServiceProcess()
	{
		return RuntimeCheck.isServiceProcess();
	}

	@Override
	public boolean isCrashProcess()
	{
		return RuntimeCheck.isCrashProcess();
	}

	@Override
	public String getNormalOutputPath()
	{
		// The normal path is built once and cached. It is the app's files directory plus "/error",
		// or "/data/data/<package>/files/error" when getFilesDir gives null or an empty path.
		if (null == mNormalDir)
		{
			String dir = null;
			File file = StyleApplication.getInstance().getFilesDir();
			if (file != null)
			{
				dir = file.getPath();
			}
			if (TextUtils.isEmpty(dir))
			{
				dir = "/data/data/"
						+ StyleApplication.getInstance().getPackageName()
						+ "/files";
			}
			dir += "/error";
			mNormalDir = dir;
		}
		return mNormalDir;
	}

	@Override
	public String getDebugOutputPath()
	{
		return mDebugDir;
	}
	
	@Override
	public boolean isNeedToUseDebugPath()
	{
		return true;
	}
}
