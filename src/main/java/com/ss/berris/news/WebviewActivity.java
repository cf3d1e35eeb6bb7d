/*
 * Displays the URL passed in the "url" intent extra in a JavaScript-enabled WebView, with a
 * progress line and a share button. Navigation is intercepted: Play Store links go to an external
 * browser helper, intent: URIs are parsed and launched as browsable intents, and aris: URIs open
 * in-app screens. All other links load in the WebView. Views are fetched through a lazily built id
 * cache. The Companion's start method packs the URL into the launching intent.
 */
package com.ss.berris.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import billing.PremiumDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ss.app.ViewIds;
import com.ss.a2is.aron.R;
import com.ss.berris.configs.ConfigFragment;
import com.ss.berris.home.BrowserUtils;
import com.ss.berris.store.StoreFragment;
import com.ss.common.launcher.PermissionActivity;
import com.ss.common.share.ShareDialog;
import com.ss.views.ProgressLineView;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WebviewActivity extends PermissionActivity {

    /**
     * Maps Integer view ids to views found by getView. It stays null until the first lookup.
     */
    private HashMap viewCache;
    public static final Companion Companion = new Companion(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Read once here and captured for both the initial load and the share button, so sharing
        // always sends this starting URL, not the page currently shown.
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) getView(ViewIds.Id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        ((WebView) getView(ViewIds.Id.webView)).setWebViewClient(new WebViewClient() {
            // Returning true tells the WebView the link was handled and must not load; false lets
            // the WebView load it itself.
            private final boolean handleUrl(Uri uri) {
                if (uri == null) {
                    return false;
                }
                if ("play.google.com".equals(uri.getHost())) {
                    BrowserUtils.open(WebviewActivity.this, uri.toString());
                    return true;
                }
                if ("intent".equals(uri.getScheme())) {
                    try {
                        // Flag 1 is Intent.URI_INTENT_SCHEME, which parses the intent: URI form.
                        Intent intent = Intent.parseUri(uri.toString(), 1);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Dropping the component and selector, and requiring the browsable
                        // category, means the page can reach only activities that accept browsable
                        // intents, not a specific component it names.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        WebviewActivity.this.startActivity(intent);
                        return true;
                    } catch (final Exception message) {
                        return false;
                    }
                }
                // Every aris: link is consumed. A null or unrecognized host simply does nothing,
                // and the WebView never tries to load it.
                if ("aris".equals(uri.getScheme())) {
                    String host = uri.getHost();
                    if (host != null) {
                        switch (host) {
                            case "configuration":
                                ConfigFragment.Companion.start$default(ConfigFragment.Companion,
                                        WebviewActivity.this, new Bundle(), 0, 4, null);
                                break;
                            case "go_premium":
                                PremiumDialog.Companion.show$default(PremiumDialog.Companion,
                                        WebviewActivity.this, "campaign", null, 4, null);
                                break;
                            case "theme_store":
                                StoreFragment.Companion.start(WebviewActivity.this, null);
                                break;
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload and the string overload below both route through
                // handleUrl, so interception behaves the same whichever one the WebView calls.
                Uri uri = request != null ? request.getUrl() : null;
                String host = uri != null ? uri.getHost() : null;
                logMessage("shouldOverrideUrlLoading: " + host);
                return this.handleUrl(uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logMessage("shouldOverrideUrlLoading: " + url);
                return this.handleUrl(Uri.parse(url));
            }
        });
        ((WebView) getView(ViewIds.Id.webView)).setWebChromeClient((WebChromeClient) new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the progress line is set to GONE (8). Below that it is updated with the
                // current percentage.
                if (newProgress == 100) {
                    ProgressLineView progressLineView = (ProgressLineView) WebviewActivity.this.getView(ViewIds.Id.progressView);
                    progressLineView.setVisibility(8);
                    return;
                }
                ProgressLineView.setProgress$default((ProgressLineView) WebviewActivity.this.getView(ViewIds.Id.progressView), newProgress, null, 2, null);
            }
        });
        ((WebView) getView(ViewIds.Id.webView))
                .loadUrl(url);
        ((FloatingActionButton) getView(ViewIds.Id.fab))
                .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Object companion = ShareDialog.Companion;
                new ShareDialog(WebviewActivity.this, url).show2();
            }
        }));

    }

    /**
     * Each id is looked up with findViewById only until a non-null view is cached; later calls
     * return the cached view. A null result is stored too, but because get returns null for it,
     * the lookup is simply retried next time.
     */
    public View getView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;

    }

    public static final class Companion {

        /**
         * Callers pass the page address here; WebviewActivity reads it back under the same "url"
         * key in onCreate.
         */
        public final void start(Context context, String url) {
            context.startActivity(new Intent(context, WebviewActivity.class).putExtra("url", url));
        }

        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the static Companion field is created through
         * it.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

    }
}
