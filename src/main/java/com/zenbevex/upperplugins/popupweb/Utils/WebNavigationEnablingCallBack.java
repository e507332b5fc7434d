/*
 * Reports whether the web history currently allows going back and forward.
 */
package com.zenbevex.upperplugins.popupweb.Utils;

public interface WebNavigationEnablingCallBack {
    void canGoBack(boolean enabled);

    void canGoForward(boolean enabled);
}
