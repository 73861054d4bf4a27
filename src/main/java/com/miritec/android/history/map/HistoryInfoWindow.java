/*
 * Map info popup that inflates the history popup layout into an inner LinearLayout and fills its
 * period and address text from a history record.
 */
package com.miritec.android.history.map;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.history.HistoryRecord;

public class HistoryInfoWindow extends FrameLayout {

    private TextView periodText;
    private TextView addressText;

    private LinearLayout container;

    private Context context = null;

    public HistoryInfoWindow(Context context) {
        super(context);
        this.context = context;

        container = new LinearLayout(context);
        container.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.history_popup, container);

        periodText = (TextView)v.findViewById(R.id.text_period);
        addressText = (TextView)v.findViewById(R.id.text_address);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.NO_GRAVITY;

        addView(container, lp);
    }

    /**
     * Delegates with a zero first-spotting time, which bindRecord does not read.
     */
    public void setData(HistoryRecord record) {
        bindRecord(record, 0);
    }

    public void bindRecord(HistoryRecord record, long firstSpotting) {
        // A null record, or a layout lacking either text view, leaves the old text in place; the
        // container is still made visible.
        if (record != null && periodText != null && addressText != null) {
            // The period line shows the record id, not a time span.
            periodText.setText(record.getRecordId());

            // Show address if available
            if (!record.isAddressSpecified()) {
                // The address view is hidden rather than cleared, so a later record with an
                // address sets both its text and its visibility again.
                addressText.setVisibility(View.GONE);
            }
            else {
                addressText.setText(record.getAddress());
                addressText.setVisibility(View.VISIBLE);
            }
        }

        container.setVisibility(View.VISIBLE);
    }

}
