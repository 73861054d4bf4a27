/*
 * Shows a history card for a stay at an unnamed place, with an address line, a time range and an
 * add-place-name button. bind builds a PlaceViewModel from the last record's coordinates and the
 * adapter position, and the view publishes that model on namePlaceSubject when the button is
 * clicked. The address comes from the record if it is set, or else from a reverse-geocode request
 * whose results arrive on the main thread and update both the text and the record. bind also
 * subscribes to the profile's change stream, and each change runs bind again under a refreshing
 * flag.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.KokoViewHelper;
import com.miritec.model_store.base.localstore.GeocodeId;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;
import com.miritec.model_store.repository.ReverseGeocodeRepository;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class UnknownPlaceCard {

    public static class UnknownPlaceCardHolder extends MemberCard2 {
        /**
         * True only while refreshAddress runs bind. During that time, startUpdates leaves the
         * change subscription alone, so it is not disposed from inside its own callback.
         */
        private boolean refreshing;
        private Disposable locationDisposable;
        /**
         * Kept so that the next bind can cancel a pending geocode. Otherwise a late result for a
         * previous record could overwrite this card's address.
         */
        private Subscription geocodeSubscription;

        public TextView addressView;
        public TextView eventTimeView;
        private PublishSubject<PlaceViewModel> namePlaceSubject;
        private ReverseGeocodeRepository placeStore;


        public UnknownPlaceCardHolder(Context context, UnknownPlaceCardView view,
                                      PublishSubject<ProfileRecord> profileClicks, PublishSubject<IntHolder> switchProfileClicks,
                                      PublishSubject<PlaceViewModel> namePlaceSubject, ReverseGeocodeRepository placeStore) {
            super(context, view, profileClicks, switchProfileClicks);
            addressView = view.address;
            eventTimeView = view.eventTime;
            this.namePlaceSubject = namePlaceSubject;
            this.placeStore = placeStore;
            // The view publishes on this subject itself when its add-place-name button is clicked.
            view.setNamePlaceSubject(namePlaceSubject);
        }


        @Override
        public void bind(ProfileRecord profile, int position) {
            super.bind(profile, position);

            final HistoryRecord record = profile.getLastRecord();
            profile.setIndex(getAdapterPosition());

            PlaceViewModel placeViewModel = new PlaceViewModel(new LatLng(record.getLatitude(), record.getLongitude()));
            placeViewModel.setPosition(getAdapterPosition());

            if (geocodeSubscription != null) {
                geocodeSubscription.cancel();
                geocodeSubscription = null;
            }

            // There are three cases. A specified address is trimmed and used as both the text and
            // the model's name. A valid location shows a placeholder and starts a reverse geocode.
            // Anything else shows the unknown-address text. The last two cases mark the model as
            // unknown.
            boolean fullAddressSpecified = record.isAddressSpecified();
            if (fullAddressSpecified) {
                String shortAddress = record.getAddress().trim();
                addressView.setText(shortAddress);
                placeViewModel.setName(shortAddress);
            } else if (record.hasValidLocation()) {
                addressView.setText(R.string.getting_address);
                reverseGeocode(record, record.latitude, record.longitude);
                placeViewModel.setUnknown(true);
            } else {
                addressView.setText(R.string.unknown_address);
                placeViewModel.setUnknown(true);
            }

            // The end time is passed before the start time, the same as in the trip card.
            long stopTime = this.profile.getEndTime();
            long startTime = this.profile.getTimestamp();
            eventTimeView.setText(TimeFormatter.formatTimeRangeWithDuration(context, stopTime, startTime));

            ((UnknownPlaceCardView) itemView).setPlaceViewModel(placeViewModel);

            // Runs on every bind, including refresh rebinds, where the refreshing flag turns it
            // into a no-op.
            startUpdates();
        }

        /**
         * Fetches the geocode on the computation scheduler and drops entities whose id does not
         * match these coordinates. Results are delivered on the main thread, so the view updates
         * happen there.
         */
        private void reverseGeocode(final HistoryRecord record, final Double lat, final Double lng) {

            placeStore.getGeocode(lat, lng)
                    .subscribeOn(Schedulers.computation())
                    .filter(reverseGeocodeEntity -> isSameGeocode(lat, lng, reverseGeocodeEntity))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ReverseGeocodeEntity>() {
                           Subscription subscription;

                           @Override
                           public void onSubscribe(Subscription s) {
                               subscription = s;
                               // Stored in the holder so that a later bind can cancel this
                               // request.
                               geocodeSubscription = s;
                               // Requests an unbounded number of items, so every matching entity
                               // is delivered.
                               subscription.request(Long.MAX_VALUE);
                           }

                           @Override
                           public void onNext(ReverseGeocodeEntity reverseGeocodeEntity) {
                               handleEntity(reverseGeocodeEntity);
                           }

                           @Override
                           public void onError(Throwable t) {
                               // A failed lookup shows the unknown-address text and leaves the
                               // record unchanged.
                               addressView.setText(R.string.unknown_address);
                           }

                           @Override
                           public void onComplete() {

                           }

                           public void handleEntity(ReverseGeocodeEntity entity) {
                               Preconditions.assertNotNull(entity);
                               // SUCCESS writes the addresses back into the record and shows the
                               // entity address inside the "near" string. IN_PROGRESS keeps the
                               // placeholder, and every other state shows the unknown-address
                               // text.
                               switch (entity.getRgcState()) {
                                   case SUCCESS:
                                       String msg = "RGC success " + entity;

                                       // Update the record
                                       record.setAddress(entity.getAddress1(), entity.getAddress2());
                                       record.setShortAddress(entity.getShortAddress(context));
                                       String shortAddress = String.format(context.getString(R.string.near), entity.getAddress(context));
                                       addressView.setText(shortAddress);
                                       break;

                                   case IN_PROGRESS:
                                       addressView.setText(R.string.getting_address);
                                       break;

                                   default:
                                       addressView.setText(R.string.unknown_address);
                                       break;
                               }
                           }
                       }
                    );
        }

        private static boolean isSameGeocode(Double lat, Double lng, ReverseGeocodeEntity reverseGeocodeEntity) throws Exception {
            // Builds a GeocodeId from the requested coordinates and compares its value with the
            // entity's id value. Entities stored for other coordinates fail this test.
            return new GeocodeId(lat, lng).getValue().equals(reverseGeocodeEntity.getId().getValue());
        }

        /**
         * Disposes any previous change subscription before subscribing again, so each holder keeps
         * at most one. Does nothing while a refresh is rebinding.
         */
        public void startUpdates() {
            if (!refreshing) {
                if (locationDisposable != null) {
                    locationDisposable.dispose();
                }
                locationDisposable = profile.getChangeStream()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::refreshAddress);
            }
        }

        private void refreshAddress(Boolean changed) throws Exception {
            refreshing = true;
            // The Boolean from the change stream is ignored. Every emission rebinds the current
            // profile at the stored position.
            bind(profile, position);
            refreshing = false;
        }

        /**
         * Nulling the field makes a repeated call a no-op. After this, startUpdates subscribes
         * fresh because there is nothing to dispose.
         */
        public void stopUpdates() {
            if (locationDisposable != null) {
                locationDisposable.dispose();
                locationDisposable = null;
            }
        }
    }

    public static class UnknownPlaceCardView extends LinearLayout {

        @BindView(R.id.near_address_tv) public TextView address;
        @BindView(R.id.event_time_tv) public TextView eventTime;
        @BindView(R.id.add_place_name_btn) Button addPlaceNameButton;

        /**
         * Set by the holder's constructor, and used by the click handler.
         */
        PublishSubject<PlaceViewModel> namePlaceSubject;
        /**
         * Replaced on every bind, so a click publishes the model from the latest bind.
         */
        PlaceViewModel placeViewModel;

        public void setNamePlaceSubject(PublishSubject<PlaceViewModel> namePlaceSubject) {
            this.namePlaceSubject = namePlaceSubject;
        }

        public void setPlaceViewModel(PlaceViewModel placeViewModel) {
            this.placeViewModel = placeViewModel;
        }

        public UnknownPlaceCardView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            inflate(context, R.layout.history_unknown_place_card, this)
                    .setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                    ));

            ButterKnife.bind(this);
            KokoViewHelper.setupView(this);

            // The button is hidden when the feature named isAddPlaceFromHistoryScreenDisabled is
            // enabled for any circle. Otherwise it is shown.
            addPlaceNameButton.setVisibility(Features.isEnabledForAnyCircle(context, "isAddPlaceFromHistoryScreenDisabled") ? View.GONE : View.VISIBLE);
            addPlaceNameButton.setOnClickListener(this::onAddPlaceClick);
        }

        private void onAddPlaceClick(View view) {
            // Publishes the current model. Before the first bind sets one, this publishes null.
            namePlaceSubject.onNext(placeViewModel);
        }

    }

}
