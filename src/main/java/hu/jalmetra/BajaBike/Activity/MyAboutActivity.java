/*
 * Builds an about screen: it puts the header layout in place, inflates the about content into the
 * header's container, attaches a back-style menu and sets the Roboto Light typeface on its text
 * views. It then fills the app version label from the installed package info and a year label from
 * the build date. The language extra from the launching intent is passed only to the menu helper.
 */
package hu.jalmetra.BajaBike.Activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.BajaBike.MyMenuHelper;
import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.TypeFaceHandler;
import hu.jalmetra.EContentViewer.Util.BuildDate;

public class MyAboutActivity extends Activity {

	TypeFaceHandler tfh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mLang = getIntent().getStringExtra("lang");
		tfh = new TypeFaceHandler(this);
		// This runs before setContentView, so all layout inflation below happens after the
		// language update.
		ApplicationContext.updateLanguage();
		ApplicationContext.getInstance().setActiveActivity(this);

		setContentView(R.layout.header);

		LinearLayout ll = (LinearLayout) findViewById(R.id.layout);
		ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.ml_about, null);
		ll.addView(vg);
		// The params are LinearLayout ones because the about view's parent is the LinearLayout ll,
		// and MATCH_PARENT makes it fill that container.
		vg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout root = (RelativeLayout) findViewById(R.id.baseLayout);
		new MyMenuHelper(this, MyMenuHelper.MenuType.BACK, root, mLang);
		((TextView)findViewById(R.id.textView4)).setTypeface(tfh.getRobotoLight());
		((TextView)findViewById(R.id.textView1)).setTypeface(tfh.getRobotoLight());
		
		// If the package lookup fails, neither the version label nor the year label is filled and
		// the exception is only printed.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		   String version = pinfo.versionName;
		   TextView txt = (TextView)findViewById(R.id.lblVersion);
		   txt.setText(getString(R.string.lbl_app_version) + ": " + version);
		   txt.setTypeface(tfh.getRobotoLight());
		   txt = (TextView) findViewById(R.id.about_year);
		   // The year label shows the build date's four-digit year followed by a dot.
		   txt.setText(DateFormat.format("yyyy.", BuildDate.get(getApplicationContext())));
		   txt.setTypeface(tfh.getRobotoLight());
		   
		} catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		}
		
	}

}
