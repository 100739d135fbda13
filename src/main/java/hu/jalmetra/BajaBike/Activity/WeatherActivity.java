/*
 * Shows a two-page weather screen. On creation it checks the network, downloads two XML documents
 * in a background task, parses them into current readings and a forecast list, and then writes
 * them into the views of both pager pages. The pages are fragments built by a static adapter; they
 * use the activity's static pager and typefaces, so onCreate sets those before attaching the
 * adapter. The options menu opens a language dialog that swaps the resource locale and refills the
 * pages, and the back key restores the language read at creation. Helpers turn weather codes into
 * asset icons and texts.
 */
package hu.jalmetra.BajaBike.Activity;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hu.jalmetra.BajaBike.MyListItem1;
import hu.jalmetra.BajaBike.MyListItem2;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.MyListItem3;
import hu.jalmetra.EContentViewer.ProcessXml;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ActualData;
import hu.jalmetra.EContentViewer.db.Bean.FcastData;
import hu.jalmetra.EContentViewer.db.Bean.WaterData;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherActivity extends FragmentActivity{

	/**
	 * Page count the adapter reports; positions 0 and 1 are the current-weather page and the
	 * forecast page built by ArrayListFragment.
	 */
	static final int NUM_OF_PAGES = 2;
	
	/**
	 * Static so the static fragment class can turn pages from its arrow click; it holds the pager
	 * found in the latest onCreate.
	 */
	static ViewPager mPager;
	
	MyPagerAdapter mAdapter;
	
	/**
	 * Static because the static fragments set these on their titles in onCreateView; both are
	 * loaded in onCreate before the adapter is attached.
	 */
	public static Typeface ubuntu;
	public static Typeface ubuntuLight;
	
	/**
	 * Language read at creation; onBackPressed puts the resource locale back to it.
	 */
	String appLang;
	/**
	 * Content language; a click on a radio button in the language dialog overwrites it at once,
	 * before OK.
	 */
	String mLang;
	int mContentId;
	
	/**
	 * Set by DownloadXml.onPostExecute from the parsed XML and null before that, which the
	 * language dialog checks before calling fillData.
	 */
	ActualData actualData;
	ArrayList<FcastData> fcastList;
	WaterData waterData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.getInstance().setActiveActivity(this);
		setContentView(R.layout.fragment_pager);
		appLang = ApplicationContext.getAppLang();
		mLang = ApplicationContext.getContentLang();
		// Falls back to the start page, which holds the weather tag, when the intent carries no
		// "ContentID" extra; its languages fill the language menu.
		mContentId = getIntent().getIntExtra("ContentID", ApplicationContext.getFirstPageId(mLang));
		
		// Fonts are read from the assets folder on each creation, ahead of the adapter, because
		// the fragments apply them when their views are inflated.
		ubuntu = Typeface.createFromAsset(getAssets(),"ubuntu.ttf");
		ubuntuLight = Typeface.createFromAsset(getAssets(),"ubuntu_light.ttf");
		mPager = (ViewPager) findViewById(R.id.pager);
		
		// The download start is handed over as a Runnable, so whether and when it runs is decided
		// by doWithCheckNetDialog; its results reach the UI through onPostExecute.
		ApplicationContext.doWithCheckNetDialog(this, new Runnable() {
			
			@Override
			public void run() {
				new DownloadXml().execute();
			}
		});
		
		// fillData finds the views of both pages with findViewById; the pager makes them on its
		// first layout, so the answer fills them only after that layout (onPostExecute).
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
	    mPager.setAdapter(mAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always reports the item as handled; only the language item triggers an action.
		super.onOptionsItemSelected(item);
		
		if (item.getItemId() == R.id.menuitem_lang) {
			languageChangeHandler();
		} 
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lang_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Writes the parsed data into the views of both pages through the activity's findViewById, so
	 * both page views must already exist and actualData and fcastList must be set. The row lists
	 * are rebuilt on each call, which lets the language dialog call it again after a locale change
	 * so every label comes out in the new language.
	 */
	private void fillData() {
		
		// Null strings become empty so the concatenations below print nothing for them; a missing
		// temperature, for example, leaves only the unit string.
		actualData.setDate(actualData.getDate() == null ? "" : actualData.getDate() );
		actualData.setTemp(actualData.getTemp() == null ? "" : actualData.getTemp() );
		actualData.setWaterStandMorning(actualData.getWaterStandMorning() == null ? "" : actualData.getWaterStandMorning() );
		actualData.setWaterTempMorning(actualData.getWaterTempMorning() == null ? "" : actualData.getWaterTempMorning() );
		
		TextView title = (TextView) findViewById(R.id.actual_title);
		title.setText(getResources().getString(R.string.aktualis_idojaras_baja));
		
		ImageView bigIcon = (ImageView) findViewById(R.id.actual_big_icon);
		// Codes outside 1 to 19 give a null drawable, which leaves the image view empty.
		bigIcon.setImageDrawable(getWeatherIcon(actualData.getIcon()));
		bigIcon.postInvalidate();
		
		TextView temp = (TextView) findViewById(R.id.actual_temp);
		temp.setText(actualData.getTemp() + getResources().getString(R.string.celsius) + " / " + getWeatherString(actualData.getIcon()));
		
		LinearLayout actual_layout = (LinearLayout) findViewById(R.id.actual_layout);
		// Cleared first so a second call, after a language change, does not append another set of
		// rows.
		actual_layout.removeAllViewsInLayout();
		
		// The UV value is followed by its band text from getUVString; a value of 4, for example,
		// adds the uv_3_5 string.
		actual_layout.addView(new MyListItem1(this, getResources().getDrawable(R.drawable.uv_sugarzas_ikon), 
				getResources().getString(R.string.uv_sugarzas_lbl), actualData.getUvbMax() + "\n" + getUVString(actualData.getUvbMax())));
		
		actual_layout.addView(new MyListItem1(this, getResources().getDrawable(R.drawable.vizallas_ikon), 
				getResources().getString(R.string.vizallas_lbl), actualData.getWaterStandMorning() + " cm" ));
		
		actual_layout.addView(new MyListItem1(this, getResources().getDrawable(R.drawable.vizhomerseklet_ikon), 
				getResources().getString(R.string.vizhomerseklet_lbl), actualData.getWaterTempMorning() + getResources().getString(R.string.celsius) ));
		
		
		TextView fcast_title = (TextView) findViewById(R.id.fcast_title);
		fcast_title.setText(getResources().getString(R.string.elorejelzes));
		
		LinearLayout fcastLayout = (LinearLayout) findViewById(R.id.fcast_layout);
		fcastLayout.removeAllViewsInLayout();
		
		// Each forecast day adds five rows in this order: a date header, a row of three icons, the
		// maximum and minimum temperatures, and the precipitation.
		for (int i = 0; i < fcastList.size(); i++) {
			FcastData f = fcastList.get(i);
			Date d = null;
			String date = "";
			// Forecast dates arrive as eight digits in year, month, day order.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			try {
				d = sdf.parse(f.getDate());
				
				Calendar c = Calendar.getInstance();
			    c.setTime(d);
			    
			    // DAY_OF_WEEK runs from 1 (Sunday) to 7 and MONTH from 0 (January) to 11; both
			    // serve as array indexes as they are, so day_names is read at 1 to 7 and
			    // month_names at 0 to 11.
			    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
			    int month = c.get(Calendar.MONTH);
			    int day = c.get(Calendar.DAY_OF_MONTH);
			    
			    String day_name = getResources().getStringArray(R.array.day_names)[dayOfWeek];
			    
			    date = getResources().getStringArray(R.array.month_names)[month] + " " + day + ". / " + day_name;
			    
			    
			} catch (ParseException e) {
				// A date that does not parse leaves the header text empty, and the day's other
				// rows are still added.
				e.printStackTrace();
			}
			
			fcastLayout.addView(new MyListItem2(this, date));
			// The icon6, icon12 and icon18 codes go through the same code-to-asset mapping as the
			// big icon.
			fcastLayout.addView(new MyListItem3(this, getWeatherIcon(f.getIcon6()), getWeatherIcon(f.getIcon12()), getWeatherIcon(f.getIcon18())));
			fcastLayout.addView(new MyListItem1(this, getResources().getDrawable(R.drawable.maximum_homerseklet_ikon), 
					getResources().getString(R.string.max_homerseklet_lbl), f.getTempMax() + getResources().getString(R.string.celsius)));
			
			fcastLayout.addView(new MyListItem1(this, getResources().getDrawable(R.drawable.minimum_homerseklet_ikon), 
					getResources().getString(R.string.min_homerseklet_lbl), f.getTempMin() + getResources().getString(R.string.celsius)));
			
			fcastLayout.addView(new MyListItem1(this, getResources().getDrawable(R.drawable.csapadek_ikon), 
					getResources().getString(R.string.csapadek_lbl), f.getPrec() + " mm"));
		
		}
			
	}
	
	/**
	 * FragmentPagerAdapter keeps the fragments it created in the FragmentManager, so getItem runs
	 * only for a page that has no fragment yet.
	 */
	public static class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_OF_PAGES;
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the page number that onCreateView switches on.
            return ArrayListFragment.newInstance(position);
        }
    }

	/**
	 * Static so the framework can recreate it from its arguments; it reaches the activity only
	 * through the static pager and typefaces.
	 */
	public static class ArrayListFragment extends Fragment {
        int mNum;

        /**
         * The page number is kept in the arguments bundle so it survives recreation by the
         * fragment manager.
         */
        static ArrayListFragment newInstance(int num) {
            ArrayListFragment f = new ArrayListFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

         @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no arguments it falls back to 1, the forecast page.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

         @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
                // Page 0 inflates the layout holding the actual_ ids and page 1 the one holding
                // the fcast_ ids; fillData looks these up later, so each must be in its page's
                // layout.
                if (mNum == 0) {
                	View ret = inflater.inflate(R.layout.baja_idojaras_aktualis, container, false);
                	
                	((TextView) ret.findViewById(R.id.actual_title)).setTypeface(ubuntuLight);
                	((TextView)ret.findViewById(R.id.actual_temp)).setTypeface(ubuntuLight);
                	
                	// The arrow image turns the shared pager to the forecast page.
                	ImageView next = (ImageView) ret.findViewById(R.id.jobbra_nyil);
                	next.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mPager.setCurrentItem(1);
						}
					});
                	
                	return ret;
				} else if (mNum == 1){
					View ret = inflater.inflate(R.layout.baja_idojaras_elorejelzes, container, false);
					
					((TextView)ret.findViewById(R.id.fcast_title)).setTypeface(ubuntuLight);
					
					return ret;
				} else {
					// Any other position gets the container itself back; the adapter only asks for
					// 0 and 1 because getCount is 2.
					return container;
				}
        }
        
         @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }
	
	/**
	 * Inner class so onPostExecute can set the activity's data fields and call fillData on the UI
	 * thread.
	 */
	class DownloadXml extends AsyncTask<String, Void, Void>{

		public static final String LINK_ACTUAL = "http://meteoline.hu/data/xml/meteo_actual_data.xml";
		public static final String LINK_FCAST = "http://meteoline.hu/data/xml/meteo_forecast_data.xml";
		
		/**
		 * Raw XML bodies. Each stays null when its request throws or answers with a status other
		 * than 200, and both go to the parser as they are.
		 */
		String xmlActual;
		String xmlFcast;
		
		@Override
		protected Void doInBackground(String... params) {
			
			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(LINK_ACTUAL);
				urlConnection = (HttpURLConnection) url.openConnection();
				// Ten-second connect and read limits per request; a timeout throws IOException,
				// which also skips any request not yet made.
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(10000);
				urlConnection.setRequestMethod("POST");
        		urlConnection.setDoInput(true);
        		urlConnection.setDoOutput(true);
        		urlConnection.connect();
        		// Only a 200 answer is read; Toolkit.toString turns the stream into the body
        		// string.
        		if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        			
        			/* Received response */
        			xmlActual = Toolkit.toString(in);
        		}
        		
        		url = new URL(LINK_FCAST);
        		
        		// The first connection is closed before the second opens; the variable then holds
        		// the second, which the finally block disconnects.
        		urlConnection.disconnect();
        		urlConnection = (HttpURLConnection) url.openConnection();
        		urlConnection.setReadTimeout(10000);
        		urlConnection.setConnectTimeout(10000);
        		urlConnection.setRequestMethod("POST");
        		urlConnection.setDoInput(true);
        		urlConnection.setDoOutput(true);
        		urlConnection.connect();
        		if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        			
        			/* Received response */
        			xmlFcast = Toolkit.toString(in);
	
        		}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			} finally {
				// Runs after success and after failure; if the first request threw, it is that
				// connection that gets closed here.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			
			Log.d("MyConnect", "" + xmlActual);
			Log.d("MyConnect", "" + xmlFcast);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once doInBackground returns; the parser gets the strings even
			// when they are null.
			ProcessXml xmlProcessor = new ProcessXml();
			
			actualData = xmlProcessor.processActualData(xmlActual);
			fcastList = xmlProcessor.processFcastList(xmlFcast);
			// Posting to the pager's message queue puts fillData behind the work already queued on
			// the UI thread.
			mPager.post(new Runnable() {
				@Override
				public void run() {
					fillData();
					mPager.getAdapter().notifyDataSetChanged();
				}
			});
		}
		
	}
	
	/**
	 * Empty text gives 0, each of the ten listed codes gives the same number ("1005" gives 1005),
	 * and any other text gives 1; a null argument throws NullPointerException.
	 */
	public static int getError (String errorCode) {
		
		if (errorCode.equals("")) {
			return 0;
		} else {
			if (errorCode.equals("1001")) {
				return 1001;
			} else if (errorCode.equals("1002")) {
				return 1002;
			} else if (errorCode.equals("1003")) {
				return 1003;
			} else if (errorCode.equals("1004")) {
				return 1004;
			} else if (errorCode.equals("1005")) {
				return 1005;
			} else if (errorCode.equals("1006")) {
				return 1006;
			} else if (errorCode.equals("1007")) {
				return 1007;
			} else if (errorCode.equals("1008")) {
				return 1008;
			} else if (errorCode.equals("1009")) {
				return 1009;
			} else if (errorCode.equals("1010")) {
				return 1010;
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * Codes 1 to 19 each pick an asset name, with 14 and 15 sharing one image; any other code
	 * gives null.
	 */
	private Drawable getWeatherIcon(int weatherCode) {
		switch (weatherCode) {
		case 1:
			return (getAssetImage("derult"));
		case 2:
			return (getAssetImage("gyengen_felhos"));
		case 3:
			return (getAssetImage("kozepesen_felhos"));
		case 4:
			return (getAssetImage("fatyol_felhos"));
		case 5:
			return (getAssetImage("erosen_felhos"));
		case 6:
			return (getAssetImage("borult"));
		case 7:
			return (getAssetImage("gyenge_eso"));
		case 8:
			return (getAssetImage("esos"));
		case 9:
			return (getAssetImage("zapor"));
		case 10:
			return (getAssetImage("zivatar"));
		case 11:
			return (getAssetImage("havas_eso"));
		case 12:
			return (getAssetImage("hoszallingozas"));
		case 13:
			return (getAssetImage("havazas"));
		case 14:
			return (getAssetImage("hozapor_hozivatar"));
		case 15:
			return (getAssetImage("hozapor_hozivatar"));
		case 16:
			return (getAssetImage("paras"));
		case 17:
			return (getAssetImage("kodos"));
		case 18:
			return (getAssetImage("szeles"));
		case 19:
			return (getAssetImage("onos_eso"));
		default:
			return null;
		}
	}
	
	/**
	 * Static and built on the application context, so it needs no activity; it loads
	 * icons/<name>.png from the assets.
	 */
	public static Drawable getAssetImage(String imageName) {

		Bitmap bitmap;

		AssetManager assetManager = ApplicationContext.getAppContext()
				.getResources().getAssets();

		InputStream istr;

		try {
			// get input stream
			istr = new BufferedInputStream(assetManager.open("icons/"
					+ imageName + ".png"));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and half height, so a 128x128 file becomes a 64x64 bitmap.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(istr, null, options);
			istr.close();
			return (new BitmapDrawable(ApplicationContext.getAppContext()
					.getResources(), bitmap));

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when opening or reading the asset throws IOException.
		return null;
	}
	
	/**
	 * Covers the same codes as getWeatherIcon, but 14 and 15 give two different texts; any other
	 * code gives null.
	 */
	private String getWeatherString (int weatherCode) {
		switch (weatherCode) {
		case 1:
			return (getResources().getString(R.string.derult_napos));
		case 2:
			return (getResources().getString(R.string.gyengen_felhos));
		case 3:
			return (getResources().getString(R.string.kozepesen_felhos));
		case 4:
			return (getResources().getString(R.string.fatyolfelhos));
		case 5:
			return (getResources().getString(R.string.erosen_felhos));
		case 6:
			return (getResources().getString(R.string.borult));
		case 7:
			return (getResources().getString(R.string.gyenge_eso_szitalas));
		case 8:
			return (getResources().getString(R.string.esos));
		case 9:
			return (getResources().getString(R.string.zapor));
		case 10:
			return (getResources().getString(R.string.zivatar));
		case 11:
			return (getResources().getString(R.string.havas_eso));
		case 12:
			return (getResources().getString(R.string.hoszallingozas));
		case 13:
			return (getResources().getString(R.string.havazas));
		case 14:
			return (getResources().getString(R.string.hozapor));
		case 15:
			return (getResources().getString(R.string.hozivatar));
		case 16:
			return (getResources().getString(R.string.paras));
		case 17:
			return (getResources().getString(R.string.kodos));
		case 18:
			return (getResources().getString(R.string.szeles));
		case 19:
			return (getResources().getString(R.string.onos_eso));
		}
		return null;
	}
	
	/**
	 * Bands are up to 2, 3 to 5, 6 to 7, 8 to 10, and 11 or more; 7 gives uv_6_7, 12 gives uv_11,
	 * and negative values fall into the first band.
	 */
	private String getUVString (int uvIndex) {
		if (uvIndex <= 2)
			return (getResources().getString(R.string.uv_2));
		else if ((3 <= uvIndex) && (uvIndex <= 5))
			return (getResources().getString(R.string.uv_3_5));
		else if ((6 <= uvIndex) && (uvIndex <= 7))
			return (getResources().getString(R.string.uv_6_7));
		else if ((8 <= uvIndex) && (uvIndex <= 10))
			return (getResources().getString(R.string.uv_8_10));
		else
			return (getResources().getString(R.string.uv_11));
	}
	
	/**
	 * Lists the languages stored for mContentId in a single-choice dialog. A click on a radio
	 * button sets mLang at once, and OK applies the locale to the resources.
	 */
	private void languageChangeHandler() {
		Log.d("WeatherActivity", "languageChangeHandler");
	    	
	    	// Kept so that OK can tell whether a different language was clicked.
	    	final String oldLang = mLang;
	    	
	    	final CharSequence[] langCodes = ContentDAO.getInstance(this).getLangStringArray(mContentId);
	    	CharSequence[] items = new CharSequence[langCodes.length];
	        
	        // Index of the current language among langCodes; it stays 0 when mLang is not among
	        // them, so the first button is checked.
	        int selected = 0;
	        
	        for (int j = 0; j < items.length; j++) {
				
				if (mLang.equals(langCodes[j])) {
					selected = j;
				}
				
				// Labels show display names, while the click handlers keep the codes themselves.
				items[j] = Toolkit.convertLangCodeToString(this, langCodes[j]);
			}
	    	
	    	final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_singlechoice);
			
			TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
			title.setText(R.string.btn_lang_change);
			
			RadioGroup mRadioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
			
			Button btnOK = (Button) dialog.findViewById(R.id.ok_btn);
			btnOK.setText(R.string.btn_ok);

	        
	        for (int i = 0; i < items.length; i++) {
				RadioButton rb = new RadioButton(this);
				rb.setText(items[i]);
				rb.setTextColor(Color.BLACK);
				final int clickedItem = i;
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLang = langCodes[clickedItem].toString();	
					}
				});
				
				mRadioGroup.addView(rb);
				
			}
	        
	        ((RadioButton) mRadioGroup.getChildAt(selected)).setChecked(true);
	        
	        btnOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (mLang != oldLang) {
						// Replaces the resource configuration with one carrying only the new
						// locale, so later getString calls, fillData's among them, return text in
						// that language.
						Locale locale = new Locale(mLang); 
						Configuration config = new Configuration();
						config.locale = locale;
						getResources().updateConfiguration(config, null);
						// Before the answer has come there is nothing to fill; the answer fills
						// the pages in the new language.
						if (actualData != null) {
							fillData();
						}
					}

					// The dialog closes on every OK click, whether the language changed or not.
					dialog.dismiss();
				}
			});
	        
	        // Set after the content view so the dialog spans the screen width and is as tall as
	        // its radio list.
	        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
	        		WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.show();
	    }
	
	@Override
    public void onBackPressed() {
		// Puts back the language saved in onCreate before leaving, so the screens behind this one
		// use it again after a change made in the dialog.
		Locale locale = new Locale(appLang); 
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);
		super.onBackPressed();
    }

}
