/*
 * Shows a blurred-background screen with a WebView that displays a short inline HTML notice and a
 * sample video link. The custom client keeps any tapped link loading inside that same WebView.
 */
package org.telneren.youtubesleuthfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class launcherLaunch extends Activity {
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
    	
        setContentView(R.layout.launch);
        mWebView = findViewById(R.id.launchThumbnailWebView);		
        mWebView.setWebViewClient(new HelloWebViewClient());

	    String HTMLErr = "<p><b>This app is not meant to be launched; it runs when you click a YouTube link in your browser.</b></p>"; 
	    HTMLErr = HTMLErr + "<p>For example, try clicking this link: <br><center>" +
	    		"<a href='http://www.youtube.com/watch?v=oHg5SJYRHA0'>"+"http://www.youtube.com/watch?v=oHg5SJYRHA0</a></p>";
	    mWebView.loadData(HTMLErr, "text/html", "utf-8");

    }
    /**
     * Loads each requested URL in the WebView it came from and returns true, so the link is not
     * handed to a browser or another app.
     */
    private class HelloWebViewClient extends WebViewClient { 
        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
        	view.loadUrl(url);
            return true; 
        } 
    }    
}
