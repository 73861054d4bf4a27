/*
 * Upload payload for Gson that extends TripSummary with app, device, timing, battery, program,
 * research and event details, written under the @SerializedName keys. String fields start as empty
 * strings. locale and the lists start as null and, under Gson's default settings, are left out of
 * the JSON until set.
 */
package com.selrator.coreEngine.upload;

import com.selrator.coreEngine.model2.BatteryInfo;
import com.selrator.coreEngine.model2.ProgramInfo;
import com.selrator.coreEngine.model2.TripSummary;
import com.selrator.kernel.core.model.ProcessedEvent;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TripUpload extends TripSummary {

	@SerializedName("mobileAppVersion")
	private String mobileAppVersion = "";
	@SerializedName("mobileAppDevice")
	private String mobileAppDevice = "";
	@SerializedName("mobileOsVersion")
	private String mobileOsVersion = "";
	/**
	 * Serialized under the key tripUpload_TS, which differs from the field name.
	 */
	@SerializedName("tripUpload_TS")
	private String tripUploadTs = "";
	@SerializedName("networkTime")
	private String networkTime = "";
	@SerializedName("deviceProgram")
	private List<ProgramInfo> deviceProgram;
	@SerializedName("batteryEventInfo")
	private List<BatteryInfo> batteryEventInfo;
	@SerializedName("researchData")
	private List<ResearchItem> researchData;
	@SerializedName("locale")
	private String locale;
	/**
	 * Set only through setEventCount and not derived from eventExDetails in this class.
	 */
	@SerializedName("eventCount")
	private int eventCount = 0;
	/**
	 * A primitive, so it serializes as 0.0 when never set.
	 */
	@SerializedName("totalTripMiles")
	private double totalTripMiles;
	@SerializedName("overrideType")
	private String overrideType = "";
	@SerializedName("lastSuccessDateTime")
	private String lastSuccessDateTime = "";
	@SerializedName("eventExDetails")
	private List<ProcessedEvent> eventExDetails;

	public TripUpload() {
	}

	/**
	 * Creates the list on first access and has no setter, so callers add processed events to the
	 * returned list. After this call the list is serialized even if empty.
	 */
	public List<ProcessedEvent> getEventExDetails() {
		if (eventExDetails == null) {
			eventExDetails = new ArrayList<>();
		}
		return eventExDetails;
	}

	public void setDeviceProgram(List<ProgramInfo> deviceProgram) {
		this.deviceProgram = deviceProgram;
	}

	public void setBatteryEventInfo(List<BatteryInfo> batteryEventInfo) {
		this.batteryEventInfo = batteryEventInfo;
	}

	public void setResearchData(List<ResearchItem> researchData) {
		this.researchData = researchData;
	}

	public void setTotalTripMiles(double totalTripMiles) {
		this.totalTripMiles = totalTripMiles;
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}

	public void setMobileAppVersion(String mobileAppVersion) {
		this.mobileAppVersion = mobileAppVersion;
	}

	public void setMobileAppDevice(String mobileAppDevice) {
		this.mobileAppDevice = mobileAppDevice;
	}

	public void setMobileOsVersion(String mobileOsVersion) {
		this.mobileOsVersion = mobileOsVersion;
	}

	public void setTripUploadTs(String tripUploadTs) {
		this.tripUploadTs = tripUploadTs;
	}

	public void setNetworkTime(String networkTime) {
		this.networkTime = networkTime;
	}

	public void setOverrideType(String overrideType) {
		this.overrideType = overrideType;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

}
