package org.telneren.youtubesleuthfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pipes.PipeServer;

@RunWith(RobolectricTestRunner.class)
public class YoutubeSleuthTest {
    /**
     * The feed serves a title and description for abc_12 from stubs/videos.tsv; the asserts below
     * expect the title Cats & "Dogs".
     */
    private static final String LINK = "http://www.youtube.com/watch?v=abc_12";
    private PipeServer feed;

    @Before
    public void startFeed() throws Exception {
        // Binds port 80 again for each test; this throws if the port is still held.
        feed = new PipeServer();
    }

    @After
    public void stopFeed() {
        // A test that stops the feed itself sets it to null, so the feed isn't stopped twice.
        if (feed != null) {
            feed.stop();
        }
    }

    @Test
    public void previewShowsEscapedFeedTextAndThumbnail() {
        Activity dialog = Start.open(LINK, null);
        String html = Start.page(dialog);
        assertTrue(html.contains("src='file:///android_asset/iconsmall.png'"));
        // Feed text is HTML-escaped: & becomes &amp; and " becomes &quot;.
        assertTrue(html.contains("<h4>Cats &amp; &quot;Dogs&quot;</h4>"));
        // The thumbnail URL embeds abc_12, the v value of LINK.
        assertTrue(html.contains("<img src='http://img.youtube.com/vi/abc_12/0.jpg'"));
        assertTrue(html.contains("<p>A &lt;b&gt;made-up&lt;/b&gt; clip: cats, dogs &amp; more."));
        // With no downloader installed, only View and Cancel are shown.
        assertEquals("View, Cancel", Start.buttons(dialog));
    }

    @Test
    public void viewStartsPlayerWithLinkAndCloses() {
        // View must start the YouTube app's PlayerActivity by explicit component, with LINK as its
        // data.
        assertClickHandsLinkTo(Start.open(LINK, null), R.id.view,
                "com.google.android.youtube/com.google.android.youtube.PlayerActivity");
    }

    @Test
    public void cancelClosesAndStartsNothing() {
        Activity dialog = Start.open(LINK, null);
        dialog.findViewById(R.id.cancel).performClick();
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void downloadHandsLinkToCurrentDownloader() {
        // Version 2.1 counts as current and adds a Download button; 2.0.1 below is handled as too
        // old.
        Activity dialog = Start.open(LINK, "2.1");
        assertEquals("View, Download, Cancel", Start.buttons(dialog));
        assertClickHandsLinkTo(dialog, R.id.download,
                "com.isaacwaller.youtubedownloader/com.isaacwaller.youtubedownloader.FromURLActivity");
    }

    @Test
    public void downloadWithOldDownloaderOpensUpgradePage() {
        Activity dialog = Start.open(LINK, "2.0.1");
        dialog.findViewById(R.id.download).performClick();
        assertEquals("You need to upgrade YouTube Downloader", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The upgrade page is an implicit intent, so only its action and data are checked, not a
        // component.
        assertEquals("http://siriusapplications.com/youtubedownloader/", started.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void unknownIdShowsNull() {
        // An id the feed doesn't know yields no item, and the page shows the text null for both
        // title and description.
        String html = Start.page(Start.open("http://www.youtube.com/watch?v=unknown1", null));
        assertTrue(html.contains("<h4>null</h4>"));
        assertTrue(html.contains("<p>null<br>"));
    }

    @Test
    public void linkWithoutIdKeepsEarlierId() {
        // The first open sets the id to abc_12; the second link has no v value, yet its preview
        // still shows abc_12's thumbnail and title.
        Start.open(LINK, null);
        String html = Start.page(Start.open("http://www.youtube.com/watch?feature=related", null));
        assertTrue(html.contains("http://img.youtube.com/vi/abc_12/0.jpg"));
        assertTrue(html.contains("<h4>Cats &amp; &quot;Dogs&quot;</h4>"));
    }

    @Test
    public void withoutFeedDialogStillOpensShowingNull() {
        // Nulling the feed after stopping it makes stopFeed skip it; with nothing listening, the
        // dialog still opens and shows null.
        feed.stop();
        feed = null;
        assertTrue(Start.page(Start.open(LINK, null)).contains("<h4>null</h4>"));
    }

    private static void assertClickHandsLinkTo(Activity dialog, int button, String component) {
        dialog.findViewById(button).performClick();
        Intent started = shadowOf(dialog).getNextStartedActivity();
        // Fails with a NullPointerException if the click started nothing or started an intent
        // without a component.
        assertEquals(component, started.getComponent().flattenToString());
        assertEquals(LINK, started.getDataString());
        assertTrue(dialog.isFinishing());
    }
}
