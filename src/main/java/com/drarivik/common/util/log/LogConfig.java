package com.drarivik.common.util.log;

import android.content.Context;

/**
 * Read during SdkLogger.init. The first true answer of isCrashProcess, isUIProcess and
 * isServiceProcess picks the log file name prefix.
 */
public interface LogConfig {
	/**
	 * Get a Context from outside
	 */
	Context getContext();
	
	/**
	 * Determine whether the log system used for crash report.
	 */
	boolean isCrashProcess();
	
	/**
	 * Determine whether the log system used for UI.
	 */
	boolean isUIProcess();
	
	/**
	 * Determine whether the log system used for background service.
	 */
	boolean isServiceProcess();
	
	/**
	 * 获取用于存放日志的路径
	 * @return 日志保存的路径
	 */
	String getNormalOutputPath();
	
	/**
	 * 获取用于存放Debug日志的路径
	 * @return log保存物理路径
	 */
	String getDebugOutputPath();
	
	/**
	 * 获取是否允许产生Debug日志
	 * @return 是否允许产生Debug日志
	 */
	boolean isNeedToUseDebugPath();
}
