/*
 * Turns a Play services activity-recognition result into a data point whose activity field is a
 * Gson JSON array of objects with type and confidence. The timestamp comes from converting the
 * result's elapsed-realtime millis through TimeUtils. The private proxy class gives Gson plain
 * fields to serialize, and equals and hashCode compare that JSON string.
 */
package com.gallevo.sdk.data;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;
import com.gallevo.sdk.utilities.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RecognizedActivity extends DataPoint {

  /**
   * Serialized string of List&lt;DetectedActivityProxy&gt;
   */
  public String activity;

  @Override
  public boolean equals(Object o) {
    if (o instanceof RecognizedActivity) {
      RecognizedActivity ra = (RecognizedActivity)o;
      // Assumes activity is non-null on this object. Two results are equal only if their lists
      // serialized to the same text, which includes the same order.
      return super.equals(o) && activity.equals(ra.activity);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ activity.hashCode();
  }

  @Override
  public int uploadSizeBytes() {
    return 120;
  }

  /**
   * Keeps the order returned by getProbableActivities; an empty list serializes as [] rather than
   * null.
   */
  public static RecognizedActivity fromActivityRecognitionResult(ActivityRecognitionResult result) {
    List<DetectedActivityProxy> detectedActivityList = new ArrayList<>();
    for (DetectedActivity activity : result.getProbableActivities()) {
      DetectedActivityProxy activityProxy = new DetectedActivityProxy();
      activityProxy.type = activity.getType();
      activityProxy.confidence = activity.getConfidence();
      detectedActivityList.add(activityProxy);
    }
    Gson gson = new Gson();
    String activityString = gson.toJson(detectedActivityList);
    RecognizedActivity dataPoint = new RecognizedActivity();
    dataPoint.timestamp = TimeUtils.elapsedRealtimeToTimestamp(result.getElapsedRealtimeMillis());
    dataPoint.activity = activityString;
    return dataPoint;
  }

  /**
   * A proxy class for google play service api {@link DetectedActivity},
   * for serialization using {@link Gson}.
   */
  private static class DetectedActivityProxy {
    /**
     * The type of the detected activity.
     */
    public int type;

    /**
     * The confidence of the detected activity.
     */
    public int confidence;
  }
}
