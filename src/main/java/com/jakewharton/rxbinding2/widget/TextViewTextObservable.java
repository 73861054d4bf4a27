/*
 * Turns a TextView's text edits into a stream of CharSequence values, with the view's current text
 * as the initial value. Each subscription attaches its own TextWatcher, which also serves as the
 * observer's disposable. Only onTextChanged forwards data. Disposal detaches that one watcher and
 * leaves others untouched.
 */
package com.jakewharton.rxbinding2.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class TextViewTextObservable extends InitialValueObservable<CharSequence>
{
  private final TextView view;

  @Override
  protected void subscribeListener(Observer<? super CharSequence> observer)
  {
    Listener listener = new Listener(view, observer);
    observer.onSubscribe(listener);
    // TextView keeps a list of text watchers, so subscriptions do not displace each other, and
    // each removes only itself on dispose.
    view.addTextChangedListener(listener);
  }

  protected CharSequence getValue()
  {
    return view.getText();
  }

  @Override
  protected CharSequence getInitialValue() {
    // The initial value is read straight from the view, the same text that later changes report.
    return getValue();
  }

  TextViewTextObservable(TextView view)
  {
    this.view = view;
  }

  static final class Listener extends MainThreadDisposable
    implements TextWatcher
  {
    private final TextView view;
    private final Observer<? super CharSequence> observer;

    Listener(TextView view, Observer<? super CharSequence> observer)
    {
      this.view = view;
      this.observer = observer;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      // One emission per edit, carrying the whole text rather than the changed range. The before
      // and after callbacks stay empty, so they add nothing.
      if (!isDisposed()) {
        observer.onNext(s);
      }
    }

    @Override
    protected void onDispose()
    {
      view.removeTextChangedListener(this);
    }
  }
}
