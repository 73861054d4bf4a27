/*
 * List row for one emergency contact, placed under a contacts-list header. Its key combines the
 * contact id with the header's identifier, and both equals and hashCode use that key, so two cells
 * for the same contact under the same header compare equal. Binding fills the holder with the
 * name, a pending label and an avatar loaded off the main thread, and unbinding disposes that
 * avatar load.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.safety.emergency_contacts.model.EmergencyContactData;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ContactsListCell extends AbstractListItemWithModel {
    private final EmergencyContactData contact;
    private final ListItem.ItemKey identifier;

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        // The adapter passes plain RecyclerView holders; createViewHolder always makes a
        // BenefitViewHolder, so the cast matches holders this item created.
        unbindViewHolder(adapter, (BenefitViewHolder) holder, position);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List stringList) {
        bindViewHolder(adapter, (BenefitViewHolder) holder, position, stringList);
    }

    public ContactsListCell(ListItemWrapper<ContactsListHeader> header, String identifier, EmergencyContactData contact) {
        super(header.getItem());
        // The second part comes from the header, so the same contact id under a different header
        // gives a different key.
        this.identifier = new ListItem.ItemKey(identifier, header.getItem().getKey().getIdentifier());
        this.contact = contact;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContactsListCell) {
            ContactsListCell cell = (ContactsListCell) obj;
            // Compares against the other cell's key, which is that cell's identifier field.
            return identifier.equals(cell.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.emergency_contacts_list_cell;
    }

    @Override
    public BenefitViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new BenefitViewHolder(view, adapter);
    }

    public void bindViewHolder(FlexibleAdapter adapter, BenefitViewHolder holder, int position, List stringList) {
        holder.bindContact(contact);
    }

    public void unbindViewHolder(FlexibleAdapter adapter, BenefitViewHolder holder, int position) {
        holder.dispose();
    }


    /**
     * Holder whose three views are filled by ButterKnife at construction; it keeps at most one
     * avatar subscription at a time.
     */
    public class BenefitViewHolder extends FlexibleViewHolder {

        @BindView(R2.id.image)
        ImageView image;

        @BindView(R2.id.name)
        TextView name;

        @BindView(R2.id.pending)
        TextView pending;

        private Disposable disposable;

        public BenefitViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }

        public void bindContact(EmergencyContactData contact) {
            // Shows the first name alone when the last name is null or empty, and otherwise joins
            // both with one space: first "A" with last "" gives "A", and first "A" with last "B"
            // gives "A B".
            name.setText(TextUtils.isEmpty(contact.getLastName()) ? contact.getFirstName() : contact.getFirstName() + " " + contact.getLastName());
            // An accepted value of 0 shows the pending label; any other value hides it and frees
            // its space.
            pending.setVisibility(contact.getAccepted() == 0 ? View.VISIBLE : View.GONE);
            // A recycled holder may still be loading the previous contact's avatar, and disposing
            // it stops that bitmap from landing on this row.
            if (disposable != null) {
                disposable.dispose();
            }
            // The avatar is decoded on the io scheduler and set on the main thread, because views
            // may only be touched there; errors are logged, not rethrown.
            disposable = new AvatarBitmapBuilder(new BitmapRenderer())
                .loadAvatar(image.getContext(), contact.getAvatarInfo())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::setAvatar, BenefitViewHolder::logError);
        }

        private void setAvatar(Bitmap bitmap) throws Exception {
            image.setImageBitmap(bitmap);
        }

        private static void logError(Throwable error) throws Exception {
            L360Log.logError(TAG, error.getMessage());
        }

        public void dispose() {
            disposable.dispose();
        }
    }

    /**
     * Log tag used by logError.
     */
    private static final String TAG = ContactsListCell.class.getSimpleName();
}
