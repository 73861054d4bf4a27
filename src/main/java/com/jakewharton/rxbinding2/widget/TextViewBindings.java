/*
 * Static entry points that check their arguments for null and wrap a TextView as a stream: editor
 * action ids filtered by a predicate, or text changes whose initial value is the view's current
 * text.
 */
package com.jakewharton.rxbinding2.widget;

import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

public final class TextViewBindings
{
  public static Observable<Integer> editorActions(TextView view,
      Predicate<? super Integer> handled)
  {
    Preconditions.checkNotNull(view, "view == null");
    Preconditions.checkNotNull(handled, "handled == null");
    return new EditorActionObservable(view, handled);
  }

  public static InitialValueObservable<CharSequence> textChanges(TextView view)
  {
    Preconditions.checkNotNull(view, "view == null");
    return new TextViewTextObservable(view);
  }
}
