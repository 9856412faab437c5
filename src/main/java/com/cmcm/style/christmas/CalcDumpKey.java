/*
 * Walks to the last cause, joins its class name and frames with newlines, and hashes the text with
 * CRC32.
 */
package com.cmcm.style.christmas;

import java.util.zip.CRC32;

/**
 * The dump key names a crash site: the CRC32, in decimal, of the innermost cause's class and stack
 * frames. The message is left out, so the same site gives the same key.
 */
public class CalcDumpKey {

	public static String getDumpKey(Throwable it) {
		Throwable root = it;
		// Stops at a throwable that is its own cause.
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		StringBuilder sb = new StringBuilder(root.getClass().getName());
		for (StackTraceElement element : root.getStackTrace()) {
			sb.append('\n').append(element.toString());
		}
		CRC32 crc = new CRC32();
		crc.update(sb.toString().getBytes());
		// getValue is an unsigned 32-bit value, so the key has 1 to 10 digits and is never
		// negative.
		return Long.toString(crc.getValue());
	}
}
