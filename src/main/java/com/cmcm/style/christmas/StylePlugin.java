/*
 * Implements IPlugin with fixed answers: Style.getLayout() as the layout, plugin version 1, and
 * GotoType.GOTO_WEATHER as the goto type.
 */
package com.cmcm.style.christmas;

import com.cmcm.style.christmas.model.GotoType;
import com.cmcm.style.christmas.model.IPlugin;
import com.cmcm.style.christmas.model.Style;

public class StylePlugin implements IPlugin{

	@Override
	public String getStyleLayout() {		
		return Style.getLayout();
	}

	@Override
	public int getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public int getGotoType() {
		return GOTO_TYPE;
	}

	private static final int PLUGIN_VERSION = 1;
	private static final int GOTO_TYPE = GotoType.GOTO_WEATHER;
	
}
