/*
 * Tells the user when a request on the members screen fails: after ProgressReceiver's own
 * handling, result code 2 shows a toast with the bundle's message, or the server_fail string when
 * there is none, and then refreshes the fragment's adapter.
 */
package com.miritec.android.ui.members;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.ProgressReceiver;

class MembersFragment$3 extends ProgressReceiver {
    /**
     * Owning fragment, used for the string, the toast's activity and the adapter.
     */
    final MembersFragment fragment;

    MembersFragment$3(MembersFragment membersFragment, CompoundButton compoundButton) {
        super(compoundButton);
        this.fragment = membersFragment;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == 2) {
            String msg = resultData.getString(".CustomIntent.EXTRA_MESSAGE");
            if (msg == null) {
                msg = this.fragment.getString(R.string.server_fail);
            }
            Toast.makeText(this.fragment.getActivity(), msg, 1).show();
            this.fragment.adapter.notifyDataSetChanged();
        }
    }
}
