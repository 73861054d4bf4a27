/*
 * Turns one offender record into the image and texts a detail screen shows. The public constructor
 * unpacks the entity and computes age in years from the birth date. The oval image is fixed and
 * the photo URL comes from the record. The subtitle and description are composed from string
 * resources each time they are read.
 */
package com.miritec.safety.viewmodel;

import android.content.Context;

import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.safety.R;
import com.miritec.safety.model_store.offender.OffenderEntity;

public class OffenderDetailViewModel implements DetailViewModel {

    private Context context;

    private final int imageId, age;
    private final String name, address, race, sex, description, photoUrl;

    public OffenderDetailViewModel(Context context, OffenderEntity offender) {
        // The entity's charge becomes the description, and its address becomes the title.
        this(context, offender.getPhotoUrl(), offender.getAddress(), offender.getName(),
                TimeFormatter.ageInYears(offender.getDateOfBirth()), offender.getRace(), offender.getSex(), offender.getCharge());
    }

    private OffenderDetailViewModel(Context context, String photoUrl, String address, String name, int age, String race, String sex, String description) {
        this.context = context;
        this.imageId = R.drawable.offender_oval;
        this.photoUrl = photoUrl;
        this.address = address;
        this.name = name;
        this.age = age;
        this.race = race;
        this.sex = sex;
        this.description = description;
    }

    @Override
    public String toString() {
        return "CrimeDetailViewModel{" +
                " context=" + context +
                ", defaultImageId=" + imageId +
                ", photoUrl=" + photoUrl +
                ", address=" + address +
                ", name='" + name + '\'' +
                ", age='" + age + '\'' +
                ", race='" + race + '\'' +
                ", sex='" + sex + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public int getImageId() {
        return imageId;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getTitle() {
        return address;
    }

    @Override
    public String getSubtitle() {
        // An age of 0 picks the string that has no age slot, giving only name, race and sex. Any
        // other age value is printed.
        return (age == 0) ?
                context.getString(R.string.offender_detail_subtitle_no_age, name, race, sex) :
                context.getString(R.string.offender_detail_subtitle, name, age, race, sex);
    }

    @Override
    public String getDescription() {
        // A null charge yields an empty string instead of formatting a null into the resource.
        return (description == null) ? "" : context.getString(R.string.offender_details_description, description);
    }
}
