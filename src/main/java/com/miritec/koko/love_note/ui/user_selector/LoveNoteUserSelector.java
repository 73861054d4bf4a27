/*
 * Wraps a horizontal RecyclerView backed by a LoveNoteUserAdapter, so callers can set the user
 * list and a selection listener without touching the adapter. Every constructor chains to the
 * three-argument one, which inflates the layout and wires the list.
 */
package com.miritec.koko.love_note.ui.user_selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R;

import java.util.List;

public class LoveNoteUserSelector extends FrameLayout {

    RecyclerView recyclerView;
    LoveNoteUserAdapter adapter;

    public LoveNoteUserSelector(Context context) {
        this(context, null);
    }

    public LoveNoteUserSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoveNoteUserSelector(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this FrameLayout itself, so findViewById on the next line
        // searches it.
        inflate(getContext(), R.layout.love_note_user_selector, this);
        recyclerView = findViewById(R.id.user_list);
        adapter = new LoveNoteUserAdapter();
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both setters forward to the adapter created in initViews, so they work right after
     * construction.
     */
    public void setUserList(List<LoveNoteUser> userList) {
        adapter.setUsers(userList);
    }

    public void setUserSelectedListener(LoveNoteUserAdapter.OnUserSelectedListener listener) {
        adapter.setListener(listener);
    }
}
