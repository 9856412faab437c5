package com.cmcm.style.christmas.utils;

public class ConflictCommons {
	/**
	 * Product Id
	 */
	public static final int PRODUCT_ID = 3;
}
