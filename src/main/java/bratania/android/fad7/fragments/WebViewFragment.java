package bratania.android.fad7.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.R;
import bratania.android.res.Ru;
import bratania.android.res.intents.EmailBuilder;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A fragment hosting a {@link WebView}.
 * <p>
 * <h3>Schemes auto-handled</h3>
 * <ul>
 * <li>{@value #SCHEME_MAILTO}: sends an email</li>
 * <li>{@value #SCHEME_TEL}: opens the dialer with the number</li>
 * </ul>
 *
 * @see #addCommandUris(Collection)
 * @see #addCommandUris(Uri...)
 * @see #setCommandUris(Collection)
 * @see #setCommandUris(Uri...)
 * @see #MSG_COMMAND_URI_CLICKED
 */
public class WebViewFragment extends Fad7 {

    private static final String CLASSNAME = WebViewFragment.class.getName();

    /**
     * {@link Message#what}: if a {@link #setCommandUris(Collection) registered command Uri} is hit, a new message will be
     * posted to the {@link Messenger} along with this ID.
     * The Uri can be extracted from {@link #EXTRA_COMMAND_URI} in {@link Message#getData()}.
     */
    public static final int MSG_COMMAND_URI_CLICKED = 99;
    /**
     * Starting from here to be the first user-defined ID.
     */
    public static final int MSG_FIRST_USER = 100;

    /**
     * Scheme for email.
     */
    public static final String SCHEME_MAILTO = "mailto";
    /**
     * Scheme for making a phone call.
     */
    public static final String SCHEME_TEL = "tel";

    /**
     * Use {@link #setTarget(Uri)} or {@link #setTarget(CharSequence)} instead.
     */
    public static final String EXTRA_TARGET = CLASSNAME + ".TARGET";

    /**
     * Use {@link #setCommandUris(Collection)}, {@link #setCommandUris(Uri...)} instead.
     *
     * @see #EXTRA_COMMAND_URI
     */
    public static final String EXTRA_COMMAND_URIS = CLASSNAME + ".COMMAND_URIS";
    /**
     * This is send along with {@link #MSG_COMMAND_URI_CLICKED}.
     *
     * @see #EXTRA_COMMAND_URIS
     */
    public static final String EXTRA_COMMAND_URI = CLASSNAME + ".COMMAND_URI";

    private static final String METHOD_ON_RESUME = "onResume";
    private static final String METHOD_ON_PAUSE = "onPause";
    private WebView webView;
    private ProgressBar progressBar;
    private Method webViewOnResumeMethod;
    private Method webViewOnPauseMethod;

    public WebViewFragment() {}

    /**
     * Uri of the target to browse, can be {@code http://}, {@code file://}, etc.
     *
     * @param target
     * @param <T>
     * @return this
     */
    public <T extends WebViewFragment> T setTarget(@NonNull Uri target) {
        // getArguments() must already hold a Bundle, which Fad7 is expected to supply; otherwise
        // this throws NullPointerException.
        getArguments().putParcelable(EXTRA_TARGET, target);
        return (T) this;
    }

    public <T extends WebViewFragment> T setTarget(@NonNull CharSequence target) {
        getArguments().putCharSequence(EXTRA_TARGET, target);
        return (T) this;
    }

    /**
     * Sets the command Uris to listen from {@link android.webkit.WebViewClient#shouldOverrideUrlLoading(WebView, String)
     * shouldOverrideUrlLoading()}.
     *
     * @param uriList any Uri in this list will be passed to {@link Messenger message providers}
     *            together with {@link #MSG_COMMAND_URI_CLICKED} when they are triggered in
     *            {@link android.webkit.WebViewClient#shouldOverrideUrlLoading(WebView, String) shouldOverrideUrlLoading()}
     * @param <T>
     * @return this
     */
    public <T extends WebViewFragment> T setCommandUris(@Nullable Collection<Uri> uriList) {
        // A plain ArrayList is stored as is, so later changes to the caller's list also change the
        // stored argument; any other collection is copied first.
        ArrayList<Uri> arrayList = null;
        if (uriList == null) {
            arrayList = null;
        } else if (uriList instanceof ArrayList) {
            arrayList = (ArrayList) uriList;
        } else {
            arrayList = new ArrayList<>();
            arrayList.addAll(uriList);
        }

        // Storing null keeps the key present, so shouldOverrideUrlLoading still looks it up but
        // matches nothing.
        getArguments().putParcelableArrayList(EXTRA_COMMAND_URIS, arrayList);
        return (T) this;
    }

    /**
     * Sets the command Uris.
     *
     * @param uris see {@link #setCommandUris(Collection)}
     * @param <T>
     * @return this
     */
    public <T extends WebViewFragment> T setCommandUris(@Nullable Uri... uris) {
        // A null array clears the command Uris, while an empty array stores an empty list; both
        // match no Uri.
        ArrayList<Uri> uriList = uris == null ? null : new ArrayList<>();
        if (uris != null) {
            Collections.addAll(uriList, uris);
        }
        return setCommandUris(uriList);
    }

    /**
     * Adds the command Uris.
     *
     * @param uriList any non-{@code null} collection will be added if a Uri in this collection is hit
     * @param <T>
     * @return this
     * @see #setCommandUris(Collection)
     */
    public <T extends WebViewFragment> T addCommandUris(@Nullable Collection<Uri> uriList) {
        if (uriList == null) return (T) this;
        // Duplicates are not removed, so adding the same Uri twice keeps two entries; matching is
        // unaffected.
        ArrayList<Uri> uriArray = getArguments().getParcelableArrayList(EXTRA_COMMAND_URIS);
        if (uriArray == null) uriArray = new ArrayList<>();
        uriArray.addAll(uriList);
        return setCommandUris(uriArray);
    }

    /**
     * Adds the command Uris.
     *
     * @param uris see {@link #addCommandUris(Collection)}
     * @param <T>
     * @return this
     * @see #addCommandUris(Collection)
     */
    public <T extends WebViewFragment> T addCommandUris(@Nullable Uri... uris) {
        if (uris == null) return (T) this;
        ArrayList<Uri> uriList = new ArrayList<>();
        Collections.addAll(uriList, uris);
        return addCommandUris(uriList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fad7_f5f48ccd__fragment__web_view, container, false);
        webView = layout.findViewById(R.id.fad7_f5f48ccd__web);
        progressBar = layout.findViewById(R.id.fad7_f5f48ccd__progress_bar);
        webView.setWebChromeClient(new WebChromeClientEx());
        webView.setWebViewClient(new WebViewClientEx());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Layer order matters: index 0 is the background, 1 the secondary progress, 2 the
        // progress, matching the ids set below. The first two are transparent, so only the
        // progress layer in the accent colour shows.
        final LayerDrawable progressDrawable = new LayerDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new ClipDrawable(new ColorDrawable(Color.TRANSPARENT), Gravity.START,
                        ClipDrawable.HORIZONTAL | ClipDrawable.VERTICAL),
                new ClipDrawable(new ColorDrawable(getProgressBarProgressColor()), Gravity.START,
                        ClipDrawable.HORIZONTAL | ClipDrawable.VERTICAL),
        });
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.secondaryProgress);
        progressDrawable.setId(2, android.R.id.progress);
        progressBar.setProgressDrawable(progressDrawable);

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The target is read here rather than in onCreateView, so webView is already built. A
        // missing or non-Uri, non-text target throws IllegalArgumentException.
        final Object target = getArguments().get(EXTRA_TARGET);
        if (target instanceof Uri) {
            webView.loadUrl(target.toString());
        } else if (target instanceof CharSequence) {
            final String data = target.toString();

            // Only text that is a whole http or https URL is loaded as a page; any other text,
            // including other schemes, is shown as HTML markup.
            if (data.matches("^https?://.+$"))
                webView.loadUrl(data);
            else webView.loadData(data, "text/html", Charset.defaultCharset().toString());
        } else throw new IllegalArgumentException("Unknown target type: " + (target == null ? null : target.getClass()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed with the fragment so its timers and media follow the
        // fragment lifecycle.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Returns null instead of throwing when the public no-argument method does not exist or cannot
     * be made accessible; the failure is logged.
     */
    private static Method findEmptyArgumentsMethodAndMakeItAccessible(Class<?> claz, String name) {
        try {
            final Method m = claz.getMethod(name);
            if (m != null) m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            Log.e("FAD7_F5F48CCD_24.1.0", t.getMessage(), t);
            return null;
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Falls back to 0, a fully transparent colour, when the theme has no colorAccent, which leaves
     * the progress bar invisible.
     */
    protected int getProgressBarProgressColor() {
        return Ru.getAttrColor(getContext(), R.attr.colorAccent, 0);
    }

    public class WebViewClientEx extends WebViewClient {
        final String CLASSNAME = WebViewClientEx.class.getName();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Command Uris are checked first, so a registered mailto, tel or http Uri posts a
            // message instead of being handled below. Matching uses Uri equality, so the whole
            // string must match exactly.
            if (getArguments().containsKey(EXTRA_COMMAND_URIS)) {
                final ArrayList<Uri> uris = getArguments().getParcelableArrayList(EXTRA_COMMAND_URIS);
                final Uri uri = Uri.parse(url);
                if (uris != null && uris.contains(uri)) {
                    final Message msg = Message.obtain(null, MSG_COMMAND_URI_CLICKED);
                    msg.getData().putParcelable(EXTRA_COMMAND_URI, uri);
                    sendMessageToMessengerProviders(msg);

                    return true;
                }
            }

            if (handleEmailUris(url)) return true;
            if (handlePhoneNumberUris(url)) return true;
            // Returning false lets the WebView load the URL itself; that only happens for URLs
            // none of the handlers accept.
            if (handleNormalUrls(url)) return true;

            return false;
        }

        /**
         * Handles {@code mailto:} Uris.
         *
         * @param url
         * @return {@code true} if the given URL is an opaque {@code mailto:} Uri with a recipient
         */
        protected boolean handleEmailUris(String url) {
            // Only the scheme check ignores case, so "MAILTO:a@b" is accepted. The length check
            // rejects a bare "mailto:" with no recipient.
            if (!TextUtils.isEmpty(url)
                    && url.toLowerCase().startsWith("mailto:")
                    && Uri.parse(url).isOpaque()
                    && url.length() > "mailto:".length()) {
                // Everything after the scheme goes in as recipients, including any "?subject=..."
                // query.
                new EmailBuilder(getContext()).addRecipients(url.substring("mailto:".length(), url.length()))
                        .start();
                return true;
            }
            return false;
        }

        protected boolean handleNormalUrls(String url) {
            // Matching ignores case and lets "." match line breaks. The URL counts as handled even
            // when no app opens it, so the WebView never loads it.
            if (!TextUtils.isEmpty(url) && url.matches("(?si)^(https?|ftp|smb)://.+$")) {
                /**
                 * Catches {@link ActivityNotFoundException} if no app can handle the Uri.
                 */
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("FAD7_F5F48CCD_24.1.0", e.getMessage(), e);
                }

                return true;
            }
            return false;
        }

        /**
         * Handles {@code tel:} Uris.
         *
         * @param url
         * @return {@code true} if the given URL starts with {@code tel:}
         */
        protected boolean handlePhoneNumberUris(String url) {
            // This check is case-sensitive, so "TEL:" falls through to the next handler.
            // ACTION_DIAL shows the number in the dialer, where the user places the call.
            if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                /**
                 * Catches {@link ActivityNotFoundException} if no app can handle the Uri.
                 */
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("FAD7_F5F48CCD_24.1.0", e.getMessage(), e);
                }

                return true;
            }
            return false;
        }
    }

    public class WebChromeClientEx extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs 0 to 100, which matches the ProgressBar's default max of 100.
            progressBar.setProgress(newProgress);
        }
    }
}
