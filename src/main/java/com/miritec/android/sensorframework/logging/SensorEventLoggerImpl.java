/*
 * Turns framework events into single log lines of the form "[id] verb {fields}". Each log overload
 * switches on the event, builds the text, and hands it to logEvent or logErrorEvent. Those pick
 * the level, get the sender's tag from LogSourceNames, and call Logger through write. Settings are
 * identified by component id, while controllers and managers are identified by hashCode(). Extra
 * values are read by position with getArg, so a missing or wrongly typed argument shows as null in
 * the output and does not throw. Events with no case reach default and write nothing.
 */
package com.miritec.android.sensorframework.logging;

import com.miritec.android.log.LogLevel;
import com.miritec.android.log.Logger;
import com.miritec.android.sensorframework.SensorComponentManager;
import com.miritec.android.sensorframework.SensorController;
import com.miritec.android.sensorframework.SensorSettings;

public class SensorEventLoggerImpl implements SensorEventLogger
{
		/**
		 * Logs at LogLevel.ALL. Only the factory property-changed case uses it; every other logged
		 * case uses logErrorEvent.
		 */
		private static void logEvent(Object sender, LogEvent event, String message)
		{
			write(LogLevel.ALL, LogSourceNames.nameOf(sender), event, message);
		}
		
		private static void logErrorEvent(Object sender, LogEvent event, String message) 
		{
			write(LogLevel.ERROR, LogSourceNames.nameOf(sender), event, message);
		}
		
		private static void write(LogLevel level, String sender, LogEvent event, String message)
		{
			// The event value goes straight before the message with no separator, for example the
			// value followed by "[7] init".
			Logger.log(level, sender, event.getValue() + "" + message);
		}
		
		/**
		 * Returns null when args is null, when the index is negative or not below args.length,
		 * when the element is null, or when it is not an instance of expectedType. With args
		 * {"rate", 5}, getArg(Integer.class, 0, args) returns null because "rate" is not an
		 * Integer. Passing Object.class accepts any non-null element.
		 */
		private static <T> T getArg(Class<T> expectedType, int desiredIndex, Object...args)
		{
			boolean validArgs = args != null;
			int count = validArgs ? args.length : 0;
			boolean validIndex = (desiredIndex > -1 && desiredIndex < count);
			if (validIndex)
			{
				Object arg = args[desiredIndex];
				boolean validArg = (arg != null && expectedType.isInstance(arg));
				return (validArg) ? expectedType.cast(arg) : null;
			}
			return null;
		}
		
		/**
		 * The parameter is Object, so an int id or hash is boxed and printed in decimal, for
		 * example [42].
		 */
		private static void appendSource(StringBuilder sb, Object senderHash)
		{
			sb.append("[");
			sb.append(senderHash);
			sb.append("]");
		}

	/**
	 * Settings events put the component id in brackets instead of a hash.
	 */
	@Override public void log(LogEvent event, SensorSettings sender, Object... args)
	{
		StringBuilder sb;
		
		switch (event)
		{
			case SENSOR_COMPONENT_INITIALIZE :
			{
				sb = new StringBuilder();
				appendSource(sb, sender.getComponentId());
				sb.append(" init");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_DEALLOC : 
			{
				sb = new StringBuilder();
				appendSource(sb, sender.getComponentId());
				sb.append(" dealloc");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			// Expected args are property name, old value and new value, in that order. A result
			// looks like [7] propertyChanged {"propertyName":"rate","oldValue":10,"newValue":20}.
			case SENSOR_COMPONENT_PROPERTY_CHANGED : 
			{
				String argPropertyName = getArg(String.class, 0, args);
				Object argOldValue = getArg(Object.class, 1, args);
				Object argNewValue = getArg(Object.class, 2, args);
				sb = new StringBuilder();
				appendSource(sb, sender.getComponentId());
				sb.append(" propertyChanged {");
				LogFormatter.appendField(sb, "propertyName", argPropertyName, 0);
				LogFormatter.appendField(sb, "oldValue", argOldValue, 1);
				LogFormatter.appendField(sb, "newValue", argNewValue, 2);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			// Expected args are the old keep-alive value then the new one. Either can be any
			// non-null type.
			case SENSOR_COMPONENT_SET_KEEP_ALIVE : {
				Object argOldKeepAlive = getArg(Object.class, 0, args);
				Object argNewKeepAlive = getArg(Object.class, 1, args);
				sb = new StringBuilder();
				appendSource(sb, sender.getComponentId());
				sb.append(" setKeepAlive {");
				LogFormatter.appendField(sb, "oldKeepAlive", argOldKeepAlive, 0);
				LogFormatter.appendField(sb, "newKeepAlive", argNewKeepAlive, 1);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			// After the space, the message carries the full appendComponent JSON, so the line
			// shows the settings as they are when the component starts.
			case SENSOR_COMPONENT_START : {
				sb = new StringBuilder();
				appendSource(sb, sender.getComponentId());
				sb.append(" start ");
				LogFormatter.appendComponent(sb, sender);
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_STOP : {
				sb = new StringBuilder();
				appendSource(sb, sender.getComponentId());
				sb.append(" stop");
			} break;
			
			
			// Per-sample sensor events are matched on purpose and write nothing, like any unlisted
			// event.
			case SENSOR_COMPONENT_SENSOR_EVENT :
			default : break;
		}
	}

	/**
	 * Controller lines use the controller's hashCode() as the bracketed id.
	 */
	@Override public void log(LogEvent event, SensorController sender, Object... args)
	{
		StringBuilder sb;
		switch (event)
		{
			case SENSOR_COMPONENT_FACTORY_INITIALIZE :
			{
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" init");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_FACTORY_DEALLOC : 
			{
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" dealloc");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_FACTORY_NEW_SENSOR_COMPONENT :
			{
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" newSensorComponent");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_FACTORY_ADD_SENSOR_COMPONENT :
			{
				// The id must be boxed as an Integer at index 0. A Long or any other type there
				// prints as null.
				Integer componentId = getArg(Integer.class, 0, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" addSensorComponent {");
				LogFormatter.appendField(sb, "componentId", componentId, 0);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_FACTORY_REMOVE_SENSOR_COMPONENT :
			{
				Integer componentId = getArg(Integer.class, 0, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" removeSensorComponent {");
				LogFormatter.appendField(sb, "componentId", componentId, 0);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_FACTORY_START_REQUESTED_BY_COMPONENT :
			{
				Integer componentId = getArg(Integer.class, 0, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" startRequestedByComponent {");
				LogFormatter.appendField(sb, "componentId", componentId, 0);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_FACTORY_STOP_REQUESTED_BY_COMPONENT :
			{
				Integer componentId = getArg(Integer.class, 0, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" stopRequestedByComponent {");
				LogFormatter.appendField(sb, "componentId", componentId, 0);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			// Expected args are componentId (Integer), property name (String) and the new value.
			// No old value is logged here.
			case SENSOR_COMPONENT_FACTORY_SENSOR_COMPONENT_PROPERTY_CHANGED :
			{
				Integer componentId = getArg(Integer.class, 0, args);
				String propertyName = getArg(String.class, 1, args);
				Object newValue = getArg(Object.class, 2, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" sensorComponentPropertyChanged {");
				LogFormatter.appendField(sb, "componentId", componentId, 0);
				LogFormatter.appendField(sb, "propertyName", propertyName, 1);
				LogFormatter.appendField(sb, "newValue", newValue, 2);
				sb.append("}");
				logEvent(sender, event, sb.toString());
			} break;
			
			default : break;
		}
	}

	/**
	 * Manager lines also use hashCode() as the bracketed id.
	 */
	@Override public void log(LogEvent event, SensorComponentManager sender, Object... args)
	{
		StringBuilder sb;
		switch (event)
		{
			case SENSOR_COMPONENT_MANAGER_INITIALIZE :
			{
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" init");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_MANAGER_DEALLOC :
			{
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" dealloc");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_MANAGER_ADD_SENSOR_COMPONENT_FACTORY :
			{
				// The factory id is read as an Integer at index 0. Any other type prints as null.
				Integer factoryId = getArg(Integer.class, 0, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" addSensorComponentFactory {");
				LogFormatter.appendField(sb, "factoryId", factoryId, 0);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_MANAGER_REMOVE_SENSOR_COMPONENT_FACTORY :
			{
				Integer factoryId = getArg(Integer.class, 0, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" removeSensorComponentFactory {");
				LogFormatter.appendField(sb, "factoryId", factoryId, 0);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_MANAGER_SENSOR_COMPONENT_KEEP_ALIVE_CHANGED_ENTER :
			{
				// Expected args are the component id (Integer) then the requested keep-alive flag
				// (Boolean). This line is paired with the [exit] line written when handling
				// finishes.
				Integer keepAliveId = getArg(Integer.class, 0, args);
				Boolean keepAlive = getArg(Boolean.class, 1, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" sensorComponentKeepAliveChanged [enter] {");
				LogFormatter.appendField(sb, "componentId", keepAliveId, 0);
				LogFormatter.appendField(sb, "keepAlive", keepAlive, 1);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			case SENSOR_COMPONENT_MANAGER_SENSOR_COMPONENT_KEEP_ALIVE_CHANGED_EXIT :
			{
				// The only arg is a Boolean saying whether the wake lock is held after the change.
				Boolean wakeLockHeld = getArg(Boolean.class, 0, args);
				sb = new StringBuilder();
				appendSource(sb, sender.hashCode());
				sb.append(" sensorComponentKeepAliveChanged [exit] {");
				LogFormatter.appendField(sb, "wakeLockHeld", wakeLockHeld, 0);
				sb.append("}");
				logErrorEvent(sender, event, sb.toString());
			} break;
			
			// Unlisted manager events write nothing.
			default : break;
		}
	}
}
