/*
 * Base activity that places each page's layout below a shared header. Tapping the header image
 * closes the page, the header's menu button is hidden and the options menu is turned off. The
 * "lang" intent extra selects which first page backToFirstPage returns to.
 */
package hu.jalmetra.BajaBike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.jalmetra.BajaBike.R;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.TypeFaceHandler;

public class NativePageBase extends Activity{

	/**
	 * Read from the "lang" extra. It is null when the starting intent does not carry it.
	 */
	String lang;
	TypeFaceHandler tfh;
	View content;
	LinearLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		lang = getIntent().getStringExtra("lang");
		tfh = new TypeFaceHandler(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown.
		return false;
	}
	
	/**
	 * Must be called after setContentView, because that is where layout is assigned. Before that,
	 * layout is null and addView throws.
	 */
	public void setLayout(View content)
	{
		this.content = content;
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.content.setLayoutParams(lp);
		layout.addView(this.content);
	}
	@Override
	public void setContentView(int layoutResID)
	{
		// The header layout is always used. The requested layout is inflated and added into the
		// header's container.
		super.setContentView(R.layout.header);
        ImageView iv = (ImageView)findViewById(R.id.iv_header);
        iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        ImageButton btnmenu=(ImageButton)findViewById(R.id.btnMenu);
        btnmenu.setVisibility(View.GONE);
        layout = (LinearLayout)findViewById(R.id.layout);
        // Inflating with a null parent drops the root's layout params, so fill-parent params are
        // set explicitly.
        ViewGroup v= (ViewGroup)getLayoutInflater().inflate(layoutResID, null);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        v.setLayoutParams(lp);
        layout.addView(v);
	}
	
	/**
	 * Reopens the content viewer at the first page for lang. CLEAR_TASK together with NEW_TASK
	 * clears the whole back stack first.
	 */
	public void backToFirstPage()
	{
		Intent intent = new Intent(this, ApplicationContext.getContentViewActivityClass());
		intent.putExtra("ContentID", ApplicationContext.getFirstPageId(lang));
		intent.putExtra("PageType", Enums.PageType.ptContent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("qrcode_navigated", false);
		startActivity(intent);
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return false;
	}

}
