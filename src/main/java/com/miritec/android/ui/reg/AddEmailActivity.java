/*
 * Runs the registration step where the user adds an email address for each listed entry, one row
 * per entry, and then moves on. The entry names and emails come from the launching intent built by
 * createIntent, and each become a row whose holder and listeners point back at this activity. A
 * background submit task starts in onCreate and runs until completeRegistration stops it, while
 * rows are looked up by email in emailRows. Listener and task classes reach the private steps
 * through the static completeRegistration and applyRowsEnabled wrappers, then the flow ends either
 * in AddHomeActivity or back at the main screen.
 */
package com.miritec.android.ui.reg;

import com.belroria.android.friendlocator.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.android.data.CircleStore;
import com.miritec.EmailButtonListener;
import com.miritec.EmailFocusListener;
import com.miritec.EmailRowHolder;
import com.miritec.EmailSubmitTask;
import com.miritec.EmailValidator;
import com.miritec.LastRowKeyListener;
import com.miritec.android.ui.signin.IntroActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AddEmailActivity extends BaseActivity
{
    public Button continueButton;
    public HashMap<String, View> emailRows;
    public List<String> emails;
    public List<String> names;
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's Looper and can post UI work from other threads.
     */
    public final Handler handler = new Handler();
    public final Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    public EmailValidator emailValidator = new EmailValidator(this, this);
    /**
     * Started on its own thread in onCreate and stopped at the end of completeRegistration.
     */
    public final EmailSubmitTask submitTask = new EmailSubmitTask(this, null);
    boolean setHomeWhenDone = false;
    /**
     * Checked in completeRegistration to decide whether the "done" analytics event fires; volatile
     * so a write from another thread is seen here.
     */
    public volatile int completedCount = 0;
    String[] emailValues;
    /**
     * Synchronized wrappers, so each single get or put is atomic, though iterating still needs a
     * lock on the map.
     */
    public Map<String, String> pendingEmails = Collections.synchronizedMap(new HashMap<String, String>());
    public Map<String, String> pendingNames = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Lets the listener and task classes finish the registration step
     */
    public static void completeRegistration(AddEmailActivity activity)
    {
        activity.completeRegistration();
    }

    /**
     * Lets the listener and task classes enable or disable the email rows
     */
    public static void applyRowsEnabled(AddEmailActivity activity, boolean enabled)
    {
        activity.applyRowsEnabled(enabled);
    }

    /**
     * Create intent to launch AddEmailActivity; null when the lists differ in size
     * @param ctx
     * @param emailLabels
     * @param emailIds
     * @param setHomeWhenDone
     */
    public static Intent createIntent(Context ctx, ArrayList<String> emailLabels, ArrayList<String> emailIds, boolean setHomeWhenDone)
    {
        Intent intent = null;
        // Labels become the row titles and ids become the emails, paired by index, so the sizes
        // must match; for example two labels and three ids give null instead of an intent.
        if (emailLabels.size() == emailIds.size())
        {
            intent = new Intent(ctx, AddEmailActivity.class);
            intent.putStringArrayListExtra("com.miritec.ui.IDS_NEED_EMAILS_NAMES", emailLabels);
            intent.putStringArrayListExtra("com.miritec.ui.IDS_NEED_EMAILS", emailIds);
            intent.putExtra("com.miritec.ui.SET_HOME_WHEN_DONE", setHomeWhenDone);
        }
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.createWithLayout(savedInstanceState, R.layout.reg_add_email);

        getSupportActionBar().setTitle(R.string.reg_add_email);
        
        EmailButtonListener listener = new EmailButtonListener(this, null);
        ((Button)findViewById(R.id.ae_btn_skip)).setOnClickListener(listener);
        continueButton = ((Button)findViewById(R.id.ae_btn_continue));
        continueButton.setOnClickListener(listener);
        
        Intent intent = getIntent();
        if (intent != null)
        {
            // The flag defaults to false, so a missing extra ends the flow at the main screen
            // instead of at AddHomeActivity.
            setHomeWhenDone = intent.getBooleanExtra("com.miritec.ui.SET_HOME_WHEN_DONE", false);            
            emails = intent.getStringArrayListExtra("com.miritec.ui.IDS_NEED_EMAILS");
            names = intent.getStringArrayListExtra("com.miritec.ui.IDS_NEED_EMAILS_NAMES");
            emailValues = new String[emails.size()];
            emailRows = new HashMap<String, View>(emails.size());
            // When the extras are unusable, the flow skips straight to the next registration step,
            // picked the same way as in completeRegistration.
            if (emails == null || names == null || (emails.size() != names.size()))
            {
                // invalid parameters
                if (setHomeWhenDone)
                {
                    Intent addHome = newIntent(AddHomeActivity.class);
                    addHome.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", CircleStore.getInstance(this).getActiveCircleId());
                    finish();
                    startActivity(addHome);
                }
                else
                {
                    IntroActivity.finishToMain(this);
                }
                return;
            }
            
            // start email submit task        
            new Thread(submitTask).start();
            
            LinearLayout emailsLayout = (LinearLayout)findViewById(R.id.ae_ll_emails);            
            // Rows are built only after the submit task has started, so the task is already
            // running when the user first interacts with a row.
            addEmailRows(emailsLayout);
            
            Analytics.track("create-account-emails");
            // The suffix is the number of rows, for example "create-account-emails-3" for three
            // emails.
            Analytics.track("create-account-emails-" + emails.size());
        }
        else
        {
            // invalid parameters
            IntroActivity.finishToMain(this);
            return;
        }
    }   // end onCreate
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        // Re-enables every row each time the screen returns to the foreground, undoing any disable
        // done through applyRowsEnabled while work was in progress.
        applyRowsEnabled(true);
    }
    
    /***
     * Add email rows to provided view container
     * @param emailsLayout
     */
    private void addEmailRows(LinearLayout emailsLayout)
    {
        // Each row's index matches its position in emails and names, and only the row at index
        // last gets the key listener that reacts on the final field.
        final int last = emails.size()-1;
        for (int i=0; i<=last; i++)
        {
            View emailRow = getLayoutInflater().inflate(R.layout.reg_email_row, null);            
            EditText editText = (EditText)emailRow.findViewById(R.id.email_row_edit_email);
            final TextView titleRow = (TextView)emailRow.findViewById(R.id.email_row_top_bar_title);
            titleRow.setText(names.get(i));
            ProgressBar rowProgress = (ProgressBar)emailRow.findViewById(R.id.email_progress);
            final EmailRowHolder holder = new EmailRowHolder(this, null);
            holder.editText = editText;
            holder.progressBar = rowProgress;
            holder.index = i;
            if (i == last)
            {
                holder.editText.setOnKeyListener(new LastRowKeyListener(this));
            }
            else
            {
                // Clears any key listener on the other rows, so only the last row's keys get
                // special handling.
                holder.editText.setOnKeyListener(null);
            }
            EmailFocusListener focusListener = new EmailFocusListener(this);
            focusListener.progressBar = rowProgress;
            focusListener.editText = editText;
            focusListener.email = emails.get(i);
            focusListener.index = i;
            holder.editText.setOnFocusChangeListener(focusListener);
            emailRow.setTag(holder);
            
            // add to view
            emailRows.put(emails.get(i), emailRow);
            emailsLayout.addView(emailRow);
        }
    }   // end addEmailRows

    /***
     * Android back button with a slide-out animation
     */
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    /***
     * Move to next step in registration - either setting up home or closing registration
     */
    private void completeRegistration()
    {
        // email analytics
        if (completedCount > 0)
        {
            Analytics.track("create-account-emails-done");
        }
        
        // next step
        if (setHomeWhenDone)
        {
            Intent addHome = newIntent(AddHomeActivity.class);
            addHome.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", CircleStore.getInstance(this).getActiveCircleId());
            startActivity(addHome);
            finish();
        }
        else
        {
            IntroActivity.finishToMain(this);
        }        
        // Stopped after the next screen is launched, so the background task does not outlive this
        // step.
        submitTask.stop();
    }   // end completeRegistration
    
    /**
     * Change text box enabled for all email rows
     * @param enabled
     */
    private void applyRowsEnabled(boolean enabled)
    {
        // Walks the map rather than the layout, so only rows registered in addEmailRows are
        // enabled or disabled.
        for (String row : emailRows.keySet())
        {
            EmailRowHolder holder = (EmailRowHolder)emailRows.get(row).getTag();
            holder.editText.setEnabled(enabled);
        }
    }   // end applyRowsEnabled
    
}
