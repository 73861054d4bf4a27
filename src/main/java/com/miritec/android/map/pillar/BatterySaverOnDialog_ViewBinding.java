/*
 * Binds BatterySaverOnDialog's annotated view fields from the dialog's root view and routes clicks
 * on the text button and close control to its handlers through debouncing listeners. unbind
 * reverses all of it, nulling the fields and removing the listeners, and may be called only once.
 */
package com.miritec.android.map.pillar;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class BatterySaverOnDialog_ViewBinding implements Unbinder {
  private BatterySaverOnDialog target;

  private View textButtonView;
  private View closeView;

  public BatterySaverOnDialog_ViewBinding(final BatterySaverOnDialog target, View source) {
    this.target = target;

    target.bodyText = Utils.findRequiredViewAsType(source, R.id.body_text, "field 'bodyText'", TextView.class);
    View view;
    // One lookup serves both the textButton field and its click handler.
    view = Utils.findRequiredView(source, R.id.text_button, "field 'textButton' and method 'onClickTextName'");
    target.textButton = Utils.castView(view, R.id.text_button, "field 'textButton'", Button.class);
    // Kept so unbind can remove the listener after the target's field is cleared.
    textButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextName();
      }
    });
    target.dialogBackground = Utils.findRequiredViewAsType(source, R.id.dialog_background, "field 'dialogBackground'", RelativeLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.image, "field 'icon'", ImageView.class);
    target.importantLabel = Utils.findRequiredViewAsType(source, R.id.image_text, "field 'importantLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onCLickClose'");
    // The close control has no field on the dialog, so this reference is the only handle unbind
    // has for removing its listener.
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickClose();
      }
    });
  }

  @Override
  public void unbind() {
    BatterySaverOnDialog target = this.target;
    // A second unbind throws, since the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views held by the dialog.
    target.bodyText = null;
    target.textButton = null;
    target.dialogBackground = null;
    target.headerText = null;
    target.icon = null;
    target.importantLabel = null;

    textButtonView.setOnClickListener(null);
    textButtonView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
