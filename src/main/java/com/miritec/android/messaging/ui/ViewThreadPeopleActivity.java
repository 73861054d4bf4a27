/*
 * Lists the participants of a message thread. start puts the participant map into the Intent, and
 * onCreate reads it back, splits it into parallel lists of ids and Participant objects, and
 * attaches the adapter. Each row shows the participant's name and, when the id belongs to the
 * active circle, that member's avatar. Rows are display-only.
 */
package com.miritec.android.messaging.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.CloneableHashMap;
import com.miritec.android.shared.views.RoundAvatarView;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewThreadPeopleActivity extends NewBaseFragmentActivity {

    private static final String EXTRA_PEOPLE = "EXTRA_PEOPLE";

    private Circle circle;

    private ArrayList<String> participantIds;
    private ArrayList<MessageThread.Participant> participants;

    /**
     * The map travels as a Serializable extra, and onCreate casts it back to a HashMap.
     */
    public static void start(Context context, CloneableHashMap<String, MessageThread.Participant> participants) {
        Intent intent = new Intent(context, ViewThreadPeopleActivity.class);
        intent.putExtra(EXTRA_PEOPLE, participants);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.people));

        circle = CirclesManager.getInstance(this).getActiveCircle();

        Preconditions.checkNotNull(circle);

        HashMap<String, MessageThread.Participant> participants = (HashMap<String, MessageThread.Participant>) getIntent().getSerializableExtra(EXTRA_PEOPLE);

        Preconditions.checkNotNull(participants);

        // If either value is missing, the activity shows a generic error and closes before
        // touching the list.
        if (circle == null || participants == null) {
            Toast.makeText(getApplicationContext(), R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // keySet and values of the same unmodified HashMap iterate in the same order, so index i
        // in both lists refers to one participant. getView depends on that pairing.
        this.participantIds = new ArrayList<String>(participants.keySet());
        this.participants = new ArrayList<MessageThread.Participant>(participants.values());

        ListView list = (ListView) findViewById(android.R.id.list);
        // The adapter is attached only here, after both lists exist, because its getCount reads
        // participantIds.
        list.setAdapter(adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.message_thread_view_people;
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return participantIds.size();
        }

        @Override
        public Object getItem(int position) {
            return participantIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled rows cannot be selected or clicked.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered, and its holder is stored in
            // the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(ViewThreadPeopleActivity.this).inflate(R.layout.message_thread_view_people_item, parent, false);
                ParticipantViewHolder holder = new ParticipantViewHolder(convertView);
                convertView.setTag(holder);
            }
            ParticipantViewHolder holder = (ParticipantViewHolder) convertView.getTag();

            // Participants not found in the active circle get an invisible avatar, which still
            // takes up space so the names stay aligned.
            FamilyMember member = circle.getFamilyMember(participantIds.get(position));
            if (member != null) {
                holder.avatar.setFamilyMember(member);
                holder.avatar.setVisibility(View.VISIBLE);
            } else {
                holder.avatar.setVisibility(View.INVISIBLE);
            }

            holder.participantName.setText(participants.get(position).name);

            return convertView;
        }
    };

    /**
     * Caches the avatar and name views of one row.
     */
    private static class ParticipantViewHolder {
        public RoundAvatarView avatar;
        public TextView participantName;

        public ParticipantViewHolder(View root) {
            avatar = (RoundAvatarView) root.findViewById(R.id.avatar);
            participantName = (TextView) root.findViewById(R.id.participant);
        }
    }
}
