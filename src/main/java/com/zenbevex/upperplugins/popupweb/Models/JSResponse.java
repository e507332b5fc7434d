/*
 * Plain holder of four strings, filled by Gson from the page's JSON by field name, so the keys
 * must be exactly url and returnURL; absent keys stay null.
 */
package com.zenbevex.upperplugins.popupweb.Models;

// A message that the page posts through androidProxy, read with Gson.
public class JSResponse {
    private String purchaseId;
    private String typeMessage;
    private String url;
    private String returnURL;

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getTypeMessage() {
        return typeMessage;
    }

    public String getURL() {
        return url;
    }

    public String getReturnURL() {
        return returnURL;
    }
}
