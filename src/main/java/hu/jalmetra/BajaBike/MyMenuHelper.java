/*
 * Builds an overlay menu inside the host activity's layout and shows a different set of actions
 * depending on menuType. The constructor loads two animations and inflates a background view and a
 * menu view into the layout's menu container. It then wires the header image and the menu button,
 * and creates one list item for each possible action. openMenu rebuilds the rows each time through
 * setMenuButtons, so stored favourite state is re-read on every opening, while closeMenu hides
 * both views together. Item actions start activities with extras or call methods on the host, and
 * onTouch turns touches on the menu's scroll view into swipes or taps.
 */
package hu.jalmetra.BajaBike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.BajaBike.Activity.MyAboutActivity;
import hu.jalmetra.BajaBike.Activity.MyContentViewActivity;
import hu.jalmetra.BajaBike.Activity.MySettings;
import hu.jalmetra.BajaBike.Activity.WeatherActivity;
import hu.jalmetra.BajaBike.Activity.WrongDataActivity;
import hu.jalmetra.BajaBike.map.MyLeafletMapActivity;
import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Pages.PageFactory;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.MyListItem;
import hu.jalmetra.EContentViewer.db.Bean.ProjectParam;
import hu.jalmetra.EContentViewer.db.DAO.ProjectParamDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;

import java.util.ArrayList;

/**
 * The class is its own touch listener for the menu's scroll view. The coordinates of a touch are
 * kept in fields between the down and up events.
 */
public class MyMenuHelper implements View.OnTouchListener {

    private static final String TAG = "MyMenuHelper";

    String lang;
    Context context;
    View baseLayout;
    /**
     * openMenu sets this and closeMenu clears it. The header image and the menu button read it to
     * decide whether a click opens or closes the menu.
     */
    public boolean isMenuOpen;
    Button btnMenu;
    LinearLayout menu;
    LinearLayout menuBg;
    Animation collapse;
    Animation expand;

    /**
     * The position recorded on ACTION_DOWN. onTouch compares it with the ACTION_UP position.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * A pixel threshold in view coordinates. Travel must be strictly greater than this to count as
     * a swipe.
     */
    static final int MIN_DISTANCE = 100;

    /**
     * One of the MenuType constants. It chooses which items setMenuButtons adds, and BACK hides
     * the menu button instead.
     */
    int menuType;

    /**
     * createMenuItems builds each of these once. setMenuButtons then adds a subset of them every
     * time the menu opens.
     */
    MyListItem weather;
    MyListItem registration;
    MyListItem mapCategories;
    MyListItem settings;
    MyListItem share;
    MyListItem about;
    MyListItem map;
    MyListItem favourites;
    MyListItem addFav;
    MyListItem removeFav;
    MyListItem rating;
    MyListItem lastseen;
    MyListItem wrongData;

    /**
     * Refreshed only when a CONTENTPAGE_CATEGORY menu opens, to choose between the removeFav and
     * addFav rows.
     */
    boolean isFavouritePage;

    /**
     * Values for menuType. Any value without a case in setMenuButtons, BACK included, leaves the
     * item list empty when the menu opens.
     */
    public static final class MenuType {
        public static final int DYNAMICLIST = 1;
        public static final int CONTENTPAGE_CATEGORY = 2;
        public static final int MAINPAGE = 3;
        public static final int MAP = 5;
        public static final int BACK = 6;
        public static final int CONTENTPAGE_SIMPLE = 7;
    }

    /**
     * The order matters here. initMenu needs context and baseLayout to be set first.
     * createMenuItems reads resources and, for the map item, the type of the host's current
     * content.
     */
    public MyMenuHelper(Context context, int menuType, View baseLayout, String lang) {
        this.context = context;
        this.baseLayout = baseLayout;
        this.menuType = menuType;
        this.lang = lang;
        initMenu();
        createMenuItems();
    }

    /**
     * Requires context to be an Activity and baseLayout to contain menu_relativelayout, iv_header
     * and btnMenu. Each call adds another background and menu pair to the container.
     */
    public void initMenu() {

        collapse = AnimationUtils.loadAnimation(context, R.anim.menu_anim_collapse);
        expand = AnimationUtils.loadAnimation(context, R.anim.menu_anim_expand);

        // Both views are inflated without a parent, so explicit RelativeLayout params are set
        // before they are added.
        menu = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.menu, null);
        menuBg = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.menu_bg, null);

        menu.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        menuBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ViewGroup main = (ViewGroup) baseLayout.findViewById(R.id.menu_relativelayout);
        // The background is added before the menu, so the menu draws on top of it.
        main.addView(menuBg);
        main.addView(menu);

        // Both views start hidden. openMenu and closeMenu always toggle them as a pair.
        menuBg.setVisibility(View.GONE);
        menu.setVisibility(View.GONE);

        LinearLayout menuLayout = (LinearLayout) menu.findViewById(R.id.menuLayout);

        ScrollView sv = (ScrollView) menu.findViewById(R.id.menuScrollView);
        // Taps and swipes on the items area reach onTouch before the scroll view handles them.
        sv.setOnTouchListener(this);
        sv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the Back key, both its down and its up event, while the
                // scroll view has focus. Every other key falls through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // header image: closes the menu or goes back to the first page
        ImageView name = (ImageView) baseLayout.findViewById(R.id.iv_header);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen) {
                    closeMenu();
                } else {
                    // MyContentViewActivity has its own backToFirstPage. Every other host uses
                    // this class's intent-based version.
                    if (context instanceof MyContentViewActivity) {
                        ((MyContentViewActivity) context).backToFirstPage();
                    } else {
                        backToFirstPage();
                    }
                }
            }
        });

        // menu button
        ImageButton btnMenu = (ImageButton) baseLayout.findViewById(R.id.btnMenu);
        // On BACK screens the button is hidden, so it cannot open the menu there.
        if (menuType == MenuType.BACK) {
            btnMenu.setVisibility(View.GONE);
        } else {
            btnMenu.setVisibility(View.VISIBLE);
            btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMenuOpen) {
                        closeMenu();
                    } else {
                        openMenu();
                    }
                }
            });
        }

        // The menu view fills its parent. A click that lands outside an item row reaches this
        // listener and closes the menu.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });

    }

    /**
     * Opens the first content page for lang in a fresh task. NEW_TASK combined with CLEAR_TASK
     * clears the existing back stack, so Back afterwards does not return to earlier screens.
     */
    public void backToFirstPage() {
        Intent i = new Intent(context, ApplicationContext.getContentViewActivityClass());
        i.putExtra("ContentID", MyApplicationContext.getFirstPageId(lang));
        i.putExtra("PageType", Enums.PageType.ptContent);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("qrcode_navigated", false);
        context.startActivity(i);
    }

    /**
     * The rows are rebuilt before the views become visible, so the list reflects current state
     * such as whether the page is a favourite.
     */
    public void openMenu() {
        setMenuButtons();
        menuBg.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);
        isMenuOpen = true;
    }

    public void closeMenu() {
        menu.setVisibility(View.GONE);
        menuBg.setVisibility(View.GONE);
        isMenuOpen = false;
    }

    /**
     * Each item pairs a title, an icon resource and a Runnable, and the Runnable runs when its row
     * is clicked. Most actions call closeMenu, either directly or in the method they delegate to,
     * so the overlay is gone before the next screen or dialog appears.
     */
    private void createMenuItems() {

        //weather
        weather = new MyListItem();
        // This title is a literal string, unlike the other titles, which come from string
        // resources.
        weather.setTitle("idojaras");
        weather.setDrawable(R.mipmap.ic_launcher);
        weather.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                Intent i = new Intent(context, WeatherActivity.class);
                context.startActivity(i);
            }
        });

        //registration

        registration = new MyListItem();
        registration.setTitle(context.getResources().getString(R.string.menu_reg));
        registration.setDrawable(R.drawable.eurovelo_menuikon_regisztracio);
        registration.setRunnable(new Runnable() {

            @Override
            public void run() {
            }
        });

        //mapcategory
        mapCategories = new MyListItem();
        mapCategories.setTitle(context.getResources().getString(R.string.menu_cat));
        mapCategories.setDrawable(R.drawable.icon_category);
        mapCategories.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                // Only a map activity handles categories. In any other host this item just closes
                // the menu.
                if (context instanceof MyLeafletMapActivity) {
                    ((MyLeafletMapActivity) context).categoryHandler();
                }
            }
        });

        //Settings
        settings = new MyListItem();
        settings.setTitle(context.getResources().getString(R.string.menu_settings));
        settings.setDrawable(R.drawable.eurovelo_menuikon_beallitasok);
        settings.setRunnable(new Runnable() {

            @Override
            public void run() {
                openSettings();
            }
        });

        //Share

        share = new MyListItem();
        share.setTitle(context.getResources().getString(R.string.menu_share));
        share.setDrawable(R.drawable.eurovelo_menuikon_megosztas);
        share.setRunnable(new Runnable() {

            @Override
            public void run() {
                share();
            }
        });

        //About

        about = new MyListItem();
        about.setTitle(context.getResources().getString(R.string.menu_about));
        about.setDrawable(R.drawable.eurovelo_menuikon_nevjegy);
        about.setRunnable(new Runnable() {

            @Override
            public void run() {
                openAbout();
            }
        });

        //Map

        map = new MyListItem();
        map.setDrawable(R.drawable.eurovelo_menuikon_kiindulopont_terkepen);
        // The content type is read once, at construction. The map item gets a title and action
        // only for dynamic list and content types; otherwise it keeps just its icon.
        if (context instanceof ContentViewActivity && ((ContentViewActivity) context).mContent.getType() == PageFactory.TYPE_DYNAMIC_LIST) {
            map.setTitle(context.getResources().getString(R.string.menu_map));
            map.setRunnable(new Runnable() {
                @Override
                public void run() {
                    closeMenu();
                    ((MyContentViewActivity) context).showOnMapHandler(((MyContentViewActivity) context).mContent);
                }
            });
        } else if (context instanceof ContentViewActivity && ((ContentViewActivity) context).mContent.getType() == PageFactory.TYPE_CONTENT) {
            map.setTitle(context.getResources().getString(R.string.menu_map1));
            map.setRunnable(new Runnable() {
                @Override
                public void run() {
                    showMapDialog();
                }
            });
        }

        //Favourites
        favourites = new MyListItem();
        favourites.setTitle(context.getResources().getString(R.string.menu_fav));
        favourites.setDrawable(R.drawable.eurovelo_menuikon_kedvencek);
        favourites.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                openFavouritePage();
            }
        });

        //Add to Favourites
        addFav = new MyListItem();
        addFav.setTitle(context.getResources().getString(R.string.menu_add_fav));
        addFav.setDrawable(R.drawable.eurovelo_menuikon_hozzaadas_akedvencekhez);
        addFav.setRunnable(new Runnable() {

            @Override
            public void run() {
                addFavourite();
            }
        });

        //Remove from Favourites
        removeFav = new MyListItem();
        removeFav.setTitle(context.getResources().getString(R.string.menu_remove_fav));
        removeFav.setDrawable(R.drawable.eurovelo_menuikon_elvetel_akedvencekbol);
        removeFav.setRunnable(new Runnable() {

            @Override
            public void run() {
                removeFavourite();
            }
        });

        //Rating
        rating = new MyListItem();
        rating.setTitle(context.getResources().getString(R.string.menu_rating));
        rating.setDrawable(R.drawable.eurovelo_menuikon_ertekeles);
        rating.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                openRating();
            }
        });

        //Last seen
        lastseen = new MyListItem();
        lastseen.setTitle(context.getResources().getString(R.string.menu_last_seen));
        lastseen.setDrawable(R.drawable.eurovelo_menuikon_utolso10);
        lastseen.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                openLastSeen();
            }
        });

        //wrong data
        wrongData = new MyListItem();
        wrongData.setTitle(context.getResources().getString(R.string.menu_wrong_data));
        wrongData.setDrawable(R.drawable.eurovelo_menuikon_hibabejelentes);
        wrongData.setRunnable(new Runnable() {

            @Override
            public void run() {
                closeMenu();
                openwrongDataForm();
            }
        });

    }

    /**
     * Clears menuLayout and adds rows for menuType, and rows appear in the order they are added.
     * For example, on CONTENTPAGE_CATEGORY for a page already in favourites the rows are share,
     * removeFav, rating and wrongData.
     */
    public void setMenuButtons() {
        LinearLayout menuLayout = (LinearLayout) menu.findViewById(R.id.menuLayout);
        menuLayout.removeAllViews();

        switch (menuType) {
            case MenuType.MAINPAGE:
                addMenuItem(menuLayout, favourites);
                addMenuItem(menuLayout, lastseen);
                addMenuItem(menuLayout, settings);
                addMenuItem(menuLayout, registration);
                addMenuItem(menuLayout, about);
                break;
            case MenuType.CONTENTPAGE_CATEGORY:
                addMenuItem(menuLayout, share);
                // Reads favourite status from preferences using the host's current content id. The
                // cast requires a ContentViewActivity host.
                isFavouritePage = MyPreferences.isFavouritePage(context, ((ContentViewActivity) context).mContentId);
                if (isFavouritePage == true) {
                    addMenuItem(menuLayout, removeFav);
                } else {
                    addMenuItem(menuLayout, addFav);
                }
                addMenuItem(menuLayout, rating);
                addMenuItem(menuLayout, wrongData);
                break;
            case MenuType.DYNAMICLIST:
                addMenuItem(menuLayout, map);
                break;
            case MenuType.MAP:
                addMenuItem(menuLayout, mapCategories);
                break;
            case MenuType.CONTENTPAGE_SIMPLE:
                addMenuItem(menuLayout, wrongData);
                break;
        }
    }

    /**
     * Sends the current content id under content_id. The host must be a ContentViewActivity.
     */
    protected void openwrongDataForm() {
        Intent i = new Intent(context, WrongDataActivity.class);
        i.putExtra("content_id", ((ContentViewActivity) context).mContentId);
        context.startActivity(i);
    }

    /**
     * When lang has no saved items, this shows a one-button dialog. Otherwise it opens the
     * favourites page id with the ptFavourite page type and passes the saved ids as result_ids.
     * That is the same target openFavouritePage uses, with a different id list.
     */
    protected void openLastSeen() {
        ArrayList<Integer> savedList = MyPreferences.getSavedListItems(context, lang);
        if (savedList.isEmpty()) {
            // Only the positive button text is given. onSend dismisses the dialog, and the
            // negative handler does nothing.
            BaseDialog bd = new BaseDialog(context, null, context.getResources().getString(R.string.btn_ok), null) {

                @Override
                public void onSend() {
                    dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                }

            };

            bd.setQuestion(context.getResources().getString(R.string.msg_no_result_found));
            bd.show();
        } else {
            Intent i = new Intent(context, MyContentViewActivity.class);
            i.putExtra("ContentID", ApplicationContext.getFavouritePageId(lang));
            i.putIntegerArrayListExtra("result_ids", savedList);
            i.putExtra("PageType", Enums.PageType.ptFavourite);
            context.startActivity(i);
        }
    }

    /**
     * Inflates one row for each call, with the item's title in the Ubuntu Regular typeface and its
     * icon resource. A click runs the item's Runnable, so the item must have one set.
     */
    private void addMenuItem(ViewGroup parent, final MyListItem item) {
        RelativeLayout rl = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.menu_item, null);
        TextView tv = (TextView) rl.findViewById(R.id.tv_title);
        tv.setText(item.getTitle());
        tv.setTypeface(TypeFaceHandler.getUbuntuRegular(context));
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.getRunnable().run();
            }
        });
        ImageView iv = (ImageView) rl.findViewById(R.id.iv_icon);
        iv.setImageResource(item.getDrawable());
        parent.addView(rl);
    }

    /**
     * Removes the current content id from stored favourites, closes the menu, shows a toast and
     * notifies the host page. Because setMenuButtons re-reads preferences, the next opening shows
     * addFav instead.
     */
    protected void removeFavourite() {
        MyPreferences.removeFavourite(context, ((ContentViewActivity) context).mContentId);
        closeMenu();
        Toast.makeText(context, context.getResources().getString(R.string.msg_fav_removed), Toast.LENGTH_SHORT).show();
        ((MyContentViewActivity) context).javaScriptContentPageRemoveFav();
    }

    /**
     * The mirror of removeFavourite. The id is stored, and the next opening shows removeFav.
     */
    protected void addFavourite() {
        MyPreferences.addFavourite(context, ((ContentViewActivity) context).mContentId);
        closeMenu();
        Toast.makeText(context, context.getResources().getString(R.string.msg_fav_added), Toast.LENGTH_SHORT).show();
        ((MyContentViewActivity) context).javaScriptContentPageAddFav();
    }

    /**
     * Follows the same flow as openLastSeen, but uses the favourite ids for lang and the
     * no-favourites message.
     */
    private void openFavouritePage() {
        ArrayList<Integer> favList = MyPreferences.getFavouriteListItems(context, lang);
        if (favList.isEmpty()) {
            BaseDialog bd = new BaseDialog(context, null, context.getResources().getString(R.string.btn_ok), null) {

                @Override
                public void onSend() {
                    dismiss();
                }

                @Override
                public void onNegativeButtonClicked() {
                }

            };

            bd.setQuestion(context.getResources().getString(R.string.msg_no_favs));
            bd.show();
        } else {
            Intent i = new Intent(context, MyContentViewActivity.class);
            i.putExtra("ContentID", ApplicationContext.getFavouritePageId(lang));
            i.putExtra("PageType", Enums.PageType.ptFavourite);
            i.putIntegerArrayListExtra("result_ids", favList);
            context.startActivity(i);
        }
    }

    /**
     * Closes the menu and hands off to the host, which must be a MyContentViewActivity.
     */
    protected void showMapDialog() {
        closeMenu();
        ((MyContentViewActivity) context).contentPageMapHandler();
    }

    /**
     * Closes the menu and lets the host, which must be a MyContentViewActivity, do the sharing.
     */
    protected void share() {
        closeMenu();
        ((MyContentViewActivity) context).shareIt();
    }

    /**
     * Starts for a result with REQUEST_SETTINGS, so the host's onActivityResult receives that code
     * when settings close. lang is passed along.
     */
    private void openSettings() {
        closeMenu();

        Intent i = new Intent(context, MySettings.class);
        i.putExtra("lang", lang);
        ((Activity) context).startActivityForResult(i, ContentViewActivity.REQUEST_SETTINGS);
    }

    private void openAbout() {
        closeMenu();
        Intent i = new Intent(context, MyAboutActivity.class);
        i.putExtra("lang", lang);
        ((Activity) context).startActivity(i);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Each delta is the start position minus the end position, so a finger moving
                // right gives a negative deltaX. For example, down at x=300 and up at x=150 gives
                // deltaX=150, a right-to-left swipe. Down at 300 and up at 450 gives -150, a
                // left-to-right swipe that closes the menu.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        onLeftToRightSwipe();
                        return true;
                    }
                    if (deltaX > 0) {
                        onRightToLeftSwipe();
                        return true;
                    }
                } else {
                    Log.i("menu", "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                    // Horizontal travel of 100 px or less, such as a plain tap, closes the menu
                    // unless the finger moved over 100 px vertically: that drag scrolls the items.
                    // Exactly 100 does not count as a swipe.
                    if (Math.abs(deltaY) <= MIN_DISTANCE) {
                        closeMenu();
                    }
                }
                // swipe vertical?
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        // Reached only when horizontal travel was 100 px or less. A vertical drag
                        // over 100 px in either direction returns true and leaves the menu open;
                        // for example, down y=500 and up y=300 gives deltaY=200.
                        return true;
                    }
                    if (deltaY > 0) {
                        return true;
                    }
                } else {
                    Log.i("menu", "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                }

                // Reached only when both deltas are 100 px or less, after the menu has already
                // been closed above.
                return false;
            }
        }

        return false;
    }

    /**
     * Looks up the help_list_page project parameter and opens that content id if the value is
     * non-empty. A non-numeric value makes parseInt throw NumberFormatException.
     */
    private void help() {
        ProjectParamDAO dao = ProjectParamDAO.getInstance(context);
        ProjectParam param = dao.selectByKey("help_list_page");
        if (param != null) {
            String contentId = param.getValue();
            if (!Toolkit.isNullOrEmpty(contentId)) {
                int newContentId = Integer.parseInt(contentId);
                Intent i = new Intent(context, MyContentViewActivity.class);
                i.putExtra("ContentID", newContentId);
                context.startActivity(i);
            }
        }
    }

    public void onRightToLeftSwipe() {
        // Only logs, so a right-to-left swipe leaves the menu open.
        Log.i("menu", "RightToLeftSwipe!");
    }

    public void onLeftToRightSwipe() {
        Log.i("menu", "LeftToRightSwipe!");
        closeMenu();
    }

    protected void openRating() {
    }

}
