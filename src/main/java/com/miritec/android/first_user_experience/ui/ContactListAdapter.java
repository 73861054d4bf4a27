/*
 * Turns letter-grouped contacts into one flat, filterable list with section headers for a
 * pinned-header list view. filter() rebuilds an insertion-ordered map from letter to matching
 * contacts. Every position lookup (item, section, section start) walks that map in order and adds
 * up section sizes, so flat positions and section indices always agree with the current filter.
 * Each row binds a name and an optional checkbox from a shared selection map, and starts a
 * background task that loads the contact's photo. Clicks are forwarded shifted by one position,
 * and scrolls are passed on to an optional listener.
 */
package com.miritec.android.first_user_experience.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.Contact;
import com.miritec.android.first_user_experience.account.LetterContactsPair;
import com.miritec.android.shared.utils.BitmapFiles;
import com.pinnedheader.widget.PinnedHeaderAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactListAdapter extends PinnedHeaderAdapter implements AdapterView.OnItemClickListener {

    private final Context context;
    /**
     * The unfiltered source; filter() always rebuilds from it.
     */
    private final ArrayList<LetterContactsPair> letterContactsPairs;
    /**
     * Computed once from the input rather than the filtered map, so headers stay enabled even if a
     * filter leaves a single letter.
     */
    private final boolean hasMultipleSections;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Iteration order of this map defines every flat position and section index; it is refilled in
     * place so the same instance is kept.
     */
    private LinkedHashMap<String, List<Contact>> sectionsMap = new LinkedHashMap<String, List<Contact>>();
    private AbsListView.OnScrollListener scrollListener;
    private boolean showCheckboxes = true;
    /**
     * Only its keys, contact lookup keys, are read: a key that is present means the row is
     * checked. It is set from outside and may be null.
     */
    private HashMap<String, String> selectedContacts = null;

    public ContactListAdapter(Context context, ArrayList<LetterContactsPair> letterContactsPairs, boolean showCheckboxes) {
        this.context = context;
        this.letterContactsPairs = letterContactsPairs;
        this.hasMultipleSections = (letterContactsPairs.size() > 1);
        this.showCheckboxes = showCheckboxes;

        // An empty filter fills the map with every contact that has a non-empty full name.
        filter("");
    }

    public void setSelectedContacts(final HashMap<String, String> contacts) {
        this.selectedContacts = contacts;
    }

    /**
     * The match is a case-insensitive substring of the full name. For example "an" over A:[Ann,
     * Alex], D:[Dan] gives A:[Ann], D:[Dan], and a letter with no matches drops out, so section
     * indices shift. Pairs that share a letter merge into one section.
     */
    public void filter(final String inString) {
        final LinkedHashMap<String, List<Contact>> newSectionsMap = new LinkedHashMap<String, List<Contact>>();

        for (LetterContactsPair letterContactsPair : letterContactsPairs) {
            for (final Contact contact : letterContactsPair.contacts) {
                // Contacts without a full name are excluded even when the filter is empty.
                if (!TextUtils.isEmpty(contact.getFullName())) {
                    if (TextUtils.isEmpty(inString) || contact.getFullName().toLowerCase().contains(inString.toLowerCase())) {
                        if (!newSectionsMap.containsKey(letterContactsPair.letter)) {
                            newSectionsMap.put(letterContactsPair.letter, new ArrayList<Contact>());
                        }

                        newSectionsMap.get(letterContactsPair.letter).add(contact);
                    }
                }
            }
        }

        sectionsMap.clear();
        sectionsMap.putAll(newSectionsMap);

        notifyDataSetChanged();
    }

    /**
     * Sums the section sizes on each call; it is never cached.
     */
    @Override
    public int getCount() {
        int count = 0;

        for (List<Contact> contacts : sectionsMap.values()) {
            count += contacts.size();
        }

        return count;
    }

    @Override
    public Object getItem(final int inPos) {
        return getContact(inPos);
    }

    @Override
    public long getItemId(final int inPosition) {
        // The id is the position itself, so ids change whenever the filter changes.
        return inPosition;
    }

    /**
     * With section sizes A=2 and D=1, position 2 skips A's two rows and returns D's first contact;
     * any position outside the total returns null.
     */
    public Contact getContact(final int inPosition) {
        int count = 0;

        for (List<Contact> contacts : sectionsMap.values()) {
            if (inPosition >= count && inPosition < count + contacts.size()) {
                return contacts.get(inPosition - count);
            }

            count += contacts.size();
        }

        return null;
    }

    @Override
    protected void bindSectionHeader(View inView, int inPosition, boolean firstPostFix) {
        // A header is drawn only on rows the base class flags and only when the input had several
        // letters; a negative position hides it.
        if (firstPostFix && hasMultipleSections && inPosition >= 0) {
            inView.findViewById(R.id.header).setVisibility(View.VISIBLE);
            final TextView textView = (TextView) inView.findViewById(R.id.header_text);
            textView.setText(getSectionNames()[getSectionForPosition(inPosition)]);
        } else {
            inView.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    @Override
    public View getItemView(final int inPosition, final View inConvertView, final ViewGroup inParent) {
        final View listItem;

        // If no view was given, create a new one
        if (inConvertView == null) {
            listItem = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.onboarding_contact_list_item, null);
        } else {
            listItem = inConvertView;
        }

        final TextView textView = (TextView) listItem.findViewById(R.id.txt_display_name);

        final Contact contact = getContact(inPosition);
        textView.setText(contact.getFullName());

        // Get the ImageView and set the photo with help of an AsyncTask
        final ImageView photoView = (ImageView) listItem.findViewById(R.id.picture);
        // The photo view's tag holds the lookup key of the photo it was last given, so a recycled
        // row showing the same contact skips a reload.
        final String photoViewTag = (String) photoView.getTag();

        ContactImageTask task;

        if (photoViewTag == null || !photoViewTag.equals(contact.getLookupKey())) {
            // The row's tag holds its running photo task, which is cancelled so a late result
            // can't land on a row now showing another contact.
            task = (ContactImageTask) listItem.getTag();

            if (task != null) {
                task.cancel(true);
            }

            // The task's constructor sets the placeholder avatar at once, before loading starts.
            task = new ContactImageTask(context, photoView, contact.getLookupKey());
            task.execute(new Void[0]);

            // Keep the task on the view so it can be cancelled when the view is recycled
            listItem.setTag(task);

            // Set a tag to identify the photo to this ImageView instance
            photoView.setTag(contact.getLookupKey());
        }

        if (showCheckboxes) {
            if (selectedContacts != null) {
                // Checkbox state is read from the shared map at bind time, so the map has to be
                // updated before the list is redrawn.
                boolean isInviteable = selectedContacts.containsKey(contact.getLookupKey());
                ((CheckBox) listItem.findViewById(R.id.check)).setChecked(isInviteable);
            }
        } else {
            // With checkboxes off, they are hidden on every bind.
            listItem.findViewById(R.id.check).setVisibility(View.GONE);
        }

        return listItem;
    }

    @Override
    public void configurePinnedHeader(final View inView, final int inPosition, final int inCount) {
        // -1 from getSectionForPosition means no section applies, and the header is hidden.
        if (inPosition != -1 && hasMultipleSections) {
            ((TextView) inView.findViewById(R.id.header_text)).setText(getSectionNames()[getSectionForPosition(inPosition)]);
        } else {
            inView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamping: with 3 sections, 5 becomes 2 and -1 becomes 0. An empty map ends with -1 and
        // falls through to return 0.
        if (section < 0) {
            section = 0;
        } else if (section >= sectionsMap.size()) {
            section = sectionsMap.size() - 1;
        }

        // With sizes 2, 1 and 4, section 2 starts at 2 + 1 = 3.
        int count = 0;
        int lastCount = 0;

        for (List<Contact> contacts : sectionsMap.values()) {
            if (section == lastCount) {
                return count;
            }

            count += contacts.size();
            lastCount++;
        }

        return 0;
    }

    /**
     * This is the inverse of getPositionForSection: with sizes 2, 1 and 4, position 3 is section
     * 2; positions past the end give -1.
     */
    @Override
    public int getSectionForPosition(final int position) {
        int count = 0;
        int lastCount = 0;

        for (List<Contact> contacts : sectionsMap.values()) {
            if (position >= count && position < count + contacts.size()) {
                return lastCount;
            }

            count += contacts.size();
            lastCount++;
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return getSectionNames();
    }

    public String[] getSectionNames() {
        // Names come in map order, so index i matches the section numbers used above.
        final String[] sections = new String[sectionsMap.size()];

        int i = 0;

        for (final String section : sectionsMap.keySet()) {
            sections[i] = section;
            i++;
        }

        return sections;
    }

    /**
     * The position is shifted by one while the id is passed unchanged; itemClickListener must be
     * set before the first click.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The list has a header view in front of the contacts
        itemClickListener.onItemClick(parent, view, position - 1, id);
    }

    public void setItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setScrollListener(final AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // Scroll events reach the extra listener only after the base class has handled them.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Loads one contact photo off the UI thread for a single ImageView and is cancelled when the
     * row is rebound.
     */
    private class ContactImageTask extends AsyncTask {

        private final ImageView imageView;
        private final ContentResolver contentResolver;
        private final String contactLookupKey;

        public ContactImageTask(Context context, ImageView imageView, String contactLookupKey) {
            this.contentResolver = context.getContentResolver();
            this.imageView = imageView;
            this.contactLookupKey = contactLookupKey;

            // Set default image
            this.imageView.setImageResource(R.drawable.avatar);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Parameters come from execute(new Void[0]) and are unused.
            return loadPhoto((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask skips onPostExecute for cancelled tasks, so a cancelled load never
            // replaces a rebound row's image.
            setPhoto((Bitmap) result);
        }

        @Override
        protected void onCancelled(Object result) {
        }

        protected Bitmap loadPhoto(Void... params) {
            return queryPhoto(contactLookupKey);
        }

        private Bitmap queryPhoto(String displayLookupKey) {
            // An empty key yields null, which setPhoto turns into the placeholder avatar.
            if (TextUtils.isEmpty(displayLookupKey)) {
                return null;
            }

            // The lookup key is resolved to a contact URI; an unknown key gives null and therefore
            // no photo.
            Uri lookupUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(),
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, displayLookupKey));

            if (lookupUri != null) {
                final InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, lookupUri);

                if (inputStream != null) {
                    return BitmapFiles.decodeSampledBitmap(inputStream, null);
                }
            }

            return null;
        }

        /**
         * A null bitmap, from no contact or no photo, restores the placeholder avatar.
         */
        protected final void setPhoto(Bitmap drawable) {
            if (drawable != null) {
                imageView.setImageBitmap(drawable);
            } else {
                imageView.setImageResource(R.drawable.avatar);
            }
        }
    }
}
