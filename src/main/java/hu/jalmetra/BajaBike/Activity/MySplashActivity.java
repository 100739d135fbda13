/*
 * Runs app startup. It initialises the shared application context, copies assets and makes sure
 * storage permission is granted. It then chooses between a first-run full download and an update
 * check before opening the content viewer. The first-run path and the update path both branch on
 * the integer from Conn.isOnline (0, 1 or 2). The update check runs on a background task, and the
 * dialog choices it leads to end in refreshEventsAndStart, contentUpdate or a direct start of the
 * viewer. The activity holds a wake lock from onCreate until finish, and the shared pd dialog is
 * fed by a DownloadReceiver registered only between onResume and onPause.
 */
package hu.jalmetra.BajaBike.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import hu.jalmetra.BajaBike.AsyncTask.MLFirstRunDownload;
import hu.jalmetra.BajaBike.MyApplicationContext;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.AsyncTasks.NativeEventsDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.MyPreferences;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.ContentUpdateDialog;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog1;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;

import java.util.ArrayList;

public class MySplashActivity extends Activity
{
	/**
	 * Language key passed with the default project id when looking up the stored project.
	 */
	public static final String APPLANG = "hu";
	public static boolean isVisible = false;
	/**
	 * Only dismissed in onPause, and only when it is set and showing.
	 */
	ProgressDialog loadingDialog;
	private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "SplashActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL = 123;
    private String regid = null;
    /**
     * Partial wake lock that keeps the CPU running during the startup downloads. It is acquired in
     * onCreate and released in finish.
     */
    PowerManager.WakeLock mWakeLock;
	/**
	 * Linked to pd in onCreate. Registered for DownloadReceiver.ACTION in onResume and
	 * unregistered in onPause.
	 */
	DownloadReceiver receiver = new DownloadReceiver();
	/**
	 * Shared progress dialog shown by firstRunDownload and by the content update paths.
	 */
	public DownloadDialog pd;
   	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG,"SplashActivity onCreate");
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
        mWakeLock.acquire();

		pd = new DownloadDialog(this);
		// The receiver gets pd before any download is started, so download broadcasts have a
		// dialog to report to.
		receiver.setProgressDialog(pd);
		
		// The static splashActivity reference is set before initialize() runs.
		hu.jalmetra.EContentViewer.ApplicationContext.splashActivity=this;
		  // When initialize fails, an error alert is shown and closing it finishes the activity.
		  // The catch does not return, so asset copying and the permission check below still run.
		  try {
			   hu.jalmetra.EContentViewer.ApplicationContext.initialize();
	          hu.jalmetra.EContentViewer.ApplicationContext.getInstance().setActiveActivity(this);
	      }
	      catch (Exception e)
	      {
	          AlertDialog ad = new AlertDialog.Builder(this)
	                  .setMessage(String.format("%s\r\n%s", getString(R.string.err_unknown), e.getLocalizedMessage()))
	                  .setNeutralButton(R.string.btn_close, new DialogInterface.OnClickListener() {
	                      @Override
	                      public void onClick(DialogInterface dialog, int which)
	                      {
	                          dialog.dismiss();
	                          finish();
	                      }
	                  })
	                  .create();
	          ad.show();
	      }
		// Assets are copied into the app path on every launch, before the storage permission is
		// checked.
		Toolkit.copyAssets(this, ApplicationContext.getAppPath());
		 
	// Without the permission, the first-run decision below is made later, in
	// onRequestPermissionsResult, which repeats the same steps.
	if(!hasPermission())
	{
		requestPermission();
	}
	else{
		// A stored project built for an older framework forces the first-run download
		boolean firstRun = ApplicationContext.isFirstRun();
		Project project = ProjectDAO.getInstance(this).selectByPriKey( ApplicationContext.getDefaultProject() ,APPLANG);
		if (project != null)
		{
			// Example: a stored framework of 3 with getFWVersion "4" forces the first-run
			// download. A non-numeric version string makes parseInt throw.
			if (project.getFramework() < Integer.parseInt(ApplicationContext.getFWVersion())) firstRun = true;
		}
	
			if(firstRun)
			{
				firstRun();
			}
			else
			{
				notFirstRun();
			}
		 
	}
    
	}
	
	  private boolean hasPermission() {
	        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED);
	    }

	    private void requestPermission() {
	        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSION_REQUEST_WRITE_EXTERNAL);
	    }
	    @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        if (requestCode == MY_PERMISSION_REQUEST_WRITE_EXTERNAL) {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	            	boolean firstRun = ApplicationContext.isFirstRun();
	        		Project project = ProjectDAO.getInstance(MySplashActivity.this).selectByPriKey( ApplicationContext.getDefaultProject() ,APPLANG);
	        		if (project != null)
	        		{
	        			if (project.getFramework() < Integer.parseInt(ApplicationContext.getFWVersion())) firstRun = true;
	        		}
	        	
	        			if(firstRun)
	        			{
	        				firstRun();
	        			}
	        			else
	        			{
	        				notFirstRun();
	        			}
	            }
	            else{
	            	finish();
	            }
	        }
	    }
		
	   private boolean checkPlayServices() {
       return false;
   }

	/**
	 * Opens the store listing through ACTION_VIEW. Used by the positive button of the "new app on
	 * market" dialogs.
	 */
	private void openMarket()
	{
		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://play.google.com/store/apps/details?id=hu.jalmetra.BajaGuide"));
		startActivity(i);
	}
	/**
	 * Branches on Conn.isOnline. A result of 1 starts the download at once. A result of 2 shows a
	 * dialog that lists the download size and offers Download, Settings and Exit. A result of 0
	 * offers only Settings and Exit. Any other value does nothing and leaves the splash on screen.
	 */
	private void firstRun() {
		int conn = Conn.isOnline();
		if (conn == 1) {
			firstRunDownload();
		} else if (conn == 2) {
			final NetCheckDialog2 dialog = new NetCheckDialog2(this) {
					@Override
				public void onSettings() {
					Intent intent = new Intent();
					// Opens the system Wi-Fi settings screen by its explicit component name.
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
					startActivity(intent);
				}

					@Override
				public void onExit() {
					finish();
					// Calling System.exit after finish ends the whole process, not just this
					// activity.
					System.exit(0);
				}

					@Override
				public void onDownload() {
					firstRunDownload();
				}
			};

			// The size is read on a worker thread and handed to the dialog through runOnUiThread,
			// because dialog views may only be touched on the UI thread. The dialog can be on
			// screen before the size arrives. Example: 52428800 / 1024 / 1024 = 50.0.
			new Thread(new Runnable() {
				float size;

					@Override
				public void run() {
					size = Conn.getApplicationSize()/1024f/1024f;
					runOnUiThread(new Runnable() {
							@Override
						public void run() {
							dialog.setSize(size);
						}
					});
				}
			}).start();

			// show() can throw if the activity window is no longer valid. The failure is ignored,
			// which leaves the splash waiting.
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		else if (conn == 0){
			final NetCheckDialog1 dialog = new NetCheckDialog1(this) {
					@Override
				public void onSettings() {
					Intent intent = new Intent();
					intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
					startActivity(intent);
				}

					@Override
				public void onExit() {
					finish();
					System.exit(0);
				}
			};

			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * For later launches. With a connection result of 1 or 2, a background task asks which stored
	 * projects can be updated, and the UI thread then picks a dialog. The two branches differ only
	 * in the flag passed to contentUpdate. A result of 0 skips the network and opens the viewer.
	 */
	private void notFirstRun()
	{
		int conn = Conn.isOnline();
		if (conn == 1) {
			new AsyncTask<Void, Void, Void>() {
				// projids collects the ids of updateable projects. Only whether it is empty is
				// used afterwards.
				ArrayList<Integer> projids = new ArrayList<Integer>();
				ArrayList<ProjectUpdateData> projects;
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected Void doInBackground(Void... params) {

					// ApplicationException is swallowed. If getProjectIdsGrouped throws, projects
					// stays null. If checkProjectsUpdate throws, projects is the empty list. In
					// both cases projids stays empty.
					try {
						ArrayList<Integer> projectIdsGrouped = ProjectDAO.getInstance(
								MySplashActivity.this).getProjectIdsGrouped();
						projects = new ArrayList<ProjectUpdateData>();
						projects = Conn.checkProjectsUpdate(projectIdsGrouped);
						for (ProjectUpdateData project : projects) {
							if(project.isUpdateable()) {
								projids.add(project.getId());
							}
						}
					} catch (Exceptions.ApplicationException e1) {
					}

				return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Only the first project's market framework is compared with the app's.
					// Example: a max of 5 against FW "4" offers the new app. A max of 4 goes on to
					// the content update dialog instead.
					if(!projids.isEmpty()) {
						if(projects.get(0).getMaxFrameworkOnMarket()>Integer.parseInt(MyApplicationContext.getFWVersion())) {
							String title = getString(R.string.new_app_on_market_title);
							String YesButton = getString(R.string.refresh);
							String NoButton = getString(R.string.cancel);
							// The positive button opens the market. The negative button refreshes
							// events when auto-update is on, and otherwise opens the viewer
							// directly.
							BaseDialog dialog = new BaseDialog(MySplashActivity.this, title, YesButton, NoButton) {
									@Override
								public void onSend() {
									openMarket();
								}

									@Override
								public void onNegativeButtonClicked() {
									if (MyPreferences.isAutoUpdate(MySplashActivity.this)) {
										refreshEventsAndStart();
									}
									else if(MyPreferences.isAutoUpdate(MySplashActivity.this)) {
										refreshEventsAndStart();
									}
									else {
										finish();
										Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
										startActivity(intent);
									}
								}
							};
							String question = getString(R.string.new_app_on_market_msg);
							dialog.setQuestion(question);
							dialog.show();
						} else {
							// true makes contentUpdate's Update button download at once, without
							// checking the mobile-data setting.
							contentUpdate(projects, true);
						}
					} else if(projects != null && !projects.isEmpty() && projects.get(0).getMaxFrameworkOnMarket()>Integer.parseInt(MyApplicationContext.getFWVersion())) {
						String title = getString(R.string.new_app_on_market_title);
						String YesButton = getString(R.string.refresh);
						String NoButton = getString(R.string.cancel);
						BaseDialog dialog = new BaseDialog(MySplashActivity.this, title, YesButton, NoButton) {
								@Override
							public void onSend() {
								openMarket();
							}

								@Override
							public void onNegativeButtonClicked() {
								if (MyPreferences.isAutoUpdate(MySplashActivity.this)) {
									refreshEventsAndStart();
								}
								else {
									finish();
									Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
									startActivity(intent);
								}
							}
						};
						String question = getString(R.string.new_app_on_market_msg);
						dialog.setQuestion(question);
						dialog.show();
					} else {
						// Nothing to update and no newer app: the auto-update preference decides
						// between refreshing events and opening the viewer.
						if (MyPreferences.isAutoUpdate(MySplashActivity.this)) {
							refreshEventsAndStart();
						}
						else {
							finish();
							Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
							startActivity(intent);
						}
					}
				}
			}.execute();
		} else if (conn == 2) {
			// Same flow as the branch above, except that contentUpdate gets false. Its Update
			// button then consults the mobile-data setting before downloading.
			new AsyncTask<Void, Void, Void>() {
				ArrayList<Integer> projids = new ArrayList<Integer>();
				ArrayList<ProjectUpdateData> projects;
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected Void doInBackground(Void... params) {

					try {
						ArrayList<Integer> projectIdsGrouped = ProjectDAO.getInstance(
								MySplashActivity.this).getProjectIdsGrouped();
						projects = new ArrayList<ProjectUpdateData>();
						projects = Conn.checkProjectsUpdate(projectIdsGrouped);
						for (ProjectUpdateData project : projects) {
							if(project.isUpdateable()) {
								projids.add(project.getId());
							}
						}
					} catch (Exceptions.ApplicationException e1) {
					}

					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					if(!projids.isEmpty()) {
						if(projects.get(0).getMaxFrameworkOnMarket()>Integer.parseInt(MyApplicationContext.getFWVersion())) {
							String title = getString(R.string.new_app_on_market_title);
							String YesButton = getString(R.string.refresh);
							String NoButton = getString(R.string.cancel);
							BaseDialog dialog = new BaseDialog(MySplashActivity.this, title, YesButton, NoButton) {
									@Override
								public void onSend() {
									openMarket();
								}

									@Override
								public void onNegativeButtonClicked() {
									if (MyPreferences.isAutoUpdate(MySplashActivity.this)) {
										refreshEventsAndStart();
									}
									else {
										finish();
										Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
										startActivity(intent);
									}
								}
							};
							String question = getString(R.string.new_app_on_market_msg);
							dialog.setQuestion(question);
							dialog.show();
						} else {
							// false routes Update through ApplicationContext.isUseMobileData,
							// which may show NetCheckDialog2 first.
							contentUpdate(projects, false);
						}
					} else if(projects != null && !projects.isEmpty() && projects.get(0).getMaxFrameworkOnMarket()>Integer.parseInt(MyApplicationContext.getFWVersion())) {
						String title = getString(R.string.new_app_on_market_title);
						String YesButton = getString(R.string.refresh);
						String NoButton = getString(R.string.cancel);
						BaseDialog dialog = new BaseDialog(MySplashActivity.this, title, YesButton, NoButton) {
								@Override
							public void onSend() {
								openMarket();
							}

								@Override
							public void onNegativeButtonClicked() {
								if (MyPreferences.isAutoUpdate(MySplashActivity.this)) {
									refreshEventsAndStart();
								}
								else {
									finish();
									Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
									startActivity(intent);
								}
							}
						};
						String question = getString(R.string.new_app_on_market_msg);
						dialog.setQuestion(question);
						dialog.show();
					} else {
						if (MyPreferences.isAutoUpdate(MySplashActivity.this)) {
							refreshEventsAndStart();
						}
						else {
							finish();
							Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
							startActivity(intent);
						}
					}
				}
			}.execute();
		} else if (conn == 0) {
			// No network work is attempted here. The events tables are still ensured before the
			// viewer opens.
			createNewTablesIfNeeded();
			finish();
			Intent intent = new Intent(this, MyContentViewActivity.class);
			startActivity(intent);
		}

	}
	
	/**
	 * Ensures the events tables exist, then signals the events dialog through Conn before starting
	 * the events download. When the download finishes, it stores the time and replaces the splash
	 * with the viewer.
	 */
	private void refreshEventsAndStart() {
		createNewTablesIfNeeded();
		EventsDownloadDialog dialog = new EventsDownloadDialog(MySplashActivity.this);
		Conn.sendShow();
		Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
		Conn.sendTitle(getString(R.string.events));
		new NativeEventsDownload(
				MySplashActivity.this,
				"http://api.events-service.example/v1/programs/all-active",
				"YOUR_EVENTS_APP_ID",
				"YOUR_EVENTS_API_KEY"
		) {
			@Override
			public void onFinish() {
				// Stored in epoch milliseconds as the last update time.
				MyPreferences.saveLastUpdate(MySplashActivity.this,System.currentTimeMillis());
				finish();
				Intent intent = new Intent(MySplashActivity.this, MyContentViewActivity.class);
				startActivity(intent);
			}
		}.execute();
	}

	/**
	 * Shows the update offer for the stored content. In both variants, Update runs
	 * ContentUpdateDownload2 with refreshEventsAndStart as its Runnable, and Later opens the
	 * viewer. With usemobileData false, Update downloads at once only when the app allows mobile
	 * data; otherwise NetCheckDialog2 asks first.
	 */
	private void contentUpdate(final ArrayList<ProjectUpdateData> projects, boolean usemobileData) {
		ContentUpdateDialog dialog; 
		if(usemobileData) {
			dialog = new ContentUpdateDialog(MySplashActivity.this) {
				@Override
				public void onUpdate() {
						try{pd.show();}catch(Exception ex){}
						pd.setDialogTitle(getString(R.string.title_dialog_content_update));
						pd.setMessage(getString(R.string.msg_downloading));
						final Runnable runAfterUpdateDownload = new Runnable() {
							@Override
							public void run() {
								refreshEventsAndStart();
							}
						};
					ContentUpdateDownload2 cud = new ContentUpdateDownload2(MySplashActivity.this, runAfterUpdateDownload);
					cud.execute();
						
				}
				public void onLater() {
					finish();
					Intent intent2 = new Intent(MySplashActivity.this, MyContentViewActivity.class);
					startActivity(intent2);
				};
			};
			// Size and message come from the first project only. Example: getSize 2048 / 1024f
			// gives 2.0. The message is the entry for the current content language.
			if(projects != null && !projects.isEmpty()) {
				dialog.setSize(projects.get(0).getSize() / 1024f);
				dialog.setUpdateMessage(projects.get(0).getUpdateMessages().get(hu.jalmetra.EContentViewer.ApplicationContext.getContentLang()));
			}
			try { 
				dialog.show(); 
			} 
			catch (Exception e) { 
			}
		} else {
		dialog = new ContentUpdateDialog(MySplashActivity.this) {
			@Override
			public void onUpdate() {
				// When the mobile-data setting is on, the download starts at once. Otherwise the
				// same NetCheckDialog2 flow used on first run asks before downloading.
				if(ApplicationContext.isUseMobileData()) {
					pd.setDialogTitle(getString(R.string.title_dialog_content_update));
					pd.setMessage(getString(R.string.msg_downloading));
					try { pd.show(); } catch (Exception e1) {}
					final Runnable runAfterUpdateDownload = new Runnable() {
						@Override
						public void run() {
							refreshEventsAndStart();
						}
					};
					ContentUpdateDownload2 cud = new ContentUpdateDownload2(MySplashActivity.this,runAfterUpdateDownload);
					cud.execute();
				} else {
				final NetCheckDialog2 dialog = new NetCheckDialog2(MySplashActivity.this) {
					@Override
					public void onSettings() {
						Intent intent = new Intent();
						intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
						startActivity(intent);
					}

					@Override
					public void onExit() {
						finish();
						System.exit(0);
					}

					@Override
					public void onDownload() {
						final Runnable runAfterUpdateDownload = new Runnable() {
							@Override
							public void run() {
								refreshEventsAndStart();
							}
						};
						ContentUpdateDownload2 cud = new ContentUpdateDownload2(MySplashActivity.this, runAfterUpdateDownload);
						cud.execute();
					}
				};

					dialog.setSize((projects.get(0).getSize() / 1024f) );
				
				try {
					dialog.show();
				} catch (Exception e) {
				}
				}
			}
			public void onLater() {
				finish();
				Intent intent2 = new Intent(MySplashActivity.this, MyContentViewActivity.class);
				startActivity(intent2);
			};
		};
		if(projects != null && !projects.isEmpty()) {
			dialog.setSize(projects.get(0).getSize() / 1024f);
			dialog.setUpdateMessage(projects.get(0).getUpdateMessages().get(ApplicationContext.getContentLang()));
		}
		try { 
			dialog.show(); } 
		catch (Exception e) { }
		}
	}
	/**
	 * Coming back to a stopped splash starts a fresh instance and finishes this one, so the whole
	 * startup decision runs again.
	 */
	@Override
    protected void onRestart() {
        super.onRestart();
        Intent i = new Intent(getApplicationContext(),MySplashActivity.class);
        startActivity(i);
        finish();
    }
	
	@Override
	public void finish() {
		super.finish();
		// The wake lock taken in onCreate ends with the splash.
		if (mWakeLock.isHeld()) mWakeLock.release();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause. Download broadcasts reach pd only while the
		// activity is in the foreground.
		registerReceiver(receiver, new IntentFilter(DownloadReceiver.ACTION));
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Showing dialogs are dismissed when the activity pauses, so their windows are not left
		// attached to it.
		if (pd != null && pd.isShowing()) pd.dismiss();
		if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
		if (receiver != null) unregisterReceiver(receiver);
	}
	
	/**
	 * Shows pd and runs MLFirstRunDownload. When it finishes, the listener ensures the events
	 * tables and downloads events. After that it stores the update time and opens the activity
	 * class that ApplicationContext names for content viewing.
	 */
	private void firstRunDownload()
	{
		try { pd.show(); } catch (Exception e1) {}
		MLFirstRunDownload download = new MLFirstRunDownload(this);
		download.setDownloadFinishedListener(new MLFirstRunDownload.DownloadFinishedListener() {
			@Override
			public void onDownloadFinished() {
				createNewTablesIfNeeded();
				EventsDownloadDialog dialog = new EventsDownloadDialog(MySplashActivity.this);
				Conn.sendShow();
				Conn.sendTitle(getString(R.string.events));
				Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_events));
				
				new NativeEventsDownload(MySplashActivity.this, "http://api.events-service.example/v1/programs/all-active", "YOUR_EVENTS_APP_ID", "YOUR_EVENTS_API_KEY"){
					@Override
					public void onFinish() {
						MyPreferences.saveLastUpdate(MySplashActivity.this,System.currentTimeMillis());
						Intent intent = new Intent(MySplashActivity.this, ApplicationContext.getContentViewActivityClass());
						startActivity(intent);
						finish();
					}
				}.execute();
			}
		});
		download.execute();
	}

    private String getRegistrationId() {
    	// Returns the token saved in preferences. No registration happens here.
    	return MyPreferences.getGCMToken(this);
    }
	
	/**
	 * Failures are printed and ignored, so startup goes on even if the events tables could not be
	 * created.
	 */
	private void createNewTablesIfNeeded() {
		try {
			DatabaseHandler.getInstance(this).open().createEventsTablesIfNeeded();
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
	
	
}
