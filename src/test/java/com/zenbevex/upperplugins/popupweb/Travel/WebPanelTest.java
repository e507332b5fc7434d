/*
 * Drives WebPanel under Robolectric: it opens the panel in a blank activity, then takes the latest
 * dialog, its WebView and the installed WebViewClient so page events, button clicks and bridge
 * messages can be fired by hand. A custom WebView shadow records postUrl so the form-posted body
 * can be decoded and checked. A fake ResultHandler appends each callback's name to a list, letting
 * tests assert both which callbacks fired and in what order. The main looper is idled after
 * anything that hands work on through it, such as bridge messages and dialog dismissals or
 * cancels.
 */
package com.zenbevex.upperplugins.popupweb.Travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenbevex.scotia.R;
import com.zenbevex.upperplugins.popupweb.Base.ResultHandler;
import com.zenbevex.upperplugins.popupweb.Utils.JavaScriptProxy;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPanelTest.PostingWebView.class)
public class WebPanelTest {
    // Robolectric's WebView drops postUrl; this one keeps what was posted.
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until postUrl runs, so null here means nothing was posted.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * Names of callbacks in the order they fired; tests compare it whole to catch extra or missing
     * calls.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The last result passed to handle.
     */
    private JSONObject handled;
    private Activity activity;
    private Dialog dialog;
    private WebView web;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a panel of travel type 1 titled Flights that posts to the post URL; the other string
     * arguments are passed through as they stand.
     */
    private WebPanel panel(String headerColor) {
        return new WebPanel(activity, new ResultHandler() {
            public void handle(JSONObject result) {
                calls.add("handle");
                handled = result;
            }

            public void onBack() {
                calls.add("onBack");
            }

            public void onUp() {
                calls.add("onUp");
            }
        }, 1, "Flights", headerColor, "https://post.example/", "YES", "Loading");
    }

    /**
     * Robolectric loads no real pages, so tests call the returned client's page events directly to
     * copy what the panel would see.
     */
    private WebViewClient opened() {
        dialog = ShadowDialog.getLatestDialog();
        web = dialog.findViewById(R.id.web_view);
        return shadowOf(web).getWebViewClient();
    }

    private WebViewClient show(String headerColor) {
        panel(headerColor).show("https://a.example/");
        return opened();
    }

    /**
     * Returns the drawable resource the button image was created from, which tells an active arrow
     * from an inactive one.
     */
    private int image(int id) {
        return shadowOf(((ImageButton) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Calls the bridge as the page would, then idles the main looper so any work the panel posts
     * there has run before the assertions.
     */
    private void post(String message) {
        ((JavaScriptProxy) shadowOf(web).getJavascriptInterface("androidProxy")).postMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showUrlOpensThePageFullSizeAndShowsItOnceLoaded() {
        // The dialog window is sized to the full screen metrics, not wrapped to its content.
        WebViewClient client = show("#FF0000");
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertTrue(dialog.isShowing());
        assertEquals(metrics.widthPixels, dialog.getWindow().getAttributes().width);
        assertEquals(metrics.heightPixels, dialog.getWindow().getAttributes().height);
        assertEquals("Flights", ((TextView) dialog.findViewById(R.id.header_title)).getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) dialog.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals("https://a.example/", shadowOf(web).getLastLoadedUrl());

        View loader = dialog.findViewById(R.id.image_loader_travel);
        AnimationDrawable animation = (AnimationDrawable) loader.getBackground();
        // onPageStarted hides the WebView behind a running loader animation and
        // onPageCommitVisible reverses both, so the page appears only once it can draw.
        client.onPageStarted(web, "https://a.example/", null);
        assertTrue(animation.isRunning());
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        client.onPageCommitVisible(web, "https://a.example/");
        assertFalse(animation.isRunning());
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void anEmptyHeaderColourGivesWhite() {
        // An empty colour string falls back to white instead of failing to parse.
        show("");
        assertEquals(Color.WHITE, ((ColorDrawable) dialog.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void arrowsFollowTheHistory() {
        WebViewClient client = show("#FF0000");
        // Two history entries make back possible from the second page and forward not yet
        // possible.
        shadowOf(web).pushEntryToHistory("https://a.example/");
        shadowOf(web).pushEntryToHistory("https://b.example/");
        client.onPageCommitVisible(web, "https://b.example/");
        assertEquals(R.drawable.arrow_left_active_mr, image(R.id.back_web));
        assertEquals(R.drawable.arrow_rigth_inactive_mr, image(R.id.forward_web));
        web.goBack();
        // The arrows are checked right after onPageStarted, so they update when a load begins, not
        // only when it is shown.
        client.onPageStarted(web, "https://a.example/", null);
        assertEquals(R.drawable.arrow_left_inactive_mr, image(R.id.back_web));
        assertEquals(R.drawable.arrow_rigth_active_mr, image(R.id.forward_web));
    }

    @Test
    public void showMapPostsTheEncodedJsonToThePostUrl() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // A space, an ampersand and an accented letter show the value survives form encoding
        // intact.
        map.put("city", "Bogotá & Lima");
        panel("#FF0000").show(map);
        opened();
        // Shadow.extract gives the PostingWebView bound to this WebView.
        PostingWebView posting = Shadow.extract(web);
        assertTrue(dialog.isShowing());
        assertEquals("https://post.example/", posting.postedUrl);
        String body = new String(posting.postedData);
        assertTrue(body.startsWith("postProxy="));
        // Form encoding turns spaces into plus signs and the ampersand into %26, so no raw space
        // may remain.
        assertFalse(body.contains(" "));
        // Skipping the 10 characters of postProxy= leaves the encoded JSON, decoded here as UTF-8.
        JSONObject sent = new JSONObject(URLDecoder.decode(body.substring(10), "utf-8"));
        assertEquals("Bogotá & Lima", sent.getString("city"));
    }

    @Test
    public void backAndForwardButtonsMoveInTheHistory() {
        show("#FF0000");
        shadowOf(web).pushEntryToHistory("https://a.example/");
        shadowOf(web).pushEntryToHistory("https://b.example/");
        // Each button calls goBack or goForward once; Robolectric's history then allows going
        // forward again.
        dialog.findViewById(R.id.back_web).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(web.canGoForward());
        dialog.findViewById(R.id.forward_web).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    @Test
    public void onlyHttpLinksLoadInsideAndAnErrorShowsBlank() {
        WebViewClient client = show("#FF0000");
        // False keeps http and https inside the WebView; other schemes such as mailto are
        // intercepted.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://b.example/"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://b.example/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:someone@example.com"));
        // A load error replaces the page with about:blank.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://a.example/");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPurchaseIsHandedOnAndClosesThePanelWithoutUp() throws Exception {
        show("#FF0000");
        // The purchase id reaches handle renamed to idPurchase, other keys such as total pass
        // through, and the panel closes without onUp following.
        post("{\"purchaseId\":\"P-42\",\"returnURL\":\"https://back.example/\",\"total\":3}");
        assertEquals(List.of("handle"), calls);
        assertEquals("P-42", handled.getString("idPurchase"));
        assertEquals(3, handled.getInt("total"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anExternalUrlOpensABrowserChooserAndTheUpStillComes() {
        show("#FF0000");
        // OPEN_EXTERNAL_URL starts an ACTION_VIEW wrapped in a chooser and leaves the panel open,
        // so a later cancel still reports onUp.
        post("{\"typeMessage\":\"OPEN_EXTERNAL_URL\",\"url\":\"https://pay.example/\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example/", view.getDataString());
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onUp"), calls);
    }

    @Test
    public void theCloseButtonGivesBackAloneAndACancelGivesUp() {
        show("#FF0000");
        // The close button dismisses and reports onBack alone; reopening and cancelling then
        // reports onUp, showing that close and cancel take different paths.
        dialog.findViewById(R.id.back_search).performClick();
        // Dialog dismiss and cancel listeners run through main-looper messages, so the looper must
        // be idled before checking calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onBack"), calls);
        dialog.show();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onBack", "onUp"), calls);
    }
}
