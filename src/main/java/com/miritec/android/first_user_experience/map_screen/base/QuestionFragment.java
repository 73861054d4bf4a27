package com.miritec.android.first_user_experience.map_screen.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.map_screen.FueFlowHost;
import com.miritec.android.shared.base.NewBaseFragment;

/**
 * One card of the questions screen: a title, a message, an accept button and a skip button. Skip
 * moves on; accept runs the question's own action, which reports back through onActivityResult
 * or calls {@link #complete()} itself. Subclasses need a public no-argument constructor.
 */
public abstract class QuestionFragment extends NewBaseFragment {

    protected static final int REQUEST_QUESTION = 301;

    protected FueFlowHost host;

    public void setHost(FueFlowHost host) {
        this.host = host;
    }

    /**
     * Whether the card has anything to ask, checked before it is shown.
     */
    public abstract boolean shouldShow(Context context);

    public abstract int getBackgroundColor(Context context);

    /**
     * A fragment shown beside the card, or null for none.
     */
    public NewBaseFragment getAlternativeFragment() {
        return null;
    }

    /**
     * Drops a card that is never shown.
     */
    public void discard() {
        host = null;
    }

    protected abstract int getTitle();

    protected abstract int getMessage();

    protected int getAcceptText() {
        return R.string.btn_continue;
    }

    /**
     * Runs when the user accepts the question.
     */
    protected abstract void onAccept();

    /**
     * Records the step as done; the default records nothing.
     */
    protected void onComplete() {
    }

    /**
     * Records the step and moves on.
     */
    protected void complete() {
        onComplete();
        goNext();
    }

    protected void goNext() {
        if (host != null) {
            host.goNext();
        }
    }

    protected int color(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fue_question_card, container, false);
        ((TextView) view.findViewById(R.id.question_title)).setText(getTitle());
        ((TextView) view.findViewById(R.id.question_message)).setText(getMessage());
        Button accept = (Button) view.findViewById(R.id.question_button_accept);
        accept.setText(getAcceptText());
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccept();
            }
        });
        view.findViewById(R.id.question_button_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        return view;
    }

    /**
     * A screen started with REQUEST_QUESTION completes the step when it returns RESULT_OK; any
     * other result leaves the card in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QUESTION && resultCode == Activity.RESULT_OK) {
            complete();
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}
