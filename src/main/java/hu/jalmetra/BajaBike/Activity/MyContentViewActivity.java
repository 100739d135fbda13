/*
 * Shows one page of the app in a Cordova web view placed inside a native header layout, and picks
 * how that page is built from the content type stored in the local database. loadContentData
 * chooses the page. loadDynamicListPage and loadEventListPage filter, sort and cap the rows, then
 * cache each result under its ordering id in orderedListItems and orderedEventListItems. The map
 * handlers, loadJavaScript and categoryHandler later read those caches back. Choices made in the
 * category and distance dialogs are stored in selectedCategoryIds and selectedDistance, and the
 * list is then rebuilt either through refreshContent or by starting a new instance with intent
 * extras. Other handlers open native screens, build share or message text from event or content
 * metadata, and inject small JavaScript snippets that mark favourite, rated and weather elements
 * in the page.
 */
package hu.jalmetra.BajaBike.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.jalmetra.BajaBike.AsyncTask.DownloadWeather;
import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.MyMenuHelper;
import hu.jalmetra.BajaBike.PushHelper;
import hu.jalmetra.BajaBike.Pages.CPNativeEventList;
import hu.jalmetra.BajaBike.Pages.MyCPDynamicList;
import hu.jalmetra.BajaBike.Pages.MyCPList;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.BajaBike.db.DAO.MyGpsCoordinatesDAO;
import hu.jalmetra.BajaBike.map.MyGpxActivity;
import hu.jalmetra.BajaBike.map.MyLeafletMapActivity;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Adapters.MyMultiChoiceAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.CategoryGroup;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.CalendarHandler;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.FacebookShare;
import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.MyCordovaWebViewClient;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.MyWebView;
import hu.jalmetra.EContentViewer.Pages.CPCalendar;
import hu.jalmetra.EContentViewer.Pages.CPEvent;
import hu.jalmetra.EContentViewer.Pages.CPEventList;
import hu.jalmetra.EContentViewer.Pages.CPNativeEvent;
import hu.jalmetra.EContentViewer.Pages.MyCPContent;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.SendMessage;
import hu.jalmetra.EContentViewer.Util.MyLocation;
import hu.jalmetra.EContentViewer.Util.MyMyLocation;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.cordova.CordovaChromeClient;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.MyEvent;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ContentCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentDynamicItemsDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentMetaDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.MyContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Many methods here read and write fields that are not declared in this class: mContentId, mLang,
 * mContent, mProject, contentOrderingId, selectedCategoryIds, selectedDistance, resultListItemIds,
 * eventInstanceId and contentPageLocation. Their value at any moment depends on how the page was
 * loaded and on which dialogs were confirmed before. Changing one of them in a handler changes
 * what the next refreshContent builds.
 */
public class MyContentViewActivity extends ContentViewActivity {

    public static final String TAG = "MyContentViewActivity";

    /**
     * Upper bound on rows kept by loadDynamicListPage and loadEventListPage. With 620 matches,
     * only the first 500 are kept in their sorted order, and tooMuch is set so that myPostExecute
     * shows the too-much warning.
     */
    public static final int LIMIT = 500;

    /**
     * Ordering id used as a key of orderedListItems. Items are sorted by distance from
     * MyMyLocation.myLocation and kept only within selectedDistance km. After the list is built,
     * resultListItemIds is replaced with the ids of the resulting list.
     */
    public static final int ORDERING_TO_POSITION = 91011121;

    /**
     * Ordering id used as a key of orderedListItems: items sorted by distance from
     * contentPageLocation and limited to selectedDistance km. The distance dialog and
     * loadEventListPage use it for the same id.
     */
    public static final int ORDERING_TO_PLACE = 12345678;

    /**
     * Intent extra keys read in getIntentExtras. showOnListPage passes KEY_CATEGORY_GROUP on to
     * the instance it starts.
     */
    public static final String KEY_CATEGORY_GROUP = "category_group";

    public static final String KEY_SEARCH_WORD = "search_word";

    /**
     * A city id of 0, the default when the extra is absent, means loadDynamicListPage applies no
     * city filter.
     */
    public static final String KEY_CITY_ID = "city_id";

    /**
     * The city name is passed to the native event query. When the ordering is ORDERING_TO_PLACE,
     * the city is also looked up by this name to get the centre of the distance filter.
     */
    public static final String KEY_CITY_NAME = "city_name";

    /**
     * Comes from the intent extra, or else from the content's category group in the database. A
     * nonzero value selects the CONTENTPAGE_CATEGORY menu in myPostExecute.
     */
    public int categoryGroup;

    /**
     * Null or empty means no text search. Otherwise the search-word queries in loadDynamicListPage
     * are used, and the word is passed to the native event query.
     */
    String searchWord;

    int cityId;

    String eventCityName;

    /**
     * Stays null until myPostExecute runs with a loaded mContent, which is why the key and back
     * handlers check it for null before reading isMenuOpen.
     */
    MyMenuHelper menuHelper;

    /**
     * Cache of built dynamic lists keyed by ordering id, so switching back to an ordering already
     * built skips the database work. categoryHandler clears it when the category selection
     * changes. The map handlers and loadJavaScript read the entry for the current
     * contentOrderingId.
     */
    Hashtable<Integer, ArrayList<Content>> orderedListItems = new Hashtable<Integer, ArrayList<Content>>();

    /**
     * Cache of event instance id lists keyed by ordering id, filled by loadEventListPage in the
     * same way orderedListItems is filled for content lists.
     */
    Hashtable<Integer, ArrayList<Integer>> orderedEventListItems = new Hashtable<Integer, ArrayList<Integer>>();

    /**
     * Rows of the last dynamic list built, checked by myPostExecute to decide whether the "no
     * result" dialog is shown.
     */
    ArrayList<Content> finalList;

    ArrayList<Integer> finalEventList;

    /**
     * Set when a list was cut down to LIMIT rows. It is not reset in this class.
     */
    public boolean tooMuch;

    /**
     * Date-only format used for event ranges that span several days. sdfWithHour adds the time for
     * ranges that fall on a single day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private SimpleDateFormat sdfWithHour = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void init() {
        Log.d(TAG, ">>>> init() called");
        // Subclasses the web view so that key events can take account of the native slide menu
        // held by menuHelper.
        MyWebView mywebView = new MyWebView(this) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (MyContentViewActivity.this.menuHelper != null && MyContentViewActivity.this.menuHelper.isMenuOpen) {
                        return false;
                    }
                }
                return false;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (MyContentViewActivity.this.menuHelper != null && MyContentViewActivity.this.menuHelper.isMenuOpen) {
                        return false;
                    }
                }

                // the menu key is left unhandled by the web view
                if (keyCode == KeyEvent.KEYCODE_MENU)
                    return false;
                else
                    return super.onKeyUp(keyCode, event);
            }
        };
        // The view is set up (first page, button binding, web settings) before init hands it to
        // the base class together with the Cordova web view client and chrome client.
        mywebView.setFirstPage(mFirstPage);
        mywebView.bindButton(false);
        initWebSettings(mywebView.getSettings());
        init(mywebView, new MyCordovaWebViewClient(this, mywebView), new CordovaChromeClient(this, mywebView));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void myPostExecute() {
        // this screen is portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The header layout becomes the content view, and appView is moved from root into its
        // inner layout. A failure during the move is only printed, so the page still shows
        // wherever the view was.
        setContentView(R.layout.header);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

        try {
            root.removeView(appView);
            layout.addView(appView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The menu is attached to the base layout of the header that was just set.
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        // The menu mode depends on the page: content pages use CONTENTPAGE_CATEGORY with a category
        // group and CONTENTPAGE_SIMPLE without; other pages use MAINPAGE on the language's first page
        // and BACK elsewhere.
        if (mContent != null) {
            if (mContent.getType() == PageFactory.TYPE_CONTENT) {
                if (categoryGroup != 0) {
                    menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.CONTENTPAGE_CATEGORY, baseLayout, mLang);
                } else {
                    menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.CONTENTPAGE_SIMPLE, baseLayout, mLang);
                }
            } else {
                if (mContentId == ApplicationContext.getFirstPageId(mLang)) {
                    menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.MAINPAGE, baseLayout, mLang);
                } else {
                    menuHelper = new MyMenuHelper(this, MyMenuHelper.MenuType.BACK, baseLayout, mLang);
                }
            }
        }
        // Only content pages are saved as the last page in preferences.
        if (mContent != null && mContent.getType() == PageFactory.TYPE_CONTENT) {
            MyPreferences.savePage(this, mContentId);
        }
        // Favourite lists are excluded because they are built from saved ids rather than from a
        // search. An empty result leaves nothing to show.
        if (mContent != null && mContent.getType() == PageFactory.TYPE_DYNAMIC_LIST && mPageType != Enums.PageType.ptFavourite) {
            if (finalList == null || finalList.isEmpty()) {
                // Pressing OK in this dialog also finishes the activity, returning the user to the
                // previous screen instead of an empty list.
                BaseDialog dialog = new BaseDialog(this, null, getResources().getString(R.string.btn_ok), null) {

                    @Override
                    public void onSend() {
                        this.dismiss();
                        MyContentViewActivity.this.finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }

                };
                dialog.setQuestion(getResources().getString(R.string.msg_no_result_found));
                dialog.show();
            } else {
                // A non-empty result that was cut to LIMIT rows gets a warning whose OK only
                // closes the dialog.
                if (tooMuch) {
                    BaseDialog dialog = new BaseDialog(this, null, getResources().getString(R.string.btn_ok), null) {

                        @Override
                        public void onSend() {
                            this.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }

                    };
                    dialog.setQuestion(getResources().getString(R.string.warning_too_much));
                    dialog.show();
                }
            }
        }

    }

    /**
     * Asks whether to enable notifications. The registration runs only when the network check in
     * doWithNetOnly lets it through. Answering no only closes the dialog.
     */
    protected void showPushDialog(final ArrayList<PushChannel> channels) {

        String title = getResources().getString(R.string.notifications_title);
        String question = getResources().getString(R.string.notifications_msg);
        String positiveBtn = getResources().getString(R.string.btn_yes);
        String negativeBtn = getResources().getString(R.string.btn_no);

        BaseDialog d = new BaseDialog(this, title, positiveBtn, negativeBtn) {

            @Override
            public void onSend() {
                ApplicationContext.doWithNetOnly(MyContentViewActivity.this, new Runnable() {

                    @Override
                    public void run() {
                        // As in the settings: the first saved channel is registered in the background and its new state kept.
                        PushHelper.registerForNotifications(MyContentViewActivity.this, MyContentViewActivity.this.mLang, null, null);
                    }

                });
            }

            @Override
            public void onNegativeButtonClicked() {
                this.dismiss();
            }

        };
        d.setQuestion(question);
        d.show();
    }

    @Override
    public void getIntentExtras() {
        super.getIntentExtras();
        categoryGroup = getIntent().getIntExtra(KEY_CATEGORY_GROUP, 0);
        if (categoryGroup == 0) {
            // Used when the intent carries no group, for example when the page is opened from a
            // link rather than from a category screen.
            categoryGroup = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoryGroupByContentId(mContentId);
        }
        searchWord = getIntent().getStringExtra(KEY_SEARCH_WORD);
        // Absent extras leave cityId at 0 and searchWord and eventCityName at null.
        // loadDynamicListPage and loadEventListPage treat these as "no filter".
        cityId = getIntent().getIntExtra(KEY_CITY_ID, 0);
        eventCityName = getIntent().getStringExtra(KEY_CITY_NAME);
    }

    @Override
    public void walkPageHandler() {
        Intent walkPage = new Intent(this, MyGpxActivity.class);
        walkPage.putExtra("content_id", mContentId);
        walkPage.putExtra("lang", mLang);
        startActivity(walkPage);
        finish();
    }

    @Override
    public void createWithNative(String tag) {
        if (tag.startsWith("search_page#")) {
            // A tag such as "search_page#2" splits into "search_page" and "2", which gives search
            // group 2.
            ArrayList<String> strings = splitStr(tag);
            String group = "";
            if (strings.size() > 1) {
                group = strings.get(1);
            }
            // The part after '#' must be an integer. Integer.parseInt throws on the empty string
            // that is left when that part is missing.
            openNativeSearchPage(Integer.parseInt(group));
        } else if (tag.equalsIgnoreCase("sendMessage")) {
            showSendMessageDialog();
        } else if (tag.equalsIgnoreCase("addToCalendar")) {
            // Builds a calendar entry from the currently shown event instance, its event and its
            // parameters, then hands it to the calendar app through an intent.
            MyEvent event = new MyEvent();

            EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);

            // The instance stores its event id as a string, so it is parsed before the event
            // lookup.
            Event mEvent = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
            EventParams eventParams = EventParamsDAO.getInstance(this).selectByEventId(mEvent.getEventId());
            String title = mEvent.getTitle();
            String address = eventParams.getAddress();
            // This formatted start date is only written to the log.
            String stringDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(eventInstance.getStart()));

            event.setName(title);
            event.setAddress(address);
            event.setFrom(eventInstance.getStart());
            event.setTo(eventInstance.getEnd());
            event.setAllDay(eventInstance.getAllDay());
            // This overwrites the address set above, so the entry's address ends up as "city,
            // address".
            event.setAddress(eventParams.getCity() + ", " + eventParams.getAddress());
            Log.d(TAG, "timestamp: " + stringDate);
            CalendarHandler.insertWithIntent(MyContentViewActivity.this, event);
        } else if (tag.equalsIgnoreCase("rate")) {
            // rating is not handled here
        } else if (tag.equalsIgnoreCase("weather")) {
            startActivity(new Intent(MyContentViewActivity.this, WeatherActivity.class));
        } else if (tag.equalsIgnoreCase("search_events")) {
            // Event search uses the fixed group 3, which openNativeSearchPage maps to the events
            // hint.
            openNativeSearchPage(3);
        } else {
            super.createWithNative(tag);
        }
    }

    private ArrayList<String> splitStr(String forSplit) {
        // "a#b#c" gives three parts. String.split drops trailing empty strings, so "search_page#"
        // yields one part only.
        String[] str = forSplit.split("#");
        ArrayList<String> splitted = new ArrayList<String>();
        for (int i = 0; i < str.length; i++) {
            splitted.add(str[i]);
        }
        return splitted;

    }

    @Override
    public void favouritesHandler() {
        if (MyPreferences.isFavouritePage(this, mContentId)) {
            MyPreferences.removeFavourite(this, mContentId);
            javaScriptContentPageRemoveFav();
        } else {
            MyPreferences.addFavourite(this, mContentId);
            javaScriptContentPageAddFav();
        }

    }

    private void openNativeSearchPage(int group) {
        // Groups 1 to 4 each get a localized hint. Any other group opens the search screen with no
        // "hint" extra.
        Intent search = new Intent(MyContentViewActivity.this, SearchPageActivity.class);
        search.putExtra("group", group);
        search.putExtra("lang", mLang);
        String hint = null;
        if (group == 1) {
            hint = getString(R.string.hint_services);
        } else if (group == 2) {
            hint = getResources().getString(R.string.hint_sightseeing);
        } else if (group == 3) {
            hint = getResources().getString(R.string.hint_events);
        } else if (group == 4) {
            hint = getResources().getString(R.string.hint_accomodation);
        }
        if (hint != null) {
            search.putExtra("hint", hint);
        }
        startActivity(search);

    }

    @Override
    public void createWithMap(int contentId) {
        if (contentId != 0) {
            showOnMapHandler(ContentDAO.getInstance(getApplicationContext()).selectByPriKey(contentId, mLang));
        } else {
            if (mContent.getType() == PageFactory.TYPE_CONTENT || mContent.getType() == 10) {
                contentPageMapHandler();
            } else if (mContent.getType() == PageFactory.TYPE_LIST || mContent.getType() == PageFactory.TYPE_DYNAMIC_LIST || mContent.getType() == 11) {
                listPageMapHandler();
            }
        }
    }

    @Override
    public void createWithLinkOrderType(int contentOrderingID) {

        if (contentOrderingID == -1) {
            if (orderedListItems.get(9999) != null) {
                contentOrderingId = 9999;
                refreshContent();
            } else if (orderedListItems.get(ORDERING_TO_PLACE) != null) {
                contentOrderingId = ORDERING_TO_PLACE;
                refreshContent();
            } else if (orderedListItems.get(ORDERING_TO_POSITION) != null) {
                contentOrderingId = ORDERING_TO_POSITION;
                refreshContent();
            } else {
                // With no distance ordering cached, the device location is fetched first, and the
                // list is rebuilt under 9999 only after the location callback runs.
                contentOrderingId = 9999;
                new MyMyLocation(this, new Runnable() {

                    @Override
                    public void run() {
                        showOnListPage(mContentId);
                    }

                });
            }
        } else if (contentOrderingID == -2) {
            contentPageDistanceDialog();
        } else {
            contentOrderingId = contentOrderingID;
            refreshContent();
        }
    }

    /**
     * Lets the user pick categories and a 10, 20 or 30 km radius, then opens the sights dynamic
     * list centred on the current content's coordinates.
     */
    public void contentPageDistanceDialog() {
        // The selection is reset here, and the loop below preselects every category of every
        // group, matching the checkboxes that start checked.
        selectedCategoryIds = new ArrayList<Integer>();
        selectedDistance = 10;
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setContentView(R.layout.ml_dialog_contentpage_map);

        LinearLayout checkBoxContainer = (LinearLayout) alertDialog.findViewById(R.id.checkbox_layout);

        // A row with a checkbox and a name is added only for groups that have categories.
        for (Map.Entry<Integer, CategoryGroup> entry : MyApplicationContext.getCategoryGroups(this).entrySet()) {
            final CategoryGroup cg = entry.getValue();

            final ArrayList<ContentCategory> categories = cg.getCategories();

            for (ContentCategory cat : categories) {
                selectedCategoryIds.add(cat.getId());
            }

            if (cg.getCategories() != null && !cg.getCategories().isEmpty()) {

                // holder of the category group checkbox and name
                LinearLayout childContainer = new LinearLayout(this);
                childContainer.setOrientation(LinearLayout.HORIZONTAL);
                childContainer.setGravity(Gravity.CENTER_VERTICAL);

                // checkbox selecting every category of the group
                final MyCheckBox groupCB = new MyCheckBox(this);
                groupCB.setChecked(true);
                groupCB.setDrawable(R.drawable.cb_checked, R.drawable.cb_unchecked);
                // Checking a group adds all its category ids, and unchecking removes one
                // occurrence of each id.
                groupCB.setListener(new MyCheckBox.MyCheckBoxListener() {

                    @Override
                    public void onChecked(boolean isChecked) {
                        if (isChecked) {
                            for (ContentCategory c : categories) {
                                selectedCategoryIds.add(c.getId());
                            }
                        } else {
                            for (ContentCategory c : categories) {
                                selectedCategoryIds.remove(Integer.valueOf(c.getId()));
                            }
                        }
                    }
                });

                // Sizes are given in dp and converted to pixels, so the checkbox is 30 dp square
                // with 10 dp side and 5 dp vertical margins on any screen density.
                int imgSize = ApplicationContext.convertDpToPixel(this, 30);
                int margin = ApplicationContext.convertDpToPixel(this, 10);
                int marginV = ApplicationContext.convertDpToPixel(this, 5);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgSize, imgSize);
                lp.setMargins(margin, marginV, margin, marginV);
                groupCB.setLayoutParams(lp);

                // TextView containing categoryGroup name
                TextView cbTV = new TextView(this);
                cbTV.setText(cg.getName());
                cbTV.setTextColor(getResources().getColor(R.color.dialog_text));

                childContainer.addView(groupCB);
                childContainer.addView(cbTV);
                checkBoxContainer.addView(childContainer);

            }

        }
        final TextView tenKmTV = (TextView) alertDialog.findViewById(R.id.tv10p);
        final TextView twentyKmTV = (TextView) alertDialog.findViewById(R.id.tv20p);
        final TextView thirtyKmTV = (TextView) alertDialog.findViewById(R.id.tv30p);

        final ArrayList<TextView> tvList = new ArrayList<TextView>();
        tvList.add(tenKmTV);
        tvList.add(twentyKmTV);
        tvList.add(thirtyKmTV);

        final SeekBar mDistanceSeekBar = (SeekBar) alertDialog.findViewById(R.id.seekBar_2);

        // The three seek bar positions 0, 1 and 2 map to 10, 20 and 30 km. Position 0 matches the
        // initial selectedDistance of 10, so its label starts highlighted.
        mDistanceSeekBar.setMax(2);
        mDistanceSeekBar.setProgress(0);

        tvList.get(0).setTextColor(getResources().getColor(R.color.ml_orange));
        mDistanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The distance is committed only when the drag ends. Progress 2 gives 30 km.
                switch (seekBar.getProgress()) {
                case 0:
                    selectedDistance = 10;
                    break;
                case 1:
                    selectedDistance = 20;
                    break;
                case 2:
                    selectedDistance = 30;
                    break;

                default:
                    break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvList.get(progress).setTextColor(getResources().getColor(R.color.ml_orange));
                for (int i = 0; i < 3; i++) {
                    if (i != progress) {
                        tvList.get(i).setTextColor(getResources().getColor(R.color.dialog_text));
                    }

                }
            }
        });

        for (int i = 0; i < tvList.size(); i++) {
            final int index = i;
            tvList.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Tapping a label moves the seek bar to that label's position and chooses its distance.
                    mDistanceSeekBar.setProgress(index);
                    selectedDistance = (index + 1) * 10;
                }
            });
        }

        Button okBtn = (Button) alertDialog.findViewById(R.id.btnOk);
        Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnCancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built from the stored coordinates of the current content. It is also kept in
                // contentPageLocation for distance orderings of this instance.
                contentPageLocation = new Location("");
                GpsCoordinates coords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentId(mContentId, mLang);
                contentPageLocation.setLatitude(coords.getGpsLat());
                contentPageLocation.setLongitude(coords.getGpsLng());

                // The list opens in a new activity, passing the category selection, the centre
                // coordinates, the ordering and the radius as extras.
                Intent i = new Intent(MyContentViewActivity.this, ApplicationContext.getContentViewActivityClass());
                i.putExtra("selected_category_ids", selectedCategoryIds);

                i.putExtra("ContentID", MyApplicationContext.getLatnivalokDinamikusListalap(mLang));
                i.putExtra("PageType", Enums.PageType.ptContent);
                i.putExtra("qrcode_navigated", false);
                i.putExtra("lat", contentPageLocation.getLatitude());
                i.putExtra("lng", contentPageLocation.getLongitude());
                // ORDERING_TO_PLACE sorts the opened list by distance from this place and limits
                // it to selectedDistance km.
                i.putExtra("content_ordering_id", ORDERING_TO_PLACE);
                i.putExtra("selected_distance", selectedDistance);
                startActivity(i);
                alertDialog.dismiss();
            }
        });

        // The dialog window is stretched to full width and wraps its content height. The same
        // applies to the other dialogs in this class.
        alertDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        alertDialog.show();
    }

    @Override
    public PageBase loadContentPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new MyCPContent(mContentId, mLang);
    }

    @Override
    protected void loadContentData() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        PageFactory pF = ApplicationContext.getPageFactory();
        // Content id 0 means the start page of the default project, which is shown as a project
        // list.
        if (mContentId == 0) {
            int defaultProject = ProjectDAO.getInstance(this).getDefaultProject();
            // The project is stored in mProject as well, since other handlers read its id and its
            // calendar and event pages.
            Project proj = mProject = ProjectDAO.getInstance(this).selectByPriKey(defaultProject, mLang);
            if (proj != null) {
                mContentId = proj.getStart_page();
            }
            if (mContentId > 0) {
                mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
            }
            mPage = pF.createPage(Enums.PageType.ptProjectList, mContentId, mLang);
        } else {
            if (mContentId > 0) {
                mContent = ContentDAO.getInstance(this).selectByPriKey(mContentId, mLang);
                // The project is loaded from the content's project id. A project language that
                // differs from mLang replaces mLang, so later queries use the project's language.
                mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
                if (mProject != null && mProject.getLang() != mLang) {
                    mLang = mProject.getLang();
                }
            }
            // For list pages, the ids of the pages that follow are loaded once per content id and
            // kept in the shared parentNextPages map.
            if (mContent.getType() == PageFactory.TYPE_LIST || mContent.getType() == PageFactory.TYPE_DYNAMIC_LIST) {
                listItemsHasGpsCoordinates = checkIfListItemsHasGpsCoordinates(mContentId, mLang);
                if (ApplicationContext.parentNextPages.get(mContentId, null) == null) {
                    ArrayList<Integer> nextPageIds = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectNextPageIdsByContentId(mContentId, mLang);
                    ApplicationContext.parentNextPages.append(mContentId, nextPageIds);
                }

            }
            // Dispatch on content type. Type 24 starts the track screen and finishes the activity
            // instead of building a page. Favourite mode on list types builds the list from the
            // saved result ids.
            if (mContent.getType() == PageFactory.TYPE_CONTENT) {
                mPage = loadContentPage();
            } else if (mContent.getType() == 24) {
                walkPageHandler();
            } else if (mContent.getType() == PageFactory.TYPE_DYNAMIC_LIST) {
                if (mPageType == Enums.PageType.ptFavourite) {
                    mPage = loadFavouritePage();
                } else {
                    mPage = loadDynamicListPage();
                }
            } else if (mContent.getType() == PageFactory.TYPE_LIST) {
                if (mPageType == Enums.PageType.ptFavourite) {
                    mPage = loadFavouritePage();
                } else {
                    mPage = loadListPage();
                }
            } else if (mContent.getType() == 11) {
                // For type 11, eventListType picks the page. -1 is the calendar for eventDay. 0 is
                // the native event list. 2 is the day's events. 1, 3 and 6 are event lists that
                // add nothing, this content id, or eventDay. 4 is a single event. Any other value
                // falls back to a plain content page.
                if (eventListType == -1) {
                    mPage = new CPCalendar(mProject.getCalendar_page(), mLang, eventDay);
                } else if (eventListType == 0) {
                    mPage = loadEventListPage();
                } else if (eventListType == 2) {
                    mPage = loadDayEventPage();
                } else if (eventListType == 1) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType);
                } else if (eventListType == 3) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, mContentId);
                } else if (eventListType == 4) {
                    // An event page id of 0 on the project means the current content is used as
                    // the event page.
                    int eventPageId = mProject.getEvent_page();
                    if (eventPageId == 0) {
                        eventPageId = mContentId;
                    }
                    mPage = new CPEvent(eventInstanceId, eventPageId, mLang);
                } else if (eventListType == 6) {
                    mPage = new CPEventList(mProject.getEvent_list_page(), mLang, eventListType, eventDay);
                } else {
                    mPage = PageFactory.getInstance().createPage(Enums.PageType.ptContent, mContentId, mLang);
                }
            } else if (mContent.getType() == 10) {
                int eventPageId = mProject.getEvent_page();
                if (eventPageId == 0) {
                    eventPageId = mContentId;
                }
                // Type 10 is a native event page for eventInstanceId, rendered with the project's
                // event page template, or with this content when the project has none.
                mPage = new CPNativeEvent(eventInstanceId, eventPageId, mLang);
            } else {
                // Any other type is built by the page factory from mPageType.
                mPage = pF.createPage(mPageType, mContentId, mLang);
            }

        }
    }

    @Override
    public PageBase loadFavouritePage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        Log.d(TAG, "loadFavouritePage");
        ArrayList<Content> data = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(resultListItemIds, mLang);
        return new MyCPDynamicList(mContentId, mLang, data, contentOrderingId);
    }

    @Override
    public PageBase loadListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        return new MyCPList(mContentId, mLang);
    }

    @Override
    public PageBase loadDynamicListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        finalList = new ArrayList<Content>();

        // A cached list for this ordering is reused as is, so no filtering or capping is repeated.
        if (orderedListItems.get(contentOrderingId) != null) {
            finalList = orderedListItems.get(contentOrderingId);
        } else {
            // 9999, ORDERING_TO_POSITION and ORDERING_TO_PLACE are the distance orderings handled
            // in this branch.
            if (contentOrderingId == ORDERING_TO_POSITION || contentOrderingId == ORDERING_TO_PLACE || contentOrderingId == 9999) {
                TreeMap<Float, Integer> result = new TreeMap<Float, Integer>();
                ArrayList<GpsCoordinates> orderedCoords;
                ArrayList<Integer> orderedContentIds = null;
                // With a search word, only matching list items become candidates. Without one,
                // candidates stay null and are found by radius below.
                if (!Toolkit.isNullOrEmpty(searchWord)) {
                    orderedContentIds = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemIdsBySearchWord(selectedCategoryIds, mLang, searchWord, mContentId, contentOrderingId);
                }
                // For 9999 the candidate ids come from the list of the default ordering (the cached
                // one, or else built anew); this replaces any ids found by search word.
                if (contentOrderingId == 9999) {
                    int defaultOrdering = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId, mLang);
                    ArrayList<Content> defaultList = orderedListItems.get(defaultOrdering);
                    if (defaultList == null) {
                        defaultList = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, defaultOrdering, selectedCategoryIds);
                    }
                    orderedContentIds = new ArrayList<Integer>();
                    for (Content c : defaultList) {
                        orderedContentIds.add(c.getId());
                    }
                }
                // No candidate ids means a radius query around the centre. A null centre leaves
                // the list empty.
                if (orderedContentIds == null) {
                    orderedCoords = new ArrayList<GpsCoordinates>();
                    Location location = new Location("");
                    if (contentOrderingId == ORDERING_TO_PLACE) {
                        location = contentPageLocation;
                    } else {
                        location = MyMyLocation.myLocation;
                    }
                    if (location != null) {
                        orderedCoords = MyGpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectWithDistance(mContentId, mLang, selectedCategoryIds, location, selectedDistance);
                    }
                } else if (orderedContentIds.size() >= 999) {
                    // query in chunks of 998 ids
                    orderedCoords = new ArrayList<GpsCoordinates>();
                    // Queries are split into chunks of 998 ids. With 2500 ids the chunks are
                    // 0..997, 998..1995 and 1996..2499, because step is capped at the list size
                    // after each pass.
                    int border = 0;
                    int step = 998;
                    while (border < orderedContentIds.size()) {
                        ArrayList<Integer> temp = new ArrayList<Integer>();
                        for (int i = border; i < step; i++) {
                            temp.add(orderedContentIds.get(i));
                        }
                        orderedCoords.addAll(GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(temp, mLang));
                        border = step;
                        step = step + 998;
                        if (step > orderedContentIds.size()) {
                            step = orderedContentIds.size();
                        }
                    }
                } else {
                    orderedCoords = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByContentIds(orderedContentIds, mLang);
                }
                // Coordinates are keyed by distance in metres in a TreeMap, so iterating it later
                // yields ascending distance.
                for (int i = 0; i < orderedCoords.size(); i++) {
                    GpsCoordinates gpsc = orderedCoords.get(i);
                    if (gpsc != null) {
                        Location targetLocation = new Location("");
                        targetLocation.setLatitude(gpsc.getGpsLat());
                        targetLocation.setLongitude(gpsc.getGpsLng());
                        float distanceToTarget = 0.0f;
                        // Only the device-location orderings (9999 and ORDERING_TO_POSITION) measure
                        // from MyMyLocation; the others measure from contentPageLocation.
                        if (contentOrderingId != 9999 && contentOrderingId != ORDERING_TO_POSITION) {
                            distanceToTarget = contentPageLocation.distanceTo(targetLocation);
                        } else {
                            distanceToTarget = MyMyLocation.myLocation.distanceTo(targetLocation);
                        }
                        // Every ordering except 9999 drops items farther than selectedDistance km.
                        // A radius of 20 keeps targets up to 20000 m. Ordering 9999 keeps every
                        // candidate.
                        if (contentOrderingId != 9999) {
                            if (selectedDistance * 1000 >= distanceToTarget) {
                                // Float keys must be unique, so a tie is moved up by 1 m until a
                                // free key is found. Two items both at 350.0 m end up at 350.0 and
                                // 351.0.
                                while (result.get(distanceToTarget) != null) {
                                    distanceToTarget = distanceToTarget + 1f;
                                }
                                result.put(distanceToTarget, gpsc.getContentId());
                            }
                        } else {
                            while (result.get(distanceToTarget) != null) {
                                distanceToTarget = distanceToTarget + 1f;
                            }
                            result.put(distanceToTarget, gpsc.getContentId());
                        }
                    }
                }
                // Content ids in ascending distance, loaded below with the same 998-id chunking
                // when there are 999 or more.
                ArrayList<Integer> idOrder = new ArrayList<Integer>();
                for (Integer i : result.values()) {
                    idOrder.add(i);
                }
                ArrayList<Content> contents = new ArrayList<Content>();
                if (idOrder.size() >= 999) {
                    // query in chunks of 998 ids
                    int border = 0;
                    int step = 998;
                    while (border < idOrder.size()) {
                        ArrayList<Integer> temp = new ArrayList<Integer>();
                        for (int i = border; i < step; i++) {
                            temp.add(idOrder.get(i));
                        }
                        contents.addAll(ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(temp, mLang));
                        border = step;
                        step = step + 998;
                        if (step > idOrder.size()) {
                            step = idOrder.size();
                        }
                    }
                } else {
                    contents = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectAllByPriKey(idOrder, mLang);
                }

                // Walks the TreeMap again so the rows follow distance order whatever order the
                // database returned.
                for (Map.Entry<Float, Integer> r : result.entrySet()) {
                    Integer contentId = r.getValue();
                    Float distance = r.getKey();
                    for (Content content : contents) {
                        if (contentId == content.getId()) {
                            // The @DISTANCE@ placeholder is replaced in the row HTML. 1534.2 m
                            // becomes "1.5 km" and 742.9 m becomes "742 m". String.format uses the
                            // default locale, so the decimal separator can be a comma.
                            content.setContent_start(content.getContent_start().replace("@DISTANCE@", distance / 1000f >= 1 ? String.format("%.1f", distance / 1000f) + " km" : (int) (float) distance + " m"));
                            // Renaming the distance_hide class makes the distance element visible
                            // in rows that had a distance computed.
                            content.setContent_start(content.getContent_start().replace("distance_hide", "distance"));
                            finalList.add(content);
                            break;
                        }
                    }
                }

                // For the two radius orderings, the shown ids replace resultListItemIds. Favourite
                // mode and the map intents then work on exactly these rows.
                if (contentOrderingId == ORDERING_TO_POSITION || contentOrderingId == ORDERING_TO_PLACE) {
                    resultListItemIds = new ArrayList<Integer>();
                    for (int i = 0; i < finalList.size(); i++) {
                        resultListItemIds.add(finalList.get(i).getId());
                    }
                }

            } else {
                // For non-distance orderings, saved result ids take priority, then a city filter
                // with an optional search word, then a plain search, then the default children.
                if (resultListItemIds != null) {
                    finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).getContentsOrderedAndSelected(mContentId, mLang, contentOrderingId, resultListItemIds, selectedCategoryIds);
                } else if (cityId != 0) {
                    if (Toolkit.isNullOrEmpty(searchWord)) {
                        finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsByCity(cityId, mLang, mContentId, contentOrderingId, selectedCategoryIds);
                    } else {
                        finalList = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsByCityAndSearchWord(cityId, mLang, mContentId, contentOrderingId, selectedCategoryIds, searchWord);
                    }
                } else {
                    if (!Toolkit.isNullOrEmpty(searchWord)) {
                        finalList = MyContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsBySearchWord(selectedCategoryIds, mLang, searchWord, mContentId, contentOrderingId);
                    } else {
                        // Ordering 0 is replaced with the list's default ordering. The result is
                        // then cached under that real id, not under 0.
                        if (contentOrderingId == 0) {
                            contentOrderingId = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultOrdering(mContentId, mLang);
                        }
                        // With no selection yet, the list's default categories are used and kept
                        // as the selection.
                        if (selectedCategoryIds == null) {
                            selectedCategoryIds = ContentDynamicItemsDAO.getInstance(ApplicationContext.getAppContext()).selectDefaultByContentId(mContentId);
                        }
                        finalList = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildrenOrderedAndSelected(mContentId, mLang, contentOrderingId, selectedCategoryIds);
                    }
                }
            }

            if (finalList != null && !finalList.isEmpty()) {
                // Only the first LIMIT rows are kept. The rows are already sorted, so the closest
                // or first-ordered items are the ones kept.
                if (finalList.size() > LIMIT) {
                    ArrayList<Content> tempList = new ArrayList<Content>();
                    for (int i = 0; i < LIMIT; i++) {
                        tempList.add(finalList.get(i));
                    }
                    finalList = tempList;
                    tooMuch = true;
                }

                for (int i = 0; i < finalList.size(); i++) {
                    Content content = finalList.get(i);
                    String contentStart = content.getContent_start();
                    if (contentStart != null) {
                        // Gives each row's favourite and rating buttons the ids "<id>fav" and
                        // "<id>rate". The javaScriptListPage methods look the buttons up by these
                        // ids.
                        contentStart = contentStart.replace("class=\"kedvencek-gomb", "id=\"" + content.getId() + "fav\" class=\"kedvencek-gomb");
                        contentStart = contentStart.replace("class=\"ertekeles-gomb", "id=\"" + content.getId() + "rate\" class=\"ertekeles-gomb");
                    }
                    content.setContent_start(contentStart);
                }
            }
            // Caches the result even when it is empty or null, so a later call for the same
            // ordering reuses it.
            orderedListItems.put(contentOrderingId, finalList);
        }
        // The page keeps the full list. The injected script starts its counter at the page's
        // getMaxNum() and requests one more row each time the bottom is reached.
        MyCPDynamicList list = new MyCPDynamicList(mContentId, mLang, finalList, contentOrderingId);
        // Infinite scroll: the first getMaxNum() rows are shown, and when the page is scrolled to
        // the bottom LIST.collectItems(i) asks for more. insert() appends one row and advances i.
        list.setContentPart(Enums.PagePartName.ptnScript, new String("var i = " + list.getMaxNum() + "; \n" + "$(window).scroll(function(){\t\t\n" + "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n"
                + "\t\t\tLIST.collectItems(i);\n" + "\t\t\tconsole.log('*** '+i);\n" + "\t\t}});\n" + "function insert(html){\t\n" + "\t\t$('ul').append(html);\t\n" + "\t\ti++; \n" + "}\t\n"));
        return list;
    }

    /**
     * Builds the native event list from search word, city, date range and categories, filters it
     * by radius, orders it by ordering id and caps it at LIMIT. The result is cached in
     * orderedEventListItems.
     */
    public PageBase loadEventListPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        long fromM = getIntent().getLongExtra("eventFrom", 0);
        long to = getIntent().getLongExtra("eventTo", 0);
        // extend the end date to 23:59:59
        to = to + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000;
        finalEventList = new ArrayList<Integer>();
        // A cached list for this ordering is reused without running the query or the filters
        // again.
        if (orderedEventListItems.get(contentOrderingId) != null) {
            finalEventList = orderedEventListItems.get(contentOrderingId);
        } else {
            finalEventList = NativeEventDAO.getInstance(this).selectEventsByParams(searchWord, eventCityName, fromM, to, selectedCategoryIds);
            // A radius above 0 removes events outside it. ORDERING_TO_PLACE measures from the
            // chosen event city, and an unknown city name skips the filter. Other orderings
            // measure from MyLocation.
            if (selectedDistance > 0) {
                if (contentOrderingId == ORDERING_TO_PLACE) {
                    EventCity city = EventCityDAO.getInstance(this).selectByName(eventCityName);
                    if (city != null) {
                        Location cityLoc = new Location("");
                        cityLoc.setLatitude(city.getLatitude());
                        cityLoc.setLongitude(city.getLongitude());
                        ArrayList<Integer> toRemove = new ArrayList<Integer>();
                        // Each instance is resolved to its event, and the event's coordinates are
                        // measured against the city. The ids to drop are collected first and
                        // removed afterwards, so the list is not changed while it is being
                        // iterated.
                        for (Integer i : finalEventList) {
                            EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(i);
                            Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), mLang);
                            Location evtLoc = new Location("");
                            evtLoc.setLatitude(event.getLatitude());
                            evtLoc.setLongitude(event.getLongitude());
                            if (cityLoc.distanceTo(evtLoc) > selectedDistance * 1000) {
                                toRemove.add(ei.getEventInstanceId());
                            }
                        }
                        finalEventList.removeAll(toRemove);
                    }
                } else {
                    // Measured from MyLocation.myLocation, which must hold a location whenever a
                    // radius is set.
                    Location myLocation = MyLocation.myLocation;
                    ArrayList<Integer> toRemove = new ArrayList<Integer>();
                    for (Integer i : finalEventList) {
                        EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(i);
                        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), mLang);
                        Location evtLoc = new Location("");
                        evtLoc.setLatitude(event.getLatitude());
                        evtLoc.setLongitude(event.getLongitude());
                        if (myLocation.distanceTo(evtLoc) > selectedDistance * 1000) {
                            toRemove.add(ei.getEventInstanceId());
                        }
                    }
                    finalEventList.removeAll(toRemove);
                }
            }

            // The instances are loaded once. The orderings below sort either these instances or
            // their events.
            ArrayList<EventInstance> instances = new ArrayList<EventInstance>();

            for (int i = 0; i < finalEventList.size(); i++) {
                EventInstance ei = EventInstanceDAO.getInstance(this).getEventInstanceById(finalEventList.get(i));
                instances.add(ei);
            }
            // Ordering 9999 sorts by ascending distance from MyLocation.myLocation. The events are
            // keyed by instance id, so the sorted keys become the new list.
            if (contentOrderingId == 9999) {
                final HashMap<Integer, Event> events = new HashMap<Integer, Event>();
                for (int i = 0; i < instances.size(); i++) {
                    EventInstance ei = instances.get(i);
                    int instanceId = ei.getEventInstanceId();
                    Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), mLang);
                    events.put(instanceId, event);
                }

                List<Map.Entry<Integer, Event>> list = new LinkedList<Map.Entry<Integer, Event>>(events.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Event>>() {
                    @Override
                    public int compare(Map.Entry<Integer, Event> o1, Map.Entry<Integer, Event> o2) {
                        Location l1 = new Location("");
                        Location l2 = new Location("");
                        l1.setLatitude(o1.getValue().getLatitude());
                        l1.setLongitude(o1.getValue().getLongitude());
                        l2.setLatitude(o2.getValue().getLatitude());
                        l2.setLongitude(o2.getValue().getLongitude());
                        float distanceL1 = MyLocation.myLocation.distanceTo(l1);
                        float distanceL2 = MyLocation.myLocation.distanceTo(l2);
                        if (distanceL1 > distanceL2) {
                            return 1;
                        } else if (distanceL1 < distanceL2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                finalEventList.clear();
                for (Map.Entry<Integer, Event> eventEntry : list) {
                    finalEventList.add(eventEntry.getKey());
                }

            } else if (contentOrderingId == 3946) {
                Collections.sort(instances, new Comparator<EventInstance>() {

                    @Override
                    public int compare(EventInstance o1, EventInstance o2) {
                        if (o1.getStart() > o2.getStart()) {
                            return 1;
                        } else if (o1.getStart() < o2.getStart()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                finalEventList.clear();
                for (int i = 0; i < instances.size(); i++) {
                    finalEventList.add(instances.get(i).getEventInstanceId());
                }
            } else if (contentOrderingId == -3) {

                final HashMap<Integer, Event> events = new HashMap<Integer, Event>();
                for (int i = 0; i < instances.size(); i++) {
                    EventInstance ei = instances.get(i);
                    int instanceId = ei.getEventInstanceId();
                    Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(ei.getEventId()), mLang);
                    events.put(instanceId, event);
                }

                List<Map.Entry<Integer, Event>> list = new LinkedList<Map.Entry<Integer, Event>>(events.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<Integer, Event>>() {
                    @Override
                    public int compare(Map.Entry<Integer, Event> o1, Map.Entry<Integer, Event> o2) {
                        return o1.getValue().getTitle().compareToIgnoreCase(o2.getValue().getTitle());
                    }
                });

                finalEventList.clear();
                for (Map.Entry<Integer, Event> eventEntry : list) {
                    finalEventList.add(eventEntry.getKey());
                }
            }

            // Caps the list at LIMIT and sets tooMuch, the same way dynamic lists are capped.
            if (finalEventList != null && !finalEventList.isEmpty()) {
                if (finalEventList.size() > LIMIT) {
                    ArrayList<Integer> tempList = new ArrayList<Integer>();
                    for (int i = 0; i < LIMIT; i++) {
                        tempList.add(finalEventList.get(i));
                    }
                    finalEventList = tempList;
                    tooMuch = true;
                }
            }
            orderedEventListItems.put(contentOrderingId, finalEventList);
        }

        // The page template comes from the event list page id of the current language. The list
        // gets the current location, presumably to show distances.
        PageBase mPage = new CPNativeEventList(MyApplicationContext.getEventListPageId(mLang), mLang, finalEventList);
        ((CPNativeEventList) mPage).setLocation(MyLocation.myLocation);
        // The counter starts at 10, so the first scroll to the bottom asks LIST.collectItems for
        // item 10, and each insert appends one row and moves the counter on.
        mPage.setContentPart(Enums.PagePartName.ptnScript, new String("var i = 10; \n"
                + "$(window).scroll(function(){\t\t\n"
                + "LIST.debug(i);\n"
                + "\t\tif ($(this).scrollTop() + $(this).innerHeight() >= $('body').innerHeight()){\n"
                + "\t\t\tLIST.collectItems(i);\n"
                + "\t\t\tconsole.log('*** '+i);\n"
                + "\t\t}});\n"
                + "function insert(html){\t\n"
                + "\t\t$('ul').append(html);\t\n"
                + "\t\ti++; \n"
                + "}\t\n"));
        return mPage;
    }

    @Override
    public void createWithLeafletMap(ArrayList<Integer> ids) {
        MyApplicationContext.doWithNetOnly(
                this,
                new Runnable() {
                    @Override
                    public void run() {
                        Intent map = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
                        map.putExtra("proj", mProject.getId());
                        map.putExtra("lang", mLang);
                        map.putExtra("has_cats", true);
                        map.putExtra("cat_handler", true);
                        map.putExtra("map_type", 1);
                        startActivity(map);
                    }
                },
                "");
    }

    @Override
    public void createWithEventContent(int instanceId) {
        Log.d(TAG, String.format(">>>>> createWithEventContent(%s)", instanceId));
        EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(instanceId);
        final Intent intent = new Intent(this, MyContentViewActivity.class);
        intent.putExtra("ContentID", MyApplicationContext.getEventPageId(mLang));
        intent.putExtra("PageType", Enums.PageType.ptContent);
        intent.putExtra("EventID", eventInstance.getEventInstanceId());
        startActivity(intent);
    }

    @Override
    public void showOnMapHandler(Content content) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        final Intent map = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
        if (content.getType() == PageFactory.TYPE_CONTENT) {
            contentPageMapHandler();
        } else if (content.getType() == PageFactory.TYPE_LIST || content.getType() == PageFactory.TYPE_DYNAMIC_LIST) {
            // Uses the rows cached for the current ordering, so the map shows what the list
            // currently shows. A list not yet built gives no ids and no map.
            ArrayList<Content> l = orderedListItems.get(contentOrderingId);
            if (l != null) {
                for (Content c : l) {
                    ids.add(c.getId());
                }
            }
        } else {
            ids.add(content.getId());
            map.putExtra("single", true);
        }
        if (ids.size() > 0) {
            Log.d(TAG, "showOnMapHandler ids size: " + ids.size());
            map.putExtra("ids", ids);
            map.putExtra("proj", mProject.getId());
            map.putExtra("lang", mLang);
            map.putExtra("map_type", 2);
            MyApplicationContext.doWithNetOnly(
                    this,
                    new Runnable() {
                        @Override
                        public void run() {
                            startActivity(map);
                        }
                    },
                    "");

        }
    }

    @Override
    public void categoryHandler() {
        // A null group list is passed to load categories of all groups. The adapter receives an
        // all-true default array of the same size.
        ArrayList<ContentCategory> categories = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext()).selectCategoriesByGroups(mLang, null);
        boolean[] defaultCat = new boolean[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            defaultCat[i] = true;
        }

        final Dialog dialogSend = new Dialog(this);
        dialogSend.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSend.setContentView(R.layout.ml_dialog_listview);
        TextView title = (TextView) dialogSend.findViewById(R.id.title_lbl);
        title.setText(getResources().getString(R.string.dialog_title_categories));

        ListView listView = (ListView) dialogSend.findViewById(R.id.list_view);
        Hashtable<Integer, String> categoryImages = new Hashtable<Integer, String>();
        ArrayList<Integer> allCatIds = new ArrayList<Integer>();

        // Categories without an image path are left out of the image map, so the adapter gets
        // images only for those that have one.
        for (int i = 0; i < categories.size(); i++) {
            int categoryId = categories.get(i).getId();
            allCatIds.add(categoryId);
            String categoryImageUrl = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByContentCategoryId(categoryId, mLang);
            if (!Toolkit.isNullOrEmpty(categoryImageUrl)) {
                categoryImages.put(categoryId, categoryImageUrl);
            }
        }

        final MyMultiChoiceAdapter myAdapter = new MyMultiChoiceAdapter(ApplicationContext.getAppContext(), categories, defaultCat, 0, selectedCategoryIds, categoryImages);
        listView.setAdapter(myAdapter);

        Button cancelB = (Button) dialogSend.findViewById(R.id.cancel_btn);
        cancelB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogSend.dismiss();
            }
        });

        Button okB = (Button) dialogSend.findViewById(R.id.ok_btn);
        okB.setText(R.string.btn_ok);
        okB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The adapter's checked categories replace the current selection.
                selectedCategoryIds = myAdapter.getSelectedCategories();
                if (contentOrderingId == 9999) {
                    // The cached lists were built with the old selection.
                    orderedListItems.clear();
                    new MyMyLocation(MyContentViewActivity.this, new Runnable() {

                        @Override
                        public void run() {
                            showOnListPage(mContentId);
                        }

                    });
                } else {
                    // Containment is checked both ways, so the sets are compared regardless of
                    // order. {1,2} against {2,1} counts as unchanged, while {1,2} against {1}
                    // counts as changed, and only then is the cache cleared and the page rebuilt.
                    if (!oldSelectedCategoryIds.containsAll(selectedCategoryIds) || !selectedCategoryIds.containsAll(oldSelectedCategoryIds)) {
                        mPageType = Enums.PageType.ptContent;
                        orderedListItems.clear();
                        refreshContent();
                    }
                    // The new selection is copied into oldSelectedCategoryIds, so later edits to
                    // selectedCategoryIds do not change the saved copy.
                    oldSelectedCategoryIds.clear();
                    for (int i = 0; i < selectedCategoryIds.size(); i++) {
                        oldSelectedCategoryIds.add(selectedCategoryIds.get(i));
                    }
                }
                dialogSend.dismiss();
            }
        });
        dialogSend.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogSend.show();
    }

    @Override
    public void showOnListPage(int contentId) {
        if (mContentId != contentId) {
            Intent resultPageOnMap = new Intent(MyContentViewActivity.this, MyContentViewActivity.class);
            resultPageOnMap.putExtra(KEY_CATEGORY_GROUP, categoryGroup);
            resultPageOnMap.putExtra("ContentID", contentId);
            resultPageOnMap.putExtra("qrcode_navigated", false);
            resultPageOnMap.putExtra("content_ordering_id", 9999);
            resultPageOnMap.putExtra("selected_distance", selectedDistance);
            if (selectedCategoryIds != null) {
                resultPageOnMap.putIntegerArrayListExtra("selected_category_ids", selectedCategoryIds);
            }
            if (resultListItemIds != null) {
                resultPageOnMap.putIntegerArrayListExtra("result_ids", resultListItemIds);
            }
            startActivity(resultPageOnMap);
        } else {
            refreshContent();
        }
    }

    public ArrayList<Integer> getResultListItemIds() {
        return resultListItemIds;
    }

    private void showSendMessageDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_send_msg);

        final MyCheckBox emailRb = (MyCheckBox) dialog.findViewById(R.id.rb_email);
        MyCheckBox smsRb = (MyCheckBox) dialog.findViewById(R.id.rb_sms);
        MyCheckBox otherRb = (MyCheckBox) dialog.findViewById(R.id.rb_other);
        emailRb.setTag(1);
        smsRb.setTag(2);
        otherRb.setTag(3);

        final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();
        myRadioButtons.add(emailRb);
        myRadioButtons.add(smsRb);
        myRadioButtons.add(otherRb);
        // The checkboxes act as radio buttons: a click checks the clicked one and unchecks the
        // rest. Email is checked at first.
        for (final MyCheckBox myRB : myRadioButtons) {
            myRB.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
            myRB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (MyCheckBox mrb : myRadioButtons) {
                        if (mrb == v) {
                            mrb.setChecked(true);
                        } else {
                            mrb.setChecked(false);
                        }
                    }

                }
            });
        }
        myRadioButtons.get(0).setChecked(true);

        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tags 1, 2 and 3 set above identify the chosen channel. With nothing checked
                // the value stays 0 and nothing is sent.
                int whichIsChecked = 0;
                for (MyCheckBox cb : myRadioButtons) {
                    if (cb.isChecked()) {
                        whichIsChecked = (Integer) cb.getTag();
                        break;
                    }
                }
                switch (whichIsChecked) {
                case 1:
                    String emailMessage = "";
                    if (mContent.getType() == 10) {
                        emailMessage = getEmailMessageFromEvent();
                    } else {
                        emailMessage = getEmailMessageFromContentMeta();
                    }
                    SendMessage.sendEmail(MyContentViewActivity.this, getEmailSubject(), emailMessage);
                    break;
                case 2:
                    String message = "";
                    if (mContent.getType() == 10) {
                        message = getMessageFromEvent();
                    } else {
                        message = getMessageFromContentMeta();
                    }
                    SendMessage.sendSms(MyContentViewActivity.this, message);
                    break;
                case 3:
                    if (mContent.getType() == 10) {
                        message = getMessageFromEvent();
                    } else {
                        message = getMessageFromContentMeta();
                    }
                    SendMessage.sendOther(MyContentViewActivity.this, message);
                    break;

                default:
                    break;
                }
                dialog.dismiss();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private String getMessageFromEvent() {
        // Builds plain text from the current event instance: title, then "city, address",
        // homepage, date, phones and emails, one per line. Empty values are skipped.
        String message = "";
        EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
        EventParams eventParams = EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

        String title = event.getTitle();
        String address = eventParams.getAddress();
        String url = eventParams.getHomepageUrl();
        String city = eventParams.getCity();
        ArrayList<String> phones = eventParams.getPhones();
        ArrayList<String> emails = eventParams.getEmails();

        if (!Toolkit.isNullOrEmpty(title)) {
            message += title + "\n";
        }
        if (!Toolkit.isNullOrEmpty(address)) {
            if (!Toolkit.isNullOrEmpty(city)) {
                message += city + ", ";
            }
            message += address + "\n";
        }
        if (!Toolkit.isNullOrEmpty(url)) {
            message += url + "\n";
        }

        final Calendar paramDate = Calendar.getInstance();
        final Calendar paramDateTo = Calendar.getInstance();
        Date dateFrom = new Date(eventInstance.getStart());
        Date dateTo = new Date(eventInstance.getEnd());
        paramDate.setTime(dateFrom);
        paramDateTo.setTime(dateTo);
        // On a single day the start time is kept and the end time is added. A 10:00 to 18:00 event
        // gives "yyyy-MM-dd 10:00 - 18:00". When both times are 00:00, both are removed and only
        // the date remains.
        int sameDay = isSameDay(paramDate, paramDateTo);
        String date = "";
        if (sameDay == 1) {
            StringTokenizer strTokFrom = new StringTokenizer(sdfWithHour.format(dateTo), " ");
            strTokFrom.nextToken();
            String timeTo = strTokFrom.nextToken();
            timeTo = timeTo.replace("00:00", "");
            date = sdfWithHour.format(dateFrom).replace(" 00:00", "");
            if (timeTo.length() > 0) {
                date += " - " + timeTo;
            }
        } else {
            // Events spanning several days show only the two dates, without times.
            date = sdf.format(dateFrom) + " - " + sdf.format(dateTo);
        }
        message += date + "\n";

        for (String phone : phones) {
            if (!Toolkit.isNullOrEmpty(phone)) {
                message += phone + "\n";
            }
        }
        for (String email : emails) {
            if (!Toolkit.isNullOrEmpty(email)) {
                message += email + "\n";
            }
        }
        return message;
    }

    private String getEmailMessageFromEvent() {
        // Builds the HTML email body for the current event: a localized intro, bold labelled
        // title, address, date, phones, emails and homepage, then a closing text and the app link.
        String message = "";
        EventInstance eventInstance = EventInstanceDAO.getInstance(this).getEventInstanceById(eventInstanceId);
        Event event = EventDAO.getInstance(this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
        EventParams eventParams = EventParamsDAO.getInstance(this).selectByEventId(Integer.parseInt(eventInstance.getEventId()));

        String title = event.getTitle();
        String address = eventParams.getAddress();
        String city = eventParams.getCity();
        String homepage = eventParams.getHomepageUrl();
        ArrayList<String> phones = eventParams.getPhones();
        ArrayList<String> emails = eventParams.getEmails();

        String eventString = getResources().getString(R.string.email_cg_esemenyt);
        // The intro resource is a format string whose placeholder receives the localized event
        // word.
        message = String.format(getResources().getString(R.string.email_content_start) + "<br /><br />", eventString);

        if (!Toolkit.isNullOrEmpty(title)) {
            message += "<b>" + getResources().getString(R.string.email_megnevezes) + "</b> " + title + "<br /><br />";
        }

        if (!Toolkit.isNullOrEmpty(address)) {
            message += "<b>" + getResources().getString(R.string.email_cim) + "</b> ";
            if (!Toolkit.isNullOrEmpty(city)) {
                message += city + ", ";
            }
            message += address + "<br /><br />";
        }

        final Calendar paramDate = Calendar.getInstance();
        final Calendar paramDateTo = Calendar.getInstance();
        Date dateFrom = new Date(eventInstance.getStart());
        Date dateTo = new Date(eventInstance.getEnd());
        paramDate.setTime(dateFrom);
        paramDateTo.setTime(dateTo);
        int sameDay = isSameDay(paramDate, paramDateTo);
        String date = "";

        message += "<b>" + getString(R.string.email_date) + "</b>: ";
        if (sameDay == 1) {
            StringTokenizer strTokFrom = new StringTokenizer(sdfWithHour.format(dateTo), " ");
            strTokFrom.nextToken();
            String timeTo = strTokFrom.nextToken();
            timeTo = timeTo.replace("00:00", "");
            date = sdfWithHour.format(dateFrom).replace(" 00:00", "");
            if (timeTo.length() > 0) {
                date += " - " + timeTo;
            }
        } else {
            date = sdf.format(dateFrom) + " - " + sdf.format(dateTo);
        }
        message += date + "<br><br>";

        // The phone label is added whenever the list is non-empty, even if every entry is then
        // skipped as empty. The same holds for emails.
        if (!phones.isEmpty()) {
            message += "<b>" + getResources().getString(R.string.email_tel) + "</b> ";
        }
        for (String phone : phones) {
            if (!Toolkit.isNullOrEmpty(phone)) {
                message += phone + "<br>";
            }
        }

        if (!emails.isEmpty()) {
            message += "<b>" + getResources().getString(R.string.email_email) + "</b> ";
        }
        for (String email : emails) {
            if (!Toolkit.isNullOrEmpty(email)) {
                message += email + "<br>";
            }
        }

        if (!Toolkit.isNullOrEmpty(homepage)) {
            message += "<b>" + getResources().getString(R.string.email_web) + "</b> " + homepage + "<br /><br />";
        }

        message += getResources().getString(R.string.email_content_end) + "<br />";

        // The link text and target are both taken from the email_link resource.
        String androidUrl = getResources().getString(R.string.email_link);
        message += "<a href='" + androidUrl + "'>" + androidUrl + "</a>";

        return message;
    }

    /**
     * Compares year, month and day in the default calendar time zone. It returns 1 for the same
     * day and 0 otherwise.
     */
    private int isSameDay(Calendar from, Calendar to) {
        boolean year = from.get(Calendar.YEAR) == to.get(Calendar.YEAR);
        boolean month = from.get(Calendar.MONTH) == to.get(Calendar.MONTH);
        boolean day = from.get(Calendar.DAY_OF_MONTH) == to.get(Calendar.DAY_OF_MONTH);
        return year && month && day ? 1 : 0;
    }

    private String getMessageFromContentMeta() {
        // Builds plain text from the current content's metadata: title, address, then every URL,
        // phone and email, one per line.
        String message = "";
        String title = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "title", mLang);
        String address = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "address", mLang);
        ArrayList<String> url = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "url", mLang);
        ArrayList<String> phone = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "phonenumber", mLang);
        ArrayList<String> email = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "email", mLang);

        if (!Toolkit.isNullOrEmpty(title)) {
            message += title + "\n";
        }
        if (!Toolkit.isNullOrEmpty(address)) {
            message += address + "\n";
        }
        for (String s : url) {
            if (!Toolkit.isNullOrEmpty(s)) {
                message += s + "\n";
            }
        }
        for (String s : phone) {
            if (!Toolkit.isNullOrEmpty(s)) {
                // Phone values are read as markup, and the text between the first ">" and the next
                // "</" is kept. "<span>123</span>" gives "123". Each non-empty value must contain
                // "</", or substring throws.
                message += s.substring(s.indexOf(">") + 1, s.indexOf("</")) + "\n";
            }
        }
        for (String s : email) {
            if (!Toolkit.isNullOrEmpty(s)) {
                message += s + "\n";
            }
        }
        return message;
    }

    private String getEmailMessageFromContentMeta() {
        // Builds the HTML email body from metadata: bold labelled title, category, address,
        // phones, emails and URLs. Phone values are kept as stored, without the tag stripping used
        // for SMS.
        String message = "";
        String title = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "title", mLang);
        String address = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "address", mLang);
        ArrayList<String> url = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "url", mLang);
        ArrayList<String> phone = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "phonenumber", mLang);
        ArrayList<String> email = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValuesByContentIdAndKey(mContentId, "email", mLang);
        if (!Toolkit.isNullOrEmpty(title)) {
            message += "<b>" + getResources().getString(R.string.email_megnevezes) + "</b> " + title + "<br /><br />";
        }
        // Only the category returned for this content is shown. A null result omits the line.
        ContentCategoryDAO ccDAO = ContentCategoryDAO.getInstance(ApplicationContext.getAppContext());
        ContentCategory category = ccDAO.selectCategoryByContentId(mContentId, mLang);
        if (category != null) {
            message += "<b>" + getResources().getString(R.string.email_kategoria) + "</b> " + category.getName() + "<br /><br />";
        }
        if (!Toolkit.isNullOrEmpty(address)) {
            message += "<b>" + getResources().getString(R.string.email_cim) + "</b> " + address + "<br /><br />";
        }

        for (String s : phone) {
            if (!Toolkit.isNullOrEmpty(s)) {
                message += "<b>" + getResources().getString(R.string.email_tel) + "</b> " + s + "<br /><br />";
            }
        }

        for (String s : email) {
            if (!Toolkit.isNullOrEmpty(s)) {
                message += "<b>" + getResources().getString(R.string.email_email) + "</b> " + s + "<br /><br />";
            }
        }

        for (String s : url) {
            if (!Toolkit.isNullOrEmpty(s)) {
                message += "<b>" + getResources().getString(R.string.email_web) + "</b> " + s + "<br /><br />";
            }
        }
        return message;
    }

    private String getEmailSubject() {
        // The title is inserted into the localized subject format. A missing title is passed to
        // String.format as null.
        String title = ContentMetaDAO.getInstance(ApplicationContext.getAppContext()).getValueByContentIdAndKey(mContentId, "title", mLang);
        return String.format(getResources().getString(R.string.email_subject), title);
    }

    @Override
    public void loadCalendarPage() {
        Intent i = new Intent(this, MyCalendarViewActivity.class);
        i.putExtra("ContentID", mProject.getCalendar_page());
        startActivity(i);
    }

    @Override
    public PageBase loadDayEventPage() throws Exceptions.PageTypeNotSupportedException, Exceptions.ContentTypeNotSupportedException {
        ArrayList<Integer> elist = new ArrayList<Integer>();
        ArrayList<EventInstance> events = EventInstanceDAO.getInstance(ApplicationContext.getAppContext()).getDayEvents(mProject.getId(), mLang, eventDay);
        for (EventInstance ei : events) {
            elist.add(Integer.parseInt(ei.getEventId()));
        }

        ArrayList<Content> data = ContentDAO.getInstance(ApplicationContext.getAppContext()).selectListItemsByEventIds(elist, mLang);
        return new MyCPDynamicList(mContentId, mLang, data, mContent.getOrdering());
    }

    @Override
    public void showOnMap(final int coordId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contentpagemap);

        final MyCheckBox showOnMapRb = (MyCheckBox) dialog.findViewById(R.id.rb_map);
        MyCheckBox calculateRouteRb = (MyCheckBox) dialog.findViewById(R.id.rb_route);
        showOnMapRb.setTag(1);
        calculateRouteRb.setTag(2);

        final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();
        myRadioButtons.add(showOnMapRb);
        myRadioButtons.add(calculateRouteRb);
        for (final MyCheckBox myRB : myRadioButtons) {
            myRB.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
            myRB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (MyCheckBox mrb : myRadioButtons) {
                        if (mrb == v) {
                            mrb.setChecked(true);
                        } else {
                            mrb.setChecked(false);
                        }
                    }

                }
            });
        }
        myRadioButtons.get(0).setChecked(true);

        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int whichIsChecked = 0;
                for (MyCheckBox cb : myRadioButtons) {
                    if (cb.isChecked()) {
                        whichIsChecked = (Integer) cb.getTag();
                        break;
                    }
                }
                switch (whichIsChecked) {
                case 1:
                    final Intent map = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
                    map.putExtra("proj", mProject.getId());
                    map.putExtra("lang", mLang);
                    map.putExtra("map_type", 4);
                    map.putExtra("coord_id", coordId);
                    MyApplicationContext.doWithNetOnly(
                            MyContentViewActivity.this,
                            new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(map);
                                }
                            },
                            "");
                    break;
                case 2:
                    showOnRoutePlannerToCoordinates(coordId);
                    break;
                default:
                    break;
                }
                dialog.dismiss();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void contentPageMapHandler() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contentpagemap);

        final MyCheckBox showOnMapRb = (MyCheckBox) dialog.findViewById(R.id.rb_map);
        MyCheckBox calculateRouteRb = (MyCheckBox) dialog.findViewById(R.id.rb_route);
        showOnMapRb.setTag(1);
        calculateRouteRb.setTag(2);

        final ArrayList<MyCheckBox> myRadioButtons = new ArrayList<MyCheckBox>();
        myRadioButtons.add(showOnMapRb);
        myRadioButtons.add(calculateRouteRb);
        for (final MyCheckBox myRB : myRadioButtons) {
            myRB.setDrawable(R.drawable.radio_btn_checked, R.drawable.radio_btn_unchecked);
            myRB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (MyCheckBox mrb : myRadioButtons) {
                        if (mrb == v) {
                            mrb.setChecked(true);
                        } else {
                            mrb.setChecked(false);
                        }
                    }

                }
            });
        }
        myRadioButtons.get(0).setChecked(true);

        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int whichIsChecked = 0;
                for (MyCheckBox cb : myRadioButtons) {
                    if (cb.isChecked()) {
                        whichIsChecked = (Integer) cb.getTag();
                        break;
                    }
                }
                switch (whichIsChecked) {
                case 1:
                    final Intent map = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
                    map.putExtra("proj", mProject.getId());
                    map.putExtra("lang", mLang);
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    if (mContentId == MyApplicationContext.getEventPageId(mLang)) {
                        EventInstance eventInstance = EventInstanceDAO.getInstance(MyContentViewActivity.this).getEventInstanceById(eventInstanceId);
                        Event event = EventDAO.getInstance(MyContentViewActivity.this).selectByPriKey(Integer.parseInt(eventInstance.getEventId()), mLang);
                        // When the event is not found, no map_type or event extras are set, and
                        // the map still opens with just the project and language.
                        if (event != null) {
                            map.putExtra("map_type", 5);
                            map.putExtra("eventId", event.getEventId());
                            map.putExtra("EventID", eventInstanceId);
                        }
                    } else {
                        ids.add(mContentId);
                        map.putExtra("map_type", 3);
                        map.putExtra("ids", ids);
                    }
                    MyApplicationContext.doWithNetOnly(
                            MyContentViewActivity.this,
                            new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(map);
                                }
                            },
                            "");
                    break;
                case 2:
                    showOnRoutePlanner(mContentId);
                    break;
                default:
                    break;
                }
                dialog.dismiss();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void listPageMapHandler() {
        final Intent map = new Intent(MyContentViewActivity.this, MyLeafletMapActivity.class);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<Content> l = orderedListItems.get(contentOrderingId);
        if (l != null) {
            for (Content c : l) {
                ids.add(c.getId());
            }
        }
        if (ids.size() > 0) {
            map.putExtra("proj", mProject.getId());
            map.putExtra("lang", mLang);
            map.putExtra("map_type", 2);
            map.putExtra("ids", ids);
            MyApplicationContext.doWithNetOnly(
                    this,
                    new Runnable() {
                        @Override
                        public void run() {
                            startActivity(map);
                        }
                    },
                    "");

        }
    }

    @Override
    public void shareIt() {
        String link = mContent.getShareLink();
        String name = mContent.getShareName();
        new FacebookShare(MyContentViewActivity.this, getResources().getString(R.string.application_name), name, link);
    }

    @Override
    public void backToFirstPage() {
        if (menuHelper.isMenuOpen) {
            menuHelper.closeMenu();
        }
        super.backToFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (menuHelper != null && menuHelper.isMenuOpen) {
            Log.d(TAG, "closing menu...");
            menuHelper.closeMenu();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadJavaScript();
    }

    @Override
    public void confirmExitHandler() {
        String title = getResources().getString(R.string.application_name);
        String positiveBtn = getResources().getString(R.string.btn_exit);
        String negativeBtn = getResources().getString(R.string.btn_cancel);

        BaseDialog d = new BaseDialog(this, title, positiveBtn, negativeBtn) {

            @Override
            public void onSend() {
                MyContentViewActivity.this.finish();
                System.exit(0);
            }

            @Override
            public void onNegativeButtonClicked() {
                this.dismiss();
            }

        };
        d.setQuestion(getResources().getString(R.string.msg_confirm_exit));
        d.show();
    }

    @Override
    public void loadJavaScript() {

        if (mContent != null && appView != null) {
            if (mContent.getType() == PageFactory.TYPE_CONTENT) {
                if (MyPreferences.isRatedPage(this, mContentId)) {
                    javaScriptContentPageAddRated();
                }
            } else if (mContent.getType() == PageFactory.TYPE_DYNAMIC_LIST) {
                ArrayList<Integer> favouriteIds = MyPreferences.getFavouriteListItems(this, mLang);
                ArrayList<Integer> favouriteRated = MyPreferences.getRatedListItems(this, mLang);

                // Only rows of the list cached for the current ordering are marked, because only
                // they carry the "<id>fav" and "<id>rate" ids.
                ArrayList<Content> l = orderedListItems.get(contentOrderingId);
                if (l != null) {
                    for (Content content : l) {
                        if (favouriteIds.contains(content.getId())) {
                            javaScriptListPageAddFav(content.getId());
                        } else {
                            javaScriptListPageRemoveFav(content.getId());
                        }

                        if (favouriteRated.contains(content.getId())) {
                            javaScriptListPageAddRated(content.getId());
                        } else {
                            javaScriptListPageRemoveRated(content.getId());
                        }

                    }
                }
            } else if (mContent.getType() == PageFactory.TYPE_LIST) {
                ArrayList<Integer> favouriteIds = MyPreferences.getFavouriteListItems(this, mLang);
                ArrayList<Content> children = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).getChildren(mContentId, mLang);
                if (children != null) {

                    for (Content content : children) {
                        if (favouriteIds.contains(content.getId())) {
                            javaScriptListPageAddFav(content.getId());
                        } else {
                            javaScriptListPageRemoveFav(content.getId());
                        }
                    }
                }
            }
        }
    }

    public void javaScriptContentPageAddFav() {
        // The content page has fixed element ids "fav" and "rate". The _aktiv class variant marks
        // the button as active, and the plain class clears it.
        appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
    }

    public void javaScriptContentPageRemoveFav() {
        appView.loadUrl("javascript: document.getElementById(\"fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
    }

    public void javaScriptContentPageAddRated() {
        appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
    }

    public void javaScriptContentPageRemoveRated() {
        appView.loadUrl("javascript: document.getElementById(\"rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
    }

    public void javaScriptListPageAddFav(int contentId) {
        // List rows are found by the ids added in loadDynamicListPage, so a contentId of 42
        // targets "42fav".
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "fav\").setAttribute(\"class\", \"kedvencek-gomb_aktiv\");");
    }

    public void javaScriptListPageRemoveFav(int contentId) {
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "fav\").setAttribute(\"class\", \"kedvencek-gomb\");");
    }

    public void javaScriptListPageAddRated(int contentId) {
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "rate\").setAttribute(\"class\", \"ertekeles-gomb_aktiv\");");
    }

    public void javaScriptListPageRemoveRated(int contentId) {
        appView.loadUrl("javascript: document.getElementById(\"" + contentId + "rate\").setAttribute(\"class\", \"ertekeles-gomb\");");
    }

    public void javaScriptWeather() {
        // Writes the cached temperature and icon into the "hofok" and "weather_icon" elements. A
        // NullPointerException while building the calls is printed and the page keeps its old
        // values.
        Log.d(TAG, "javaScriptWeather");
        try {
            appView.loadUrl("javascript: document.getElementById(\"hofok\").innerHTML = \"" + MyApplicationContext.celsius + getString(R.string.celsius) + "\";");
            appView.loadUrl("javascript: document.getElementById(\"weather_icon\").setAttribute(\"src\",\"icons/" + MyApplicationContext.getWeatherIcon(MyApplicationContext.icon) + ".png\");");
            Log.d(TAG, "javascript: document.getElementById(\"hofok\").innerHTML = \"" + MyApplicationContext.celsius + "\";");
            Log.d(TAG, "javascript: document.getElementById(\"weather_icon\").setAttribute(\"src\",\"icons/" + MyApplicationContext.getWeatherIcon(MyApplicationContext.icon) + ".png\";");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void loadWeatherJSifNeeded() {
        // Only the first page of the language shows weather. Cached values are used when either
        // the temperature or the icon is present. Otherwise the weather is downloaded when online
        // and injected from the callback.
        if (mContentId == ApplicationContext.getFirstPageId(mLang)) {
            if (!Toolkit.isNullOrEmpty(MyApplicationContext.celsius) || MyApplicationContext.icon != 0) {
                javaScriptWeather();
            } else {
                if (Conn.isOnline() != 0) {
                    new DownloadWeather(new Runnable() {

                        @Override
                        public void run() {
                            MyContentViewActivity.this.javaScriptWeather();
                        }
                    }).execute();
                }
            }
        }
    }

    @Override
    public boolean checkIfListItemsHasGpsCoordinates(int listId, String lang) {
        return true;
    }

}
