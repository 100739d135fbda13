/*
 * Shows the about screen. It applies the app-wide locale and registers itself as the active
 * activity before inflating the layout, then fills in the version label from the package info and
 * the year label from the build date.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.BuildDate;

public class AboutActivity extends Activity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// keep the app's chosen locale across configuration changes
		newConfig.locale = ApplicationContext.getCurrentLocale();
		// Re-applies the language after the config's locale is overridden, and before super
		// handles the change.
		ApplicationContext.updateLanguage();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext.updateLanguage();
		ApplicationContext.getInstance().setActiveActivity(this);

		setContentView(R.layout.about);
		
		// The year label is also set inside this try, so if the package lookup fails, neither
		// label is changed from the layout.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			TextView versionLabel = (TextView) findViewById(R.id.lblVersion);
			versionLabel.setText(getString(R.string.lbl_app_version) + ": " + version);
			TextView txtYear = (TextView) findViewById(R.id.about_year);
			// The "yyyy." pattern gives the four-digit build year followed by a period.
			CharSequence date = DateFormat.format("yyyy.", BuildDate.get(getApplicationContext()));
			txtYear.setText(date);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
