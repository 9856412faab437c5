/*
 * Sends one report event. Both ints become decimal strings under slide_page and click_btn, and the
 * map goes to q.a with the name locker_theme_christ and true.
 */
package com.cmcm.style.christmas.report;

import com.drarivik.common.kinfoc.q;

import java.util.HashMap;
import java.util.Map;

public class locker_theme_christ {
	/**
	 * CLICK_BTN (1) and CLICK_NON (2) are the named values for the clickBtn argument of report.
	 */
	public static final int CLICK_NON = 2;
	public static final int CLICK_BTN = 1;
	public static void report(int slidePage, int clickBtn) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("slide_page", slidePage + "");
		map.put("click_btn", clickBtn + "");
		q.a(map, "locker_theme_christ", true);
	}
}
