/*
 * Holds a result so it can be handed to a receiver that is only known later, even across a parcel.
 * The original holder caches whatever send() delivers and forwards it to its target, replaying a
 * cached result when the target arrives second. Parceling writes a proxy receiver instead of the
 * holder; the unparceled copy's sendResultTo ships its receiver back through that proxy, which
 * calls deliverTo on the original.
 */
package com.miritec.android.shared.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

public class ResultHolder extends ResultReceiver {

  private final boolean local;
  private ResultReceiver remote;
  private ResultReceiver target;

  private int resultCode;
  private Bundle resultData;
  private boolean hasResult = false;

  public ResultHolder() {
    super(null);
    local = true;
  }

  @Override
  protected synchronized void onReceiveResult(int resultCode, Bundle resultData) {
    hasResult = true;
    this.resultCode = resultCode;
    this.resultData = resultData;

    if (target != null) {
      target.send(this.resultCode, this.resultData);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parcel a proxy receiver that forwards the other side's target back to this holder
    if (remote == null) {
      remote = new ResultReceiverReceiver();
    }

    dest.writeParcelable(remote, 0);
  }

  public ResultHolder(Parcel source) {
    super(null);
    local = false;
    // The copy keeps only the proxy; resultCode and resultData stay on the original side.
    remote = source.readParcelable(ResultReceiverReceiver.class.getClassLoader());
  }

  public void sendResultTo(ResultReceiver receiver) {
    if (local) {
      deliverTo(receiver);
    } else {
      Bundle data = new Bundle();
      data.putParcelable("EXTRA_RESULT_RECEIVER", receiver);
      remote.send(0, data);
    }
  }

  private synchronized void deliverTo(ResultReceiver target) {
    this.target = target;

    if (hasResult) {
      this.target.send(resultCode, resultData);
    }
  }

  public static final Parcelable.Creator<ResultHolder> CREATOR = new Parcelable.Creator<ResultHolder>() {
    public ResultHolder createFromParcel(Parcel in) {
      return new ResultHolder(in);
    }

    public ResultHolder[] newArray(int size) {
      return new ResultHolder[size];
    }
  };

  private class ResultReceiverReceiver extends ResultReceiver {

    public ResultReceiverReceiver() {
      super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
      deliverTo((ResultReceiver) resultData.getParcelable("EXTRA_RESULT_RECEIVER"));
    }
  }
}
