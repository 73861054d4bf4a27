package com.miritec.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class AppStatusBar extends FrameLayout
{
	public AppStatusBar(Context context)
	{
		super(context);
		init(context, null);
	}
	
	public AppStatusBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Both constructors share this. attrs is null when the view is built in code, so the subtext
	 * then always falls back to the version info.
	 */
	private void init(Context context, AttributeSet attrs)
	{
		// Inflate the status bar from the xml layout.
		LayoutInflater.from(context).inflate(R.layout.app_status_bar, AppStatusBar.this, true);
		
		// Get the subtext from the attributes if possible.
		String subtext = null;
		if(attrs != null) {
			// The namespace is null, so only an unprefixed "subtext" attribute is found here.
			subtext = attrs.getAttributeValue(null, "subtext");
		}
		
		// If none was provided, try to get the version info.
		if(subtext == null) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				subtext = context.getString(R.string.build_info,
					info.versionName, info.versionCode);
			}
			catch(PackageManager.NameNotFoundException e) {
				// If the package lookup fails, the bar shows the invalid_build string instead of a
				// version.
				subtext = context.getString(R.string.invalid_build);
			}
		}
		
		// Get a reference to the main text and subtext boxes.
		TextView textBox = (TextView) findViewById(R.id.app_status_bar_text);
		// Either box may be absent from the inflated layout, hence the null checks below.
		TextView subtextBox = (TextView) findViewById(R.id.app_status_bar_subtext);
		
		// Hide the main status text.
		if(textBox != null) {
			textBox.setVisibility(View.GONE);
		}
		
		if(subtextBox != null) {
			// Whether it came from the attribute or the package info, the subtext is always
			// wrapped in the android_version format.
			subtextBox.setText(context.getString(R.string.android_version, subtext));
		}
	}
}
