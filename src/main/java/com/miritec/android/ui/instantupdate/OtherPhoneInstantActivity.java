/*
 * Shows a light-themed dialog for the family member this screen tracks, offering to locate that
 * phone now or to open its profile. showPhoneOptions builds the dialog. Its list, Cancel and
 * dismiss listeners each receive this activity, so they can call familyMemberOf to reach the
 * member returned by getFamilyMember.
 */
package com.miritec.android.ui.instantupdate;

import com.belroria.android.friendlocator.R;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miritec.BaseTaskActivity;
import com.miritec.OtherPhoneListClickListener;
import com.miritec.android.data.family.FamilyMember;

public class OtherPhoneInstantActivity extends BaseTaskActivity
{
  // Gives the dialog listeners access to the member this screen is about
  public static FamilyMember familyMemberOf(OtherPhoneInstantActivity activity)
  {
    return activity.getFamilyMember();
  }

  @Override
  public void showPhoneOptions()
  {
    // The themed wrapper is passed to the builder and the adapter, so the dialog and its rows take
    // the light theme; the header view uses the activity's own inflater.
    Context localContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
    LayoutInflater localLayoutInflater = getLayoutInflater();
    View localView = localLayoutInflater.inflate(R.layout.dialog_header, null);
    TextView localTextView = (TextView)localView.findViewById(R.id.txt_message);
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = getIntent().getStringExtra("com.miritec.ui.FIRST_NAME");
    String str = String.format(getString(R.string.person_being_tracked), arrayOfObject);
    localTextView.setText(str);
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(localContext);
    localBuilder.setCustomTitle(localView);
    localBuilder.setInverseBackgroundForced(true);
    ArrayAdapter localArrayAdapter = new ArrayAdapter(localContext, android.R.layout.simple_list_item_1);
    // List positions follow the add order: 0 is locate and 1 is profile. The click listener gets
    // the tapped position, so reordering these adds changes which action each row triggers.
    localArrayAdapter.add("Try to Locate Now");
    localArrayAdapter.add("Go to Profile");
    OtherPhoneListClickListener localOtherPhoneListClickListener = new OtherPhoneListClickListener(this);
    localBuilder.setAdapter(localArrayAdapter, localOtherPhoneListClickListener);
    OtherPhoneCancelListener localOtherPhoneCancelListener = new OtherPhoneCancelListener(this);
    localBuilder.setNeutralButton("Cancel", localOtherPhoneCancelListener);
    AlertDialog localAlertDialog = localBuilder.show();
    // The dismiss listener is attached to the dialog that show returns; the dialog is only
    // dismissed later, so attaching it after show still catches that.
    OtherPhoneDismissListener localOtherPhoneDismissListener = new OtherPhoneDismissListener(this);
    localAlertDialog.setOnDismissListener(localOtherPhoneDismissListener);
  }
}
