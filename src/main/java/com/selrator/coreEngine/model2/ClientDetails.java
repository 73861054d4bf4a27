/*
 * Stores client credentials in DataStore through the context that DrivingEngineManager supplies.
 * The encrypted setters use CryptoUtils.encryptSafe with this instance's cipher, and the matching
 * getters decrypt and return null for an empty value. setUserId, setDeviceId and setScopeToken
 * store plain text that only the getCached methods read back. A suitcase flag chooses between two
 * credential sets, and updateSessionState empties one set's keys, so which keys survive depends on
 * the order of the calls.
 */
package com.selrator.coreEngine.model2;

import android.text.TextUtils;

import com.selrator.coreEngine.InternalConfiguration.ConfigurationData;
import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.storage.CryptoUtils;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.storage.SecureFileCipher;
import com.selrator.coreEngine.support.CoreLogger;

public class ClientDetails {
    /**
     * One cipher object serves every encryptSafe and decryptSafe call in this instance.
     */
    private final SecureFileCipher cipher = new SecureFileCipher();

    // Clears the credentials of the mode that is not in use and switches the suitcase flag
    private void updateSessionState(boolean isNeedtoReset) {
        // Without a context nothing changes: neither the flag nor any key.
        if (DrivingEngineManager.getContext() == null) {
            return;
        }

        // true resets the configuration to a new ConfigurationData and empties the user-id,
        // device-id and scope-token keys, leaving the flag off. false turns the flag on and
        // empties the group-id, sensor-id and access-token keys.
        if (isNeedtoReset) {
            DataStore.setSuitcaseEnabled(DrivingEngineManager.getContext(), false);
            InternalConfigurationManager.setInternalConfiguration(
                    DrivingEngineManager.getContext(),
                    new ConfigurationData());
            DataStore.setUserId(DrivingEngineManager.getContext(), "");
            DataStore.setDeviceId(DrivingEngineManager.getContext(), "");
            DataStore.setScopeToken(DrivingEngineManager.getContext(), "");
        } else {
            DataStore.setSuitcaseEnabled(DrivingEngineManager.getContext(), true);
            DataStore.setGroupId(DrivingEngineManager.getContext(), "");
            DataStore.setSensorId(DrivingEngineManager.getContext(), "");
            DataStore.setAccessToken(DrivingEngineManager.getContext(), "");
        }
    }

    /**
     * Reads the reference-data key that setAccessToken fills, not the access-token key that
     * updateSessionState(false) empties.
     */
    public String getAccessToken() {
        String accessTokenString = DataStore.getReferenceData(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(accessTokenString)) {
            return CryptoUtils.decryptSafe(accessTokenString, cipher);
        }
        return null;
    }

    public void setAccessToken(String accessToken) {
        if (DrivingEngineManager.getContext() != null) {
            DataStore.setReferenceData(DrivingEngineManager.getContext(), CryptoUtils.encryptSafe(accessToken, cipher));
            // The flag never changes here. When it is off, the user, device and scope keys are
            // emptied. When it is on, the group, sensor and access-token keys are emptied. The
            // token survives both cases because it is under reference-data.
            updateSessionState(!DataStore.isSuitcaseEnabled(DrivingEngineManager.getContext()));
        }
    }

    /**
     * Plain text goes to the customer-id, app-id and app-version keys, which only the getCached
     * methods read.
     */
    public void setCredentials(String userId, String deviceId, String scopeToken) {
        setUserId(userId);
        setDeviceId(deviceId);
        setScopeToken(scopeToken);
    }

    /**
     * The secret is read from the user-id key, which setDeviceSecret writes after its own
     * updateSessionState(false).
     */
    public String getDeviceSecret() {
        String deviceSecretString = DataStore.getUserId(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(deviceSecretString)) {
            return CryptoUtils.decryptSafe(deviceSecretString, cipher);
        }
        return null;
    }

    public void setDeviceSecret(String deviceSecret) {
        if (DrivingEngineManager.getContext() == null) {
            return;
        }

        updateSessionState(false);
        // Both getUserId and getDeviceSecret decrypt what this writes.
        DataStore.setUserId(DrivingEngineManager.getContext(), CryptoUtils.encryptSafe(deviceSecret, cipher));
    }

    public String getGroupId() {
        String encryptedGroupId = DataStore.getGroupId(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(encryptedGroupId)) {
            return CryptoUtils.decryptSafe(encryptedGroupId, cipher);
        }
        return null;
    }

    public void setGroupId(String groupId) {
        if (DrivingEngineManager.getContext() == null) {
            return;
        }

        updateSessionState(false);
        // The value lands in the device-id key, so getDeviceId decrypts it, while the group-id key
        // is the one the updateSessionState(false) call above has emptied.
        DataStore.setDeviceId(DrivingEngineManager.getContext(), CryptoUtils.encryptSafe(groupId, cipher));
    }

    public String getSensorId() {
        String encryptedSensorId = DataStore.getSensorId(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(encryptedSensorId)) {
            return CryptoUtils.decryptSafe(encryptedSensorId, cipher);
        }
        return null;
    }

    public void setSensorId(String sensorId) {
        // There is no context check before this call; updateSessionState returns early without a
        // context. The value goes to the scope-token key, which getScopeToken decrypts.
        updateSessionState(false);
        DataStore.setScopeToken(DrivingEngineManager.getContext(), CryptoUtils.encryptSafe(sensorId, cipher));
    }

    /**
     * The plain id from setUserId is under another key; getCachedUserId reads that one.
     */
    public String getUserId() {
        String encryptedUserId = DataStore.getUserId(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(encryptedUserId)) {
            return CryptoUtils.decryptSafe(encryptedUserId, cipher);
        }
        return null;
    }

    /**
     * No encryption and no session reset.
     */
    public void setUserId(String userId) {
        DataStore.setCustomerId(DrivingEngineManager.getContext(), userId);
    }

    public String getDeviceId() {
        String encryptedDeviceId = DataStore.getDeviceId(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(encryptedDeviceId)) {
            return CryptoUtils.decryptSafe(encryptedDeviceId, cipher);
        }
        return null;
    }

    public void setDeviceId(String deviceId) {
        DataStore.setAppId(DrivingEngineManager.getContext(), deviceId);
    }

    public String getScopeToken() {
        String scopeToken = DataStore.getScopeToken(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(scopeToken)) {
            return CryptoUtils.decryptSafe(scopeToken, cipher);
        }
        return null;
    }

    public void setScopeToken(String scopeToken) {
        DataStore.setAppVersion(DrivingEngineManager.getContext(), scopeToken);
    }

    /**
     * With the flag on, it prints the user id, device id and scope token. With the flag off, it
     * prints the group and sensor ids. With no context, it prints all five. A getter that finds
     * nothing prints as null, so an empty store with the flag on gives "USER_ID : null, \ndeviceId
     * null, \nSCOPE_TOKEN : null\n".
     */
    public String getAsString() {
        try {
            if (DrivingEngineManager.getContext() != null) {
                if (DataStore.isSuitcaseEnabled(DrivingEngineManager.getContext())) {
                    return "USER_ID : " + getUserId() + ", \n" +
                            "deviceId " + getDeviceId() + ", \n" +
                            "SCOPE_TOKEN : " + getScopeToken() + "\n";
                } else {
                    return "GroupID:" + getGroupId() + ", \n" +
                            "sensorID:" + getSensorId() + "\n";
                }
            } else {
                return "USER_ID : " + getUserId() + ", \n" +
                        "deviceId " + getDeviceId() + ", \n" +
                        "SCOPE_TOKEN : " + getScopeToken() + "\n" +
                        "GroupID:" + getGroupId() + ", \n" +
                        "sensorID:" + getSensorId() + "\n";
            }

        } catch (Exception e) {
            // After logging, it falls through and returns an empty string.
            CoreLogger.logTagged("DEMClientDetails", "getAsString", "Exception: " + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Null or empty both come back as null, so callers never get an empty string; the two methods
     * below do the same.
     */
    public String getCachedUserId() {
        String userId =
                DataStore.getCustomerId(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        return null;
    }

    public String getCachedDeviceId() {
        String deviceId =
                DataStore.getAppId(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return null;
    }

    public String getCachedScopeToken() {
        String scopeToken =
                DataStore.getAppVersion(DrivingEngineManager.getContext());
        if (!TextUtils.isEmpty(scopeToken)) {
            return scopeToken;
        }
        return null;
    }

}
