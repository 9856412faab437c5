/*
 * Subclasses must call through to super.onCreate and super.onDestroy, or StyleApplication's count
 * of open activities goes wrong.
 */
package com.cmcm.style.christmas;

import android.app.Activity;
import android.os.Bundle;

/**
 * Keeps StyleApplication's list of open activities: added in onCreate, removed in onDestroy.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StyleApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StyleApplication.getInstance().removeActivity(this);
	}
}
