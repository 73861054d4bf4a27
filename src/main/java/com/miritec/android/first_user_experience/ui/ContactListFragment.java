/*
 * Shows contacts from the arguments in a pinned-header list that scrolls in step with an outer
 * ScrollView. The adapter is created only once three things are in place: the view from
 * onCreateView, the outer ScrollView from setScrollParams (either call may come first) and a
 * spacer header sized to the outer header. That spacer is why the adapter shifts click positions
 * by one. Selections handed in before the adapter exists are kept and passed on when it is built.
 * Row clicks go to a ContactSelectListener, and then the list is redrawn.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.Contact;
import com.miritec.android.first_user_experience.account.LetterContactsPair;
import com.miritec.android.shared.utils.AppUtils;
import com.pinnedheader.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private PinnedHeaderListView listView;
    private TextView emptyView;
    private View rootView;
    private ArrayList<LetterContactsPair> contacts;
    /**
     * Overwritten from the arguments in onAttach.
     */
    private boolean multiSelectEnabled = true;
    private ContactSelectListener contactSelectListener;
    /**
     * Holds selections that arrive before the adapter exists; setupAdapterIfReady passes them on.
     */
    private HashMap<String, String> selectedContacts;
    /**
     * Header views queued while listView is null; onCreateView adds them and clears the queue.
     */
    private final List<View> pendingHeaderViews = new ArrayList<View>();
    private int topPadding = 0;
    private ContactListAdapter adapter;
    /**
     * The outer header height from setScrollParams, used for the spacer height and as the outer
     * scroll target.
     */
    private int scrollOffset = 0;
    private ScrollView scrollView;

    /**
     * Turned on only by setScrollParams, so the list doesn't move any outer view before then.
     */
    private boolean isScrollSyncEnabled;

    private AbsListView.OnScrollListener scrollSyncListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isScrollSyncEnabled && scrollView != null) {
                // While row 0, the spacer, is visible, the outer view scrolls by how far the
                // spacer's top has gone above the list, for example a top of -40 gives 40. Past
                // it, the outer view stays at scrollOffset.
                if (firstVisibleItem == 0) {
                    int realignAmount = 0;

                    boolean hasHeader = listView.getChildCount() > 0;
                    if (hasHeader) {
                        realignAmount = -listView.getChildAt(0).getTop();
                    }

                    scrollView.smoothScrollTo(0, realignAmount);
                } else {
                    scrollView.smoothScrollTo(0, scrollOffset);
                }
            }
        }
    };

    public static ContactListFragment newInstance(ArrayList<LetterContactsPair> contacts, boolean multiSelectEnabled) {
        ContactListFragment contactListFragment = new ContactListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("EXTRA_CONTACTS", contacts);
        args.putBoolean("EXTRA_MULTI_SELECT_ENABLE", multiSelectEnabled);
        contactListFragment.setArguments(args);

        return contactListFragment;
    }

    /**
     * Static so the same wiring can be used elsewhere. An empty or null contact list hides the
     * list view, and a pinned header is used only with more than one letter group. The adapter
     * itself is the click listener and forwards to itemClickListener one position earlier.
     */
    public static ContactListAdapter setupAdapter(Context context, PinnedHeaderListView listView, AdapterView.OnItemClickListener itemClickListener, ArrayList<LetterContactsPair> contacts, boolean multiSelectEnabled) {
        ContactListAdapter contactListAdapter = new ContactListAdapter(context, contacts, multiSelectEnabled);

        if (contacts != null && contacts.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            View headerView = LayoutInflater.from(context).inflate(R.layout.onboarding_contact_list_header_item, listView, false);
            if (contacts.size() > 1) {
                listView.setPinnedHeaderView(headerView);
            }
            listView.setAdapter(contactListAdapter);
            listView.setOnItemClickListener(contactListAdapter);
            contactListAdapter.setItemClickListener(itemClickListener);
        } else {
            listView.setVisibility(View.GONE);
        }

        return contactListAdapter;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        final Bundle args = getArguments();
        // Read in onAttach so the values are ready before onCreateView.
        contacts = args.getParcelableArrayList("EXTRA_CONTACTS");
        multiSelectEnabled = args.getBoolean("EXTRA_MULTI_SELECT_ENABLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.onboarding_contact_list, null);

        listView = (PinnedHeaderListView) rootView.findViewById(R.id.lsComposer);

        // With null contacts nothing is wired up, and the adapter is never built.
        if (contacts != null) {
            emptyView = (TextView) rootView.findViewById(android.R.id.empty);
            // The empty view is pushed down by the header height so its text isn't hidden under
            // the outer header.
            emptyView.setPadding(0, scrollOffset, 0, 0);

            if (contacts.size() == 0) {
                emptyView.setText(R.string.no_contacts_found);
            }
            listView.setEmptyView(emptyView);

            for (View view : pendingHeaderViews) {
                listView.addHeaderView(view);
            }

            pendingHeaderViews.clear();

            applyLayout();

            rootView.setPadding(rootView.getPaddingLeft(), topPadding, rootView.getPaddingRight(), rootView.getPaddingBottom());
        }

        return rootView;
    }

    /**
     * A header must already be in the list, because the adapter's one-position click shift assumes
     * one.
     */
    private void setupAdapterIfReady() {
        if (listView == null) {
            return;
        }

        if (listView.getHeaderViewsCount() > 0 && contacts != null) {
            adapter = setupAdapter(this.getActivity(), listView, this, contacts, multiSelectEnabled);
            adapter.setScrollListener(scrollSyncListener);

            // Selections are passed on only in multi-select mode, where the rows show checkboxes.
            if (multiSelectEnabled && selectedContacts != null) {
                adapter.setSelectedContacts(selectedContacts);
            }
        }
    }

    public void setContactSelectListener(ContactSelectListener contactSelectListener) {
        this.contactSelectListener = contactSelectListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position has already been shifted by the adapter. Redrawing afterwards makes the
        // checkboxes re-read the selection map.
        contactSelectListener.onContactSelected(adapter.getContact(position));
        adapter.notifyDataSetChanged();
    }

    /**
     * Before the adapter exists the map is stored; afterwards it is handed straight to the
     * adapter.
     */
    public void setSelectedContacts(HashMap<String, String> contacts) {
        if (adapter == null) {
            this.selectedContacts = contacts;
        } else {
            adapter.setSelectedContacts(contacts);
        }
    }

    /**
     * The adapter must already exist.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Enables scroll syncing; whether the layout is applied now or later in onCreateView depends
     * on which of the two runs last.
     */
    public void setScrollParams(ScrollView scrollView, int topPadding, int headerHeight) {
        this.scrollView = scrollView;
        this.topPadding = topPadding;
        this.scrollOffset = headerHeight;
        this.isScrollSyncEnabled = true;

        applyLayout();
    }

    private void applyLayout() {
        // All three are needed; the first call that finds them together builds the layout and the
        // adapter.
        if (rootView == null || listView == null || scrollView == null) {
            return;
        }

        applyTopPadding(topPadding);
        applyHeaderSpacing(scrollOffset);
        setupAdapterIfReady();
    }

    private void applyTopPadding(int value) {
        rootView.setPadding(rootView.getPaddingLeft(), topPadding, rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    /**
     * The spacer is added only while the list has no headers, so repeated calls add at most one.
     * It is one dp shorter than the header, converted by AppUtils.dpToPx, and the empty view gets
     * the same offset.
     */
    private void applyHeaderSpacing(int value) {
        if (listView.getHeaderViewsCount() == 0) {
            int adjustedOffset = value - AppUtils.dpToPx(getActivity(), 1);

            if (emptyView != null) {
                emptyView.setPadding(0, adjustedOffset, 0, 0);
            }

            addHeaderView(createSpacerView(adjustedOffset));
        }
    }

    private View createSpacerView(int height) {
        View view = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        return view;
    }

    private void addHeaderView(View view) {
        if (listView != null) {
            listView.addHeaderView(view);
        } else {
            // Queued until onCreateView creates listView.
            pendingHeaderViews.add(view);
        }
    }

    public void filter(String searchTerm) {
        // Does nothing until the adapter exists.
        if (adapter != null) {
            adapter.filter(searchTerm);
        }
    }

    public void scrollToTop() {
        // This acts only while the spacer row is first. The offset of -scrollOffset places row 0
        // that many pixels above the top; listView must already exist.
        if (listView.getFirstVisiblePosition() == 0) {
            listView.setSelectionFromTop(0, -scrollOffset);
        }
    }

    public interface ContactSelectListener {
        void onContactSelected(Contact contact);
    }
}
