/*
 * Receives selection counts from RecommendedContactsAdapter and writes them into the activity's
 * send button.
 */
package com.miritec.android.ui.recommender_v2;

/**
 * Keeps the send button's label on the number of selected contacts.
 */
class AdapterSelectionListener implements RecommendedContactsAdapter.SelectionListener {

    private final RecommenderV2Activity activity;

    AdapterSelectionListener(RecommenderV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // The count fills the add_amount_token format string, so 3 selected contacts put 3 into
        // the label.
        activity.sendButton.setText(String.format(activity.getString(com.belroria.android.friendlocator.R.string.add_amount_token), selectedCount));
        // At zero the button is disabled, so it can only be tapped with at least one contact
        // selected.
        activity.sendButton.setEnabled(selectedCount > 0);
    }
}
