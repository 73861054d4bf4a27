/*
 * Callback that receives the engine logs asked for through requestDrivingEngineLogs.
 */
package com.selrator.coreEngine.driving;

public interface DrivingLogReceiver {

	abstract void onLogsReceived(String logs);
}
