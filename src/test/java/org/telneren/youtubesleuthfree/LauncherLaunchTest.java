/*
 * Checks the launcher activity's help screen under Robolectric. The page it loads into its WebView
 * must carry the help text and an example watch link. Its WebViewClient must claim a tapped link
 * and load it in that same view.
 */
package org.telneren.youtubesleuthfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LauncherLaunchTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a freshly set-up
     * activity from this initializer.
     */
    private final WebView page = Robolectric.setupActivity(launcherLaunch.class)
            .findViewById(R.id.launchThumbnailWebView);

    @Test
    public void showsHelpPageWithExampleLink() {
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html.contains("it runs when you click a YouTube link in your browser"));
        assertTrue(html.contains("<a href='http://www.youtube.com/watch?v=oHg5SJYRHA0'>"));
    }

    @Test
    public void tappedLinkLoadsInSameWebView() {
        ShadowWebView shadow = shadowOf(page);
        String link = "http://www.youtube.com/watch?v=oHg5SJYRHA0";
        // True means the client handled the URL itself, so the next assert holds only if the
        // client then called loadUrl on this same view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadow.getLastLoadedUrl());
    }
}
