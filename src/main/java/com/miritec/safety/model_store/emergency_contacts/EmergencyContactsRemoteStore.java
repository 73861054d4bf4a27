/*
 * Fetches one circle's emergency contacts from the server and publishes the list to subscribers.
 * activate subscribes to the circle id stream and to an event bus stream; each new circle id or
 * bus event triggers a fetch whose parsed list goes into the BehaviorProcessor returned by
 * getAllObservable. activeCircleId is the shared state used by fetch, create and delete, and it
 * stays null, so nothing is fetched, until the parent id stream emits. setParentIdObservable must
 * therefore be called before activate, and deactivate only after activate.
 */
package com.miritec.safety.model_store.emergency_contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.base.remotestore.RemoteGsonAdapters;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.safety.api.SafetyApi;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactsRemoteStore extends RemoteStore<EmergencyContactEntity> {


    private final static String LOG_TAG = "EmergencyContactsRemoteStore";
    private SafetyApi emergencyContactsApi;
    private Observable<Bundle> emergencyContactsChangedObservable;
    /**
     * A BehaviorProcessor replays the latest list to each new subscriber. deactivate swaps in a
     * fresh one, so subscribers of the old processor get no further lists and later subscribers
     * start with nothing.
     */
    private BehaviorProcessor<List<EmergencyContactEntity>> getAllPublishSubject = BehaviorProcessor.create();
    private CompositeDisposable subscriptions;
    /**
     * Kept apart from subscriptions so activate can tell whether the circle id subscription is
     * still live and avoid subscribing twice.
     */
    private Disposable parentIdDisposable;
    private Observable<Identifier<String>> parentIdObservable;
    private Disposable emergencyContactsChangedDisposable;
    private String activeCircleId;
    private Gson gson;

    public EmergencyContactsRemoteStore(SafetyApi emergencyContactsApi, EventBus eventBus) {
        this.emergencyContactsApi = emergencyContactsApi;
        this.emergencyContactsChangedObservable = eventBus.observe(32);
        // Built once so every response is parsed with the id deserializer, which yields an empty
        // circle that the code then overwrites.
        gson = buildGson();
    }

    @Override
    public Flowable<List<EmergencyContactEntity>> getAllObservable() {
        return getAllPublishSubject;
    }

    @Override
    public Flowable<EmergencyContactEntity> getObservable(Identifier identifier) {
        Preconditions.fail("Not implemented");
        return Flowable.empty();
    }

    @Override
    public Observable<Result<EmergencyContactEntity>> delete(Identifier identifier) {
        Preconditions.fail("Not implemented");
        return Observable.empty();
    }

    /**
     * Sends first name, phone numbers and owner id, plus last name and url key only when they are
     * non-empty; emails are not sent. A JSONException while building the body returns a single
     * ERROR result without calling the server.
     */
    @Override
    public Observable<Result<EmergencyContactEntity>> create(EmergencyContactEntity emergencyContact) {
        JSONObject emergencyContactJson = new JSONObject();
        try {
            emergencyContactJson.put("firstName", emergencyContact.getFirstName());
            if (!TextUtils.isEmpty(emergencyContact.getLastName())) {
                emergencyContactJson.put("lastName", emergencyContact.getLastName());
            }
            // This local Gson only serializes the phone list, where ContactInfo entries come out
            // under "phone", "type" and "countryCode". It is scoped to the try block, so the
            // response below is parsed with the field built by buildGson.
            Gson gson = RemoteApiClient.createGson();
            String phoneNumberJson = gson.toJson(emergencyContact.getPhoneNumbers());
            JSONArray phoneArray = new JSONArray(phoneNumberJson);
            emergencyContactJson.put("phoneNumbers", phoneArray);
            if (!TextUtils.isEmpty(emergencyContact.getUrlKey())) {
                emergencyContactJson.put("urlKey", emergencyContact.getUrlKey());
            }
            emergencyContactJson.put("ownerId", emergencyContact.getOwnerId());
        } catch (JSONException e) {
            AppLog.logError(LOG_TAG, "JSONException " + e.toString());
            Preconditions.fail("JSONException " + e.toString());
            return Observable.just(new Result<>(Result.State.ERROR, null, emergencyContact));
        }
        final RequestBody body =
                RequestBody.create(MediaType.parse("application/json"),
                        emergencyContactJson.toString());
        // Captured now so the created contact is tagged with the circle the request went to, even
        // if activeCircleId changes before the response arrives.
        final String circleId = activeCircleId;
        return this.emergencyContactsApi
                .addEmergencyContact(circleId, body)
                .map(response ->  {
                    // Any failure in the request or in parsing, including a missing
                    // emergencyContact key, becomes one ERROR result carrying the entity that was
                    // sent, through onErrorReturn.
                    String responseJson = response.string();
                    JSONObject responseObj = new JSONObject(responseJson);
                    JSONObject emergencyContactJsonObj = responseObj.getJSONObject(EmergencyContactEntity.JSON_TAG_EMERGENCY_CONTACT);
                    EmergencyContactEntity newEmergencyContactEntity = gson.fromJson(emergencyContactJsonObj.toString(), EmergencyContactEntity.class);
                    // The response has no circle, so the one it was created in is set on the parsed id.
                    newEmergencyContactEntity.getId().setCircleId(circleId);
                    return new Result<>(Result.State.SUCCESS, null, newEmergencyContactEntity);
                }).onErrorReturn(throwable -> new Result<>(Result.State.ERROR, null, emergencyContact));
    }

    /**
     * Emits PENDING as soon as it is subscribed, then SUCCESS or ERROR once the server call ends.
     * The circle is read from activeCircleId at subscription time, and the contact is addressed by
     * the string form of its id.
     */
    @Override
    public Observable<Result<EmergencyContactEntity>> delete(EmergencyContactEntity emergencyContact) {
        return Observable.create(emitter -> {
            emitter.onNext(new Result<>(Result.State.PENDING, null, emergencyContact));
            emergencyContactsApi.deleteEmergencyContact(activeCircleId, emergencyContact.getId().toString())
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new CompletableObserver() {
                        Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onComplete() {
                            emitter.onNext(new Result<>(Result.State.SUCCESS, null, emergencyContact));
                            disposable.dispose();
                        }

                        @Override
                        public void onError(Throwable e) {
                            emitter.onNext(new Result<>(Result.State.ERROR, null, emergencyContact));
                            disposable.dispose();
                        }
                    });
        });
    }

    @Override
    public Observable<Result<EmergencyContactEntity>> update(EmergencyContactEntity emergencyContact) {
        Preconditions.fail("Not implemented");
        return Observable.empty();
    }

    /**
     * Each call starts a new CompositeDisposable. The circle id stream is subscribed only when it
     * has been set and no live subscription exists; every id it emits becomes activeCircleId and
     * triggers a fetch. The bus subscription refetches for the current circle on each event.
     */
    @Override
    public void activate(Context context) {
        subscriptions = new CompositeDisposable();
        if (parentIdObservable != null && (parentIdDisposable == null || parentIdDisposable.isDisposed())) {
            parentIdDisposable = parentIdObservable
                    .subscribe(emergencyContactsId -> {
                        activeCircleId = emergencyContactsId.getValue();
                        getEmergencyContacts();
                    });

            subscriptions.add(parentIdDisposable);
        }
        emergencyContactsChangedDisposable = emergencyContactsChangedObservable.subscribe( bundle->{
            getEmergencyContacts();
        });
    }

    @Override
    public void deactivate() {
        // Throws if activate has not run, since subscriptions is null then. Disposing it also
        // cancels the circle id subscription and any in-flight fetches, so the next activate
        // subscribes again.
        subscriptions.dispose();
        subscriptions = null;
        activeCircleId = null;
        getAllPublishSubject = BehaviorProcessor.create();
        if (emergencyContactsChangedDisposable != null && !emergencyContactsChangedDisposable.isDisposed()) {
            emergencyContactsChangedDisposable.dispose();
        }
    }

    /**
     * Does nothing while no circle is set. Otherwise it fetches, reads the emergencyContacts array
     * into entities, tags each with the circle captured before the request, and pushes the list
     * into the processor. Errors are only logged, so the processor is never terminated and keeps
     * accepting later lists.
     */
    private void getEmergencyContacts() {
        if (!TextUtils.isEmpty(activeCircleId)) {
            final String circleId = activeCircleId;
            emergencyContactsApi.getEmergencyContacts(circleId)
                    .observeOn(Schedulers.io())
                    .map(response -> {
                        String responseJson = response.string();
                        JSONObject jsonObject = new JSONObject(responseJson);
                        JSONArray contacts = jsonObject.getJSONArray(EmergencyContactEntity.JSON_TAG_EMERGENCY_CONTACTS);
                        Type type = new TypeToken<List<EmergencyContactEntity>>() {
                        }.getType();
                        List<EmergencyContactEntity> contactInfoList = gson.fromJson(contacts.toString(), type);
                        return (ArrayList<EmergencyContactEntity>) contactInfoList;
                    })
                    .flatMap(list -> Observable.fromIterable(list)
                            .map(entity -> {
                                // The circle id captured when the request was made is set on each
                                // element.
                                entity.getId().setCircleId(circleId);
                                return entity;
                            })
                            .toList()
                    )
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(subscription -> subscriptions.add(subscription))
                    .subscribe(activeMembers -> getAllPublishSubject.onNext(activeMembers),
                            error -> AppLog.logError(LOG_TAG, error.getMessage()));
        }
    }

    /**
     * The shared adapters go in first. Gson gives later registrations for a type precedence, so
     * the boolean and EmergencyContactId deserializers registered after them apply to those types.
     */
    private Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        RemoteGsonAdapters.registerAdapters(gsonBuilder);
        gsonBuilder.registerTypeAdapter(boolean.class, new RemoteGsonAdapters.BooleanDeserializer());
        gsonBuilder.registerTypeAdapter(EmergencyContactId.class, new EmergencyContactIdSerializer());
        return gsonBuilder.create();
    }

    public void setParentIdObservable(Observable<Identifier<String>> parentIdObservable) {
        this.parentIdObservable = parentIdObservable;
    }
}
