/*
 * Robolectric tests for WebViewFragment: attach adds a fragment to the host and returns its
 * WebView. The tests check what the view loads for a URL string, a Uri and plain text, which
 * intents mailto and tel links start, and that a listed command URI reaches the host as a message.
 */
package bratania.android.fad7.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bratania.android.fad7.Fad7Test;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own host and
     * message list.
     */
    private final Fad7Test.Host host = Robolectric.buildActivity(Fad7Test.Host.class).setup().get();

    private WebView attach(WebViewFragment fragment) {
        // commitNow runs the transaction at once, so the fragment's view and WebView exist when
        // getWebView is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getWebView();
    }

    @Test
    public void urlIsLoadedAndTextShownAsHtml() {
        WebView web = attach(new WebViewFragment().setTarget("https://example.org/a"));
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());

        web = attach(new WebViewFragment().setTarget(Uri.parse("file:///android_asset/x.html")));
        assertEquals("file:///android_asset/x.html", shadowOf(web).getLastLoadedUrl());

        // Text that isn't a whole URL is loaded as HTML data even though it contains one.
        web = attach(new WebViewFragment().setTarget("<b>hi</b> http://x.org"));
        assertEquals("<b>hi</b> http://x.org", shadowOf(web).getLastLoadData().data);
        assertEquals("text/html", shadowOf(web).getLastLoadData().mimeType);
    }

    @Test
    public void mailtoAndTelLinksStartTheirIntents() {
        WebView web = attach(new WebViewFragment().setTarget("<a href='mailto:a@b.org'>m</a>"));

        // true means the fragment handled the link itself and the WebView does not navigate.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@b.org"));

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The mailto address becomes the EXTRA_EMAIL array of an ACTION_SEND intent.
        assertArrayEquals(new String[]{"a@b.org"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // the app holds no CALL_PHONE: the dialer lets the user place the call
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void commandUriIsSentToTheProvider() {
        Uri command = Uri.parse("app://refresh");
        WebView web = attach(new WebViewFragment().setTarget("<a href='app://refresh'>r</a>")
                .setCommandUris(command).addMessengerProviderAsParentActivity());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://refresh"));
        // The message goes through the host's main-looper handler, so the looper is idled before
        // the message is read.
        shadowOf(Looper.getMainLooper()).idle();

        Message msg = host.received.get(host.received.size() - 1);
        assertEquals(WebViewFragment.MSG_COMMAND_URI_CLICKED, msg.what);
        // The matched Uri travels in the message's data bundle under EXTRA_COMMAND_URI.
        assertEquals(command, msg.getData().getParcelable(WebViewFragment.EXTRA_COMMAND_URI));
    }
}
