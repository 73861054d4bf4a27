/*
 * Shows the participants of a message thread, passed in as a serialized map keyed by participant
 * id. onCreate reads the active circle and that map; when either is missing it shows a generic
 * error and finishes. Otherwise it copies the map's keys and values into two lists and attaches
 * the adapter to the list view. For an unmodified HashMap, keySet and values iterate in the same
 * order, so index i in both lists refers to the same entry.
 */
package com.miritec.android.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.MessageThread;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.ui.views.RoundAvatarView;
import com.miritec.android.utils.ParticipantMap;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewThreadPeopleActivity extends NewBaseFragmentActivity {

    ArrayList<String> participantIds;
    ArrayList<MessageThread.Participant> participants;
    Circle circle;
    /**
     * Built at field init, but attached to the list only when onCreate finds both the circle and
     * the map.
     */
    private BaseAdapter adapter = new ParticipantAdapter(this);

    /**
     * The extra is read back in onCreate with a cast to HashMap, so the value stored here has to
     * deserialize as one.
     */
    public static void start(Context context, ParticipantMap<String, MessageThread.Participant> participantMap) {
        Intent intent = new Intent(context, ViewThreadPeopleActivity.class);
        intent.putExtra("EXTRA_PEOPLE", participantMap);
        context.startActivity(intent);
    }

    // ----------------------------------------------------------------------
    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.people));

        CircleStore circleStore = CircleStore.getInstance(this);
        circle = circleStore.getActiveCircle();
        @SuppressWarnings("unchecked")
        HashMap<String, MessageThread.Participant> people =
                (HashMap<String, MessageThread.Participant>) getIntent().getSerializableExtra("EXTRA_PEOPLE");

        if (circle == null || people == null) {
            Toast.makeText(getApplicationContext(), R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
            // The lists are left null on this path; finish returns control to the previous screen.
            finish();
        } else {
            participantIds = new ArrayList<String>(people.keySet());
            participants = new ArrayList<MessageThread.Participant>(people.values());

            ListView listView = (ListView) findViewById(android.R.id.list);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.message_thread_view_people;
    }

    /**
     * Holds a row's avatar and name views so they are found once per row view and not on each
     * bind.
     */
    static class ParticipantViewHolder {

        public RoundAvatarView avatar;
        public TextView participantName;

        public ParticipantViewHolder(View v) {
            avatar = (RoundAvatarView)v.findViewById(R.id.avatar);
            participantName = (TextView)v.findViewById(R.id.participant);
        }
    }
}
