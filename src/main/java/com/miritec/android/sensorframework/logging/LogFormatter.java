/*
 * Builds a JSON-style text description of a sensor settings object into a StringBuilder the caller
 * supplies. appendComponent writes a wrapper object with componentId first, then the extra fields
 * that match the object's runtime type. appendField is the shared step that every other method
 * uses. Its index argument decides whether a comma goes before the field, so callers must number
 * fields in the order they write them.
 */
package com.miritec.android.sensorframework.logging;

import com.miritec.android.sensorframework.SamplingSensorComponent;
import com.miritec.android.sensorframework.SensorSettings;
import com.miritec.android.sensorframework.activity.ActivityUpdateSensorData;
import com.miritec.android.sensorframework.location.LocationSensorSettings;

public class LogFormatter
{
  private static void appendActivityFields(StringBuilder sb, ActivityUpdateSensorData component, int index)
  {
    appendField(sb, "detectionIntervalMillis", Long.valueOf(component.getDetectionIntervalMillis()), index);
  }

  private static void appendLocationFields(StringBuilder sb, LocationSensorSettings component, int index)
  {
    // Each call gets the next index: provider at index, minTime at index+1, minDistance at
    // index+2. Any index above 0 adds a comma, so all three are comma-prefixed when called with 1.
    int index2 = index;
    appendField(sb, "provider", component.getProvider(), index2++);
    appendField(sb, "minTime", Long.valueOf(component.getMinTime()), index2++);
    appendField(sb, "minDistance", Float.valueOf(component.getMinDistance()), index2++);
  }

  private static void appendSamplingFields(StringBuilder sb, SamplingSensorComponent component, int index)
  {
    appendField(sb, "samplingPeriodUs", Integer.valueOf(component.getSamplingPeriodUs()), index);
  }

  public static void appendComponent(StringBuilder sb, SensorSettings component)
  {
    // For a sampling component the result looks like
    // {"sensorComponent":{"componentId":3,"samplingPeriodUs":20000}}.
    sb.append("{\"sensorComponent\":{");
    appendField(sb, "componentId", Integer.valueOf(component.getComponentId()), 0);
    int index = 1;

    // The first matching branch wins, so an object that is an instance of more than one of these
    // types gets only that branch's fields. An object of none of them gets only componentId.
    if ((component instanceof ActivityUpdateSensorData))
      appendActivityFields(sb, (ActivityUpdateSensorData)component, index);
    else if ((component instanceof LocationSensorSettings))
      appendLocationFields(sb, (LocationSensorSettings)component, index);
    else if ((component instanceof SamplingSensorComponent))
      appendSamplingFields(sb, (SamplingSensorComponent)component, index);
    sb.append("}}");
  }

  /**
   * A null or blank name writes nothing, not even a comma. Strings are wrapped in double quotes
   * as-is. Other values, null included, go through StringBuilder.append(Object), so null prints as
   * null.
   */
  public static void appendField(StringBuilder sb, String fieldName, Object fieldValue, int index)
  {
    if ((fieldName != null) && (fieldName.trim().length() > 0))
    {
      if (index > 0)
        sb.append(",");

      sb.append("\"");
      sb.append(fieldName);
      sb.append("\":");

      if (fieldValue instanceof String)
      {
        sb.append("\"");
        sb.append(fieldValue);
        sb.append("\"");
      }
      else
      {
        sb.append(fieldValue);
      }
    }
  }
}
