/*
 * Emits the action id of each editor action on one TextView to a single observer, for as long as
 * the subscription lasts. The handled predicate decides which ids are emitted and consumed.
 * Subscribing installs a Listener that is both the callback and the observer's disposable.
 * Disposing it clears the view's editor-action callback.
 */
package com.jakewharton.rxbinding2.widget;

import android.view.KeyEvent;
import android.widget.TextView;

import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.functions.Predicate;

final class EditorActionObservable extends Observable<Integer>
{
  private final Predicate<? super Integer> handled;
  private final TextView view;

  EditorActionObservable(TextView view, Predicate<? super Integer> handled)
  {
    this.view = view;
    this.handled = handled;
  }

  @Override
  protected void subscribeActual(Observer<? super Integer> o)
  {
    // A false result ends the subscription here, before any listener is created or attached.
    if (!Preconditions.checkMainThread(o)) {
      return;
    }
    Listener listener = new Listener(view, o, handled);
    // onSubscribe comes first so the observer holds the disposable before any action can arrive. A
    // TextView keeps only one editor-action listener, so a later subscription replaces this one.
    o.onSubscribe(listener);
    view.setOnEditorActionListener(listener);
  }

  static final class Listener
    extends MainThreadDisposable
    implements TextView.OnEditorActionListener
  {
    private final Predicate<? super Integer> handled;
    private final Observer<? super Integer> observer;
    private final TextView view;

    Listener(TextView view, Observer<? super Integer> observer, Predicate<? super Integer> handled)
    {
      this.view = view;
      this.observer = observer;
      this.handled = handled;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
    {
      try
      {
        // Accepted ids are emitted and consumed by returning true. A rejected id, or any action
        // after disposal, returns false so the view's default handling still runs.
        if (!isDisposed() && handled.test(Integer.valueOf(actionId))) {
          observer.onNext(Integer.valueOf(actionId));
          return true;
        }
      }
      catch (Exception localException)
      {
        // A predicate exception ends the stream, and the listener disposes itself so no further
        // actions are delivered.
        observer.onError(localException);
        dispose();
      }
      return false;
    }

    @Override
    protected void onDispose()
    {
      view.setOnEditorActionListener(null);
    }
  }
}
