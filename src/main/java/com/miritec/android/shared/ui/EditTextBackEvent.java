/*
 * An AutoCompleteTextView that changes how a back-key release is handled before it reaches the
 * keyboard, once a back listener is set.
 */
package com.miritec.android.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

@SuppressWarnings("UnusedDeclaration")
public class EditTextBackEvent
    extends AutoCompleteTextView {

  /**
   * Only whether this is non-null matters; onKeyPreIme never calls it.
   */
  private OnImeBackListener mOnImeBack;

  public interface OnImeBackListener { }

  @SuppressWarnings("UnusedDeclaration")
  public EditTextBackEvent(Context context) {
    super(context);
  }

  @SuppressWarnings("UnusedDeclaration")
  public EditTextBackEvent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onKeyPreIme(int keyCode,
                             KeyEvent event) {
    // With a listener set, a released back key returns false.
    // Every other event goes to the superclass onKeyPreIme.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && event.getAction() ==
        KeyEvent.ACTION_UP &&
        mOnImeBack != null) {
      String text = getText().toString();
      return false;
    }
    return super.onKeyPreIme(keyCode, event);
  }

  /**
   * Setting null restores the superclass handling of the back key in onKeyPreIme.
   */
  public void setOnEditTextImeBackListener(OnImeBackListener listener) {
    this.mOnImeBack = listener;
  }
}
