// Stand-in for Capacitor's WebView listener, written from this app's callers.
package com.getcapacitor;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Capacitor's WebViewListener is an abstract class instead.
 */
public interface WebViewListener {
  void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error);
}
