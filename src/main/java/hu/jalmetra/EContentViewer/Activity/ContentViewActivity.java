package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import hu.jalmetra.BajaBike.MyConn;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MessageParser;
import hu.jalmetra.EContentViewer.MyCordovaWebViewClient;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Pages.CPDynamicList;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.Plugins.ECVNavigation;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.cordova.CordovaInterface;
import hu.jalmetra.EContentViewer.cordova.CordovaWebView;
import hu.jalmetra.EContentViewer.cordova.CordovaWebViewClient;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shows one page of the guide in a Cordova web view. onCreate reads the intent (getIntentExtras),
 * builds the web view (init), loads the page data off the UI thread (loadContentData), loads the
 * rendered page into appView and then calls myPostExecute on the UI thread. When the page has
 * loaded, loadJavaScript and loadWeatherJSifNeeded run. Page script reaches the activity through
 * the ECVNavigation plugin and the LIST interface.
 */
public class ContentViewActivity extends Activity implements CordovaInterface {

	private static final String TAG = "ContentViewActivity";

	/** Relative paths of the pages (icons/..., www/js/...) resolve in the assets. */
	public static final String BASE_URL = "file:///android_asset/";

	/** The service name the pages' MyPlugin calls. */
	public static final String NAVIGATION_SERVICE = "ECVNavigation";

	/** Name of the list-row interface in the pages' script. */
	public static final String LIST_INTERFACE = "LIST";

	/** Rows handed to the page per LIST.collectItems call. */
	public static final int LIST_BATCH = 10;

	/** Request code of the settings screen; RESULT_OK from it reloads the page. */
	public static final int REQUEST_SETTINGS = 1001;

	public Content mContent;
	public int mContentId;
	protected String mLang;
	protected Enums.PageType mPageType = Enums.PageType.ptContent;
	protected PageBase mPage;
	protected Project mProject;
	protected boolean mFirstPage;

	protected CordovaWebView appView;
	protected ViewGroup root;

	protected int eventListType;
	protected long eventDay;
	protected int eventInstanceId;
	protected int contentOrderingId;
	protected ArrayList<Integer> selectedCategoryIds;
	protected ArrayList<Integer> oldSelectedCategoryIds = new ArrayList<Integer>();
	protected int selectedDistance;
	protected Location contentPageLocation;
	protected ArrayList<Integer> resultListItemIds;
	protected boolean listItemsHasGpsCoordinates;
	protected boolean qrcodeNavigated;

	/** true once a rendered page has been handed to appView. */
	private boolean pageShown;

	/** Index of the next list row LIST hands out for the page shown. */
	private volatile int listRowsDelivered;

	/** The application (run) in which the push question was asked. */
	private static Application pushQuestionAskedIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new FrameLayout(this);
		setContentView(root);
		getIntentExtras();
		init();
		new PageLoader(true).execute();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Reads the intent extras of the page. The language is the content language.
	 */
	@SuppressWarnings("unchecked")
	public void getIntentExtras() {
		Intent intent = getIntent();
		mLang = ApplicationContext.getContentLang();
		mContentId = intent.getIntExtra("ContentID", 0);
		Serializable pageType = intent.getSerializableExtra("PageType");
		if (pageType instanceof Enums.PageType) {
			mPageType = (Enums.PageType) pageType;
		}
		eventInstanceId = intent.getIntExtra("EventID", 0);
		// Without a list type a type 11 page shows the calendar.
		eventListType = intent.getIntExtra("listType", -1);
		eventDay = intent.getLongExtra("eventDay", 0);
		contentOrderingId = intent.getIntExtra("content_ordering_id", 0);
		selectedDistance = intent.getIntExtra("selected_distance", 0);
		selectedCategoryIds = (ArrayList<Integer>) intent.getSerializableExtra("selected_category_ids");
		if (selectedCategoryIds != null) {
			oldSelectedCategoryIds.addAll(selectedCategoryIds);
		}
		resultListItemIds = (ArrayList<Integer>) intent.getSerializableExtra("result_ids");
		if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
			contentPageLocation = new Location("");
			contentPageLocation.setLatitude(intent.getDoubleExtra("lat", 0));
			contentPageLocation.setLongitude(intent.getDoubleExtra("lng", 0));
		}
		qrcodeNavigated = intent.getBooleanExtra("qrcode_navigated", false);
		mFirstPage = mContentId == 0 || mContentId == ApplicationContext.getFirstPageId(mLang);
	}

	public void init() {
		MyWebView webView = new MyWebView(this);
		webView.setFirstPage(mFirstPage);
		initWebSettings(webView.getSettings());
		init(webView, new MyCordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	/**
	 * Sets appView, its clients, the ECVNavigation plugin and the LIST interface, and puts it
	 * into root.
	 */
	public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient chromeClient) {
		appView = webView;
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(chromeClient);
		appView.getPluginManager().addService(NAVIGATION_SERVICE, new ECVNavigation(), this);
		appView.addJavascriptInterface(new ListInterface(), LIST_INTERFACE);
		root.addView(appView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void initWebSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setTextZoom(MyPreferences.getFontSize(this));
	}

	/**
	 * Loads the page data and renders it off the UI thread, then shows it; the first load also
	 * runs myPostExecute.
	 */
	private class PageLoader extends AsyncTask<Void, Void, String> {

		private final boolean firstLoad;

		PageLoader(boolean firstLoad) {
			this.firstLoad = firstLoad;
		}

		@Override
		protected String doInBackground(Void... params) {
			mPage = null;
			try {
				loadContentData();
			} catch (Exceptions.PageTypeNotSupportedException e) {
				Log.e(TAG, "page type not supported: " + e.getMessage());
			} catch (Exceptions.ContentTypeNotSupportedException e) {
				Log.e(TAG, "content type not supported: " + e.getMessage());
			}
			PageBase page = mPage;
			return page == null ? null : page.render();
		}

		@Override
		protected void onPostExecute(String html) {
			if (isFinishing()) {
				return;
			}
			if (html != null) {
				listRowsDelivered = 0;
				pageShown = true;
				appView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
			}
			if (firstLoad) {
				myPostExecute();
				askForPushIfNeeded();
			}
		}
	}

	/**
	 * Loads the page again in this activity with the current ordering, categories and page type.
	 * myPostExecute is not run again.
	 */
	public void refreshContent() {
		new PageLoader(false).execute();
	}

	/**
	 * Runs on the UI thread after the first load. The header of the subclasses goes here.
	 */
	public void myPostExecute() {
	}

	/**
	 * Called by the web view client when a page has finished loading.
	 */
	public void onPageLoaded() {
		if (pageShown) {
			loadJavaScript();
			loadWeatherJSifNeeded();
		}
	}

	/** Writes the page's saved state (favourites, ratings) into the loaded page. */
	public void loadJavaScript() {
	}

	/** Writes the weather into the first page. */
	public void loadWeatherJSifNeeded() {
	}

	/**
	 * On the first page, while push messages are not registered, the push channels are offered
	 * once per run of the application: the saved ones, or else those the server lists.
	 */
	private void askForPushIfNeeded() {
		if (!mFirstPage || pushQuestionAskedIn == getApplication() || MyPreferences.isRegistered(this)) {
			return;
		}
		pushQuestionAskedIn = getApplication();
		new AsyncTask<Void, Void, ArrayList<PushChannel>>() {
			@Override
			protected ArrayList<PushChannel> doInBackground(Void... params) {
				ArrayList<PushChannel> channels = MyPreferences.getPushChannels(ContentViewActivity.this);
				if ((channels == null || channels.isEmpty()) && Conn.isOnline() != 0) {
					channels = MessageParser.getPushChannelsFromXml(MyConn.getAllPushChannels());
					MyPreferences.savePushChannels(ContentViewActivity.this, channels);
				}
				return channels;
			}

			@Override
			protected void onPostExecute(ArrayList<PushChannel> channels) {
				if (!isFinishing() && channels != null && !channels.isEmpty() && !channels.get(0).isRegistered()) {
					showPushDialog(channels);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // page loads need not wait for it
	}

	protected void showPushDialog(ArrayList<PushChannel> channels) {
	}

	/**
	 * The plain page of the content, whatever its type.
	 */
	protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
		mPage = PageFactory.getInstance().createPage(mPageType, mContentId, mLang);
	}

	public PageBase loadContentPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		return new CPContent(mContentId, mLang);
	}

	public PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		return PageFactory.getInstance().createPage(Enums.PageType.ptFavourite, mContentId, mLang);
	}

	public PageBase loadListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		return new CPList(mContentId, mLang);
	}

	public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		return new CPDynamicList(mContentId, mLang);
	}

	public PageBase loadDayEventPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
		throw new Exceptions.PageTypeNotSupportedException("day event page");
	}

	public boolean checkIfListItemsHasGpsCoordinates(int listId, String lang) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The settings changed the language, the font size or the content: the page is opened
		// anew in their new state.
		if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
			Intent again = getIntent();
			finish();
			startActivity(again);
		}
	}

	/** Back on the first page asks before leaving the application. */
	@Override
	public void onBackPressed() {
		if (mFirstPage) {
			confirmExitHandler();
		} else {
			super.onBackPressed();
		}
	}

	public void confirmExitHandler() {
		finish();
	}

	/** Opens the first page of the content language as the only screen of the task. */
	public void backToFirstPage() {
		Intent i = new Intent(this, ApplicationContext.getContentViewActivityClass());
		i.putExtra("ContentID", ApplicationContext.getFirstPageId(mLang));
		i.putExtra("PageType", Enums.PageType.ptContent);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("qrcode_navigated", false);
		startActivity(i);
	}

	public void favouritesHandler() {
		if (MyPreferences.isFavouritePage(this, mContentId)) {
			MyPreferences.removeFavourite(this, mContentId);
		} else {
			MyPreferences.addFavourite(this, mContentId);
		}
	}

	public void categoryHandler() {
	}

	public void loadCalendarPage() {
	}

	public void walkPageHandler() {
	}

	public void contentPageMapHandler() {
	}

	public void listPageMapHandler() {
	}

	public void shareIt() {
	}

	public void showOnMapHandler(Content content) {
	}

	/** The same list is loaded again; another one is opened. */
	public void showOnListPage(int contentId) {
		if (contentId == mContentId) {
			refreshContent();
		} else {
			createWithContent(contentId);
		}
	}

	/** Route planning to the stored position of a content. */
	public void showOnRoutePlanner(int contentId) {
		GpsCoordinates coords = GpsCoordinatesDAO.getInstance(this).selectByContentId(contentId, mLang);
		if (coords != null) {
			openRoutePlanner(coords.getGpsLat(), coords.getGpsLng());
		}
	}

	/** Route planning to one stored coordinate. */
	public void showOnRoutePlannerToCoordinates(int coordId) {
		GpsCoordinates coords = GpsCoordinatesDAO.getInstance(this).selectById(coordId);
		if (coords != null) {
			openRoutePlanner(coords.getGpsLat(), coords.getGpsLng());
		}
	}

	private void openRoutePlanner(double lat, double lng) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng));
		startActivity(intent);
	}

	// ---- called by the ECVNavigation plugin ----

	/** Opens a content in a new page. */
	public void createWithContent(int contentId) {
		Intent i = new Intent(this, ApplicationContext.getContentViewActivityClass());
		i.putExtra("ContentID", contentId);
		i.putExtra("PageType", Enums.PageType.ptContent);
		i.putExtra("qrcode_navigated", false);
		startActivity(i);
	}

	/** Opens the content's next page, if it has one. */
	public void createNextContent() {
		int next = ContentDAO.getInstance(this).selectNextPageIdByContentId(mContentId, mLang);
		if (next > 0) {
			createWithContent(next);
		}
	}

	public void createPrevContent() {
		finish();
	}

	public void createWithCalendar() {
		loadCalendarPage();
	}

	public void createWithQRCode() {
		Log.d(TAG, "createWithQRCode: no code reader in this application");
	}

	public void createWithMap(int contentId) {
		showOnMapHandler(contentId == 0 ? mContent : ContentDAO.getInstance(this).selectByPriKey(contentId, mLang));
	}

	public void createWithOfflineMap(int contentId) {
		createWithMap(contentId);
	}

	/**
	 * The framework's own tags: favourites, categories, calendar, map, share, home and exit.
	 */
	public void createWithNative(String tag) {
		if ("favourites".equalsIgnoreCase(tag)) {
			favouritesHandler();
		} else if ("categories".equalsIgnoreCase(tag)) {
			categoryHandler();
		} else if ("calendar".equalsIgnoreCase(tag)) {
			loadCalendarPage();
		} else if ("map".equalsIgnoreCase(tag)) {
			createWithMap(0);
		} else if ("share".equalsIgnoreCase(tag)) {
			shareIt();
		} else if ("home".equalsIgnoreCase(tag)) {
			backToFirstPage();
		} else if ("exit".equalsIgnoreCase(tag)) {
			confirmExitHandler();
		} else {
			Log.d(TAG, "createWithNative: unknown tag " + tag);
		}
	}

	public void createWithRSS() {
		Log.d(TAG, "createWithRSS: no feed page in this application");
	}

	public void audioHandler(int contentId) {
		Log.d(TAG, "audioHandler: no audio in this application");
	}

	public void createWithEventContent(int eventInstanceId) {
		Log.d(TAG, "createWithEventContent " + eventInstanceId);
	}

	public void createWithSupplierContent(int contentId) {
		createWithContent(contentId);
	}

	public void createWithPackContent(int contentId) {
		createWithContent(contentId);
	}

	public void createWithSightContent(int contentId) {
		createWithContent(contentId);
	}

	public void showOnMap(int coordId) {
		showOnRoutePlannerToCoordinates(coordId);
	}

	public void createWithLeafletMap(ArrayList<Integer> categoryIds) {
		Log.d(TAG, "createWithLeafletMap " + categoryIds);
	}

	/** Shows the list again in another ordering. */
	public void createWithLinkOrderType(int contentOrderingId) {
		this.contentOrderingId = contentOrderingId;
		refreshContent();
	}

	public void startCartWithNewFood(int itemId) {
		Log.d(TAG, "startCartWithNewFood: no cart in this application");
	}

	/** Hands a file or link of the page to the app that opens it. */
	public void saveOrShowFile(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "no app for " + url);
		}
	}

	public void linkContentCategory(int contentCategoryId) {
		categoryHandler();
	}

	public void linkFavorites() {
		favouritesHandler();
	}

	public void linkPic(String title, String textId) {
		Log.d(TAG, "linkPic " + title + " " + textId);
	}

	public void playAudio() {
		Log.d(TAG, "playAudio: no audio in this application");
	}

	public void linkParent() {
		finish();
	}

	public void linkChildren() {
		Log.d(TAG, "linkChildren");
	}

	/**
	 * The page's "LIST" object: collectItems(from) appends the list rows from index from through
	 * the page's insert(html) function.
	 */
	public class ListInterface {

		@JavascriptInterface
		public void collectItems(int from) {
			final PageBase page = mPage;
			if (page == null) {
				return;
			}
			final ArrayList<String> rows;
			synchronized (this) {
				// A scroll event repeated before the rows arrived asks for the same rows again.
				if (from < listRowsDelivered) {
					return;
				}
				rows = page.getListItems(from, LIST_BATCH);
				listRowsDelivered = from + rows.size();
			}
			if (rows.isEmpty()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (String row : rows) {
						appView.loadUrl("javascript:insert(" + JSONObject.quote(row) + ");");
					}
				}
			});
		}

		@JavascriptInterface
		public void debug(int i) {
			Log.d(TAG, "LIST.debug " + i);
		}
	}
}
