/*
 * Answers the controls screen's demo mode with a fixed sample home and a local state for each
 * command. DemoSecuritySystem builds the home's eight devices and its reminder settings, and apply
 * turns a command into the state change a device shows. All of it is built in memory from
 * constants.
 */
package com.miritec.iot;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sample home that the controls screen shows in demo mode: a panel, sensors, locks, lights, a
 * thermostat and a garage door. Its commands change only this copy; nothing is sent.
 */
public class DemoIot {

    /**
     * Type string passed with every demo device and the reminders.
     */
    static final String TYPE = "demo";

    /**
     * The state a demo device takes for a command, in the form the platform answers with.
     */
    static JSONObject apply(String command, String value) throws JSONException {
        // Commands that share a case write the same key, and the command's name picks the value:
        // "lock" gives {"locked": true} and "unlock" gives {"locked": false}. A null command
        // throws NullPointerException in the switch.
        JSONObject state = new JSONObject();
        switch (command) {
            case "arm_away":
                return state.put("armed", true).put("status", "Armed away");
            case "arm_stay":
                return state.put("armed", true).put("status", "Armed stay");
            case "disarm":
                return state.put("armed", false).put("status", "");
            case "lock":
            case "unlock":
                return state.put("locked", "lock".equals(command));
            case "turn_on":
            case "turn_off":
                return state.put("on", "turn_on".equals(command));
            case "open":
            case "close":
                return state.put("open", "open".equals(command));
            case "set":
                // value is read only here, as JSON text that becomes the whole new state; text
                // that is not a JSON object throws JSONException.
                return new JSONObject(value);
            default:
                // An unknown command yields an empty state, so nothing changes.
                return state;
        }
    }

    /**
     * Shared base of every demo device: id, kind and display name, to which each device adds its
     * own state.
     */
    private static JSONObject device(String id, String kind, String name) throws JSONException {
        return new JSONObject().put("id", id).put("kind", kind).put("name", name);
    }

    public static class DemoSecuritySystem extends IotSystem.SecuritySystem {

        public DemoSecuritySystem(JSONObject json) throws JSONException {
            // Reminders are built with awayArm true and homeDisarm false.
            super(demoDevices(), new IotSystem.Reminders(TYPE,
                    new JSONObject().put("awayArm", true).put("homeDisarm", false)));
        }

        /**
         * Eight devices in a fixed order, whose state keys match those that apply returns
         * ("armed", "locked", "on", "open"), so a command's result lines up with the device's
         * starting fields.
         */
        private static List<IotSystem.IotDevice> demoDevices() throws JSONException {
            List<IotSystem.IotDevice> devices = new ArrayList<IotSystem.IotDevice>();
            devices.add(IotSystem.createDevice(TYPE, device("demo-panel", "panel", "Security System")
                    .put("armed", true).put("status", "Armed away")));
            devices.add(IotSystem.createDevice(TYPE, device("demo-sensor-1", "sensor", "Back Door")
                    .put("alerting", true).put("status", "Open")));
            devices.add(IotSystem.createDevice(TYPE, device("demo-sensor-2", "sensor", "Kitchen Window")
                    .put("alerting", false).put("status", "Closed")));
            devices.add(IotSystem.createDevice(TYPE, device("demo-lock", "lock", "Front Door")
                    .put("locked", true)));
            devices.add(IotSystem.createDevice(TYPE, device("demo-light-1", "light", "Living Room")
                    .put("on", true)));
            devices.add(IotSystem.createDevice(TYPE, device("demo-light-2", "light", "Porch")
                    .put("on", false)));
            devices.add(IotSystem.createDevice(TYPE, device("demo-thermostat", "thermostat", "Hallway")
                    .put("currentTemperature", 70).put("heatTarget", 68).put("coolTarget", 74)
                    .put("fanOn", false).put("mode", "AUTO")));
            devices.add(IotSystem.createDevice(TYPE, device("demo-garage", "garage_door", "Garage")
                    .put("open", false)));
            return devices;
        }
    }
}
