/*
 * Pairs an ad with its score and parcels both as nested Parcelables, so each part is written and
 * rebuilt by its own CREATOR.
 */
package com.miritec.model_store.base.localstore;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswersAdResponse implements Parcelable {
    AnswersAd ad;
    AnswersScore score;

    public AnswersAd getAd() {
        return ad;
    }

    public AnswersScore getScore() {
        return score;
    }

    /**
     * Leaves ad and score null; the fields have no setters, so only code in this package can fill
     * them afterwards.
     */
    public AnswersAdResponse() {
    }

    public AnswersAdResponse(AnswersAd ad, AnswersScore score) {
        this.ad = ad;
        this.score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(ad, flags);
        out.writeParcelable(score, flags);
    }

    public static final Creator<AnswersAdResponse> CREATOR = new Creator<AnswersAdResponse>() {
        @Override
        public AnswersAdResponse createFromParcel(Parcel parcel) {
            return new AnswersAdResponse(parcel);
        }

        @Override
        public AnswersAdResponse[] newArray(int size) {
            return new AnswersAdResponse[size];
        }
    };

    protected AnswersAdResponse(Parcel in) {
        // Each read passes the nested class's class loader so the Parcel can locate that type's
        // CREATOR; the reads follow the write order, ad then score.
        ad = in.readParcelable(AnswersAd.class.getClassLoader());
        score = in.readParcelable(AnswersScore.class.getClassLoader());
    }
}
