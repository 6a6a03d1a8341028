/*
 * Part of the host's stand-in, not the app's code: Robolectric's WebView takes a "javascript:"
 * URL for a new page, where the platform runs it in the page shown and keeps that page's URL.
 * This shadow, registered in src/test/resources/robolectric.properties, keeps the page's URL, so
 * HelpCenter sees the page it loaded as it does on a phone.
 */
package com.intel.android.widi.stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@Implements(WebView.class)
public class ShadowWebViewPage extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Taken before super.loadUrl replaces it; only a javascript: URL gets it written back.
        String page = getOriginalUrl();
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            ReflectionHelpers.setField(ShadowWebView.class, this, "originalUrl", page);
        }
    }
}
