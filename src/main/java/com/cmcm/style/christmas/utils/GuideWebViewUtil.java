/*
 * Backs a guide page shown in a WebView. getLanguageEnvUrl maps the default locale to a localized
 * HTML page bundled in the app's assets. The WebViewClient swallows every navigation and turns
 * jsbridge URLs into messages on a main-thread Handler. That Handler calls the registered
 * OnActionListener. mHandler and mActionListener are shared between the client and this object. A
 * bridge URL that arrives before setActionListener is called is silently dropped.
 */
package com.cmcm.style.christmas.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class GuideWebViewUtil {
	/**
	 * The client keeps a reference back to this object so it can post to mHandler.
	 */
	private WebViewClient mWebViewClient = new GuideWebViewClient(this);
	public WebViewClient getWebViewClient(){
		return mWebViewClient;
	}
	public String getLanguageEnvUrl() {
		String htmlPath = "file:///android_asset/html/dist/%s/index.html";
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		// Locale country codes are upper case, for example TW, while the comparisons below use
		// lower-case literals, so the code is lower-cased first.
		String country = locale.getCountry().toLowerCase();
		// This is the fallback for any language not matched below.
		String langCode = "en";
		if ("ar".equals(lang)) {
			langCode = "ar";
		} else if ("az".equals(lang)) {
			langCode = "az";
		} else if ("cn".equals(lang)) {
			langCode = "cn";
		} else if ("cs".equals(lang)) {
			langCode = "cs";
		} else if ("da".equals(lang)) {
			langCode = "da";
		} else if ("de".equals(lang)) {
			langCode = "de";
		} else if ("el".equals(lang)) {
			langCode = "el";
		} else if ("en".equals(lang)) {
			langCode = "en";
		} else if ("es".equals(lang)) {
			langCode = "es";
		} else if ("fa".equals(lang)) {
			langCode = "fa";
		} else if ("fi".equals(lang)) {
			langCode = "fi";
		} else if ("fr".equals(lang)) {
			langCode = "fr";
		} else if ("hr".equals(lang)) {
			langCode = "hr";
		} else if ("hu".equals(lang)) {
			langCode = "hu";
		} else if ("id".equals(lang)) {
			langCode = "id";
		} else if ("in".equals(lang)) {
			langCode = "in";
		} else if ("it".equals(lang)) {
			langCode = "it";
		} else if ("iw".equals(lang)) {
			langCode = "iw";
		} else if ("ja".equals(lang)) {
			langCode = "ja";
		} else if ("ko".equals(lang)) {
			langCode = "ko";
		} else if ("ms".equals(lang)) {
			langCode = "ms";
		} else if ("nl".equals(lang)) {
			langCode = "nl";
		} else if ("pl".equals(lang)) {
			langCode = "pl";
		} else if ("ro".equals(lang)) {
			langCode = "ro";
		} else if ("ru".equals(lang)) {
			langCode = "ru";
		} else if ("sk".equals(lang)) {
			langCode = "sk";
		} else if ("sr".equals(lang)) {
			langCode = "sr";
		} else if ("sv".equals(lang)) {
			langCode = "sv";
		} else if ("th".equals(lang)) {
			langCode = "th";
		} else if ("tr".equals(lang)) {
			langCode = "tr";
		} else if ("tw".equals(lang)) {
			langCode = "tw";
		} else if ("uk".equals(lang)) {
			langCode = "uk";
		} else if ("vi".equals(lang)) {
			langCode = "vi";
		} else if ("zh".equals(lang)) {
			// Every zh country except tw resolves to cn; for example, zh_HK gives cn.
			if ("tw".equals(country)) {
				langCode = "tw";
			} else if ("cn".equals(country)) {
				langCode = "cn";
			} else {
				langCode = "cn";
			}
		} else if ("pt".equals(lang)) {
			// Only Portugal and Brazil have Portuguese pages; any other pt country falls back to
			// en.
			if ("pt".equals(country)) {
				langCode = "pt-pt";
			} else if ("br".equals(country)) {
				langCode = "pt-br";
			} else {
				langCode = "en";
			}
		}
		else {
			langCode = "en";
		}
		// The chosen code becomes the directory name, so each code needs a matching folder under
		// html/dist.
		return String.format(htmlPath, langCode);
	}
	/**
	 * These message codes link the WebViewClient callbacks to the Handler branches below.
	 */
	public static final int MSG_WHAT_INSTALLLOCKER = 1;
	public static final int MSG_WHAT_CHECKUPDATE = 2;

	public void setActionListener(OnActionListener l){
		mActionListener = l;
	}
	OnActionListener mActionListener;
	/**
	 * Bound to the main looper, so listener calls run on the UI thread whatever thread posts the
	 * message. When no listener is set, the message is consumed and nothing happens.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_WHAT_INSTALLLOCKER){
				if(mActionListener != null){
					mActionListener.installLocker();
				}
			}else if(msg.what == MSG_WHAT_CHECKUPDATE){
				if(mActionListener != null){
					mActionListener.checkUpdate();
				}
			}
		}
	};

	public interface OnActionListener{
		void installLocker();
		void checkUpdate();
	}

	/**
	 * The class is static and holds an explicit reference instead of an implicit outer-instance
	 * link.
	 */
	static class GuideWebViewClient extends WebViewClient{
		final GuideWebViewUtil guideWebViewUtil;
		private static final String methodInstallLocker = "jsbridge://installCMLocker";
		private static final String methodGetVersion = "jsbridge://getVer";
		GuideWebViewClient(GuideWebViewUtil guideWebViewUtil) {
			this.guideWebViewUtil = guideWebViewUtil;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each check uses contains, so a URL holding both markers posts both messages in
			// order, install first and then check update.
			if(!TextUtils.isEmpty(url)){
				if(url.contains(methodInstallLocker)){
					guideWebViewUtil.mHandler.sendEmptyMessage(GuideWebViewUtil.MSG_WHAT_INSTALLLOCKER);
				}
				if(url.contains(methodGetVersion)){
					guideWebViewUtil.mHandler.sendEmptyMessage(GuideWebViewUtil.MSG_WHAT_CHECKUPDATE);
				}
			}
			//拦截所有URL，不交给WebView加载
			return true;
		}

	}
}
