/*
 * Lists the user's circles from the circles manager. A new adapter is set on each resume and again
 * when the circles-updated broadcast arrives. Each row's ViewHolder carries its circle, so a tap
 * can open the manage screen for that circle. The tap also passes whether the list holds exactly
 * one circle.
 */
package com.miritec.android.settings.ui;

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
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.utils.Metrics;

/**
 * Display list of Circles currently a member of.
 * Selecting a Circle opens its {@link CircleManageFragment}.
 */
public class CircleListFragment extends Life360Fragment {

    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Metrics.logEvent("settings-circle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.pick_circle_activity, null);

        mListView = (ListView) root.findViewById(R.id.cpc_circleList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ViewHolder tag carries the circle bound to this row, so the click reads it
                // from the view rather than through the position.
                ViewHolder vh = (ViewHolder) view.getTag();
                if (vh.circle != null) {
                    // True only when the list has exactly one circle; this flag is passed to
                    // CircleManageFragment along with the id.
                    boolean oneCircle = parent.getAdapter().getCount() == 1;
                    CircleManageFragment.start(mActivity, vh.circle.getId(), oneCircle);
                }
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.getSupportActionBar().setTitle(getString(R.string.circles_preference_item_title));
        // Rebuilt on each resume so the list reflects the circles known at that moment.
        setupCircleListView();
    }

    @Override
    protected void invalidateData(Intent intent) {
        // N/A
    }

    @Override
    protected void invalidateGlobalData(Intent intent) {
        // Runs when a broadcast listed in getGlobalActionListenerList arrives, so circle updates
        // refresh the list while it is shown.
        setupCircleListView();
    }
    
    private void setupCircleListView() {
        Circles circles = getCirclesManager().getCircles();
        // A fresh adapter is set each time instead of updating the old one in place.
        mListView.setAdapter(new CirclesAdapter(circles));
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[] {};
    }

    @Override
    protected String[] getGlobalActionListenerList() {
        // The one global action that triggers invalidateGlobalData.
        return new String[] {".CustomIntent.ACTION_CIRCLES_UPDATED"};
    }

    class CirclesAdapter extends BaseAdapter {
        final Circles mCircles;

        public CirclesAdapter(Circles circles) {
            // A null circle set becomes an empty one, so the list shows zero rows instead of
            // failing.
            mCircles = circles != null ? circles : new Circles();
        }

        @Override
        public int getCount() {
            return mCircles.size();
        }

        @Override
        public Object getItem(int location) {
            return mCircles.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Circle circle = mCircles.get(position);
            // A holder is created only for a newly inflated row; recycled rows keep their holder,
            // and the assignment below rebinds it. For example, a row first built for position 0
            // and reused for position 5 has its circle updated to the fifth one, so a tap opens
            // the right circle.
            if (convertView == null) {
                final LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.circle_list_item, parent, false);

                ImageView iv = (ImageView) convertView.findViewById(R.id.circle_image);
                TextView tv = (TextView) convertView.findViewById(R.id.circle_name);
                convertView.setTag(new ViewHolder(tv, iv, circle));
            }

            final ViewHolder vh = (ViewHolder) convertView.getTag();
            vh.tv.setText(circle.getName());
            vh.circle = circle;

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    class ViewHolder {
        /**
         * Not final because recycled rows point it at a new circle each time they are bound.
         */
        public Circle circle;
        public final TextView tv;
        public final ImageView iv;

        public ViewHolder(TextView tv, ImageView iv, Circle circle) {
            this.tv = tv;
            this.iv = iv;
            this.circle = circle;
        }
    }
}
