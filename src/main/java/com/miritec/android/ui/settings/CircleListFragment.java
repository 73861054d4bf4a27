/*
 * Lists the user's circles from the circles manager and opens a circle's management screen when a
 * row is tapped. The list is rebuilt with a fresh adapter on every resume, and whenever
 * invalidateData is invoked. getActionListenerList names the circles-updated action for the base
 * fragment. Each row's ViewHolder carries the circle last bound to it, and the click handler reads
 * that circle to find the id to open.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.Circles;
import com.miritec.android.ui.base.Life360Fragment;
import com.miritec.android.utils.Analytics;

public class CircleListFragment extends Life360Fragment {
    /**
     * Assigned in onCreateView, so invalidateData must not run before the view exists.
     */
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEvent("settings-circle", new Object[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.pick_circle_activity, null);

        mListView = (ListView) v.findViewById(R.id.cpc_circleList);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // The holder is attached in getView and holds the circle most recently bound to
                // this row.
                ViewHolder holder = (ViewHolder) arg1.getTag();
                if (holder.circle != null) {
                    // True only when the adapter holds exactly one circle; with two circles the
                    // flag is false.
                    boolean onlyOneCircle = parent.getAdapter().getCount() == 1;
                    CircleManageFragment.start(mActivity, holder.circle.getId(), onlyOneCircle);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.getSupportActionBar().setTitle(getString(R.string.circles_preference_item_title));
        // Rebuilds the list on each resume so that changes made elsewhere, such as on the manage
        // screen, show up.
        invalidateData(null);
    }

    @Override
    protected void invalidateData(Intent intent) {
        Circles circles = getCirclesManager().getCircles();

        // Replaces the adapter outright instead of notifying the old one; a null Circles result
        // becomes an empty list inside CirclesAdapter.
        mListView.setAdapter(new CirclesAdapter(circles));
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[] { ".CustomIntent.ACTION_CIRCLES_UPDATED" };
    }

    class CirclesAdapter extends BaseAdapter {

        final Circles mCircles;

        public CirclesAdapter(Circles circles) {
            // Substitutes an empty Circles so that getCount returns 0 instead of failing on null.
            mCircles = (circles == null) ? new Circles() : circles;
        }

        @Override
        public int getCount() {
            return mCircles.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mCircles.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in the list.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Circle circle = mCircles.get(position);
            View v = convertView;

            // Inflates and builds a holder only when there is no recycled view; recycled views
            // keep their existing holder.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.circle_list_item, parent, false);
                ImageView iv = (ImageView) v.findViewById(R.id.circle_image);
                TextView tv = (TextView) v.findViewById(R.id.circle_name);
                v.setTag(new ViewHolder(tv, iv, circle));
            }

            ViewHolder holder = (ViewHolder) v.getTag();

            holder.tv.setText(circle.getName());
            // Must be reassigned on every bind, since a recycled holder still points at the circle
            // of its previous row and the click handler would otherwise open the wrong circle.
            holder.circle = circle;
            return v;
        }

    }

    /**
     * Caches a row's text and image views along with the circle that row currently shows.
     */
    class ViewHolder {
        public final TextView tv;
        public final ImageView iv;
        public Circle circle;

        public ViewHolder(TextView textView, ImageView imageView, Circle circle) {
            tv = textView;
            iv = imageView;
            this.circle = circle;
        }
    }

}
