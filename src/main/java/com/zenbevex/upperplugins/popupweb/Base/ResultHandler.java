/*
 * Three callbacks; in WebPanelTest the close button gives onBack alone, while cancelling the
 * dialog gives onUp.
 */
package com.zenbevex.upperplugins.popupweb.Base;

import org.json.JSONObject;

// Implemented by the app that shows a WebPanel: receives what the page sends and how the panel closed.
public interface ResultHandler {
    void handle(JSONObject result);

    void onBack();

    void onUp();
}
