/*
 * Handles a video link opened through a VIEW intent. It pulls the video ID out of the URL, fetches
 * the title and description as JSON over HTTP, and shows them with a thumbnail in a WebView above
 * the buttons. It also asks the package manager which activities accept the same intent. When the
 * downloader package is among them, a three-button layout adds a download action whose behaviour
 * depends on that package's version; otherwise a two-button layout offers view and cancel. Each
 * button acts and then finishes the activity.
 */
package org.telneren.youtubesleuthfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class youtubeSleuth extends Activity {
    /**
     * Static, so it outlives the activity: when a URL gives no match, the ID from an earlier
     * launch in the same process is reused.
     */
    private static String youtubeID = ""; 
    private WebView mWebView;

    /**
     * Read buffer shared by every getUrlContent call.
     */
    private static byte sBuffer[] = new byte[512];
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
    	
		Intent intent = getIntent();
		String action = intent.getAction();
		String url = intent.getDataString();
		String ytdloadpkg = null;
		String youtubeTitle = null;
		String youtubeDescription = null;
		boolean dload = false;
		if (action.equals(Intent.ACTION_VIEW)) {
			final PackageManager pm = getPackageManager();
			// Clearing the component makes queryIntentActivities match by intent filters, so it
			// lists every app that accepts this link rather than only the explicit target.
			intent.setComponent(null);
			List<ResolveInfo> list = pm.queryIntentActivities(
					intent, 0);
			for (ResolveInfo info : list) {
				
				if (info.activityInfo.packageName.equals("com.isaacwaller.youtubedownloader")){
					dload = true;
					try {
						PackageInfo pInfo;
						pInfo = pm.getPackageInfo("com.isaacwaller.youtubedownloader", 0);
						String versionCheck = pInfo.versionName;
						// A version name of exactly 2.0.1 marks the old build, whose download
						// button asks for an upgrade. Any other name marks the newer build, which
						// is given the URL directly.
						if (versionCheck.equals("2.0.1")){
							ytdloadpkg = "old"; 
						}else{
							ytdloadpkg = "new"; 
						}
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
			// Group 3 takes the characters after the last v= on the line and stops at the first
			// one that is not a letter, digit, hyphen or underscore. For watch?v=abc_12&x=1 it
			// yields abc_12. The loop keeps the final match.
			Pattern p1 = Pattern.compile ("youtube.com(.*)watch(.*)v=([A-Za-z0-9-_]{1,})",Pattern.MULTILINE);
			Matcher m1 = p1.matcher(url);
			while (m1.find()) {
			       youtubeID=m1.group(3);
			}


				try {
			String pipesFeedParser = "http://pipes.yahoo.com/pipes/pipe.run?_id=YOUR_PIPE_ID&_render=json&id=";
			pipesFeedParser = pipesFeedParser + youtubeID;	
			// Expects a body shaped like {value:{items:[{title,description}]}} and reads only the
			// first item. Any exception here leaves the title and description null, and htmlText
			// later renders those as the word null.
			JSONObject jsonResponse = new JSONObject(getUrlContent(pipesFeedParser));
			JSONObject jsonVal= jsonResponse.getJSONObject("value");
			JSONArray jsonItems = jsonVal.getJSONArray("items");
			youtubeTitle = jsonItems.getJSONObject(0).getString("title");
			youtubeDescription = jsonItems.getJSONObject(0).getString("description");
			

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
		}
			
 		String youtubeThumbnail = "http://img.youtube.com/vi/"+youtubeID+"/0.jpg";

		if (dload){
        setContentView(R.layout.ytdloadermain);
        final Button viewButton = findViewById(R.id.view);
        final Button cancelButton = findViewById(R.id.cancel);
        final Button downloadButton = findViewById(R.id.download);
        // Opens the same link explicitly in the YouTube player activity, then closes this screen.
        viewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent Myintent;
				Myintent = new Intent(Intent.ACTION_VIEW);
				Myintent.setComponent(
						new ComponentName("com.google.android.youtube","com.google.android.youtube.PlayerActivity"));
				Myintent.setData(intent.getData());
				startActivity(Myintent);
				finish();
			}
        	
        	
        });
        // At most one download handler is attached, chosen by the version flag set during the
        // package scan.
        if (ytdloadpkg.equals("old")){
            downloadButton.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
					Toast.makeText(youtubeSleuth.this, "You need to upgrade YouTube Downloader", Toast.LENGTH_LONG).show();
					Uri YTDLurl = Uri.parse("http://siriusapplications.com/youtubedownloader/");
					Intent Myintent;
					Myintent = new Intent(Intent.ACTION_VIEW, YTDLurl);
					startActivity(Myintent);
					finish();
    	        	
    			}
            	
            	
            });    	
            downloadButton.setText("Download");
        }
        
        if (ytdloadpkg.equals("new")){    	
        downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent Myintent;
				Myintent = new Intent(Intent.ACTION_VIEW);
				// Passes the original link straight to the downloader's from-URL activity.
				Myintent.setComponent(new ComponentName("com.isaacwaller.youtubedownloader","com.isaacwaller.youtubedownloader.FromURLActivity"));
				Myintent.setData(intent.getData());
				startActivity(Myintent);
				finish();
			}
        	
        	
        });   
        }
	    cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        	
        	
        });
		}else{
	        setContentView(R.layout.main);
	        final Button viewButton = findViewById(R.id.view);
	        final Button cancelButton = findViewById(R.id.cancel);
	        viewButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			        Intent Myintent;
					Myintent = new Intent(Intent.ACTION_VIEW);
					Myintent.setComponent(
							new ComponentName("com.google.android.youtube","com.google.android.youtube.PlayerActivity"));
					Myintent.setData(intent.getData());
					startActivity(Myintent);
					finish();
				}
        	
        	
	        });	
	        cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
        	
        	
	        });
		}
        // The title and description are HTML-escaped before insertion, so markup in the fetched
        // text shows as plain characters. The icon comes from the app assets and the thumbnail
        // from the image URL built from the video ID.
        mWebView = findViewById(R.id.thumbnailWebView);		
        mWebView.getSettings().setJavaScriptEnabled(true);
        String iconHTML = "file:///android_asset/iconsmall.png";
        String HTMLtoLoad = "<!DOCTYPE html PUBLIC '-//WAPFORUM//DTD XHTML Mobile 1.0//EN' 'http://www.wapforum.org/DTD/xhtml-mobile10.dtd'>";
        HTMLtoLoad = HTMLtoLoad + "<img align=left hspace=5 height=24 width=24 src='"+iconHTML+"' style='position: relative; left:0px; margin: 0 5px 5px 0;'>"+"<h4>"+htmlText(youtubeTitle)+"</h4>";
        HTMLtoLoad = HTMLtoLoad + "<img src='"+youtubeThumbnail+"' align=left width=225 height=169 hspace=5><p>"+htmlText(youtubeDescription)+"<br><br><br><br>";
        mWebView.loadDataWithBaseURL("fake://why/o/why/is/this/needed", HTMLtoLoad, "text/html", "utf-8", "fake://why/o/why/is/this/needed");    
        }
    
    /**
     * String.valueOf turns a null argument into the text null before escaping, so a missing value
     * renders as that word instead of throwing.
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Reads the whole response body into memory through a new client on each call, 512 bytes at a
     * time, and decodes it with the platform default charset. It is synchronized because every
     * call writes into the one static buffer.
     */
    protected static synchronized String getUrlContent(String urlString) throws ClientProtocolException, IOException{
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlString);

        HttpResponse response = client.execute(get);

        HttpEntity entity = response.getEntity();

        InputStream is = entity.getContent();

        ByteArrayOutputStream content = new ByteArrayOutputStream();

        int readBytes = 0;
        try {
            while((readBytes = is.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }
        } finally {
            // Closing the body and shutting the client down frees the connection and its socket.
            is.close();
            client.getConnectionManager().shutdown();
        }

        return new String(content.toByteArray());
    }
   
}
