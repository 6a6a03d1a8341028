/*
 * Sends calls from Java into the help page's JavaScript by loading javascript: URLs into the bound
 * WebView, and exposes a JsInterface object to the page under the name HelpCenter.
 */
package com.intel.android.widi.help;

import android.os.Handler;
import android.webkit.WebView;

//JsBinder manages all operations to javascript in the webview
public class JsBinder 
{
	public static final String TAG = JsBinder.class.getSimpleName();
	Handler mHandler;		
	WebView mWebView;
	LocaleUtil mLocaleUtil;
	
	public JsBinder(Handler h) 
	{
		mHandler = h;
	}

	public void bind(WebView w, LocaleUtil localeUtil) 
	{
		mWebView = w;
		mLocaleUtil = localeUtil;
		w.addJavascriptInterface(new JsInterface(), "HelpCenter");
	}

	public void unbind() 
	{
		mWebView.removeJavascriptInterface("HelpCenter");
	}

	public void invokeJs(String commandName) 
	{
		if (mWebView != null) {
			// Calls are ignored until bind sets the WebView; for example, invokeJs("closed") loads
			// javascript:closed();.
			mWebView.loadUrl("javascript:" + commandName + "();");
		}
	}
	
	public void invokeJs(String commandName, String param) 
	{
		if (mWebView != null) {
			// escape the value so it stays inside the single-quoted JS string literal
			String escaped = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			// A null param becomes the text null inside the quotes.
			mWebView.loadUrl("javascript:" + commandName + "('" + escaped + "');");
		}
	}
	
	class JsInterface 
	{
	}
}
