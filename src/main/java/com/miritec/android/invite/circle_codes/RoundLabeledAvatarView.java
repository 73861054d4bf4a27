/*
 * Compound view that inflates a name label and an avatar image into itself and fills them from a
 * FamilyMember. The avatar is loaded by Picasso with a placeholder and an error image. After a
 * successful load the image is swapped for a circular version of the same bitmap, so only a loaded
 * photo is rounded, never the placeholder.
 */
package com.miritec.android.invite.circle_codes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.utils360.error_handling.Preconditions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RoundLabeledAvatarView extends LinearLayout {

    private ImageView avatarImage;
    private TextView nameText;
    private Handler handler = new Handler(getContext().getMainLooper());

    public RoundLabeledAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLabeledAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is attached to this view, so the child lookups that follow work only after
        // inflation.
        inflateLayout();
        nameText = (TextView) findViewById(R.id.name_text);
        avatarImage = (ImageView) findViewById(R.id.avatar_image);
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.koko_round_labeled_avatar_view, this, true);
    }

    public void setMember(FamilyMember member) {
        // Fails early if the inflated layout lacked either child view.
        Preconditions.checkNotNull(this.nameText);
        Preconditions.checkNotNull(this.avatarImage);
        nameText.setText(member.firstName);
        setAvatar(member.avatar);
    }


    private void setAvatar(final String avatarUrl) {
        // For an empty URL nothing is loaded, and the image view keeps whatever it already shows.
        if (!TextUtils.isEmpty(avatarUrl)) {

            Picasso.get()
                .load(avatarUrl)
                .placeholder(R.drawable.nophoto)
                .error(R.drawable.nophoto)
                .into(avatarImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Runs after Picasso has set the loaded image, which this cast takes to be
                        // a BitmapDrawable. Rounding is applied to that bitmap and the result
                        // replaces the drawable.
                        Bitmap photo = ((BitmapDrawable) avatarImage.getDrawable()).getBitmap();
                        RoundedBitmapDrawable roundedPhoto = RoundedBitmapDrawableFactory.create(getResources(), photo);
                        roundedPhoto.setCircular(true);
                        avatarImage.setImageDrawable(roundedPhoto);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
        }
    }
}
