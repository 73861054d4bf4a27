/*
 * Lets the signed-in user edit their own first name, last name, email, phone number and avatar.
 * onCreate loads the user's own FamilyMember and backs out if there is none. onCreateView fills
 * the form from that member and attaches validators to the name, email and phone fields. The save
 * menu item runs validation, compares the phone against the number captured at view creation, and
 * queues a profile update through UserService. A new avatar goes through a pick-then-crop round
 * trip in onActivityResult, and the cropped Uri is sent with the next save.
 */
package com.miritec.android.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.services.UserService;
import com.miritec.android.image.ImageViewTarget;
import com.miritec.android.shared.ZoomCropActivity;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.RoundedTransformation;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.CountryCodeSelectorView;
import com.miritec.android.shared.views.ValidatorView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.regex.Pattern;

public class MemberEditFragment extends Life360Fragment
{
    /**
     * Starts this fragment from the main map activity.
     */
    public static void startFromMainMap(Context context)
    {
        MainMapActivity.startFragmentActivity(context, MemberEditFragment.class, null);
    }

    public static void start(Context context)
    {
        MainFragmentActivity.start(context, MemberEditFragment.class, null);
    }

    /**
     * Loaded once in onCreate; when it is null, onCreateView leaves the form unfilled.
     */
    private FamilyMember member;
    /**
     * Written only by validateInput when it fails, then shown as a toast by save.
     */
    private String errorMessage;
    private ValidatorView firstNameValidator, emailValidator, phoneValidator;
    private EditText firstNameEdit, lastNameEdit, emailEdit;
    private CountryCodeSelectorView countryCodeSelector;
    /**
     * The number shown when the view was built; save compares the edited number against it to
     * decide whether a phone change is sent.
     */
    private Phonenumber.PhoneNumber phoneNumber;
    private View rootView;
    /**
     * Null until a crop succeeds; whatever it holds is passed with every update that save queues.
     */
    private Uri avatarUri;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Metrics.logEvent("member-settings-edit");

        // Load me member.
        CirclesManager circlesManager = getCirclesManager();
        member = circlesManager.getMeFamilyMember();
        // Without the user's own member the form has nothing to show, so an error toast is shown
        // and the activity navigates back.
        if (member == null)
        {
            Toast.makeText(mActivity, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
            mActivity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.member_edit, container, false);

        // Returns the bare inflated layout, with no editors or validators bound, when onCreate
        // found no member.
        if (member == null)
        {
            return rootView;
        }

        // Set member image.
        ImageView memberImageView = (ImageView) rootView.findViewById(R.id.img_avatar);
        if (!TextUtils.isEmpty(member.avatar))
        {
            Picasso.get()
                    .load(member.avatar)
                    .into(new AvatarTarget(memberImageView));
        }

        memberImageView.setOnClickListener(changeImageListener);
        rootView.findViewById(R.id.txt_change_label).setOnClickListener(changeImageListener);

        firstNameEdit = (EditText) rootView.findViewById(R.id.edit_name_first);
        firstNameEdit.setText(member.getFirstName());
        // Puts the cursor after the existing first name.
        firstNameEdit.setSelection(member.getFirstName().length());
        firstNameValidator = (ValidatorView) rootView.findViewById(R.id.first_name_validator);
        // Any non-empty text passes the first-name check.
        firstNameValidator.setPattern(Pattern.compile(".+"));

        lastNameEdit = (EditText) rootView.findViewById(R.id.edit_name_last);
        lastNameEdit.setText(member.getLastName());

        emailEdit = (EditText) rootView.findViewById(R.id.edit_email);
        if (!TextUtils.isEmpty(member.loginEmail))
        {
            emailEdit.setText(member.loginEmail);
        }
        emailValidator = (ValidatorView) rootView.findViewById(R.id.email_validator);
        emailValidator.setValidator(new ValidatorView.Validator()
        {
            @Override
            public boolean isValid(String text)
            {
                // Passes only when the whole text matches Android's built-in email address
                // pattern.
                return Patterns.EMAIL_ADDRESS.matcher(text).matches();
            }
        });

        countryCodeSelector = (CountryCodeSelectorView) rootView.findViewById(R.id.edit_phone);
        phoneNumber = member.getPhoneNumber();
        // The original number is pre-filled in the selector, so leaving it untouched counts as
        // unchanged in save.
        countryCodeSelector.setPhoneNumber(phoneNumber);

        phoneValidator = (ValidatorView) rootView.findViewById(R.id.phone_validator);
        phoneValidator.linkTo(countryCodeSelector.getPhoneNumberEditText());
        phoneValidator.setValidator(new ValidatorView.Validator()
        {
            @Override
            public boolean isValid(String text)
            {
                // Don't use the passed-in text; use the CountryCodeSelectorView to evaluate the phone number.
                return countryCodeSelector.hasValidPhoneNumber();
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ActionBar mActionBar = mActivity.getSupportActionBar();
        if (mActionBar != null)
        {
            mActionBar.setTitle(getString(R.string.edit_profile));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Close the soft keyboard.
        if (rootView != null)
        {
            AndroidUtils.hideSoftInput(mActivity, rootView.getWindowToken());
        }
    }

    @Override
    protected String[] getActionListenerList()
    {
        return new String[0];
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Ensure we don't inflate the save menu twice.
        if (menu.findItem(R.id.action_save) == null)
        {
            // Menu items come from save_menu, and onOptionsItemSelected routes R.id.action_save to
            // save.
            inflater.inflate(R.menu.save_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_save)
        {
            save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void invalidateData(Intent intent)
    {
    }

    /**
     * Either a valid email or a valid phone is enough, and the first name is always required. For
     * example, an empty email with a valid phone and the name "Ann" passes. An empty email, an
     * invalid phone and an empty name produce the header plus two lines.
     */
    private boolean validateInput()
    {
        StringBuilder builder = new StringBuilder();
        // Each failed input condition appends "\n<msg>" to [builder].
        // If any of the conditions fail, [builder.length()] will return >0, thus indicating failure.

        if (!emailValidator.isValid() && !phoneValidator.isValid())
        {
            builder.append("\n");
            builder.append(getString(R.string.please_enter_email_or_phone));
        }

        if (!firstNameValidator.isValid())
        {
            builder.append("\n");
            builder.append(getString(R.string.err_first_name_noenter));
        }

        if (builder.length() > 0)
        {
            // The header is inserted at the front, so the message reads as the header and ":",
            // then each failure on its own line.
            builder.insert(0, getString(R.string.edit_profile_error_toast) + ":");
            errorMessage = builder.toString();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored in both steps.
        if (resultCode == Activity.RESULT_OK)
        {
            FragmentActivity activity = getActivity();
            // 107: image picked, 108: image cropped.
            if (requestCode == 107)
            {
                // The picked image's Uri goes to ZoomCropActivity, whose result comes back here
                // with request code 108.
                Intent intent = new Intent(activity, ZoomCropActivity.class);
                intent.setData(data.getData());
                startActivityForResult(intent, 108);
            }
            else if (requestCode == 108)
            {
                // The crop activity returns the cropped image under the "img_uri" extra; a null
                // value leaves the avatar and any earlier avatarUri untouched.
                avatarUri = data.getParcelableExtra("img_uri");
                if (avatarUri != null)
                {
                    // Ensure that Picasso reloads the image from [avatarUri].
                    Picasso.get().invalidate(avatarUri);

                    // Set the avatar image.
                    Picasso.get()
                            .load(avatarUri)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(new AvatarTarget((ImageView) getView().findViewById(R.id.img_avatar)));
                }
            }
        }
    }

    /**
     * Lets the user choose which source he/she wants the profile pic from.
     */
    private View.OnClickListener changeImageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Metrics.logEvent("member-change-image");

            // Picks from the external-storage images collection; the result comes back with
            // request code 107.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The chooser lets the user choose which app supplies the image.
            startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.select_profile_pic)), 107);
        }
    };

    /**
     * If validation fails, save shows the error, moves the cursor to the first bad field and
     * stops. Otherwise it reads the three text fields and keeps the phone only if the selector
     * holds a valid number. It then queues an update or refuses the change.
     */
    private void save()
    {
        // Cleared whenever an update is queued; a cleared flag makes the screen go back.
        boolean needFinish = true;
        final FragmentActivity activity = getActivity();
        final View rootView = getView();
        if (!validateInput())
        {
            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
            focusInvalidField();
            return;
        }

        String firstName = ((EditText) rootView.findViewById(R.id.edit_name_first)).getText().toString();
        String lastName = ((EditText) rootView.findViewById(R.id.edit_name_last)).getText().toString();
        String email = ((EditText) rootView.findViewById(R.id.edit_email)).getText().toString();

        Phonenumber.PhoneNumber newPhoneNumber = null;
        if (countryCodeSelector.hasValidPhoneNumber())
        {
            newPhoneNumber = countryCodeSelector.getPhoneNumber();
        }

        // Is the latest phone number different than the original? Did it change?
        boolean phoneHasChanged = (newPhoneNumber == null) != (phoneNumber == null);
        if (!phoneHasChanged && newPhoneNumber != null)
        {
            phoneHasChanged = !newPhoneNumber.exactlySameAs(phoneNumber);
        }

        if (!phoneHasChanged)
        {
            // For an unchanged phone, the update carries country code 0 and a null number together
            // with the names, email and avatar.
            UserService.enqueueUpdateProfile(activity, firstName, lastName, email, 0, null, avatarUri);
            needFinish = false;
        }
        else if (newPhoneNumber == null)
        {
            // A number that was there before but is now missing or invalid is refused, and the
            // screen stays open for correction.
            Toast.makeText(mActivity, R.string.requires_phone_number, Toast.LENGTH_LONG).show();
        }
        else
        {
            // The national number is turned into a string by concatenation and sent along with its
            // country code.
            UserService.enqueueUpdateProfile(activity, firstName, lastName, email, newPhoneNumber.getCountryCode(), newPhoneNumber.getNationalNumber() + "", avatarUri);
            needFinish = false;
        }

        if (!needFinish)
        {
            mActivity.onBackPressed();
        }
    }

    private void focusInvalidField()
    {
        EditText view = null;
        // This runs only after validation failed, so with a valid first name both email and phone
        // are invalid and the email field is picked first.
        if (!firstNameValidator.isValid())
        {
            // Focus on first name.
            view = firstNameEdit;
        }
        else if (!emailValidator.isValid())
        {
            // Focus on email.
            view = emailEdit;
        }
        else if (!phoneValidator.isValid())
        {
            // Focus on phone number entry.
            view = countryCodeSelector.getPhoneNumberEditText();
        }

        if (view != null)
        {
            AndroidUtils.placeCursorAtEnd(view);
        }
    }

    /**
     * Shows avatar bitmaps in the given ImageView wrapped in a RoundedTransformation built with a
     * fixed 13.0F value.
     */
    private static final class AvatarTarget extends ImageViewTarget
    {
        public AvatarTarget(ImageView imageView)
        {
            super(imageView);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // A null bitmap leaves the view showing whatever it had before.
            if (bitmap != null)
            {
                RoundedTransformation roundedTransformation = new RoundedTransformation(bitmap, 13.0F);
                imageView.setImageDrawable(roundedTransformation);
            }
        }
    }
}
