/*
 * Drives the emergency contacts list. It extends BaseListPresenter over a queue of item
 * interactors and owns an EmergencyContactsPresenter flow that handles adding contacts. Lifecycle
 * calls reach that flow right after the base class handles them. Title events from contact items
 * open the contact detail through EmergencyContactsListPresenter2, and a deselection that leaves
 * no collected items routes back to the first-use screen through the navigator.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.content.Context;

import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor.EmergencyContactsNavigator;
import com.miritec.koko.safety.emergency_contacts.add_contact.EmergencyContactsPresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListPresenter;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;
import java.util.Queue;

public class EmergencyContactsListInteractor extends BaseListPresenter{

   /**
    * Built in the constructor with a dialog handler that only dismisses the dialog it receives,
    * and with the given circleId.
    */
   private final EmergencyContactsPresenter flow;
   private final EmergencyContactsListPresenter2 router;
    /**
     * The same queue is passed to the base class; onSubscribed scans it for ContactsListPresenter
     * entries.
     */
    private Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> items;
    private EmergencyContactsListPresenter presenter;
    private EmergencyContactsNavigator fueRouter;
   protected EmergencyContactsListInteractor(Scheduler subscribeScheduler, Scheduler observeScheduler, Queue items, EmergencyContactsListPresenter presenter, EmergencyContactsListPresenter2 fueInteractor, PublishSubject<ActivityEvent> activityEventsObservable, Context context, EmergencyContactUtil emergencyContactUtil, AnalyticsTracker analyticsTracker, Observable<CircleEntity> circleObservable, EmergencyContactsNavigator fueRouter, String circleId)
   {
       super(subscribeScheduler, observeScheduler, items, presenter);
      this.router=fueInteractor;
      this.items=items;
      this.presenter=presenter;
    this.fueRouter=fueRouter;
    flow = new EmergencyContactsPresenter( subscribeScheduler, observeScheduler, presenter,  fueInteractor, context,emergencyContactUtil, analyticsTracker,circleObservable,  dialog -> dialog.dismissDialog(),  activityEventsObservable,circleId);

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The base class starts first, then the flow resumes its manual selection; onPause
        // disposes that selection again.
        flow.resumeManualSelection();

    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stop clears all of the flow's disposables, whereas pause disposes only its manual
        // selection.
        flow.clearDisposables();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        flow.disposeManualSelection();
    }


    public void addContact() {
        // The add action goes through the flow, which shows the choice dialog.
        flow.showAddContactChoice();
    }


    @Override
    protected void onSubscribed() {
        // Only ContactsListPresenter entries are subscribed and other entries are skipped; the
        // casts through Object let the instanceof check compile against the generic element type.
        for (BaseListInteractor<ViewHolderModel, ListItemWrapper> listener : this.items) {
            if ((Object) listener instanceof ContactsListPresenter) {
                ContactsListPresenter checkedListener = (ContactsListPresenter) (Object) listener;
                // Title events are subscribed on the subscribe scheduler and observed on the
                // observe scheduler; each emitted string is passed on as a contact id.
                addDisposable(checkedListener.getTitleObservable().subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler())
                        .subscribe(this::onContactSelected));
                // No scheduler is set on this chain, so collectItems and the empty check run on
                // whichever thread emits the deselection.
                addDisposable(checkedListener.observeDeselected()
                        .map(this::getPosition)
                        .subscribe(this::notifyItemsChanged));
            }
        }

    }


    private void onContactSelected(String id) throws Exception {
        // Opens the detail screen for that id, passing the list presenter along.
        router.openContactDetail(presenter, id);
    }
    private List getPosition(BaseListInteractor.ListUpdate listUpdate) throws Exception {
        return collectItems(listUpdate);
    }

    private void notifyItemsChanged( List listWrapperList) throws Exception {
        // Example: deselecting the only remaining contact makes collectItems return a list of size
        // 0, which routes to the first-use screen. A non-empty result does nothing here.
        if(listWrapperList.size() == 0)
        {
            navigateToFue();
        }
    }
    void navigateToFue()
    {
        // The list presenter is the argument to route.
        fueRouter.route(presenter);
    }
}
