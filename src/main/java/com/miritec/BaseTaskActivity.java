package com.miritec;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;

import com.miritec.android.data.family.FamilyMember;

/**
 * Base of the older generation's alert and helper screens. The screen shows its layout through
 * one of the create helpers; each time it is bound to the update service its data and location
 * are refreshed ({@link #refreshData()}, {@link #refreshLocation()}). A screen with no layout of its
 * own (the phone-options popup) shows itself from {@link #showPhoneOptions()} when created.
 */
public class BaseTaskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPhoneOptions();
    }

    /**
     * Same as {@link #createWithLayout(Bundle, int)}.
     */
    protected void setupContent(Bundle savedInstanceState, int layoutId) {
        createWithLayout(savedInstanceState, layoutId);
    }

    /**
     * Same as {@link #createWithLayout(Bundle, int)}.
     */
    protected void initLayout(Bundle savedInstanceState, int layoutId) {
        createWithLayout(savedInstanceState, layoutId);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        refreshData();
        refreshLocation();
    }

    /**
     * Reloads what the screen shows; runs each time the update service is connected.
     */
    public void refreshData() {
    }

    /**
     * Shows the location the screen is about again; runs after {@link #refreshData()}.
     */
    public void refreshLocation() {
    }

    /**
     * Shows the screen's own popup; runs from {@link #onCreate(Bundle)} for a screen that has no
     * layout.
     */
    public void showPhoneOptions() {
    }

    /**
     * The member the screen is about: the "com.miritec.ui.FAMILY_MEMBER" extra, or null.
     */
    public FamilyMember getFamilyMember() {
        return getIntent().getParcelableExtra("com.miritec.ui.FAMILY_MEMBER");
    }

    /**
     * Same as {@link #getFamilyMember()}.
     */
    public FamilyMember getMember() {
        return getFamilyMember();
    }

    /**
     * The first name of the member the screen is about, else the "com.miritec.ui.FIRST_NAME" extra.
     */
    public String getFirstName() {
        FamilyMember member = getFamilyMember();
        return member != null ? member.getFirstName() : getIntent().getStringExtra("com.miritec.ui.FIRST_NAME");
    }

    /**
     * The last name of the member the screen is about, else the "com.miritec.ui.LAST_NAME" extra.
     */
    public String getLastName() {
        FamilyMember member = getFamilyMember();
        return member != null ? member.getLastName() : getIntent().getStringExtra("com.miritec.ui.LAST_NAME");
    }

    /**
     * The user id of the member the screen is about, else the "com.miritec.ui.USER_ID" extra.
     */
    public String getUid() {
        FamilyMember member = getFamilyMember();
        return member != null ? member.getUserID() : getIntent().getStringExtra("com.miritec.ui.USER_ID");
    }
}
