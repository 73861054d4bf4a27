/*
 * Shows one list row for a place: the address as tappable text and the name in an editable field.
 * bindHolder fills the holder's views from the place and from any name typed so far, then
 * subscribes to the holder's address taps and name changes. Taps are forwarded to eventSubject,
 * and each name change goes to placeNameSubject and into placeName. Each new bind, and
 * unbindHolder, first disposes of the previous two subscriptions, so only one holder feeds the
 * cell at a time. Callers listen through getEventSubject and getPlaceNameSubject.
 */
package com.miritec.koko.places.edit.place_details;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_ui.TextFieldFormView;
import com.miritec.kokocore.utils.DisposableUtils;
import com.miritec.model_store.base.localstore.PlaceEntity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Cell of the edit place details screen that shows the place address
 * and lets the user edit the place name.
 */
public class EditPlaceDetailsCell extends AbstractListItemWithModel
{

    /**
     * Built from the given id plus the header key's identifier; equals compares only this key.
     */
    private final ItemKey identifier;

    // privately managed subjects that will be reflected in the publicly available Observables
    private final PublishSubject<Object> eventSubject;
    /**
     * Receives each text change of the name field while a holder is bound.
     */
    private PublishSubject<String> placeNameSubject = PublishSubject.create();

    /**
     * Subscriptions to the bound holder's streams; null before the first bind and after
     * unsubscribe.
     */
    private Disposable clickDisposable;
    private Disposable textDisposable;

    // the place info that is passed in
    private final PlaceEntity place;

    // the place name which can be edited in the cell
    private String placeName;

    public EditPlaceDetailsCell(ListItemWrapper<EditPlaceListHeader> header,
            PlaceEntity place, String placeName, String id)
    {
        super(header.getItem());
        identifier = new ItemKey(id, header.getItem().getKey().getIdentifier());
        this.place = place;
        this.placeName = placeName;
        eventSubject = PublishSubject.create();
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position) {
        unbindHolder(adapter, (PlaceDetailsCellViewHolder) viewHolder, position);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindHolder(adapter, (PlaceDetailsCellViewHolder) viewHolder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    @Override
    public ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EditPlaceDetailsCell) {
            EditPlaceDetailsCell c = (EditPlaceDetailsCell)o;
            // Two cells are equal when their keys match, even if their place or name differ.
            return identifier.equals(c.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_place_details_view;
    }

    public PlaceDetailsCellViewHolder newViewHolder(View view, final FlexibleAdapter flexibleAdapter) {
        return new PlaceDetailsCellViewHolder(view, flexibleAdapter);
    }

    public void bindHolder(FlexibleAdapter adapter, PlaceDetailsCellViewHolder holder, int position, List payloads) {

        // configure initial state
        holder.placeNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        holder.placeNameEditText.clearErrorState();
        holder.placeNameEditText.setEditTextHint(R.string.name_this_place);
        // only use disk name if there isn't a name currently specified
        String name = (placeName != null) ? placeName : place.getName();
        holder.placeNameEditText.setText(name);
        // Puts the cursor after the last character; for the name "Home" the selection goes to 4.
        holder.placeNameEditText.setEditTextSelection(name.length());
        holder.placeAddressTextView.setText(place.getAddress());
        holder.placeNameEditText.setStartIcon(R.drawable.ic_bookmark_black);
        // Drops the subscriptions from an earlier bind before making new ones, so a recycled
        // holder does not forward events twice.
        unsubscribe();

        // Address taps go to eventSubject, which EditPlacePresenter turns into a save.
        clickDisposable = holder.addressClicks.subscribe(eventSubject::onNext);
        // nameChanges is built with Observable.create, so this subscription is what installs the
        // text watcher on the name field.
        textDisposable = holder.nameChanges.subscribe(charSequence -> {
            onNameChanged(holder, charSequence);
        });
    }

    /**
     * Emits changes in the name of the place. Also if the
     * name is empty, an error message is shown in the name text view
     */
    private void onNameChanged(PlaceDetailsCellViewHolder holder, CharSequence charSequence) throws Exception
    {
        String newName = charSequence.toString();
        placeNameSubject.onNext(newName);
        // An empty name shows the please_enter_a_place_name error, and any other length clears it;
        // for example, deleting the only letter of "A" sets the error, and typing "B" afterwards
        // removes it.
        if (charSequence.length() == 0) {
            holder.placeNameEditText.setErrorState(holder.placeAddressTextView.getContext().getString(R.string.please_enter_a_place_name));
        } else {
            holder.placeNameEditText.clearErrorState();
        }
        // Kept so that a later rebind shows what the user typed instead of the stored name.
        placeName = newName;
    }

    public void unbindHolder(FlexibleAdapter adapter, PlaceDetailsCellViewHolder holder, int position) {

        super.unbindViewHolder(adapter, holder, position);
        // Without this, the cell would keep listening to a holder that the adapter may reuse for
        // another item.
        unsubscribe();
    }

    private void unsubscribe()
    {
        DisposableUtils.disposeQuietly(clickDisposable);
        // The fields are reset so that the cell keeps no reference to the old holder's streams.
        clickDisposable = null;
        DisposableUtils.disposeQuietly(textDisposable);
        textDisposable = null;
    }

    /**
     * Returns an observable that will emit when the user taps the
     * place address.
     */
    public Observable<Object> getEventSubject() {
        return eventSubject;
    }

    public Observable<String> getPlaceNameSubject() {
        return placeNameSubject;
    }

    /**
     * Holds the row's views and exposes them as Rx streams: addressClicks for taps on the address
     * text and nameChanges for edits to the name field.
     */
    public static class PlaceDetailsCellViewHolder extends eu.davidea.viewholders.FlexibleViewHolder
            implements View.OnClickListener
    {

        @BindView(R.id.edit_place_name_edit_text)
        TextFieldFormView placeNameEditText;
        @BindView(R.id.edit_place_address_text_view)
        TextView placeAddressTextView;

        Observable<Object> addressClicks;
        Observable<CharSequence> nameChanges;

        public PlaceDetailsCellViewHolder(View view,
                FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
            ButterKnife.bind(this, view);
            // RxView.clicks emits one item for each tap on the address text.
            addressClicks = com.jakewharton.rxbinding2.view.RxView.clicks(placeAddressTextView);
            /**
             * Emits name text changes.
             */
            nameChanges = Observable.create(this::bindTextWatcher);
        }

        private void bindTextWatcher(ObservableEmitter<CharSequence> sEmitter)
                throws Exception
        {
            // Only onTextChanged emits, and it passes the whole current text, so each edit is
            // reported once with the full name rather than just the changed part.
            placeNameEditText.setExternalTextWatcher(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    sEmitter.onNext(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });
        }
    }
}
