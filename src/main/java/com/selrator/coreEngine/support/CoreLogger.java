/*
 * Formats timestamped log lines and hands them to AsyncFileWriter, choosing the target file and
 * executor by log kind. logEvent, logDetail and logTagged write only when an engine context exists
 * and both developer mode and activity logging are on. logEntry handles only transition entries.
 * Outside developer mode these go to the production log file; in developer mode with activity
 * logging on they get the audit prefix and go to the core engine log. Every public method
 * synchronizes on the class, so lines are formatted one at a time, while the file writes run on
 * named single-thread executors.
 */
package com.selrator.coreEngine.support;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.storage.DataPaths;

import java.util.concurrent.ExecutorService;

public class CoreLogger{
    private static CoreLogger instance = new CoreLogger();
    /**
     * Millisecond timestamp with zone, used as the prefix of every line.
     */
    private static final String DEFAULT_TS_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private CoreLogger() {
    }

    /**
     * Goes to the user-friendly log file on the logger executor. There is no try block here, so an
     * exception from configuration or formatting reaches the caller.
     */
    public static synchronized void logEvent( String event){
        if (DrivingEngineManager.getContext() != null
                && ((ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() &&
                ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog()))){
            String loginfo =EngineUtils.formatTime(System.currentTimeMillis(),DEFAULT_TS_FORMAT) +": "
                    +event;
            loginfo += "\n";
            AsyncFileWriter.getWriter(DataPaths.getUserFriendlyLogFile(),
                    ExecutorRegistry.getLoggerExecutor()
            ).writeAsync(loginfo,true);
        }
    }
    public static synchronized void logDetail( String tag, String detail ){
        try {
            if (DrivingEngineManager.getContext() != null
                    && ((ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() &&
                    ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog()))) {
                String dataLogTime = EngineUtils.formatTime(System.currentTimeMillis(), DEFAULT_TS_FORMAT);
                String log = dataLogTime + " : " + tag + " : " + detail;
                log += "\n";
                // false selects the core engine log path and the dev logger executor in
                // writeToFile.
                instance.writeToFile(log, false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static synchronized void logTagged(String tag, String var, String detail){
        try{
            if(DrivingEngineManager.getContext() != null
                    && ((ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() &&
                    ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog()))){
                String dataLogTime = EngineUtils.formatTime(System.currentTimeMillis(), DEFAULT_TS_FORMAT);
                String log = dataLogTime +" : "+tag +" : "+ var +" : "+detail;
                log += "\n";
                instance.writeToFile(log, false);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * isTransition picks the production log and its executor; otherwise the core engine log is
     * used. The writer is fetched on every call, so the path's cached writer is rebound to this
     * executor each time.
     */
    private void writeToFile(String log, boolean isTransition){
        String path;
        ExecutorService executor;
        if(isTransition){
            path = ProductionLogFileManager.getLogFilePath();
            executor = ExecutorRegistry.getProdLoggerExecutor();
        } else {
            path = DataPaths.getCoreEngineLogFile();
            executor = ExecutorRegistry.getDevLoggerExecutor();
        }
        AsyncFileWriter.getWriter(path, executor).writeAsync(log, true);
    }

    /**
     * Entries with isTransition false are ignored. With developer mode on but activity logging
     * off, transition entries are dropped too.
     */
    public static synchronized void logEntry(boolean isTransition, String tag, String methodName, String comment) {
        try {
            if (DrivingEngineManager.getContext() != null) {
                StringBuilder sb = new StringBuilder();
                if(isTransition){
                    // Outside developer mode, entries go to the production log with no prefix.
                    if (!ConfigValidator.getActiveConfiguration().isEnableDeveloperMode()) {
                        sb.append(EngineUtils.formatTime(System.currentTimeMillis(), DEFAULT_TS_FORMAT))
                                .append(" : ").append(tag).append(" : ").append(methodName).append(" : ").append(comment).append("\n");
                        instance.writeToFile(sb.toString(), true);

                    } else if ((ConfigValidator.getActiveConfiguration().isEnableDeveloperMode()) &&
                            (ConfigValidator.getActiveConfiguration().isGenerateEngineActivityLog())) {
                        // In developer mode, ApiConfig.auditPrefix is placed before the tag and
                        // the line goes to the core engine log instead of the production log.
                        sb.append(EngineUtils.formatTime(System.currentTimeMillis(), DEFAULT_TS_FORMAT))
                                .append(" : ").append(ApiConfig.auditPrefix).append(tag).append(" : ").append(methodName).append(" : ").append(comment).append("\n");
                        instance.writeToFile(sb.toString(), false);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
