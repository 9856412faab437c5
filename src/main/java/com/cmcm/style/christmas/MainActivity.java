/*
 * Opens the separate locker app when a new enough version is installed, and otherwise shows a
 * guide page in a WebView. GuideWebViewUtil supplies the page and calls back into this activity.
 * Its installLocker callback reports the tap and opens the store listing. Its checkUpdate callback
 * passes an update flag back into the page's script. onDestroy reports a non-click whenever
 * installLocker was never called.
 */
package com.cmcm.style.christmas;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.style.christmas.content.Constants;
import com.cmcm.style.christmas.report.locker_theme_christ;
import com.cmcm.style.christmas.utils.GuideWebViewUtil;
import com.cmcm.style.christmas.utils.GuideWebViewUtil.OnActionListener;
import com.cmcm.style.christmas.utils.PackageUtil;

public class MainActivity extends BaseActivity implements
		OnActionListener {


    private WebView mWebView;
    private GuideWebViewUtil mWebViewUtil;

    private boolean isClick;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();

        initLogic();
	}

	private void initView() {

		
		mWebView = findViewById(R.id.guide_webview);

		mWebViewUtil = new GuideWebViewUtil();
		// Registering this activity as the listener is how installLocker and checkUpdate get
		// called from the page.
		mWebViewUtil.setActionListener(this);
	}

	private void initLogic() {

		boolean isHaveLocker = PackageUtil.isPkgInstalled(this,
				Constants.PACKAGE_LOCKER);
		int versionCode = PackageUtil.getAppVersion(this, Constants.PACKAGE_LOCKER);

		// The locker must be installed and at least LOCKER_STYLE_VERSION. If openLocker returns
		// false, the guide page is shown as a fallback.
		if (isHaveLocker && versionCode >= Constants.LOCKER_STYLE_VERSION) {
			boolean isLockerOpen = PackageUtil.openLocker(this);
			if (isLockerOpen) {
				// onDestroy still runs after finish with isClick false, so this path also sends
				// CLICK_NON.
				finish();
			} else {
				showGuideView();
			}		
		} else {
			showGuideView();
		}
	}

	private void showGuideView() {

		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
			mWebView.requestFocus();
			// JavaScript must be on for the onGetVer call that checkUpdate makes into the page.
			mWebView.getSettings().setJavaScriptEnabled(true);
			WebViewClient webViewClient = mWebViewUtil.getWebViewClient();
			String url = mWebViewUtil.getLanguageEnvUrl();

			mWebView.setWebViewClient(webViewClient);
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void installLocker() {

        // Records the tap so onDestroy does not send the CLICK_NON report.
        isClick = true;

        locker_theme_christ.report(0, locker_theme_christ.CLICK_BTN);
		PackageUtil.openGooglePlay(this, Constants.PACKAGE_LOCKER);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!isClick) {
            locker_theme_christ.report(0, locker_theme_christ.CLICK_NON);
        }
    }

	@Override
	public void checkUpdate() {

		if (mWebView != null) {
			boolean needUpdate = PackageUtil.checkUpdate();
			int update = needUpdate ? 1 : 0;
			// Calls the page's onGetVer with '1' when PackageUtil.checkUpdate reports an update,
			// else with '0'.
			mWebView.loadUrl("javascript:onGetVer('" + update + "')");
		}
	}

}
