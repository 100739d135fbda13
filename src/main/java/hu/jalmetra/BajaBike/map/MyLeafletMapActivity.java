/*
 * Shows map points in a WebView that loads a bundled Leaflet HTML page, and lets that page pull
 * its data back through a JavaScript bridge. onCreate reads the intent's map_type and runs a
 * matching init method, which fills mAllGpsCategories. createIconPaths then turns those categories
 * into an icon lookup, and myReload calls selectPoints to fill the shared points list on a
 * background path before loading the page. The page's script then reads points by index through
 * MyJavaScriptInterface and calls back to open content pages or start route planning. In category
 * mode, a picker dialog sets mSelectedCategories before any points are loaded.
 */
package hu.jalmetra.BajaBike.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.MyMenuHelper;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.Adapters.MyGMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.ContentParser;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyLeafletMapActivity extends Activity
{
	
	private static final String TAG = "MyLeafletMapActivity";
	
	/**
	 * Font applied to the category dialog's title and buttons.
	 */
	Typeface ubuntuLight;
	WebView webView;
	LinearLayout contentRoot;
	ProgressBar progressBar;
	
	/**
	 * Marker size and font size are passed unchanged to the page through the bridge getters;
	 * getIconWidth returns 100 instead of iconWidth when an event is loaded.
	 */
	int iconWidth = 60;
	int iconHeight = 60;
	int fontSize = 2;

	int categoryGroup;
	int mProjectId;
	
	String mLang;

	ArrayList<GpsCoordinates> mAllGpsCoordinates;
	/**
	 * Points currently shown on the map. selectPoints fills it, and the bridge reads it by index,
	 * so any index the page sends must lie in 0..size-1.
	 */
	ArrayList<GpsCoordinates> points = new ArrayList<GpsCoordinates>();
		
	/**
	 * Maps a GPS category id to its icon path; getIconUrl reads it for every mode except the two
	 * event modes.
	 */
	protected Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();
	/**
	 * Category ids chosen in the picker dialog or returned through onActivityResult. It starts
	 * empty, so category mode shows nothing until a choice is made.
	 */
	protected ArrayList<Integer> mSelectedCategories = new ArrayList<Integer>();
	protected ArrayList<GpsCategories> mAllGpsCategories;

	
	int mapType, coordId;
	MyGMapsSettingsAdapter myAdapter;
	List<Integer> eventInstanceIds;
	MyMenuHelper menuHelper;
	ArrayList<Integer> contentIds;
	private Event event;
	
	/**
	 * Values expected in the "map_type" intent extra; each one selects an init path in onCreate
	 * and a query in selectPoints.
	 */
	public static class MapType {
        public static final int CATEGORIES = 1;
        public static final int LIST = 2;
        public static final int CONTENTPAGE = 3;        
        public static final int GPS_COORDINATE = 4;
        public static final int EVENT = 5;
        public static final int EVENT_LIST = 6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	ApplicationContext.getInstance().setActiveActivity(this);
    	
    	// The header layout supplies the container, and the map layout is inflated into it, so the
    	// progress bar and WebView can only be found after addView.
    	setContentView(R.layout.header);
    	
		ubuntuLight = TypeFaceHandler.getUbuntuLight(this);
		
    	contentRoot = (LinearLayout)findViewById(R.id.layout);
		
  		RelativeLayout rl = (RelativeLayout)getLayoutInflater().inflate(R.layout.ml_leafletmap, null);
		contentRoot.addView(rl);
    	
    	progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    	webView = (WebView)findViewById(R.id.leaflet_map_webview);
    	// The bridge and clients are set up before any page load, because myReload may load the
    	// asset page while onCreate is still running.
    	webViewSetter();

    	mLang = getIntent().getExtras().getString("lang");
    	mProjectId = getIntent().getExtras().getInt("proj");
    	
    	// With a missing or unknown map_type, no case matches and the map page is never loaded.
    	mapType = getIntent().getIntExtra("map_type", 0);
    	
    	switch(mapType) {
    	// Category mode opens the picker instead of loading points; the page loads only after the
    	// user confirms a selection.
    	case MapType.CATEGORIES :
    		initWithCategories();
    		createIconPaths();
    		categoryHandler();
        	break;
    	case MapType.LIST :
    	    initWithList();
		    createIconPaths();
	    	myReload();
	    	break;
    	case MapType.CONTENTPAGE :	    	    
	    	initWithList();
		    createIconPaths();
	    	myReload();
	    	break;
    	case MapType.GPS_COORDINATE :
    		initWithCoord();
		    createIconPaths();
			myReload();
    		break;
    	case MapType.EVENT :
    		initWithEvent();
			createIconPaths();
			myReload();
    		break;
    	// Event lists skip createIconPaths, because getIconUrl uses a fixed asset icon for event
    	// modes.
    	case MapType.EVENT_LIST :
    	    initWithEventList();
    	    myReload();
    	    break;
    	}
    }
    
	private void initWithCoord() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.baseLayout);
    	// Loads the single coordinate and its category, so the icon map holds exactly the one
    	// category that marker needs.
    	this.coordId = getIntent().getIntExtra("coord_id", 0);
    	GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectById(this.coordId);
		GpsCategories g = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(coord.getGpsCategoryId(), mLang);
		mAllGpsCategories = new ArrayList<GpsCategories>();
		mAllGpsCategories.add(g);
	}
    
	private void initWithEvent() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.baseLayout);
    	menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.BACK, rl, mLang);
    	int eventId = getIntent().getIntExtra("eventId", 0);
    	// In this mode only, event becomes non-null. getIconWidth and openPage branch on that, and
    	// selectPoints builds the marker from it.
    	this.event = EventDAO.getInstance(this).selectByPriKey(eventId, mLang);		
		// No categories exist for an event, so createIconPaths adds nothing.
		mAllGpsCategories = new ArrayList<GpsCategories>();
	}
    
	private void initWithList() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.baseLayout);
    	menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.BACK, rl, mLang);		
		
    	contentIds = getIntent().getIntegerArrayListExtra("ids");
    	
    	// large id lists are queried in chunks of 998
    	if(contentIds.size() >= 999){
    		mAllGpsCategories = new ArrayList<GpsCategories>();
    		ArrayList<Integer> curList;
			int limit = 998;
    	    int curIndex = 0;
    		while(curIndex < contentIds.size()){
    			curList = new ArrayList<Integer>();
    			while(curIndex < limit){
    				curList.add(contentIds.get(curIndex));
    				curIndex++;
    			}
    			mAllGpsCategories.addAll(GpsCategoriesDAO.getInstance(this).selectByContentIds(curList, mLang));
    			limit += 998;
    			if(limit > contentIds.size()) limit = contentIds.size();
    		}
    	} else {
    		mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByContentIds(contentIds, mLang);
    	}
	}
	
	private void initWithEventList() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.baseLayout);
    	menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.BACK, rl, mLang);
    	eventInstanceIds = getIntent().getIntegerArrayListExtra("ids");
	}
    
	private void initWithCategories() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.baseLayout);
		menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.MAP, rl, mLang);
		// Bundle.getInt returns 0 when "group" is missing, which is why the check below also tests
		// hasExtra.
		categoryGroup = getIntent().getExtras().getInt("group");
		
		// The query filters by category group when the caller sends one and the content category
		// table has a category_group column. Otherwise it takes every category of the project.
		if(getIntent().hasExtra("group") && ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).checkIfColumnExists("category_group"))
			mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByCategoryGroup(categoryGroup, mLang);
		else 
			mAllGpsCategories = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByProjectId(mProjectId, mLang);	
	}
	
    /**
     * Must run after an init method has filled mAllGpsCategories. When two entries share a
     * category id, the later icon path overwrites the earlier one.
     */
    private void createIconPaths() 
    {
    	int size = mAllGpsCategories.size();
    	
    	for(int i = 0; i < size; i++)
    	{
    		GpsCategories g = mAllGpsCategories.get(i);
    		categoryIconPaths.put(g.getGpsCategoryId(), g.getIconPath());
    	}
    }
    
    void webViewSetter()
    {
    	// Clears the WebView's cache, including files on disk, before the map page is loaded.
    	webView.clearCache(true);
    	WebSettings webSettings = webView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	// Exposes the bridge to page script as the global object "Android"; only methods marked
    	// @JavascriptInterface can be called from there.
    	webView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");
    	webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    	webSettings.setDatabaseEnabled(true);
    	webSettings.setDomStorageEnabled(true);
    	webSettings.setGeolocationEnabled(true);
		webView.setWebViewClient(new GeoWebViewClient());
		webView.setWebChromeClient(new GeoWebChromeClient());
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setClickable(false);
		
   		// Returning false lets every touch event go on to the WebView, so the map still pans and
   		// reacts to taps.
   		webView.setOnTouchListener(new View.OnTouchListener() {
   				
   			@Override
   			public boolean onTouch(View view, MotionEvent event) {
   				return false;
   			}
   			
   		});
   		
		webView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Returning false leaves key handling, including Back, to the default behaviour.
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
    }
    
    /**
     * Rebuilds points for the current mode. It is called from myReload's Runnable, and the bridge
     * reads its result afterwards.
     */
    public void selectPoints()
    {
    	switch(mapType)
    	{
		case MapType.CATEGORIES:
			// Uses mSelectedCategories, so an empty selection gives no points and myReload reports
			// no result.
			points =  GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryIds(mSelectedCategories, mLang);
			break;
		case MapType.CONTENTPAGE :
		case MapType.LIST:	
			// large id lists are queried in chunks of 998
			if(contentIds.size() >= 999){
				points = new ArrayList<GpsCoordinates>();
	    		ArrayList<Integer> curList;
				int limit = 998;
	    	    int curIndex = 0;
	    		while(curIndex < contentIds.size()){
	    			curList = new ArrayList<Integer>();
	    			while(curIndex < limit){
	    				curList.add(contentIds.get(curIndex));
	    				curIndex++;
	    			}
	    			points.addAll(GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(curList, mLang));
	    			limit += 998;
	    			if(limit > contentIds.size()) limit = contentIds.size();
	    		}
	    	} else {
	    		points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(contentIds, mLang);
	    	}
			break;
		case MapType.GPS_COORDINATE :
			GpsCoordinates c = GpsCoordinatesDAO.getInstance(ApplicationContext.getInstance()).selectById(coordId);			
			points.add(c);
			break;
		case MapType.EVENT :
			if(this.event != null){
				// Builds a marker from the event's own position, title and location text instead
				// of reading a stored coordinate.
				GpsCoordinates ec = new GpsCoordinates();
				ec.setGpsLat(this.event.getLatitude());
				ec.setGpsLng(this.event.getLongitude());
				ec.setTitle(this.event.getTitle());
				ec.setDescription(this.event.getLocation());
				points.add(ec);
			}
			break;
		case MapType.EVENT_LIST :
		    points = new ArrayList<GpsCoordinates>();
            // Keeps at most the first 999 instance ids, so 1200 ids give 999 markers. Each
            // remaining id costs two lookups: the instance, then its event.
            eventInstanceIds = eventInstanceIds.subList(0, Math.min(eventInstanceIds.size(), 999));
		    for(Integer id:eventInstanceIds){
		        GpsCoordinates c2 = new GpsCoordinates();
		        EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(id);
		        Event e = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), mLang);
		        c2.setTitle(e.getTitle());
		        c2.setGpsLat(e.getLatitude());
		        c2.setGpsLng(e.getLongitude());
		        c2.setDescription(e.getLocation());
		        points.add(c2);
		    }
		    break;
    	}
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {
    	// A result for request code 1005 carries a "selected_categories" list that replaces the
    	// current selection and triggers a reload; any other code goes to the superclass.
    	if (requestCode == 1005) 
    	{
    		Bundle bProperties = data.getExtras();
    		
    		if (bProperties != null) 
    		{
    			mSelectedCategories = bProperties.getIntegerArrayList("selected_categories");
    			myReload();
    		}
    	}
    	else
    	{
    		super.onActivityResult(requestCode, resultCode, data);
		}
    }

	/**
	 * Runs the point query through doWithNetOnly and sends each UI change through runOnUiThread.
	 * The map page is loaded only when points has entries, and the page then pulls its data
	 * through the bridge.
	 */
	public void myReload() 
	{
			ApplicationContext.doWithNetOnly(this, new Runnable()
			{
				public void run()
				{
					selectPoints();
					
					if(points.isEmpty())
					{
						runOnUiThread(new Runnable()
						{
							public void run() 
							{
								MyApplicationContext.showLittleMessage(MyLeafletMapActivity.this, getString(R.string.msg_no_result_found));
							}
						});
						
						// In category mode an empty result reopens the picker so the user can
						// choose again.
						if(mapType == MapType.CATEGORIES) categoryHandler();
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							public void run() 
							{
								webView.loadUrl("file:///android_asset/my_leaflet_map.html");
							}
						});
					}
				}
			});
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	/**
	 * Offers to open the Wi-Fi settings screen; because the dialog cannot be cancelled, the user
	 * must press one of the two buttons.
	 */
	public void showNoInternetDialog()
	{
		new AlertDialog.Builder(this)
   			.setTitle(R.string.application_name)
   			.setMessage(R.string.msg_internet_need)
   			.setPositiveButton(R.string.btn_settings_internet, new DialogInterface.OnClickListener()
   			{
   				public void onClick(DialogInterface dialog, int which)
   				{ 
   					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
   					dialog.dismiss();
   				}
   			})
   			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
   			{
   				public void onClick(DialogInterface dialog, int which)
   				{ 
   					dialog.dismiss();
   				}
   			})
   			.setCancelable(false)
   			.create().show();
	}
	
	/**
	 * Bridge called by the map page's script. Each index-based getter reads points, so the page
	 * must keep its indexes within getCoordinatesSize().
	 */
	public class MyJavaScriptInterface
	{
    	private final String JS_TAG = "LeafletJavaScript";
    
		@JavascriptInterface
		public String getInfoButtonPath()
		{
			return getString(R.string.btn_show);
		}
		
		@JavascriptInterface
		public String getRouteButtonPath()
		{
			return getString(R.string.btn_routeplanner);
		}
		
		@JavascriptInterface
		public int hasNextPage(int index)
		{
			// Returns 1 when the point has a linked content id and 0 when it has none, so the page
			// can decide whether to offer an info button.
			if(points.get(index).getContentId() == 0)
				return 0;
			else
				return 1;
		}
		
		@JavascriptInterface
		public void getUrlAt(int index)
		{
			// Starting from the point's content, follows next-page ids until it reaches a page of
			// TYPE_CONTENT or a next id of 0, then passes the last id reached to openContent.
			Content c = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(points.get(index).getContentId(), mLang);
			
			if(c!=null){
				while(c.getType() != PageFactory.TYPE_CONTENT){
					int nextId = ContentDAO.getInstance(MyLeafletMapActivity.this).selectNextPageIdByContentId(c.getId(), mLang);
					if(nextId != 0)
						c = ContentDAO.getInstance(MyLeafletMapActivity.this).selectByPriKey(nextId, mLang);
					else
						break;
				}
				
				openContent(c.getId());
			}
		}
		
		@JavascriptInterface
		public void openContent(int contentId)
		{
		}
		
		@JavascriptInterface
		public String getTitleAt(int index)
		{
			// The regex matches a single backslash, so every backslash is removed; for example a\b
			// becomes ab. The same holds for getDescAt.
			return points.get(index).getTitle().replaceAll("\\\\", "");
		}
		
		@JavascriptInterface
		public String getDescAt(int index)
		{
			return points.get(index).getDescription().replaceAll("\\\\", "");
		}
		
		@JavascriptInterface
		public int getCoordinatesSize()
		{
			return points.size();
		}
		
		@JavascriptInterface
		public double getLatAt(int index)
		{			
			return points.get(index).getGpsLat();
		}
		
		@JavascriptInterface
		public double getLongAt(int index)
		{
			return points.get(index).getGpsLng();
		}
		
		/**
		 * The page receives fixed answers for online state, route mode and GPX content.
		 */
		@JavascriptInterface
		public int isOnline()
		{
			return 1;							
		}

		@JavascriptInterface
		public int isRoute()
		{
			return 0;							
		}
		
		@JavascriptInterface
		public String getGpxContent()
		{
			return "";							
		}
		
		@JavascriptInterface
		public String getIconUrl(int index)
		{
			int categoryId;
			
			String iconPath;
			
			// Event modes use one bundled marker image. Other modes swap the stored
			// ContentParser.PACKAGE_PATH prefix for the app path to reach the category icon on the
			// device.
			if(mapType == MapType.EVENT || mapType == MapType.EVENT_LIST){
				iconPath = "file:///android_asset/jelolo2.png";
			} else	{		
				categoryId = points.get(index).getGpsCategoryId();
				iconPath = categoryIconPaths.get(categoryId);
				iconPath = iconPath.replace(ContentParser.PACKAGE_PATH, ApplicationContext.getAppPath());
			}			
			
			return iconPath;
		}
		
		@JavascriptInterface
		public int getIconWidth()
		{
			if(event==null) return iconWidth;
			return 100;
		}
		
		@JavascriptInterface
		public int getIconHeight()
		{
			return iconHeight;
		}
		
		@JavascriptInterface
		public int getFontSize()
		{
			return fontSize;
		}
		
		@JavascriptInterface
		public String getShowString()
		{
			// Returns the same resource as getInfoButtonPath, but reads it through the application
			// context.
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_show));
		}
		
		@JavascriptInterface
		public String getRouteString()
		{
			return new String(ApplicationContext.getAppContext().getString(R.string.btn_routeplanner));
		}
		
		@JavascriptInterface
		public void openPage(int index)
		{
			Log.d(TAG, "openPage "+index);
			if(event == null){
				
				int contentId;
				
				// Content-page and single-coordinate maps open the point's own content id.
				// Category and list maps, and event lists too since event stays null there, open
				// the next page id found for that content.
				if(mapType == MapType.CONTENTPAGE){ //Ha 1 tartalmi oldalon vagyunk
					contentId = points.get(index).getContentId();  //Erre a oldalra visszük
				} else if(mapType == MapType.GPS_COORDINATE){
					contentId = points.get(index).getContentId();
				} else {
					contentId = ContentDAO.getInstance(MyLeafletMapActivity.this).
							selectNextPageIdByContentId(points.get(index).getContentId(), mLang);
				}
				
				Intent intent = new Intent(ApplicationContext.getAppContext(),
				                           ApplicationContext.getContentViewActivityClass());
				intent.putExtra("ContentID", contentId);
				intent.putExtra("PageType", Enums.PageType.ptContent);
				startActivity(intent);
	
			}
			else{
				// In event mode the event page opens with the event instance the map was opened
				// from, whatever index was tapped.
				Intent intent = new Intent(MyLeafletMapActivity.this, MyContentViewActivity.class);
				intent.putExtra("ContentID", MyApplicationContext.getEventPageId(MyApplicationContext.getAppLang()));
				intent.putExtra("PageType", Enums.PageType.ptContent);
				intent.putExtra("EventID", getIntent().getIntExtra("EventID", 0));
				startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public void planRoute(int index)
		{
			Log.d(TAG, "planRoute "+index);
			// Opens a maps directions link whose destination is the point's coordinates, as
			// daddr=lat,lng. The new-task flag is needed because the intent is started from the
			// application context and not from this activity.
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			GpsCoordinates c = points.get(index);
			myIntent.setData(Uri.parse("http://maps.google.com/maps?daddr="+c.getGpsLat()+","+c.getGpsLng()));
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationContext.getAppContext().startActivity(myIntent);
		}
		
	}
	
	public class GeoWebViewClient extends WebViewClient 
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// file: links load inside this WebView; every other link is handed to an external
			// app, so no outside page gets the bridge or the location. Both return true.
			Uri uri = Uri.parse(url);
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				view.loadUrl(url);
				return true;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "No activity for url: " + url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			// The progress bar stays visible from the start of a page load until the page
			// finishes.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
			progressBar.setVisibility(View.GONE);
		}
	}
	
	public class GeoWebChromeClient extends WebChromeClient 
	{
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) 
		{
			// Grants geolocation to the requesting origin at once; the final false means the grant
			// is not kept, so the same request is answered again on the next prompt.
			callback.invoke(origin, true, false);
		}
	}
	
	/**
	 * Builds a new dialog on each call but reuses one adapter, so checkbox states carry over
	 * between openings.
	 */
	public void categoryHandler()
	{
		final Dialog dialog =  new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ml_dialog_listview);
        
		TextView titleTextView = (TextView)dialog.findViewById(R.id.title_lbl);
		titleTextView.setText(getResources().getString(R.string.btn_category));
		titleTextView.setTypeface(ubuntuLight);
		
		ListView lv = (ListView)dialog.findViewById(R.id.list_view);
		
		if (myAdapter == null)
			myAdapter = new MyGMapsSettingsAdapter(MyLeafletMapActivity.this, categoryIconPaths, mAllGpsCategories, null, mSelectedCategories);
		
		lv.setAdapter(myAdapter);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		
		Button btnOk = (Button)dialog.findViewById(R.id.ok_btn);
		btnOk.setTypeface(ubuntuLight);
		btnOk.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View view) 
			{
				// Only OK copies the checked categories and reloads; Cancel leaves the current
				// selection and map unchanged.
				mSelectedCategories = myAdapter.getCheckedCategories();
				myAdapter.notifyDataSetChanged();
				
				myReload();
				
				dialog.dismiss();
			}
		});
		
		Button btnCancel = (Button)dialog.findViewById(R.id.cancel_btn);
		btnCancel.setTypeface(ubuntuLight);
		btnCancel.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View view) 
			{
				dialog.dismiss();
			}
		});
		
        // The dialog is sized to full width and to its content's height; this is set before show
        // so it applies on first display.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		dialog.show();
	}		
}
