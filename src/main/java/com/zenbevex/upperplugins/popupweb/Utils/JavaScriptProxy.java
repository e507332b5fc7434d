/*
 * Passes each string the page posts straight to one listener given at construction, with no
 * parsing or checks of its own.
 */
package com.zenbevex.upperplugins.popupweb.Utils;

import android.webkit.JavascriptInterface;

// The page's bridge: androidProxy.postMessage(JSON.stringify({...})).
public class JavaScriptProxy {
    final private OnJSMessageReceived mListener;

    public interface OnJSMessageReceived {
        void onJSMessageReceived(String message);
    }

    public JavaScriptProxy(OnJSMessageReceived listener) {
        mListener = listener;
    }

    /**
     * WebView runs interface methods on its own background thread, so the listener runs there and
     * UI work must be posted to the main thread.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        mListener.onJSMessageReceived(message);
    }
}
