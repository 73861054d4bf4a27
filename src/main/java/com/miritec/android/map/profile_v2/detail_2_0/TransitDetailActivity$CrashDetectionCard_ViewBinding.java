/*
 * Finds the crash-detection card's text and three icons under a source view, stores them in the
 * card's fields, and nulls them again on unbind. Each lookup throws if its id is missing or the
 * view has another type. A second unbind throws, because the first call already cleared the
 * target.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class TransitDetailActivity$CrashDetectionCard_ViewBinding implements Unbinder {
  private TransitDetailActivity.CrashDetectionCard target;

  public TransitDetailActivity$CrashDetectionCard_ViewBinding(
      TransitDetailActivity.CrashDetectionCard target, View source) {
    // The target is kept only so that unbind can null the same four fields later.
    this.target = target;

    target.enabledText = Utils.findRequiredViewAsType(source, R.id.crash_detection_tv, "field 'enabledText'", TextView.class);
    target.carIcon = Utils.findRequiredViewAsType(source, R.id.crash_detection_iv, "field 'carIcon'", ImageView.class);
    target.infoImageView = Utils.findRequiredViewAsType(source, R.id.info_imageView, "field 'infoImageView'", ImageView.class);
    target.arrowIcon = Utils.findRequiredViewAsType(source, R.id.arrow_iv, "field 'arrowIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    TransitDetailActivity.CrashDetectionCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enabledText = null;
    target.carIcon = null;
    target.infoImageView = null;
    target.arrowIcon = null;
  }
}
