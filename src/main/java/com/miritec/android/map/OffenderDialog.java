/*
 * Shows one offender's details in a premium dialog: showOffender creates the fragment, gives it
 * the Offender and shows it, and onCreateView fills the name, address, info and charges text. The
 * photo is fetched with Picasso on a background executor and turned into a round avatar bitmap.
 * That bitmap is posted back to the main looper, so the ImageView is only touched on the UI
 * thread. When the fetch fails or yields nothing, a placeholder image is posted instead.
 * setOffender must be called before the view is created, because onCreateView reads the field it
 * sets.
 */
package com.miritec.android.map;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.map.models.Offender;
import com.miritec.android.map.models.OffenderInfo;
import com.miritec.android.premium.ui.PremiumDialogFragment;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.RoundAvatarView;
import com.squareup.picasso.Picasso;

public class OffenderDialog extends PremiumDialogFragment {

    private Offender offender;

    /**
     * With a null offender the fragment is created but never shown, so no dialog appears.
     */
    public static void showOffender(FragmentManager fm, Offender offender){
        OffenderDialog fragment = new OffenderDialog();
        if(offender != null) {
            fragment.setOffender(offender);
            fragment.show(fm, null);
        }
    }

    public void setOffender(Offender offender) {
        this.offender = offender;
    }

    @Override
    public String getDialogId() {
        return "SexOffenderDialogFragment";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The event is logged before the null check, so it counts even when the dialog then
        // dismisses itself.
        Metrics.logEvent("offender");
        View view = inflater.inflate(R.layout.dialog_sex_offender, container, true);
        final Context context = getActivity();

        // Without offender info nothing can be filled in, so the user gets a generic error toast
        // and the dialog dismisses at once; the inflated view is still returned.
        if (offender == null || offender.getOffenderInfo() == null) {
            Toast.makeText(context, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            dismiss();
            return view;
        }

        final OffenderInfo offenderInfo = offender.getOffenderInfo();

        final ImageView picture = (ImageView) view.findViewById(R.id.picture);

        // Picasso's get() blocks until the image is loaded, so the download runs on the shared
        // executor rather than the UI thread.
        Life360Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap avatar = null;
                // Any load failure is swallowed and leaves avatar null, which routes to the
                // placeholder branch below.
                try {
                    avatar = Picasso.get()
                            .load(offenderInfo.photo)
                            .get();
                } catch (Exception e) {
                }

                if(avatar != null){
                    // The avatar helper takes a SparseArray of bitmaps plus a count; the single
                    // photo goes in at key 0, because array.size() is 0 when appended, and the
                    // count passed is 1.
                    SparseArray<Bitmap> array = new SparseArray<>();
                    array.append(array.size(), avatar);

                    // The round avatar is 50 dp square, converted to pixels for the screen
                    // density, e.g. 150 px at 3x density.
                    int size = AppUtils.dpToPx(context, 50);

                    final Bitmap bitmap = RoundAvatarView.createAvatarsBitmap(context.getResources(), size, size, array, 1);
                    // If createAvatarsBitmap returns null, the picture is left unchanged and no
                    // placeholder is set.
                    if(bitmap != null) {
                        // View changes belong on the main thread, so the finished bitmap is posted
                        // to the main looper and faded in from alpha 0 to 1 over 200 ms.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                picture.setImageBitmap(bitmap);

                                ObjectAnimator animator = ObjectAnimator.ofFloat(picture, "alpha", 0.0f, 1.0f);
                                animator.setDuration(200);
                                animator.start();
                            }
                        });
                    }
                }else{
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            picture.setImageResource(R.drawable.sex_offender_placeholder);
                        }
                    });
                }
            }
        });

        
        StringBuilder builder = new StringBuilder();

        // The info line is a format resource filled with sex, race, height and weight in that
        // order; Html.fromHtml renders it below.
        String infoStr = getString(R.string.offender_info, offenderInfo.sex, offenderInfo.race, offenderInfo.height, offenderInfo.weight);

        if(!TextUtils.isEmpty(infoStr)){
            builder.append(infoStr);
        }

        // Date of birth goes on its own line through a <br/> tag, since the builder is rendered as
        // HTML rather than plain text.
        String dobStr = getString(R.string.dob, offenderInfo.dob);

        if(!TextUtils.isEmpty(dobStr)){
            builder.append("<br/>")
                    .append(dobStr);
        }

        // address
        
        TextView addressView = (TextView) view.findViewById(R.id.address);
        // The address resource takes the offender's two address lines as its two arguments.
        addressView.setText(getString(R.string.address_split, offender.getAddress1(), offender.getAddress2()));

        // name
        
        TextView nameView = (TextView) view.findViewById(R.id.fullName);
        nameView.setText(offenderInfo.name);

        // info

        TextView infoView = (TextView) view.findViewById(butterknife.R.id.info);
        infoView.setText(Html.fromHtml(builder.toString()));

        // charges

        TextView chargersView = (TextView) view.findViewById(R.id.charges);
        // The charges text is also a format resource rendered as HTML, so any markup in the
        // resource or in the charge value is interpreted.
        chargersView.setText(Html.fromHtml(getString(R.string.offender_chargers, offenderInfo.charge)));

        return view;
    }
    
}
