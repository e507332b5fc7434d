/*
 * Shows a full-screen dialog that hosts a WebView for a travel booking page and reports the
 * outcome to a ResultHandler. The constructor builds the dialog and wires its views. A later show
 * call loads either a URL by GET or a map posted as a postProxy form field. While a page loads, a
 * loader animation replaces the WebView, and the back and forward arrows are refreshed from the
 * WebView's history. Page scripts call back through a JavaScript interface. A purchase id closes
 * the panel and forwards the message. An external URL opens a browser chooser. isDismissedByButton
 * is shared between the panel's own dismissals and the dismiss listener, so each close reports
 * exactly one of onBack/handle or onUp.
 */
package com.zenbevex.upperplugins.popupweb.Travel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbevex.scotia.R;
import com.zenbevex.upperplugins.popupweb.Base.ResultHandler;
import com.zenbevex.upperplugins.popupweb.Models.JSResponse;
import com.zenbevex.upperplugins.popupweb.Utils.JavaScriptProxy;
import com.zenbevex.upperplugins.popupweb.Utils.WebNavigationEnablingCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPanel
        implements JavaScriptProxy.OnJSMessageReceived {
    /**
     * Activity that owns the dialog and is also used for the window service and for starting the
     * browser intent.
     */
    final private Activity mContext;
    /**
     * Receives onBack, onUp or handle, depending on how the panel closes.
     */
    final private ResultHandler mHandler;

    private Dialog webDialog;
    private WebView mWeb;
    private ImageButton mBackIcon;
    private ImageButton backWeb;
    private ImageButton forwardWeb;
    private ImageView imageLoaderTravel;
    AnimationDrawable animation;
    /**
     * Set just before the panel's own dismiss calls and cleared by the dismiss listener. It is
     * volatile because onJSMessageReceived may run off the UI thread.
     */
    volatile private boolean isDismissedByButton;
    private int travelType;
    private String headerTitle;
    private String headerColor;
    private String urlJuniper;
    private String loaderText;
    private String mrshowWithFullScreen;
    private String mUrl = "about:blank";
    private Boolean showWithFullScreen = false;

    WebNavigationEnablingCallBack enablingCallback;
    private JSResponse jsResponse;
    public WebPanel(final Activity context,
                    final ResultHandler handler,
                    int travelType,
                    final String headerTitle,
                    final String headerColor,
                    final String urlJuniper,
                    final String mrshowWithFullScreen,
                    final String loaderText) {
        mContext = context;
        mHandler=handler;
        this.headerTitle=headerTitle;
        this.headerColor=headerColor;
        this.travelType=travelType;
        this.urlJuniper=urlJuniper;
        this.mrshowWithFullScreen=mrshowWithFullScreen;
        this.loaderText=loaderText;
        // initDialog must run first: it sets the content view whose children initView looks up.
        initDialog();
        initView();
    }

    private void backAction() {
        // The flag is raised before dismiss, so the listener does not also report onUp.
        isDismissedByButton = true;
        mHandler.onBack();
        webDialog.dismiss();
    }

    private void configWebview() {
        // Mixed content is blocked and file access is disabled. JavaScript and DOM storage are
        // enabled because the page talks back through the interface exposed below.
        mWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mWeb.getSettings().setAllowFileAccess(false);

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setDomStorageEnabled(true);
        // Page scripts reach onJSMessageReceived through the global name "androidProxy".
        mWeb.addJavascriptInterface(new JavaScriptProxy(this), "androidProxy");
    }

    private void enableNavigationCallback() {
        // Must exist before any page loads, because every WebViewClient callback calls it
        // unguarded; initView creates it before show can run.
        enablingCallback = new WebNavigationEnablingCallBack() {
            public void canGoBack(boolean enabled) {
                if (enabled) {
                    backWeb.setImageResource(R.drawable.arrow_left_active_mr);
                } else {
                    backWeb.setImageResource(R.drawable.arrow_left_inactive_mr);
                }
            }

            public void canGoForward(boolean enabled) {
                if (enabled) {
                    forwardWeb.setImageResource(R.drawable.arrow_rigth_active_mr);
                } else {
                    forwardWeb.setImageResource(R.drawable.arrow_rigth_inactive_mr);
                }
            }
        };
    }
    private void initDialog() {
        webDialog = new Dialog(mContext, R.style.TravelDialog);
        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Dismissal not triggered by our own buttons counts as "up".
                if (!isDismissedByButton) {
                    mHandler.onUp();
                } else {
                    // Clearing the flag here means a later close by the back key or an outside
                    // touch is again reported as onUp.
                    isDismissedByButton = false;
                }
            }
        });
        // Cancelable, so the back key and outside touches dismiss the dialog and reach the
        // listener above.
        webDialog.setCancelable(true);
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = webDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view has to be set before initView calls findViewById on the dialog.
        webDialog.setContentView(R.layout.custom_web_panel);
        window.setGravity(Gravity.BOTTOM);
        WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The window is sized to the full display in pixels and anchored to the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = displayMetrics.widthPixels;
        lp.height = displayMetrics.heightPixels;
        window.setAttributes(lp);
    }
    private void initView() {

        // Only the exact string "YES" sets the flag; a null value throws NullPointerException.
        if(mrshowWithFullScreen.equals("YES")){
            this.showWithFullScreen=true;
        }
        else{
            this.showWithFullScreen=false;
        }

        ImageView icon = webDialog.findViewById(R.id.icon_web);
        icon.setImageResource(TravelUtils.getWebViewIcon(travelType));
        TextView titleHeader = webDialog.findViewById(R.id.header_title);
        RelativeLayout toolbar = webDialog.findViewById(R.id.toolbar);
        // An empty colour falls back to white. Any other value goes to Color.parseColor, which
        // throws IllegalArgumentException on text it cannot read.
        toolbar.setBackgroundColor(headerColor.equals("")? Color.parseColor("#FFFFFF"):Color.parseColor(headerColor));
        backWeb = webDialog.findViewById(R.id.back_web);
        forwardWeb = webDialog.findViewById(R.id.forward_web);
        titleHeader.setText(headerTitle);
        forwardWeb.setVisibility(View.VISIBLE);
        backWeb.setVisibility(View.VISIBLE);
        icon.setVisibility(View.INVISIBLE);
        mBackIcon = webDialog.findViewById(R.id.back_search);
        mWeb = webDialog.findViewById(R.id.web_view);
        imageLoaderTravel = webDialog.findViewById(R.id.image_loader_travel);
        imageLoaderTravel.setBackgroundResource(R.drawable.animation_list);
        // The cast requires animation_list to be an animation-list drawable; the loader callbacks
        // start and stop it.
        animation = (AnimationDrawable) imageLoaderTravel.getBackground();

        mBackIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backAction();
            }
        });
        backWeb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Arrow images are not changed here; they refresh from the WebViewClient callbacks
                // when the next page starts and becomes visible.
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                }
            }
        });
        forwardWeb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWeb.canGoForward()) {
                    mWeb.goForward();
                }
            }
        });
        configWebview();
        enableNavigationCallback();
    }
    private void loadNewPage(String url) {
        mUrl = url;
        // Each call installs a fresh client, replacing whichever one show used before.
        mWeb.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with a blank one.
                mWeb.loadUrl("about:blank");
            }

            public void onPageCommitVisible(WebView view, String url) {
                // The content is revealed as soon as it is first drawn, not when loading finishes;
                // onPageFinished is left empty for that reason.
                animation.stop();
                view.setVisibility(View.VISIBLE);

                enablingCallback.canGoBack(view.canGoBack());
                enablingCallback.canGoForward(view.canGoForward());
                imageLoaderTravel.setVisibility(View.GONE);
            }

            public void onPageFinished(WebView view, String url) {
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                animation.start();
                imageLoaderTravel.setVisibility(View.VISIBLE);
                // Hidden until the page commits, so the loader animation is all that shows.
                mWeb.setVisibility(View.GONE);

                enablingCallback.canGoBack(view.canGoBack());
                enablingCallback.canGoForward(view.canGoForward());
            }

            // Only http(s) links are loaded inside the panel.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the load, and nothing else handles those other schemes
                // here.
                return !url.startsWith("http:") && !url.startsWith("https:");
            }
        });
        mWeb.loadUrl(mUrl);
    }
    
    private void loadNewPagePost(HashMap hashMap){
        // Same as the GET client, except that the WebView is revealed in onPageFinished.
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWeb.loadUrl("about:blank");
            }


            public void onPageFinished(WebView view, String url) {
                animation.stop();
                mWeb.setVisibility(View.VISIBLE);
                enablingCallback.canGoBack(view.canGoBack());
                enablingCallback.canGoForward(view.canGoForward());
                imageLoaderTravel.setVisibility(View.GONE);


            }


            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                animation.start();
                imageLoaderTravel.setVisibility(View.VISIBLE);
                mWeb.setVisibility(View.GONE);
                enablingCallback.canGoBack(view.canGoBack());
                enablingCallback.canGoForward(view.canGoForward());
            }

            // Only http(s) links are loaded inside the panel.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return !url.startsWith("http:") && !url.startsWith("https:");
            }
        });
        // The map becomes a JSON string, URL-encoded as UTF-8 and sent as a single form field. For
        // example, {"a":"b"} becomes postProxy=%7B%22a%22%3A%22b%22%7D. If encoding throws, the
        // body is just "postProxy=".
        JSONObject json = new JSONObject(hashMap);
        String postData = "";
        try {
            postData = URLEncoder.encode(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        String execMessage="postProxy="+postData;
        // The target is always the urlJuniper given to the constructor; the map supplies only the
        // body.
        mWeb.postUrl(this.urlJuniper, execMessage.getBytes());
    }

    public void onJSMessageReceived(String message) {
          String QUERY_ID_PURCHASE = "idPurchase";
          String TYPE_MESSAGE = "OPEN_EXTERNAL_URL";
        // The message is parsed twice: Gson reads the typed fields, and org.json copies the raw
        // message so that it can be forwarded whole.
        jsResponse = new Gson().fromJson(message, JSResponse.class);
        String idPurchase = jsResponse.getPurchaseId();
        String typeMessage = jsResponse.getTypeMessage();
        String open_url = jsResponse.getURL();
        JSONObject jsonObject = null;

        try {
            // A purchase id takes precedence; the external-URL branch runs only when there is no
            // purchase id.
            if (idPurchase != null) {
                // If org.json cannot parse the message, the JSONException is caught and jsonObject
                // stays null, so the panel stays open.
                jsonObject = new JSONObject(message);
                jsonObject.put(QUERY_ID_PURCHASE, idPurchase);
            } else if ((typeMessage != null) && (typeMessage.equalsIgnoreCase(TYPE_MESSAGE)) && (open_url != null)) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(open_url));
                // The panel stays open while the chooser is shown.
                mContext.startActivity(Intent.createChooser(myIntent, "Choose browser"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            // The flag goes up before dismiss, so the listener skips onUp and the handler gets
            // only handle.
            isDismissedByButton = true;
            mHandler.handle(jsonObject);
            webDialog.dismiss();
            mUrl = jsResponse.getReturnURL();
        }
    }

    public void show(String url) {
         // The dialog is shown before loading so that the loader animation is visible while the
         // page starts.
         webDialog.show();
         loadNewPage(url);
     }

    public void show(HashMap postProxy) {
        // Same order as the GET variant, but the body is posted to urlJuniper.
        webDialog.show();
        loadNewPagePost(postProxy);
    }
 }
