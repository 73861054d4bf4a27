/*
 * Compound view that inflates a status-bar layout into itself, hides its main text and shows a
 * version line in the subtext. The subtext comes from a "subtext" XML attribute when one is given,
 * otherwise from the package's version name and code.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class AppStatusBar extends FrameLayout {

    public AppStatusBar(Context context) {
        super(context);
        initView(context, null);
    }

    public AppStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.app_status_bar, this, true);

        String subtext = null;
        if (attrs != null) {
            // Read with a null namespace, so only an unprefixed subtext attribute in the layout
            // XML is picked up.
            subtext = attrs.getAttributeValue(null, "subtext");
        }

        // Real text
        if (subtext == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        0);
                // Looks up the app's own package; on NameNotFoundException the invalid_build
                // string is used instead.
                subtext = context.getString(R.string.build_info, info.versionName, info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                subtext = context.getString(R.string.invalid_build);
            }
        }

        TextView text = (TextView) findViewById(R.id.app_status_bar_text);
        TextView textSub = (TextView) findViewById(R.id.app_status_bar_subtext);

        // The null checks let the view work with a layout that lacks either text view.
        if (text != null) {
            text.setVisibility(View.GONE);
        }
        if (textSub != null) {
            textSub.setText(context.getString(R.string.android_version, subtext));
        }
    }
}
