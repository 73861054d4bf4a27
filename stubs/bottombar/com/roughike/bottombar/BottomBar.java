// Stand-in for BottomBar (com.roughike.bottombar.BottomBar): a row of tabs (icon over title) read from the xml resource named by app:bb_tabXmlResource; the selected tab is drawn opaque, the others faded. Letter-named methods are the ones the code calls.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    /**
     * A fixed value here, whereas the library lets its bb_inActiveTabAlpha attribute set the faded
     * tabs' alpha.
     */
    private static final float INACTIVE_ALPHA = 0.6f;

    private final List<View> tabs = new ArrayList<>();
    private int currentTabPosition = -1;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int tabXml = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
            try {
                // Only this attribute is read; the library's other bb_ attributes, such as colors
                // and behaviors, have no effect in this stub.
                tabXml = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
            } finally {
                a.recycle();
            }
        }
        if (tabXml != 0) {
            addTabsFrom(tabXml);
        }
        if (!tabs.isEmpty()) {
            updateSelectedTab(0);
        }
    }

    private void addTabsFrom(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("bad bb_tabXmlResource", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(XmlResourceParser parser) {
        int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
        int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
        int titleRes = parser.getAttributeResourceValue(null, "title", 0);
        // Only the id, icon and title of each tab element are read, so the per-tab color
        // attributes the library supports are ignored.
        CharSequence title = titleRes != 0 ? getResources().getText(titleRes) : parser.getAttributeValue(null, "title");

        LinearLayout tab = new LinearLayout(getContext());
        tab.setId(id);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        if (iconRes != 0) {
            ImageView icon = new ImageView(getContext());
            Drawable d = getContext().getDrawable(iconRes);
            icon.setImageDrawable(d);
            tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (title != null) {
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setGravity(Gravity.CENTER);
            tab.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        final int position = tabs.size();
        tab.setOnClickListener(v -> onTabClicked(position));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void onTabClicked(int position) {
        if (position == currentTabPosition) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabs.get(position).getId());
            }
        } else {
            selectTab(position);
        }
    }

    /** setOnTabSelectListener. */
    public void a(OnTabSelectListener listener, boolean shouldFireInitially) {
        setOnTabSelectListener(listener, shouldFireInitially);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener, boolean shouldFireInitially) {
        onTabSelectListener = listener;
        if (listener != null && shouldFireInitially && currentTabPosition >= 0) {
            listener.onTabSelected(tabs.get(currentTabPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    /** selectTabAtPosition. */
    public void a(int position) {
        selectTabAtPosition(position);
    }

    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has no items at that position.");
        }
        if (position != currentTabPosition) {
            selectTab(position);
        }
    }

    private void selectTab(int position) {
        updateSelectedTab(position);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(position).getId());
        }
    }

    private void updateSelectedTab(int position) {
        currentTabPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : INACTIVE_ALPHA);
        }
    }
}
