/*
 * Shows the GPS points of one content item on a map page loaded from local files into a WebView.
 * The page's script reads its data through a JavaScript bridge registered as "Android". onCreate
 * reads the language and content id from the intent, loads the walk items, and builds a table from
 * category id to icon path. Only after that does it load the page, so the bridge methods, which
 * index into the shared points list and icon table, see filled data. Links with the file scheme
 * stay in the WebView, and any other link is handed to an external viewer.
 */
package hu.jalmetra.BajaBike.map;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import hu.jalmetra.BajaBike.Activity.NativePageBase;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.ContentParser;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Util.Path;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.WalkItem;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.WalkItemDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;

public class MyGpxActivity extends NativePageBase {
	
	private static final String TAG = "MyLeafletMapActivity";
	
	WebView webView;
	ProgressBar progressBar;
	
	String lang;
	
	/**
	 * The bridge's index arguments are positions in this list, so the page and this list must
	 * agree on order; an index outside the list makes ArrayList.get throw.
	 */
	ArrayList<WalkItem> points=new ArrayList<WalkItem>();
	int contentId;
	
	/**
	 * Maps a GPS category id to that category's icon path; onCreate replaces it with a freshly
	 * filled table.
	 */
	protected Hashtable<Integer,String> categoryIconPaths = new Hashtable<Integer,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ml_leafletmap);
		
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		webView = (WebView)findViewById(R.id.leaflet_map_webview);
		webViewSetter();
		Bundle extras = getIntent().getExtras();
		lang = extras.getString("lang");

        Intent intent = getIntent();


		// Defaults to 0 when the intent carries no content_id extra.
		contentId = intent.getIntExtra("content_id", 0 );
		   
		
		// lang is passed to every DAO query here and in the bridge, so titles, descriptions and
		// pages come in that language.
		points = WalkItemDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(contentId, ApplicationContext.getDefaultProject(), lang);

		//Ikonokat leszedjuk a content_id alapján
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for(WalkItem wi : points){
			ids.add(wi.getGps_category_id());
		}
		//Ids alapján kigyüjtjük a GpsCategories objekteket
		ArrayList<GpsCategories> cats = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryIds(ids,lang);
		
		categoryIconPaths=new Hashtable<Integer, String>();
		
		//Minden itemhez hozzárakjuk az ikon path-ját egy adatszerkezetben (hastabla<category_id, icon_path>)
		for(int i = 0; i<cats.size();i++){
			GpsCategories categories = cats.get(i);
			// Hashtable.put overwrites, so if two categories share an id, the later one in the
			// list wins.
			categoryIconPaths.put(categories.getGpsCategoryId(), categories.getIconPath());
		}
		
		// Runs last because the page starts calling the bridge once loaded, and the bridge reads
		// points and categoryIconPaths.
		myReload();
	}

	void webViewSetter(){
		webView.clearCache(true);
		
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		// The page reaches these methods as window.Android, for example
		// Android.getCoordinatesSize().
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);		
		
		webView.setWebViewClient(new GeoWebViewClient());
		webView.setWebChromeClient(new GeoWebChromeClient());
		
		
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		
		webView.setClickable(false);
		// These listeners only log and return false, so touch and key events still reach the
		// WebView's own handling.
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("webView", "onTouch");
				return false;
			}
		});
		webView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("webView", "onClick");
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("webView", "onKey");
				return false;
			}
		});
	}
	
	public void myReload(){
		ApplicationContext.doWithNetOnly(this, new Runnable() {
			@Override
			public void run() {
				// runOnUiThread makes loadUrl run on the UI thread, whichever thread doWithNetOnly
				// uses to run the callback, since WebView calls belong on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("file://"+hu.jalmetra.EContentViewer.Util.Path.combine(ApplicationContext.getAppPath(), "/my_gpx_map.html"));
					}
				});
			}
		});
	}
	
	public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	        // Grants geolocation to the requesting origin without retaining the grant, so the next
	        // request is asked and granted again.
	        callback.invoke(origin, true, false);
        }
	}

	public class MyJavaScriptInterface {
		
		int selected_index = 0;
		
		MyJavaScriptInterface(){}
		
		@JavascriptInterface
		public String getInfoButtonPath() {
			return getString(R.string.btn_show);
		}
		
		@JavascriptInterface
		public String getRouteButtonPath() {
			return getString(R.string.btn_routeplanner);
		}
		
		@JavascriptInterface
		public int getCoordinatesSize(){
			return points.size();
		}
		
		@JavascriptInterface
		public double getLatAt(int index){
			return points.get(index).getGps_lat();
		}
		@JavascriptInterface
		public double getLongAt(int index){
			return points.get(index).getGps_lng();
		}
		
		//Ha van URL-je a pontnak, akkor 1
		@JavascriptInterface
		public int hasNextPage(int index){
			// Returns an int rather than a boolean: a null or empty url gives 0, anything else 1.
			return (Toolkit.isNullOrEmpty(points.get(index).getUrl())) ? 0 : 1;
		}
		
		@JavascriptInterface
		public void showOnRoutePlanner(int index){
			Log.d("MyItemizedOverlay","open on google maps");
			
		}
		
		@JavascriptInterface
		public void getUrlAt(int index){
			Content content = ContentDAO.getInstance(MyGpxActivity.this).selectByPriKey(points.get(index).getContent_id(), lang);
			// Follows the next-page chain until a page of type TYPE_CONTENT is found. For example,
			// if this page is another type and its next page id is 42, page 42 is loaded and
			// checked again. A next page id of 0 ends the walk without opening anything.
			if(content!=null)
			{
				//Továbblépünk a következő oldalakon, amíg 1-es típusú oldalt nem találunk
				while(content.getType()!=PageFactory.TYPE_CONTENT)
				{
					int nextPageId = ContentDAO.getInstance(MyGpxActivity.this).selectNextPageIdByContentId(content.getId(), lang);
					if(nextPageId==0)
					{
						return;
					}
					content = ContentDAO.getInstance(MyGpxActivity.this).selectByPriKey(nextPageId, lang);
				}
				openContent(content.getId());
				 
			}
		}
		
		@JavascriptInterface
		public String getTitleAt(int index){
			return points.get(index).getTitle();
		}
		
		@JavascriptInterface
		public String getDescAt(int index){
			return points.get(index).getDescription();
		}
		
		@JavascriptInterface
		public String getIconUrl(int index){
			String ret = "";
			
			int category_id = points.get(index).getGps_category_id();
			
			// The int is autoboxed for the lookup; a category missing from the table gives null,
			// which selects the default icon below.
			String iconPath = categoryIconPaths.get(category_id);
			
			if(Toolkit.isNullOrEmpty(iconPath)){
				// A bare file name, so the page resolves it relative to its own location.
				ret = "jelolo2.png";
			}else{
				// Swaps the ContentParser.PACKAGE_PATH part of the stored path for the app path,
				// so the icon resolves to the file on the device.
				ret = iconPath.replace(ContentParser.PACKAGE_PATH, ApplicationContext.getAppPath());
			}
			return ret;
		}
		
		
		@JavascriptInterface
		public String getShowString(){
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
		}
		@JavascriptInterface
		public String getRouteString(){
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
		}
		

		@JavascriptInterface
		public String getGpxUrl(){
			//Lekérjük az adatbázisból, hogy mi a GPX neve
			String gpxPath = hu.jalmetra.EContentViewer.db.DAO.FileDAO.getInstance(ApplicationContext.getAppContext()).getGpxByContentId(contentId);
			// Keeps only the text after the last '/': "a/b/route.gpx" gives "route.gpx". With no
			// '/', lastIndexOf returns -1, so the whole string is kept.
			String gpxName = gpxPath.substring(gpxPath.lastIndexOf("/")+1) ; 
			Log.d(TAG,"-->"+ApplicationContext.getDefaultProject()+File.separator+"files"+File.separator+gpxName);
			
			//Elkérjük a lakalelérési útvonalat. Convert: file:/// path
			String path = hu.jalmetra.EContentViewer.Util.Path.combine(ApplicationContext.getAppPath(), File.separator+ApplicationContext.getDefaultProject()+File.separator+"files");
			path = "file://"+path;
			Log.d(TAG, "path: "+path+File.separator+gpxName);
			
			//Visszaadjuk
			return path+File.separator+gpxName;
		}
		
		//A GPX fájl tartalmát adja vissza sortörések nélkül
		@JavascriptInterface
		public String getGpxContent(){
			String ret = new String();
			
			StringBuilder text = new StringBuilder();
			String gpxPath = hu.jalmetra.EContentViewer.db.DAO.FileDAO.getInstance(ApplicationContext.getAppContext()).getGpxByContentId(contentId);
			File f=null;
			try {
				f = new File (new URI(gpxPath));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			BufferedReader br = null;
			try {
				if (f != null) {
					br = new BufferedReader(new FileReader(f.getAbsolutePath()));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// A missing file or a bad URI both end here with an empty result.
			if (br == null) {
				return ret;
			}
		   String line;

		   try {
			// readLine strips line terminators and nothing is put back, so "<a>" and "<b>" on two
			// lines become "<a><b>".
			while ((line = br.readLine()) != null) 
			   {
				  text.append(line);
			   } 
			   // Assigned only after the whole file is read, so an IOException partway through
			   // still returns an empty string.
			   ret = text.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				// br cannot be null here because of the early return above.
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
			
			return ret;
		}

		
		@SuppressWarnings("deprecation")
		@JavascriptInterface
		public void openPage(int index){
			Log.d(TAG,"openPage "+index);
			
			// The point's url field must hold a decimal content id; otherwise parseInt throws
			// NumberFormatException.
			int selectedContentId = Integer.parseInt(points.get(index).getUrl());
			
			Intent intent = new Intent(ApplicationContext.getAppContext(), ApplicationContext.getContentViewActivityClass());
			intent.putExtra("ContentID", selectedContentId);
			intent.putExtra("PageType", Enums.PageType.ptContent);
			startActivity(intent);			
			
		}
		
		@JavascriptInterface
		public void openContent(int index)
		{
			
					
		}
		
		@SuppressWarnings("deprecation")
		@JavascriptInterface
		public void planRoute(int index){
			Log.d(TAG,"planRoute "+index);
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			WalkItem selectedContent = points.get(index);
			// Passes the point as the destination, for example lat 46.18 and lng 18.95 give
			// daddr=46.18,18.95; each double is written by Double.toString.
			intent.setData(Uri.parse("http://maps.google.com/maps?daddr="+selectedContent.getGps_lat() + "," + selectedContent.getGps_lng() ));
			// NEW_TASK is needed because the activity is started from the application context, not
			// from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.getAppContext().startActivity(intent);
		}
		
		
	}
	
	public class GeoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Both branches return true, so the WebView itself only ever loads file URLs,
                // through the explicit loadUrl here.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                	view.loadUrl(url);
                	return true;
                }
                try {
                	// Any other scheme opens in an outside app; when none can handle it, the link
                	// is logged and dropped.
                	startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                	Log.w(TAG, "No activity for url: " + url);
                }
                return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
       	 // The progress bar stays visible from page start until onPageFinished hides it.
       	 progressBar.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	progressBar.setVisibility(View.GONE);
        }
	}
	
	 /**
	 * Dialógust mutat, ha nincs internet; a WiFi beállításokhoz visz.
	 */
    public void showNoInternetDialog() {
		// setCancelable(false) means the back key or an outside touch cannot close the dialog;
		// only the two buttons dismiss it.
		new AlertDialog.Builder(this) 
		.setTitle(R.string.application_name)
		.setMessage(R.string.msg_internet_need)
		.setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int id) {
		        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		        dialog.dismiss();
		    }
		})
		.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.dismiss();
		    }
		})
		.setCancelable(false)
		.create()
		.show();
    }
	
}
