/*
 * Stand-in for the Gallevo SDK's native library: the JNI class that the SWIG wrappers in
 * com.gallevo.sdk.swig call. The native drive-detection core is not rebuilt. This plain Java
 * class keeps each "native" object as a map of its fields under a pointer, so the wrappers can be
 * created, read, written, listed and deleted; the detectors record their state but detect
 * nothing, and the base callbacks, data source and logger sink do nothing.
 */
package com.gallevo.sdk.swig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class zdswigJNI {
  private static final Map<Long, Map<String, Object>> objects = new HashMap<>();
  private static long nextPointer = 1;
  private static int logLevel;
  private static CLoggerSink loggerSink;

  // ---- the object table

  private static synchronized long allocate(Map<String, Object> fields) {
    long pointer = nextPointer++;
    objects.put(pointer, fields);
    return pointer;
  }

  private static long allocate() {
    return allocate(new HashMap<String, Object>());
  }

  private static synchronized Map<String, Object> at(long pointer) {
    Map<String, Object> fields = objects.get(pointer);
    if (fields == null) {
      throw new IllegalStateException("No native object at " + pointer);
    }
    return fields;
  }

  private static synchronized void free(long pointer) {
    objects.remove(pointer);
  }

  private static synchronized long copy(long pointer) {
    return allocate(pointer == 0 ? new HashMap<String, Object>()
        : new HashMap<String, Object>(at(pointer)));
  }

  private static synchronized void set(long pointer, String field, Object value) {
    at(pointer).put(field, value);
  }

  private static synchronized double getDouble(long pointer, String field) {
    Object value = at(pointer).get(field);
    return value == null ? 0 : (Double) value;
  }

  private static synchronized long getLong(long pointer, String field) {
    Object value = at(pointer).get(field);
    return value == null ? 0 : (Long) value;
  }

  private static synchronized int getInt(long pointer, String field) {
    Object value = at(pointer).get(field);
    return value == null ? 0 : (Integer) value;
  }

  private static synchronized boolean getBoolean(long pointer, String field) {
    Object value = at(pointer).get(field);
    return value != null && (Boolean) value;
  }

  private static synchronized String getString(long pointer, String field) {
    return (String) at(pointer).get(field);
  }

  @SuppressWarnings("unchecked")
  private static synchronized List<Long> items(long pointer) {
    Map<String, Object> fields = at(pointer);
    List<Long> items = (List<Long>) fields.get("items");
    if (items == null) {
      items = new ArrayList<>();
      fields.put("items", items);
    }
    return items;
  }

  @SuppressWarnings("unchecked")
  private static synchronized Map<Integer, Long> detectors(long pointer) {
    Map<String, Object> fields = at(pointer);
    Map<Integer, Long> detectors = (Map<Integer, Long>) fields.get("detectors");
    if (detectors == null) {
      detectors = new LinkedHashMap<>();
      fields.put("detectors", detectors);
    }
    return detectors;
  }

  // ---- sequences (CGpsList, CMotionList): elements are copied in, as a std::vector does

  private static long newList(long count) {
    long pointer = allocate();
    for (long i = 0; i < count; i++) {
      items(pointer).add(allocate());
    }
    return pointer;
  }

  private static synchronized void deleteList(long pointer) {
    for (long item : items(pointer)) {
      free(item);
    }
    free(pointer);
  }

  private static synchronized long capacity(long pointer) {
    Object capacity = at(pointer).get("capacity");
    return Math.max(items(pointer).size(), capacity == null ? 0 : (Long) capacity);
  }

  private static synchronized void clearList(long pointer) {
    for (long item : items(pointer)) {
      free(item);
    }
    items(pointer).clear();
  }

  private static synchronized long getItem(long pointer, int index) {
    List<Long> items = items(pointer);
    if (index < 0 || index >= items.size()) {
      throw new IndexOutOfBoundsException("vector index out of range");
    }
    return items.get(index);
  }

  private static synchronized void setItem(long pointer, int index, long value) {
    long old = getItem(pointer, index);
    items(pointer).set(index, copy(value));
    free(old);
  }

  // ---- CBicyclingDetector

  public static long new_CBicyclingDetector() {
    return allocate();
  }

  public static void delete_CBicyclingDetector(long pointer) {
    free(pointer);
  }

  public static void CBicyclingDetector_start(long pointer, CBicyclingDetector self) {
    set(pointer, "running", true);
    set(pointer, "status", CDetectionStatus.UNKNOWN.swigValue());
  }

  public static int CBicyclingDetector_stop(long pointer, CBicyclingDetector self) {
    set(pointer, "running", false);
    return getInt(pointer, "status");
  }

  public static int CBicyclingDetector_detectionStatus(long pointer, CBicyclingDetector self) {
    return getInt(pointer, "status");
  }

  public static void CBicyclingDetector_processMotion(long pointer, CBicyclingDetector self,
      long motionPointer, CMotion motion) {
  }

  public static void CBicyclingDetector_processGps(long pointer, CBicyclingDetector self,
      long gpsPointer, CGps gps) {
  }

  // ---- CCallback

  public static long new_CCallback() {
    return allocate();
  }

  public static void delete_CCallback(long pointer) {
    free(pointer);
  }

  /**
   * SWIG's director_connect keeps the Java object so native code can call its overrides, holding
   * it weakly when weakGlobal is true. Here memOwn and weakGlobal are ignored and no method in
   * this class reads the stored "director", so saveEvent overrides in Java are never called from
   * here. The Java object stays strongly reachable through the static table until delete_CCallback
   * frees the entry.
   */
  public static void CCallback_director_connect(CCallback self, long pointer, boolean memOwn,
      boolean weakGlobal) {
    set(pointer, "director", self);
  }

  /**
   * SWIG's version switches the held Java reference between weak and strong as ownership moves
   * between Java and native code; this body is empty, so the strong reference from
   * director_connect is kept.
   */
  public static void CCallback_change_ownership(CCallback self, long pointer, boolean takeOrRelease) {
  }

  public static void CCallback_saveEvent(long pointer, CCallback self, long eventPointer,
      CEvent event) {
  }

  public static void CCallback_saveEventSwigExplicitCCallback(long pointer, CCallback self,
      long eventPointer, CEvent event) {
  }

  // ---- CDataSource: the base class holds no samples

  public static long new_CDataSource() {
    return allocate();
  }

  public static void delete_CDataSource(long pointer) {
    free(pointer);
  }

  /**
   * As with CCallback, the Java object is only stored and kept strongly until delete_CDataSource,
   * and no method here calls its getGps or getMotion overrides.
   */
  public static void CDataSource_director_connect(CDataSource self, long pointer, boolean memOwn,
      boolean weakGlobal) {
    set(pointer, "director", self);
  }

  public static void CDataSource_change_ownership(CDataSource self, long pointer,
      boolean takeOrRelease) {
  }

  public static long CDataSource_getGps(long pointer, CDataSource self, long startTimestamp,
      long endTimestamp, boolean backwards, int maxCount) {
    return newList(0);
  }

  public static long CDataSource_getMotion(long pointer, CDataSource self, long startTimestamp,
      long endTimestamp, boolean backwards, int maxCount) {
    return newList(0);
  }

  // ---- CDriverPassengerDetector

  public static long new_CDriverPassengerDetector(int exitDirection) {
    long pointer = allocate();
    set(pointer, "exitDirection", exitDirection);
    set(pointer, "status", CDriverPassengerDetectionStatus.UNKNOWN.swigValue());
    return pointer;
  }

  public static void delete_CDriverPassengerDetector(long pointer) {
    free(pointer);
  }

  public static void CDriverPassengerDetector_startTrip(long pointer,
      CDriverPassengerDetector self, long timestamp) {
    set(pointer, "tripStart", timestamp);
    set(pointer, "inTrip", true);
  }

  public static void CDriverPassengerDetector_endTrip(long pointer, CDriverPassengerDetector self,
      long timestamp, boolean stillInTrip) {
    set(pointer, "tripEnd", timestamp);
    set(pointer, "inTrip", stillInTrip);
  }

  public static int CDriverPassengerDetector_getDriverPassengerDetectionStatus(long pointer,
      CDriverPassengerDetector self) {
    return getInt(pointer, "status");
  }

  public static void CDriverPassengerDetector_processMotion(long pointer,
      CDriverPassengerDetector self, long motionPointer, CMotion motion) {
  }

  public static void CDriverPassengerDetector_processGps(long pointer,
      CDriverPassengerDetector self, long gpsPointer, CGps gps) {
  }

  public static String CDriverPassengerDetector_getDebugData(long pointer,
      CDriverPassengerDetector self) {
    return "exitDirection=" + getInt(pointer, "exitDirection")
        + " tripStart=" + getLong(pointer, "tripStart")
        + " tripEnd=" + getLong(pointer, "tripEnd")
        + " inTrip=" + getBoolean(pointer, "inTrip");
  }

  public static String CDriverPassengerDetector_getDetectorId(long pointer,
      CDriverPassengerDetector self) {
    return "DriverPassengerDetector";
  }

  // ---- CEvent

  public static long new_CEvent__SWIG_0(long ts, long tsEnd, int eventType, double latStart,
      double lngStart, double latEnd, double lngEnd, int severity, String eventDetectorId,
      String data) {
    long pointer = allocate();
    set(pointer, "timestamp", ts);
    set(pointer, "timestampEnd", tsEnd);
    set(pointer, "eventType", eventType);
    set(pointer, "latitudeStart", latStart);
    set(pointer, "longitudeStart", lngStart);
    set(pointer, "latitudeEnd", latEnd);
    set(pointer, "longitudeEnd", lngEnd);
    set(pointer, "severity", severity);
    set(pointer, "eventDetectorId", eventDetectorId);
    set(pointer, "data", data);
    return pointer;
  }

  public static long new_CEvent__SWIG_2(long otherPointer, CEvent other) {
    return copy(otherPointer);
  }

  public static void delete_CEvent(long pointer) {
    free(pointer);
  }

  public static long CEvent_timestamp_get(long pointer, CEvent self) {
    return getLong(pointer, "timestamp");
  }

  public static long CEvent_timestampEnd_get(long pointer, CEvent self) {
    return getLong(pointer, "timestampEnd");
  }

  public static int CEvent_eventType_get(long pointer, CEvent self) {
    return getInt(pointer, "eventType");
  }

  public static double CEvent_latitudeStart_get(long pointer, CEvent self) {
    return getDouble(pointer, "latitudeStart");
  }

  public static double CEvent_longitudeStart_get(long pointer, CEvent self) {
    return getDouble(pointer, "longitudeStart");
  }

  public static double CEvent_latitudeEnd_get(long pointer, CEvent self) {
    return getDouble(pointer, "latitudeEnd");
  }

  public static double CEvent_longitudeEnd_get(long pointer, CEvent self) {
    return getDouble(pointer, "longitudeEnd");
  }

  public static int CEvent_severity_get(long pointer, CEvent self) {
    return getInt(pointer, "severity");
  }

  public static void CEvent_eventDetectorId_set(long pointer, CEvent self, String value) {
    set(pointer, "eventDetectorId", value);
  }

  public static String CEvent_eventDetectorId_get(long pointer, CEvent self) {
    return getString(pointer, "eventDetectorId");
  }

  public static void CEvent_data_set(long pointer, CEvent self, String value) {
    set(pointer, "data", value);
  }

  public static String CEvent_data_get(long pointer, CEvent self) {
    return getString(pointer, "data");
  }

  // ---- CEventManager

  public static long new_CEventManager() {
    return allocate();
  }

  public static void delete_CEventManager(long pointer) {
    free(pointer);
  }

  public static void CEventManager_enableDetector(long pointer, CEventManager self, int type,
      long callbackPointer, CCallback callback) {
    detectors(pointer).put(type, callbackPointer);
  }

  public static void CEventManager_disableDetectors(long pointer, CEventManager self) {
    detectors(pointer).clear();
  }

  public static int CEventManager_getEnabledDetectorCount(long pointer, CEventManager self) {
    return detectors(pointer).size();
  }

  public static void CEventManager_processTripStart(long pointer, CEventManager self,
      long timeStamp) {
    set(pointer, "tripStart", timeStamp);
  }

  public static void CEventManager_processTripEnd(long pointer, CEventManager self,
      long timeStamp) {
    set(pointer, "tripEnd", timeStamp);
  }

  public static void CEventManager_processMotion(long pointer, CEventManager self,
      long motionPointer, CMotion motion) {
  }

  public static void CEventManager_processGps(long pointer, CEventManager self, long gpsPointer,
      CGps gps) {
  }

  // ---- CGps

  public static void delete_CGps(long pointer) {
    free(pointer);
  }

  // ---- CGpsList

  public static long new_CGpsList__SWIG_0() {
    return newList(0);
  }

  public static long new_CGpsList__SWIG_1(long count) {
    return newList(count);
  }

  public static void delete_CGpsList(long pointer) {
    deleteList(pointer);
  }

  public static long CGpsList_size(long pointer, CGpsList self) {
    return items(pointer).size();
  }

  public static long CGpsList_capacity(long pointer, CGpsList self) {
    return capacity(pointer);
  }

  public static void CGpsList_reserve(long pointer, CGpsList self, long n) {
    set(pointer, "capacity", Math.max(n, capacity(pointer)));
  }

  public static boolean CGpsList_isEmpty(long pointer, CGpsList self) {
    return items(pointer).isEmpty();
  }

  public static void CGpsList_clear(long pointer, CGpsList self) {
    clearList(pointer);
  }

  public static void CGpsList_add(long pointer, CGpsList self, long gpsPointer, CGps gps) {
    items(pointer).add(copy(gpsPointer));
  }

  public static long CGpsList_get(long pointer, CGpsList self, int i) {
    return getItem(pointer, i);
  }

  public static void CGpsList_set(long pointer, CGpsList self, int i, long gpsPointer, CGps gps) {
    setItem(pointer, i, gpsPointer);
  }

  // ---- CLoggerConfiguration and CLoggerSink: the base sink writes nowhere

  public static synchronized void CLoggerConfiguration_setLogLevel(int level) {
    logLevel = level;
  }

  public static synchronized void CLoggerConfiguration_setLoggerSink(long sinkPointer,
      CLoggerSink sink) {
    loggerSink = sink;
  }

  public static long new_CLoggerSink() {
    return allocate();
  }

  public static void delete_CLoggerSink(long pointer) {
    free(pointer);
  }

  /**
   * The sink is stored as with CCallback and nothing here calls its log methods; setLoggerSink
   * only records the Java object in a static field.
   */
  public static void CLoggerSink_director_connect(CLoggerSink self, long pointer, boolean memOwn,
      boolean weakGlobal) {
    set(pointer, "director", self);
  }

  public static void CLoggerSink_change_ownership(CLoggerSink self, long pointer,
      boolean takeOrRelease) {
  }

  public static void CLoggerSink_logDebug(long pointer, CLoggerSink self, String filename,
      String message) {
  }

  public static void CLoggerSink_logInfo(long pointer, CLoggerSink self, String filename,
      String message) {
  }

  public static void CLoggerSink_logWarn(long pointer, CLoggerSink self, String filename,
      String message) {
  }

  public static void CLoggerSink_logError(long pointer, CLoggerSink self, String filename,
      String message) {
  }

  // ---- CMotion

  public static long new_CMotion__SWIG_0(double accX, double accY, double accZ, double gyroX,
      double gyroY, double gyroZ, double roll, double pitch, double yaw, double quatX,
      double quatY, double quatZ, double quatW, boolean proximity, long timestamp) {
    long pointer = allocate();
    set(pointer, "accelerationX", accX);
    set(pointer, "accelerationY", accY);
    set(pointer, "accelerationZ", accZ);
    set(pointer, "gyroscopeX", gyroX);
    set(pointer, "gyroscopeY", gyroY);
    set(pointer, "gyroscopeZ", gyroZ);
    set(pointer, "roll", roll);
    set(pointer, "pitch", pitch);
    set(pointer, "yaw", yaw);
    set(pointer, "quaternionX", quatX);
    set(pointer, "quaternionY", quatY);
    set(pointer, "quaternionZ", quatZ);
    set(pointer, "quaternionW", quatW);
    set(pointer, "proximity", proximity);
    set(pointer, "timestamp", timestamp);
    return pointer;
  }

  public static long new_CMotion__SWIG_1() {
    return allocate();
  }

  public static long new_CMotion__SWIG_2(long otherPointer, CMotion other) {
    return copy(otherPointer);
  }

  public static void delete_CMotion(long pointer) {
    free(pointer);
  }

  public static void CMotion_accelerationX_set(long pointer, CMotion self, double value) {
    set(pointer, "accelerationX", value);
  }

  public static double CMotion_accelerationX_get(long pointer, CMotion self) {
    return getDouble(pointer, "accelerationX");
  }

  public static void CMotion_accelerationY_set(long pointer, CMotion self, double value) {
    set(pointer, "accelerationY", value);
  }

  public static double CMotion_accelerationY_get(long pointer, CMotion self) {
    return getDouble(pointer, "accelerationY");
  }

  public static void CMotion_accelerationZ_set(long pointer, CMotion self, double value) {
    set(pointer, "accelerationZ", value);
  }

  public static double CMotion_accelerationZ_get(long pointer, CMotion self) {
    return getDouble(pointer, "accelerationZ");
  }

  public static void CMotion_gyroscopeX_set(long pointer, CMotion self, double value) {
    set(pointer, "gyroscopeX", value);
  }

  public static double CMotion_gyroscopeX_get(long pointer, CMotion self) {
    return getDouble(pointer, "gyroscopeX");
  }

  public static void CMotion_gyroscopeY_set(long pointer, CMotion self, double value) {
    set(pointer, "gyroscopeY", value);
  }

  public static double CMotion_gyroscopeY_get(long pointer, CMotion self) {
    return getDouble(pointer, "gyroscopeY");
  }

  public static void CMotion_gyroscopeZ_set(long pointer, CMotion self, double value) {
    set(pointer, "gyroscopeZ", value);
  }

  public static double CMotion_gyroscopeZ_get(long pointer, CMotion self) {
    return getDouble(pointer, "gyroscopeZ");
  }

  public static void CMotion_roll_set(long pointer, CMotion self, double value) {
    set(pointer, "roll", value);
  }

  public static double CMotion_roll_get(long pointer, CMotion self) {
    return getDouble(pointer, "roll");
  }

  public static void CMotion_pitch_set(long pointer, CMotion self, double value) {
    set(pointer, "pitch", value);
  }

  public static double CMotion_pitch_get(long pointer, CMotion self) {
    return getDouble(pointer, "pitch");
  }

  public static void CMotion_yaw_set(long pointer, CMotion self, double value) {
    set(pointer, "yaw", value);
  }

  public static double CMotion_yaw_get(long pointer, CMotion self) {
    return getDouble(pointer, "yaw");
  }

  public static void CMotion_quaternionX_set(long pointer, CMotion self, double value) {
    set(pointer, "quaternionX", value);
  }

  public static double CMotion_quaternionX_get(long pointer, CMotion self) {
    return getDouble(pointer, "quaternionX");
  }

  public static void CMotion_quaternionY_set(long pointer, CMotion self, double value) {
    set(pointer, "quaternionY", value);
  }

  public static double CMotion_quaternionY_get(long pointer, CMotion self) {
    return getDouble(pointer, "quaternionY");
  }

  public static void CMotion_quaternionZ_set(long pointer, CMotion self, double value) {
    set(pointer, "quaternionZ", value);
  }

  public static double CMotion_quaternionZ_get(long pointer, CMotion self) {
    return getDouble(pointer, "quaternionZ");
  }

  public static void CMotion_quaternionW_set(long pointer, CMotion self, double value) {
    set(pointer, "quaternionW", value);
  }

  public static double CMotion_quaternionW_get(long pointer, CMotion self) {
    return getDouble(pointer, "quaternionW");
  }

  public static void CMotion_proximity_set(long pointer, CMotion self, boolean value) {
    set(pointer, "proximity", value);
  }

  public static boolean CMotion_proximity_get(long pointer, CMotion self) {
    return getBoolean(pointer, "proximity");
  }

  public static void CMotion_timestamp_set(long pointer, CMotion self, long value) {
    set(pointer, "timestamp", value);
  }

  public static long CMotion_timestamp_get(long pointer, CMotion self) {
    return getLong(pointer, "timestamp");
  }

  // ---- CMotionList

  public static long new_CMotionList__SWIG_0() {
    return newList(0);
  }

  public static long new_CMotionList__SWIG_1(long count) {
    return newList(count);
  }

  public static void delete_CMotionList(long pointer) {
    deleteList(pointer);
  }

  public static long CMotionList_size(long pointer, CMotionList self) {
    return items(pointer).size();
  }

  public static long CMotionList_capacity(long pointer, CMotionList self) {
    return capacity(pointer);
  }

  public static void CMotionList_reserve(long pointer, CMotionList self, long n) {
    set(pointer, "capacity", Math.max(n, capacity(pointer)));
  }

  public static boolean CMotionList_isEmpty(long pointer, CMotionList self) {
    return items(pointer).isEmpty();
  }

  public static void CMotionList_clear(long pointer, CMotionList self) {
    clearList(pointer);
  }

  public static void CMotionList_add(long pointer, CMotionList self, long motionPointer,
      CMotion motion) {
    items(pointer).add(copy(motionPointer));
  }

  public static long CMotionList_get(long pointer, CMotionList self, int i) {
    return getItem(pointer, i);
  }

  public static void CMotionList_set(long pointer, CMotionList self, int i, long motionPointer,
      CMotion motion) {
    setItem(pointer, i, motionPointer);
  }

  // ---- CTransitDetector: no GIS data, so no segment is transit

  public static long new_CTransitDetector(long dataSourcePointer, CDataSource dataSource) {
    long pointer = allocate();
    set(pointer, "dataSource", dataSource);
    return pointer;
  }

  public static void delete_CTransitDetector(long pointer) {
    free(pointer);
  }

  public static void CTransitDetector_enableDetection__SWIG_0(long pointer, CTransitDetector self,
      long gpsPointer, CGps startGps) {
    set(pointer, "enabled", true);
  }

  public static void CTransitDetector_enableDetection__SWIG_1(long pointer, CTransitDetector self,
      long gpsPointer, CGps startGps, byte[] gisPatchBuffer) {
    set(pointer, "enabled", true);
  }

  public static void CTransitDetector_disableDetection(long pointer, CTransitDetector self,
      long gpsPointer, CGps stopGps) {
    set(pointer, "enabled", false);
  }

  public static void CTransitDetector_processGps(long pointer, CTransitDetector self,
      long gpsPointer, CGps gps) {
  }

  public static boolean CTransitDetector_isTransitSegment(long pointer, CTransitDetector self) {
    return false;
  }

  public static void CTransitDetector_addGisData(long pointer, CTransitDetector self,
      byte[] gisPatchBuffer) {
  }

  // ---- CWalkingDetector and CWalkingDetectorCallback

  public static long new_CWalkingDetector(long callbackPointer,
      CWalkingDetectorCallback callback) {
    long pointer = allocate();
    set(pointer, "callback", callback);
    return pointer;
  }

  public static void delete_CWalkingDetector(long pointer) {
    free(pointer);
  }

  public static void CWalkingDetector_enableDetection(long pointer, CWalkingDetector self) {
    set(pointer, "enabled", true);
  }

  public static void CWalkingDetector_disableDetection(long pointer, CWalkingDetector self) {
    set(pointer, "enabled", false);
  }

  public static void CWalkingDetector_processMotion(long pointer, CWalkingDetector self,
      long motionPointer, CMotion motion) {
  }

  public static void CWalkingDetector_processGps(long pointer, CWalkingDetector self,
      long gpsPointer, CGps gps) {
  }

  public static long new_CWalkingDetectorCallback() {
    return allocate();
  }

  public static void delete_CWalkingDetectorCallback(long pointer) {
    free(pointer);
  }

  /**
   * Stored and kept strongly until delete_CWalkingDetectorCallback, as with CCallback;
   * walkingDetected and walkingStopped overrides in Java are never called from this class.
   */
  public static void CWalkingDetectorCallback_director_connect(CWalkingDetectorCallback self,
      long pointer, boolean memOwn, boolean weakGlobal) {
    set(pointer, "director", self);
  }

  public static void CWalkingDetectorCallback_change_ownership(CWalkingDetectorCallback self,
      long pointer, boolean takeOrRelease) {
  }

  public static void CWalkingDetectorCallback_walkingDetected(long pointer,
      CWalkingDetectorCallback self, long timestamp) {
  }

  public static void CWalkingDetectorCallback_walkingStopped(long pointer,
      CWalkingDetectorCallback self, long timestamp) {
  }
}
