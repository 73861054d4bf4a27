/*
 * Marker view interface that extends MvpView without adding any methods.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import com.miritec.kokocore.mvp.MvpView;

public interface EmergencyContactsListView2 extends MvpView {}
