package org.telneren.youtubesleuthfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import pipes.PipeServer;

/**
 * Runs the app as a phone would and prints what the screen shows:
 * mvn -q test -Dtest=Start [-Dlink=URL] [-Ddownloader=VERSION] [-Dclick=NAME]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Package under which open registers the downloader in Robolectric's package manager; its
     * FromURLActivity is the component the download tests expect.
     */
    private static final String DOWNLOADER = "com.isaacwaller.youtubedownloader";

    @Test
    public void run() throws Exception {
        String link = System.getProperty("link");
        // In help mode click is a URL to tap; in link mode it is a view id name such as view,
        // download or cancel.
        String click = System.getProperty("click");
        if (link == null) {
            Activity help = Robolectric.buildActivity(launcherLaunch.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            WebView page = help.findViewById(R.id.launchThumbnailWebView);
            System.out.println("page: " + shadowOf(page).getLastLoadData().data);
            if (click != null) {
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, click);
                System.out.println("loaded: " + shadowOf(page).getLastLoadedUrl());
            }
            return;
        }
        // Created before the activity so the feed is listening during setup; the constructor
        // throws if port 80 can't be bound.
        PipeServer feed = new PipeServer();
        Activity dialog;
        try {
            dialog = open(link, System.getProperty("downloader"));
        } finally {
            feed.stop();
        }
        System.out.println("page: " + page(dialog));
        System.out.println("buttons: " + buttons(dialog));
        if (click != null) {
            // The id name is resolved through the app's resources; getIdentifier returns 0 for a
            // name it doesn't know.
            dialog.findViewById(dialog.getResources().getIdentifier(click, "id", dialog.getPackageName())).performClick();
            // Takes the first intent started since setup, or null when the click started none.
            Intent started = shadowOf(dialog).getNextStartedActivity();
            ComponentName component = started == null ? null : started.getComponent();
            // The component is null for an implicit intent, such as the upgrade page opened for an
            // old downloader.
            System.out.println("started: " + (started == null ? "nothing" : started.getAction() + " "
                    + (component == null ? null : component.flattenToString()) + " " + started.getDataString()));
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // isFinishing tells whether the click called finish on the dialog.
            System.out.println("closed: " + dialog.isFinishing());
        }
    }

    /** Installs the downloader with the given version name, if any, then opens the link as the browser does. */
    static Activity open(String link, String downloaderVersion) {
        Uri uri = Uri.parse(link);
        if (downloaderVersion != null) {
            ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            PackageInfo info = new PackageInfo();
            info.packageName = DOWNLOADER;
            info.versionName = downloaderVersion;
            pm.installPackage(info);
            ComponentName activity = new ComponentName(DOWNLOADER, DOWNLOADER + ".FromURLActivity");
            pm.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(uri.getScheme());
            // A null port makes the filter match any port.
            filter.addDataAuthority(uri.getHost(), null);
            pm.addIntentFilterForActivity(activity, filter);
        }
        // setup runs create, start and resume, so the page and buttons already exist when this
        // returns.
        return Robolectric.buildActivity(youtubeSleuth.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    static String page(Activity dialog) {
        // The dialog's HTML is read from loadDataWithBaseURL, not from loadData as on the help
        // page.
        return shadowOf((WebView) dialog.findViewById(R.id.thumbnailWebView)).getLastLoadDataWithBaseURL().data;
    }

    static String buttons(Activity dialog) {
        ViewGroup row = dialog.findViewById(R.id.layout);
        StringBuilder texts = new StringBuilder();
        // Joins the labels in layout order with ", " between them, e.g. "View, Download, Cancel";
        // each child of the layout must be a Button or the cast fails.
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.append(i == 0 ? "" : ", ").append(((Button) row.getChildAt(i)).getText());
        }
        return texts.toString();
    }
}
