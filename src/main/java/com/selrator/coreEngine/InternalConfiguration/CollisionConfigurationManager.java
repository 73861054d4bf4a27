/*
 * Keeps one process-wide CollisionConfiguration, loaded lazily from DataStore and replaced either
 * from a downloaded envelope or from a deferred copy. applyCollisionConfigurationJson runs the
 * download path: generateValidCollisionConfig unwraps the envelope's value object, Base64-decodes
 * its utilityText into JSON, and passes that JSON's own value object to
 * parseCollisionConfiguration, which requires every expected key. The result goes through
 * setCollisionConfiguration, which serializes it with Gson. When DrivingEngineManager reports
 * engine mode 1, the setter parks that text in the latest slot instead of the active one.
 * updateCollisionConfiguration later replays the parked copy through the same setter and empties
 * the slot, so the static cache and the two DataStore slots are the state these methods share.
 */
package com.selrator.coreEngine.InternalConfiguration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class for CollisionConfiguration.
 */
public class CollisionConfigurationManager {

    private static final String TAG = "CLSN_CONFIG_H";
    /**
     * Process-wide cache shared by the getter and the setter. Once it is non-null, only
     * setCollisionConfiguration replaces it, and only when getEngineMode() is not 1.
     */
    private static CollisionConfiguration collisionConfiguration;

    /**
     * Returns the cached configuration, loading the stored one on first use.
     */
    public static CollisionConfiguration getCollisionConfiguration(final Context context) {

        // Only a null cache triggers a load, so after the first call the DataStore copy is never
        // read here again. Later changes reach the cache only through setCollisionConfiguration.
        if (collisionConfiguration == null) {
            // The default object is cached before anything is read, so a null context, an empty
            // stored string, a stored "{}" or any parse failure all leave defaults in place.
            // Because the cache is then non-null, a later call with a valid context does not retry
            // the load; only setCollisionConfiguration can replace those defaults.
            collisionConfiguration = new CollisionConfiguration();
            if (context != null) {
                try {
                    // This is the active slot, holding the Gson text written by
                    // setCollisionConfiguration outside engine mode 1. The latest slot is not read
                    // here, so a deferred configuration is not seen until
                    // updateCollisionConfiguration promotes it.
                    String strConfig = DataStore.getCollisionConfiguration(context);
                    if (!TextUtils.isEmpty(strConfig)) {
                        // Parsing through JSONObject first makes text that is not a JSON object
                        // throw JSONException, which the catch below turns into keeping the
                        // defaults.
                        JSONObject configObject = new JSONObject(strConfig);
                        // An empty object such as "{}" has length 0 and is handled like no stored
                        // data.
                        if (configObject.length() > 0) {
                            // Gson builds a new instance from the object's text and the defaults
                            // object assigned above is dropped. CollisionConfiguration has a
                            // no-argument constructor, which Gson uses, so any field missing from
                            // the stored JSON keeps the value that constructor gives it.
                            collisionConfiguration = new Gson().fromJson(configObject.toString(),
                                    CollisionConfiguration.class);
                            CoreLogger.logTagged(TAG, "getCollisionConfiguration", "CollisionConfiguration object fetched. Contents: " + collisionConfiguration.toString());
                        }
                    }
                } catch (Exception exception) {
                    // Failures are only logged; the caller still receives the defaults cached
                    // above.
                    CoreLogger.logTagged(TAG, "getCollisionConfiguration", "Exception : " + exception.getMessage());
                }
            } else {
                CoreLogger.logTagged(TAG, "getCollisionConfiguration",
                        "Context null");
            }
        }
        // Never null: the cache holds either the defaults from above, a Gson result built from a
        // non-empty object, or a non-null object passed to setCollisionConfiguration. Every caller
        // gets the same instance, so mutating it changes what later callers read without touching
        // DataStore.
        return collisionConfiguration;
    }

    /**
     * Returns null if any key is missing or a value cannot be parsed.
     */
    private static CollisionConfiguration parseCollisionConfiguration(JSONObject valueJsonObject) {
        // A fresh object is filled in as keys are found. It leaves this method only through the
        // final return, so a rejected payload never changes anything outside this method.
        CollisionConfiguration mCollisionConfiguration = new CollisionConfiguration();
        try {
            // Each key is checked and applied before the next one is looked at, in a fixed order
            // of 42 keys. The first absent key takes its matching else branch and returns null,
            // discarding the values already set. For example, a payload with every key except pSki
            // runs all 41 earlier setters and then returns null from the innermost else.
            if (valueJsonObject.has("delayBeforeMemsEvent")) {
                // Float.valueOf(getString(...)) accepts both a JSON number such as 1.5 and a
                // numeric string such as "1.5", because getString renders a number as text.
                // Non-numeric text such as "abc" throws NumberFormatException and the method
                // returns null.
                mCollisionConfiguration.setDelayBeforeMemsEvent(
                        Float.valueOf(valueJsonObject.getString("delayBeforeMemsEvent")));
                if (valueJsonObject.has("delayAfterMemsEvent")) {
                    mCollisionConfiguration.setDelayAfterMemsEvent(
                            Float.valueOf(valueJsonObject.getString("delayAfterMemsEvent")));
                    if (valueJsonObject.has("minSpeedStartMemsEvent")) {
                        // The minimum and maximum start speeds are stored independently; nothing
                        // here checks that the minimum is not above the maximum.
                        mCollisionConfiguration.setMinSpeedStartMemsEvent(
                                Float.valueOf(valueJsonObject.getString("minSpeedStartMemsEvent")));
                        if (valueJsonObject.has("maxSpeedStartMemsEvent")) {
                            mCollisionConfiguration.setMaxSpeedStartMemsEvent(
                                    Float.valueOf(valueJsonObject.getString("maxSpeedStartMemsEvent")));
                            if (valueJsonObject.has("memsWindowDuration")) {
                                // getDouble also converts a numeric string, so 2 and "2" both give
                                // 2.0. A value it cannot convert throws JSONException, which is
                                // caught below.
                                mCollisionConfiguration.setMemsWindowDuration(
                                        valueJsonObject.getDouble("memsWindowDuration"));
                                if (valueJsonObject.has(
                                        "minPointsInMemsWindow")) {
                                    // getInt converts a fractional number by truncating it, so 2.9
                                    // is stored as 2 instead of being rejected. This differs from
                                    // the Integer.valueOf reads further down, which reject
                                    // fractions.
                                    mCollisionConfiguration.setMinPointsInMemsWindow(
                                            valueJsonObject.getInt(
                                                    "minPointsInMemsWindow"));
                                    if (valueJsonObject.has(
                                            "percentageOfPointsAboveThreshold")) {
                                        // The percentage is stored exactly as given, with no
                                        // scaling or range check, so 50 and 0.5 are both accepted
                                        // and remain different values.
                                        mCollisionConfiguration.setPercentageOfPointsAboveThreshold(
                                                Float.valueOf(valueJsonObject.getString(
                                                        "percentageOfPointsAboveThreshold")));
                                        if (valueJsonObject.has(
                                                "accelerationMagnitudeThreshold")) {
                                            mCollisionConfiguration.setAccelerationMagnitudeThreshold(
                                                    Float.valueOf(valueJsonObject.getString(
                                                            "accelerationMagnitudeThreshold")));
                                            if (valueJsonObject.has(
                                                    "beta0")) {
                                                    // beta0 and beta1 are read with getDouble, so they
                                                    // keep double precision instead of going through
                                                    // Float.valueOf like most neighbouring keys.
                                                    mCollisionConfiguration.setBeta0(
                                                            valueJsonObject.getDouble(
                                                            "beta0"));
                                                if (valueJsonObject.has(
                                                        "beta1")) {
                                                    mCollisionConfiguration.setBeta1(
                                                            valueJsonObject.getDouble(
                                                                    "beta1"));
                                                    if (valueJsonObject.has(
                                                            "gamma0")) {
                                                        // The gamma keys follow the float rule: either a
                                                        // JSON number or a numeric string is accepted, and
                                                        // anything else ends the parse with null.
                                                        mCollisionConfiguration.setGamma0(
                                                                Float.valueOf(valueJsonObject.getString(
                                                                        "gamma0")));
                                                        if (valueJsonObject.has(
                                                                "gammaV")) {
                                                            mCollisionConfiguration.setGammaV(
                                                                    Float.valueOf(valueJsonObject.getString(
                                                                            "gammaV")));
                                                            if (valueJsonObject.has(
                                                                    "gammaA")) {
                                                                mCollisionConfiguration.setGammaA(
                                                                        Float.valueOf(valueJsonObject.getString(
                                                                                "gammaA")));
                                                                if (valueJsonObject.has(
                                                                        "gammaP")) {
                                                                    mCollisionConfiguration.setGammaP(
                                                                            Float.valueOf(valueJsonObject.getString(
                                                                                    "gammaP")));
                                                                    if (valueJsonObject.has(
                                                                            "l2NoGps")) {
                                                                        mCollisionConfiguration.setL2NoGps(
                                                                                Float.valueOf(valueJsonObject.getString(
                                                                                        "l2NoGps")));
                                                                        if (valueJsonObject.has(
                                                                                "t1")) {
                                                                            // t1 and t2 use getInt, so the truncation rule
                                                                            // described for minPointsInMemsWindow applies: 4.7
                                                                            // is stored as 4.
                                                                            mCollisionConfiguration.setT1(
                                                                                    valueJsonObject.getInt(
                                                                                            "t1"));
                                                                            if (valueJsonObject.has(
                                                                                    "t2")) {
                                                                                mCollisionConfiguration.setT2(
                                                                                        valueJsonObject.getInt(
                                                                                                "t2"));
                                                                                if (valueJsonObject.has(
                                                                                        "d1")) {
                                                                                    // d1 is read with getDouble, like beta0 and beta1,
                                                                                    // and accepts a numeric string as well as a number.
                                                                                    mCollisionConfiguration.setD1(
                                                                                            valueJsonObject.getDouble(
                                                                                                    "d1"));
                                                                                    if (valueJsonObject.has(
                                                                                            "pBothLow")) {
                                                                                        // The p keys from here to pNeither are all read as
                                                                                        // floats from their text form. None is
                                                                                        // range-checked, so any text Float.valueOf accepts,
                                                                                        // including negative values or "NaN", is stored as
                                                                                        // given.
                                                                                        mCollisionConfiguration.setPBothLow(
                                                                                                Float.valueOf(valueJsonObject.getString(
                                                                                                        "pBothLow")));
                                                                                        if (valueJsonObject.has(
                                                                                                "pBothInt")) {

                                                                                            mCollisionConfiguration.setPBothInt(
                                                                                                    Float.valueOf(valueJsonObject.getString(
                                                                                                            "pBothInt")));
                                                                                            if (valueJsonObject.has(
                                                                                                    "pBothHigh")) {
                                                                                                mCollisionConfiguration.setPBothHigh(
                                                                                                        Float.valueOf(valueJsonObject.getString(
                                                                                                                "pBothHigh")));
                                                                                                if (valueJsonObject.has(
                                                                                                        "pT1Low")) {
                                                                                                    mCollisionConfiguration.setPT1Low(
                                                                                                            Float.valueOf(valueJsonObject.getString(
                                                                                                                    "pT1Low")));
                                                                                                    if (valueJsonObject.has(
                                                                                                            "pT1High")) {
                                                                                                        mCollisionConfiguration.setPT1High(
                                                                                                                Float.valueOf(valueJsonObject.getString(
                                                                                                                        "pT1High")));
                                                                                                        if (valueJsonObject.has(
                                                                                                                "pT2Low")) {
                                                                                                            mCollisionConfiguration.setPT2Low(
                                                                                                                    Float.valueOf(valueJsonObject.getString(
                                                                                                                            "pT2Low")));
                                                                                                            if (valueJsonObject.has(
                                                                                                                    "pT2High")) {
                                                                                                                mCollisionConfiguration.setPT2High(
                                                                                                                        Float.valueOf(valueJsonObject.getString(
                                                                                                                                "pT2High")));
                                                                                                                if (valueJsonObject.has(
                                                                                                                        "pNeither")) {
                                                                                                                    mCollisionConfiguration.setPNeither(
                                                                                                                            Float.valueOf(valueJsonObject.getString(
                                                                                                                                    "pNeither")));
                                                                                                                    if (valueJsonObject.has(
                                                                                                                            "w1")) {
                                                                                                                        // From w1 onward the float rule still applies. An
                                                                                                                        // explicit JSON null makes the read throw, so the
                                                                                                                        // parse returns null instead of skipping the key.
                                                                                                                        mCollisionConfiguration.setW1(Float.valueOf(valueJsonObject.getString("w1")));
                                                                                                                        if (valueJsonObject.has("w2")) {
                                                                                                                            mCollisionConfiguration.setW2(Float.valueOf(valueJsonObject.getString("w2")));
                                                                                                                            if (valueJsonObject.has("w3")) {
                                                                                                                                mCollisionConfiguration.setW3(Float.valueOf(valueJsonObject.getString("w3")));
                                                                                                                                if (valueJsonObject.has("alphaAnomaly")) {
                                                                                                                                    mCollisionConfiguration.setAlphaAnomaly(Float.valueOf(valueJsonObject.getString("alphaAnomaly")));
                                                                                                                                    if (valueJsonObject.has("limitAnomaly")) {
                                                                                                                                        mCollisionConfiguration.setLimitAnomaly(Float.valueOf(valueJsonObject.getString("limitAnomaly")));
                                                                                                                                        if (valueJsonObject.has("ifAccelMax")) {
                                                                                                                                            // Integer.valueOf is stricter than getInt: 3 or "3"
                                                                                                                                            // gives 3, but a value written as 3.0 or "3.0"
                                                                                                                                            // throws NumberFormatException and fails the whole
                                                                                                                                            // parse.
                                                                                                                                            mCollisionConfiguration.setIfAccelMax(Integer.valueOf(valueJsonObject.getString("ifAccelMax")));
                                                                                                                                            if (valueJsonObject.has("pRollerCoaster")) {
                                                                                                                                                mCollisionConfiguration.setPRollerCoaster(Float.valueOf(valueJsonObject.getString("pRollerCoaster")));
                                                                                                                                                if (valueJsonObject.has("ifRollerCoaster")) {
                                                                                                                                                    // ifRollerCoaster uses the same strict integer rule
                                                                                                                                                    // as ifAccelMax, so a fractional value fails the
                                                                                                                                                    // parse instead of being truncated.
                                                                                                                                                    mCollisionConfiguration.setIfRollerCoaster(Integer.valueOf(valueJsonObject.getString("ifRollerCoaster")));
                                                                                                                                                    if (valueJsonObject.has("skiSpeedThreshold")) {
                                                                                                                                                        mCollisionConfiguration.setSkiSpeedThreshold(Float.valueOf(valueJsonObject.getString("skiSpeedThreshold")));
                                                                                                                                                        if (valueJsonObject.has("skiSpeedCountThreshold")) {
                                                                                                                                                            // The ski count thresholds, here and at
                                                                                                                                                            // skiHeadingChangeCountThreshold, and ifSki also use
                                                                                                                                                            // strict Integer.valueOf parsing.
                                                                                                                                                            mCollisionConfiguration.setSkiSpeedCountThreshold(Integer.valueOf(valueJsonObject.getString("skiSpeedCountThreshold")));
                                                                                                                                                            if (valueJsonObject.has("skiAltitudeChangeThreshold")) {
                                                                                                                                                                mCollisionConfiguration.setSkiAltitudeChangeThreshold(Float.valueOf(valueJsonObject.getString("skiAltitudeChangeThreshold")));
                                                                                                                                                                if (valueJsonObject.has("skiHeadingChangeThreshold")) {
                                                                                                                                                                    mCollisionConfiguration.setSkiHeadingChangeThreshold(Float.valueOf(valueJsonObject.getString("skiHeadingChangeThreshold")));
                                                                                                                                                                    if (valueJsonObject.has("skiHeadingChangeCountThreshold")) {
                                                                                                                                                                        mCollisionConfiguration.setSkiHeadingChangeCountThreshold(Integer.valueOf(valueJsonObject.getString("skiHeadingChangeCountThreshold")));
                                                                                                                                                                        if (valueJsonObject.has("skiMaxSpeedThreshold")) {
                                                                                                                                                                            mCollisionConfiguration.setSkiMaxSpeedThreshold(Float.valueOf(valueJsonObject.getString("skiMaxSpeedThreshold")));
                                                                                                                                                                            if (valueJsonObject.has("ifSki")) {
                                                                                                                                                                                mCollisionConfiguration.setIfSki(Integer.valueOf(valueJsonObject.getString("ifSki")));
                                                                                                                                                                                if (valueJsonObject.has("pSki")) {
                                                                                                                                                                                    // Reaching this setter means every earlier key was
                                                                                                                                                                                    // present and parsed. Control then leaves the chain
                                                                                                                                                                                    // and reaches the return after the try block.
                                                                                                                                                                                    mCollisionConfiguration.setPSki(Float.valueOf(valueJsonObject.getString("pSki")));
                                                                                                                                                                                } else {
                                                                                                                                                                                    // pSki is the last required key; if it is missing,
                                                                                                                                                                                    // all the values set above are still discarded.
                                                                                                                                                                                    return null;
                                                                                                                                                                                }
                                                                                                                                                                            } else {
                                                                                                                                                                                return null;
                                                                                                                                                                            }
                                                                                                                                                                        } else {
                                                                                                                                                                            return null;
                                                                                                                                                                        }
                                                                                                                                                                    } else {
                                                                                                                                                                        return null;
                                                                                                                                                                    }
                                                                                                                                                                } else {
                                                                                                                                                                    return null;
                                                                                                                                                                }
                                                                                                                                                            } else {
                                                                                                                                                                return null;
                                                                                                                                                            }
                                                                                                                                                        } else {
                                                                                                                                                            return null;
                                                                                                                                                        }
                                                                                                                                                    } else {
                                                                                                                                                        return null;
                                                                                                                                                    }
                                                                                                                                                } else {
                                                                                                                                                    return null;
                                                                                                                                                }
                                                                                                                                            } else {
                                                                                                                                                return null;
                                                                                                                                            }
                                                                                                                                        } else {
                                                                                                                                            return null;
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        return null;
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    return null;
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                return null;
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            return null;
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        return null;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    return null;
                                                                                                                }
                                                                                                            } else {
                                                                                                                return null;
                                                                                                            }
                                                                                                        } else {
                                                                                                            return null;
                                                                                                        }
                                                                                                    } else {
                                                                                                        return null;
                                                                                                    }
                                                                                                } else {
                                                                                                    return null;
                                                                                                }
                                                                                            } else {
                                                                                                return null;
                                                                                            }
                                                                                        } else {
                                                                                            return null;
                                                                                        }
                                                                                    } else {
                                                                                        return null;
                                                                                    }
                                                                                } else {
                                                                                    return null;
                                                                                }
                                                                            } else {
                                                                                return null;
                                                                            }
                                                                        } else {
                                                                            return null;
                                                                        }
                                                                    } else {
                                                                        return null;
                                                                    }
                                                                } else {
                                                                    return null;
                                                                }
                                                            } else {
                                                                return null;
                                                            }
                                                        } else {
                                                            return null;
                                                        }
                                                    } else {
                                                        return null;
                                                    }
                                                } else {
                                                    return null;
                                                }
                                            } else {
                                                return null;
                                            }
                                        } else {
                                            return null;
                                        }
                                    } else {
                                        return null;
                                    }
                                } else {
                                    return null;
                                }
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                // delayBeforeMemsEvent is checked first, so a payload without it returns null
                // before any setter runs.
                return null;
            }
        } catch (NumberFormatException exception) {
            CoreLogger.logTagged(TAG, "parseCollisionConfiguration", "Exception : " + exception.getMessage());
            return null;
        } catch (JSONException exception) {
            CoreLogger.logTagged(TAG, "parseCollisionConfiguration", "Exception : " + exception.getMessage());
            return null;
        }
        return mCollisionConfiguration;
    }

    /**
     * Stores the given configuration. While a trip is in progress it is kept as the
     * latest configuration until updateCollisionConfiguration applies it.
     */
    public static void setCollisionConfiguration(final Context context, final CollisionConfiguration configuration) {
        // A null configuration, which is what generateValidCollisionConfig yields for any rejected
        // payload, or a null context makes this call do nothing: no slot is written and the cache
        // keeps its value.
        if (configuration != null && context != null) {
            try {
                // The Gson text built here is the form that getCollisionConfiguration and
                // updateCollisionConfiguration read back with Gson.
                String configurationJson = new Gson().toJson(configuration);
                // When getEngineMode() returns 1, only the latest slot is written; the cache and
                // the active stored copy keep their current values.
                if (DrivingEngineManager.getInstance().getEngineMode() == 1) {
                    // The latest slot holds a single value, so each call made while the mode is 1
                    // overwrites the previously deferred configuration. Only the last one can
                    // later be promoted.
                    DataStore.setLatestCollisionConfiguration(context,
                            configurationJson);
                } else {
                    // The cache is assigned before the store write. If that write throws,
                    // getCollisionConfiguration already returns the new value while DataStore
                    // keeps the old one, which is what a later load into an empty cache would
                    // read.
                    collisionConfiguration = configuration;
                    DataStore.setCollisionConfiguration(context,
                            configurationJson);
                    CoreLogger.logTagged(TAG, "setCollisionConfiguration", "Collision configuration set as: " + configurationJson);
                }
            } catch (Exception exception) {
                // Every failure is only logged; callers get no signal that nothing was stored.
                CoreLogger.logEntry(true, TAG, "setCollisionConfiguration", "Exception : " + "JSON exception while fetching details for Collision Configuration :" + exception.getLocalizedMessage());
            }
        }
    }

    static void applyCollisionConfigurationJson(Context context, String jsonConfiguration) {
        // Null or empty input stops here, before any parsing, so neither the configuration nor the
        // last-updated time changes.
        if (TextUtils.isEmpty(jsonConfiguration)) {
            CoreLogger.logTagged(TAG, "setCollisionConfiguration",
                    "Cannot set Collision Configuration as it is Empty or NULL");
            return;
        }
        try {
            // generateValidCollisionConfig returns null for every rejected payload, and
            // setCollisionConfiguration ignores null without throwing, so the next line still
            // runs. The last-updated time therefore advances even when nothing was stored, and
            // also when the configuration was only deferred to the latest slot in engine mode 1.
            setCollisionConfiguration(context, generateValidCollisionConfig(context, jsonConfiguration));
            // The time is stored in milliseconds since the epoch, as returned by
            // System.currentTimeMillis.
            DataStore.setLastUpdatedTimeForCollision(context, System.currentTimeMillis());
        } catch (Exception exception) {
            // setCollisionConfiguration and generateValidCollisionConfig catch their own
            // exceptions inside their try blocks, so a failure here most likely comes from the
            // timestamp write. It is printed and logged, then dropped.
            exception.printStackTrace();
            CoreLogger.logTagged(TAG, "setCollisionConfiguration", "Exception : " + exception.getLocalizedMessage());
        }
    }

    /**
     * Unwraps a downloaded envelope shaped like {"value": {"utilityText": Base64 text,
     * "nextDownload": long}} and returns the parsed configuration. It returns null when the
     * context is null, the input is empty, any layer is missing or malformed, or any required key
     * fails. The decoded utilityText must itself be a JSON object whose own "value" object carries
     * the configuration keys.
     */
    private static CollisionConfiguration generateValidCollisionConfig(Context context,
                                                                       String strConfig) {
        CoreLogger.logTagged(TAG, "generateValidCollisionConfig", "start");
        CollisionConfiguration mCollisionConfiguration = null;
        if (null != context) {
            try {
                // Empty input falls through to the final null return; this cannot happen from
                // applyCollisionConfigurationJson, which returns early on empty text.
                if (!TextUtils.isEmpty(strConfig)) {
                    JSONObject mKvmJsonObject = new JSONObject(strConfig);
                    // An envelope without a value key has no else branch, so it returns null with
                    // no log entry, unlike the null-value and missing-utilityText cases below.
                    if (mKvmJsonObject.has("value")) {
                        // An explicit JSON null under value is logged and also ends in a null
                        // result.
                        if (!mKvmJsonObject.isNull("value")) {
                            JSONObject valueJsonObject = mKvmJsonObject.getJSONObject(
                                    "value");
                            if (valueJsonObject.has("utilityText")) {
                                if (!valueJsonObject.isNull("utilityText")) {
                                    String utilityText = valueJsonObject.getString(
                                            "utilityText");
                                    // Android's Base64 decoder throws IllegalArgumentException
                                    // when the text cannot be decoded; the catch below then
                                    // returns null.
                                    byte[] encodedString = Base64.decode(utilityText.getBytes(), Base64.DEFAULT);
                                    // The decoded bytes are read as UTF-8 and must form a JSON
                                    // object; otherwise JSONException sends control to the catch
                                    // and the method returns null.
                                    JSONObject utilityTextJsonObject = new JSONObject(
                                            new String(encodedString, "UTF-8"));
                                    CoreLogger.logTagged(TAG, "generateValidCollisionConfig", "utilityText = " + utilityTextJsonObject);
                                    // Only the decoded object's own value object is parsed. If it
                                    // is missing, getJSONObject throws and the result is null.
                                    // parseCollisionConfiguration can also return null by itself
                                    // when a key is missing or malformed.
                                    mCollisionConfiguration = parseCollisionConfiguration(
                                            utilityTextJsonObject.getJSONObject("value"));

                                    // nextDownload is recorded only for an accepted configuration,
                                    // so a rejected payload leaves the stored download time
                                    // unchanged.
                                    if (null != mCollisionConfiguration) {
                                        if (valueJsonObject.has("nextDownload")) {
                                            // This write happens before the caller stores the
                                            // configuration, and in every engine mode. If
                                            // nextDownload is present but cannot be converted to a
                                            // long, getLong throws and the catch returns null,
                                            // discarding the configuration that already parsed.
                                            DataStore.setNextCollisionKvmDownload(context,
                                                    valueJsonObject.getLong("nextDownload"));
                                        } else {
                                            // A missing nextDownload is only logged; the parsed
                                            // configuration is still returned and the previously
                                            // stored download time stays.
                                            CoreLogger.logEntry(true, TAG, "generateValidCollisionConfig", "KEY_NEXT_DOWNLOAD : null");
                                        }
                                    }

                                } else {
                                    CoreLogger.logEntry(true, TAG, "generateValidCollisionConfig", "KEY_UTILITY_TEXT : value is null");
                                }
                            } else {
                                CoreLogger.logEntry(true, TAG, "generateValidCollisionConfig", "KEY_UTILITY_TEXT : null");
                            }
                        } else {
                            CoreLogger.logEntry(true, TAG, "generateValidCollisionConfig", "KEY_VALUE_OBJECT : value is null");
                        }

                    }
                }
            } catch (Exception Ex) {
                // Any exception in this block is logged and gives null, whatever
                // mCollisionConfiguration already held. This covers decoding failures, JSON
                // failures and the nextDownload write.
                CoreLogger.logEntry(true, TAG, "generateValidCollisionConfig", "Exception : " + Ex.getMessage());
                return null;
            }
        } else {
            CoreLogger.logEntry(true, TAG, "generateValidCollisionConfig", "Context null");
        }
        return mCollisionConfiguration;
    }

    /**
     * Promotes the configuration deferred in the latest slot. It must run when getEngineMode() no
     * longer returns 1. Otherwise setCollisionConfiguration writes the same text back into the
     * latest slot, and the clearing step below empties it, so the deferred configuration is lost
     * without reaching the cache or the active slot.
     */
    static void updateCollisionConfiguration(Context context) {
        if (context != null) {
            try {
                String strConfig = DataStore.getLatestCollisionConfiguration(context);
                // An empty slot, which is also the state after an earlier promotion, means nothing
                // is pending, and the call does nothing.
                if (!TextUtils.isEmpty(strConfig)) {
                    CoreLogger.logTagged(TAG, "updateCollisionConfiguration",
                            "Updating the new configuration received during trip!!!");
                    // The slot holds the Gson form that setCollisionConfiguration stored.
                    setCollisionConfiguration(context, new Gson().fromJson(strConfig, CollisionConfiguration.class));
                    // The slot is cleared only after the setter returns. The setter catches its
                    // own failures, so the slot is cleared even if its store write failed. If Gson
                    // cannot parse the slot text, the exception skips this line and the text stays
                    // for a later call.
                    DataStore.setLatestCollisionConfiguration(context,
                            "");
                }
            } catch (Exception exception) {
                CoreLogger.logEntry(true, TAG, "updateCollisionConfiguration", "Exception : " + exception.getMessage());
            }
        } else {
            CoreLogger.logEntry(true, TAG, "updateCollisionConfiguration", "Context null");
        }
    }

}
