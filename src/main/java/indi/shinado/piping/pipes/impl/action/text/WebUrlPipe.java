/*
 * Turns URLs, email addresses and other URIs into pipes and acts on them. A run whose output goes
 * to the console reaches rockIt, which opens an in-app WebView tab, a mail chooser or an external
 * activity. Output bound for any other callback gets the plain resolved string instead.
 * acceptInput builds that string from the pipe's executable and the typed input. displayBrowser
 * builds the browser view and shows it in a terminal tab, while displayBrowserOption lets the user
 * pick an app per host and can save that choice in configurations.
 */
package indi.shinado.piping.pipes.impl.action.text;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.ITab;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.aris.open.pipes.impl.interfaces.ClipboardWatcher;
import com.ss.aris.open.pipes.impl.interfaces.Configurable;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;
import com.ss.aris.open.util.Logger;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.DialogProvider;
import com.ss.berris.BillingState;

import indi.shinado.piping.pipes.Exclusive;
import indi.shinado.piping.pipes.R;
import indi.shinado.piping.pipes.core.PipeManager;
import indi.shinado.piping.pipes.impl.action.text.web.EnergyEfficiencyWebView;
import indi.shinado.piping.pipes.impl.apps.ResolveInfoAdapter;
import indi.shinado.piping.pipes.utils.WebsiteUtil;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;

/**
 * As a ClipboardWatcher it offers copied URLs as pipes. As Configurable, its config call opens the
 * per-host app chooser.
 */
public class WebUrlPipe extends SimpleActionPipe implements ClipboardWatcher, Configurable, InstantRunSearchable, Exclusive{

    public WebUrlPipe(int id) {
        super(id);
    }

    /**
     * Returns a fresh Pipe bound to this base pipe, with an empty display name and a searchable
     * syntax of a double-quote character. Callers then fill in the display name and executable.
     */
    private Pipe get(){
        Pipe pipe = new Pipe(id);
        pipe.setBasePipe(this);
        pipe.setDisplayName("");
        SearchableName shortcuts = new SearchableName();
        shortcuts.setSyntac("\"");
        pipe.setSearchableName(shortcuts);
        return pipe;
    }

    /**
     * Left empty; runs go through the execute(Pipe) override below instead.
     */
    @Override
    protected void doExecute(final Pipe pipe, final OutputCallback callback) {

    }

    /**
     * Routes a resolved string: a URL opens the in-app browser, an email address opens a mail
     * chooser, and anything else is echoed to the callback.
     */
    private void rockIt(OutputCallback callback, Pipe pipe, String uri) {
        if (WebsiteUtil.isUrl(uri)) {
            // When the console tracks billing, it is cleared before the browser opens for users
            // who are not premium.
            if (console instanceof BillingState) {
                BillingState billingState = (BillingState) console;
                if (!billingState.isPremium()) {
                    billingState.clear();
                }
            }
            console.hideInputMethod(false);
            // The pipe's display name becomes the URL's simple host, which the browser tab is
            // shown under.
            pipe.setDisplayName(WebsiteUtil.getSimpleHostFromUrl(uri));
            displayBrowser(pipe, uri);
        } else if (WebsiteUtil.isEmail(uri)) {
            sendEmail(uri, "");
        } else {
            // Strings that parse as other URIs are started as intents. A failure writes its
            // message to the callback.
            if (WebsiteUtil.isUri(uri)) {
                try {
                    context.startActivity(Intent.parseUri(uri, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onOutput(e.getMessage());
                }
            }
            // Reached in every non-URL, non-email case, so the raw string is echoed even after a
            // successful launch or after an error message.
            callback.onOutput(uri);
        }
    }

    @Override
    protected void execute(Pipe pipe) {
        execute(pipe, getConsoleCallback());
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        execute(pipe, callback);
    }

    private void execute(Pipe pipe, OutputCallback callback) {
        String uri = pipe.getExecutable();
        // Only the console's own callback leads to opening anything. Any other callback, such as
        // output piped onward, receives the executable unchanged.
        if (callback == getConsoleCallback()) {
            rockIt(callback, pipe, uri);
        } else {
            callback.onOutput(pipe.getExecutable());
        }
    }


    @Override
    public boolean doInstantRunSearch(String name) {
        // Accepts every name.
        return true;
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return R.drawable.ic_p_globe;
    }

    @Override
    public Pipe onClipboard(String content) {
        // Only URLs become suggestions: a copied URL u yields a pipe labelled "Go " + u that
        // executes u. Anything else returns null, meaning no suggestion.
        if (WebsiteUtil.isUrl(content)) {
            Pipe pipe = getDefaultPipe();
            pipe.setDisplayName("Go " + content);
            pipe.setExecutable(content);
            return pipe;
        }
        return null;
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previousPipes, OutputCallback callback) {
        String exe = pipe.getExecutable();
        // An email executable sends the typed input as the mail body.
        if (WebsiteUtil.isEmail(exe)) {
            sendEmail(exe, input);
        } else if (exe.contains("$s")) {
            // Each space-separated word fills the next $s, left to right. With "q=$s&n=$s" and
            // input "cat 2" the result is "q=cat&n=2". Surplus words find no placeholder and
            // change nothing, and missing words leave later $s in place. A double space yields an
            // empty word that fills a placeholder with nothing.
            String[] ar = input.split(" ");
            for (String a : ar) {
                // quoteReplacement keeps any $ or backslash in a word literal instead of treating
                // it as a group reference.
                exe = exe.replaceFirst("\\$s", Matcher.quoteReplacement(a));
            }
            // Unlike the other branches, a filled template always goes to the callback and is
            // never opened here.
            callback.onOutput(exe);
        } else {
            String newUrl;
            if (WebsiteUtil.isUrl(exe)) {
                try {
                    // The input is URL-encoded as UTF-8 and appended, so input "a b&c" adds
                    // "a+b%26c". The raw-append fallback runs only if the charset is rejected.
                    newUrl = exe + URLEncoder.encode(input, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    newUrl = exe + input;
                }
            } else {
                // A non-URL executable goes after the input: executable ".org" with input "wiki"
                // gives "wiki.org".
                newUrl = input + exe;
            }

            // Same routing as execute: open for the console, plain string for any other callback.
            if (callback == getConsoleCallback()) {
                rockIt(callback, pipe, newUrl);
            } else {
                callback.onOutput(newUrl);
            }
        }
    }

    private void sendEmail(String email, String text) {
        // When ShareIntent builds nothing from the text, a plain-text SENDTO intent carries the
        // text as an extra. Otherwise its intent is reused with the action switched to SENDTO.
        ShareIntent intent = ShareIntent.from(text);
        Intent it;
        if (intent == null) {
            it = new Intent(Intent.ACTION_SENDTO);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            it = intent.toIntent();
            it.setAction(Intent.ACTION_SENDTO);
        }
        // The mailto data sets the recipient, and the subject is always empty.
        it.setData(Uri.parse("mailto:" + email));
        it.putExtra(Intent.EXTRA_SUBJECT, "");
        context.startActivity(Intent.createChooser(it, "Email to"));
    }

    @Override
    public Pipe getDefaultPipe() {
        return get();
    }

    @Override
    public String getDisplayName() {
        return "url";
    }

    /**
     * Prefix of the per-host key that stores the chosen package, for example
     * "asDefault$example.com".
     */
    private static final String PREF_AS_DEFAULT = "asDefault$";

    private void displayBrowserOption(Pipe pipe, String uri) {
        Uri u = Uri.parse(uri);
        Intent it = new Intent(Intent.ACTION_VIEW, u);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(it, 0);
        // Null until the user ticks the checkbox in the chooser for this host.
        String asDefault = configurations.getString(PREF_AS_DEFAULT + u.getHost(), null);
        if (asDefault != null) {
            // A saved package is used only if it still resolves the VIEW intent. If it no longer
            // does, the loop ends and nothing is shown.
            for (ResolveInfo info : list) {
                if (asDefault.equals(info.activityInfo.packageName)) {
                    // Saving this app's own package means the in-app browser.
                    if (asDefault.equals(context.getPackageName())) {
                        displayBrowser(pipe, uri);
                    } else {
                        it.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        context.startActivity(it);
                    }
                    return;
                }
            }
        } else if (context instanceof DialogProvider) {
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_run_with, null);
            final CheckBox check = v.findViewById(R.id.as_default_cb);
            RecyclerView rv = v.findViewById(R.id.listView);
            rv.setAdapter(new ResolveInfoAdapter(context, list));
            rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            final DialogInterface dialog = ((DialogProvider) context).createViewDialog(v);
            rv.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ResolveInfo info = list.get(position);
                    // Row 0 always opens the in-app browser instead of launching list.get(0).
                    // Other rows launch their activity explicitly.
                    if (position == 0) {
                        displayBrowser(pipe, uri);
                    } else {
                        it.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        context.startActivity(it);
                    }

                    // Ticking saves the tapped row's package, row 0's entry included, so later
                    // visits to this host take the saved-choice branch.
                    if (check.isChecked()) {
                        configurations.set(PREF_AS_DEFAULT + u.getHost(), info.activityInfo.packageName);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener callback, int size) {
        // Passes the given size back unchanged, adding no items of its own.
        callback.onItemsLoaded(this, size);
    }

    @Override
    public void config(Pipe pipe) {
        displayBrowserOption(pipe, pipe.getExecutable());
    }

    private void displayBrowser(Pipe pipe, String uri) {
        Analytics.logEvent(context, "arisWeb", "show");
        // Inflated with the application context rather than the pipe's context.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_webview, null);
        final WebView webView = (WebView) view.findViewById(R.id.webView);
        final EditText urlInput = view.findViewById(R.id.web_url_input);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);

        final ImageView backButton = view.findViewById(R.id.btn_back);
        final ImageView forwardButton = view.findViewById(R.id.btn_forward);

        urlInput.setText(uri);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action loads the typed text as-is. Other actions return
                // false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    webView.loadUrl(urlInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back and forward do nothing when there is no history in that direction.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        view.findViewById(R.id.btn_add_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a DialogProvider context. The dialog is prefilled with the host, and
                // confirming saves an alias pipe for the URI this browser was opened with, not the
                // page currently shown.
                if (context instanceof DialogProvider) {
                    final Dialog dialog = ((DialogProvider) context).createDialog();
                    dialog.setContentView(R.layout.dialog_add_bookmark);
                    final TextView nameInput = dialog.findViewById(R.id.bookmark_name_input);
                    nameInput.setText(WebsiteUtil.getSimpleHostFromUrl(uri));
                    dialog.findViewById(R.id.btn_add_bookmark).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String name = nameInput.getText().toString();
                            Pipe pipe = getDefaultPipe();
                            pipe.setDisplayName(name);
                            pipe.setExecutable(uri);
                            ((PipeManager) console.getPipeManager()).addAlias(pipe);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            }
        });

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Loading starts before the view is placed in a terminal tab.
        webView.loadUrl(uri);

        // getConsole must be an AdvanceConsole for this cast. If no tab comes back, the bar keeps
        // its default colour and no chrome client is set, so titles and new-window requests go
        // unhandled here.
        final ITab tab = ((AdvanceConsole) getConsole()).displayViewInTerminal(view, pipe);
        if (tab != null) {
            View bar = view.findViewById(R.id.browser_bar);
            bar.setBackgroundColor(tab.getThemeColor());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    // For a new-window request, the href of the focused link is read from the
                    // message that requestFocusNodeHref fills. It then opens in another browser
                    // tab through displayBrowser.
                    Message message = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(message);
                    String url = message.getData().getString("url");
                    log("onCreateWindow: " + url);
                    displayBrowser(pipe, url);
                    return true;
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    log("onReceivedTitle");
                    // Each received page title becomes the tab title.
                    tab.setTitle(title);
                }
            });
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // At every page start, the back and forward icons turn white when usable and gray
                // otherwise. The progress bar stays visible until onPageFinished hides it.
                if (webView.canGoForward()) {
                    forwardButton.setColorFilter(Color.WHITE);
                } else {
                    forwardButton.setColorFilter(Color.GRAY);
                }

                if (webView.canGoBack()) {
                    backButton.setColorFilter(Color.WHITE);
                } else {
                    backButton.setColorFilter(Color.GRAY);
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log("shouldOverrideUrlLoading: " + url);
                // intent: links launch as browsable with component and selector cleared, so the
                // page cannot pick the target component. On success the tab closes, and a parse
                // or launch failure is only logged.
                if (url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        context.startActivity(intent);
                        if (tab != null) {
                            tab.close();
                        }
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("tel:")) {
                    // tel links open the dialer with the number rather than placing a call, then
                    // the tab closes.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    context.startActivity(intent);
                    if (tab != null) {
                        tab.close();
                    }
                } else {
                    // All other links load in this same WebView.
                    view.loadUrl(url);
                }
                // Returning true on every path means the WebView never navigates by itself, so
                // each link passes through the branches above.
                return true;
            }
        });
    }

    private void log(String msg) {
        Logger.d("WebUrlPipe", msg);
    }

    /**
     * Builds a bare EnergyEfficiencyWebView in code with default clients, full-size layout params
     * and focus requested. It is shown in a terminal tab titled "New WebView", with no toolbar or
     * link handling.
     */
    private void displayBrowserTest(Pipe pipe, String uri) {
        //setup new web view
        WebView wv = new EnergyEfficiencyWebView(context.getApplicationContext(), null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        wv.setLayoutParams(params);
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.loadUrl(uri);
        wv.requestFocus(View.FOCUS_DOWN);

        ITab tab = ((AdvanceConsole) getConsole()).displayViewInTerminal(wv, pipe);
        if (tab != null) {
            tab.setTitle("New WebView");
        }
    }
}
