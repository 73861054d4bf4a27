package com.selrator.coreEngine.support;

import android.os.Environment;

import com.selrator.coreEngine.storage.DataPaths;

import java.io.File;
import java.io.IOException;

public class ProductionLogFileManager {

    /**
     * Cycles from 0 to 99. A value of 0 means the next call resolves the path again.
     */
    private static int refreshCount = 0;
    private static String cachedLogPath;

    /**
     * Returns the newest log file from the set of potential log files.
     */
    private static File findNewestFile(File[] inputFiles) {
        // Starting at Long.MIN_VALUE lets any file win, even one whose lastModified is 0. An empty
        // array returns null, so callers pass only non-empty arrays.
        long latest = Long.MIN_VALUE;
        File newestFile = null;
        for (File file : inputFiles) {
            if (file.lastModified() > latest) {
                latest = file.lastModified();
                newestFile = file;
            }
        }
        return newestFile;
    }

    /**
     * This function is used to determine what log file to write to.  This attempts to find a recent
     * log file so that the logs written by the app are contiguous, but does result in doing file I/O
     * every time it is run.  This is mitigated by caching the log file path for a while.
     *
     * @return The path to the log file.
     */
    public synchronized static String getLogFilePath() {

        // Check if we need to regenerate cache
        // regenerate if never generated, is not valid, or refresh limit was hit
        if (refreshCount == 0 || cachedLogPath == null || cachedLogPath.isEmpty()) {
            // Between resolves, the cached file's size is not rechecked, so it can keep growing
            // past the 950 threshold for up to 99 more calls.
            cachedLogPath = resolveLogFilePath();

        }

        // Paths are good, so increment refresh count
        if (cachedLogPath != null) {
            // A null result leaves the count at 0, so the next call tries to resolve again.
            refreshCount++;
        }

        // After so many refresh counts, regenerate cache
        // Regenerating it every time will result in a lot of file I/O
        if (refreshCount == 100) {
            // Worked example: call 1 resolves and sets the count to 1. Calls 2 to 100 reuse the
            // cache, and call 100 resets the count to 0, so call 101 resolves again. That is one
            // resolve per 100 successful calls.
            refreshCount = 0;
        }

        return cachedLogPath;

    }

    /**
     * Creates a production log file.
     *
     * @param parentFile The parent directory to house the file.
     * @return The newly created file path.
     * @throws IOException Throws an exception should path creation fail.
     */
    private static String createLogFile(File parentFile) throws IOException {
        // The file is named by its creation time in milliseconds, so names follow creation order.
        // If the file already exists, createNewFile returns false and the same path is still
        // returned.
        String filename = parentFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".txt";
        File productionLogFile = new File(filename);
        productionLogFile.createNewFile();

        return productionLogFile.getAbsolutePath();
    }

    private static File findMostRecentFile(File[] productionLogFiles) {
        long oldest=productionLogFiles[0].lastModified();
        File oldestFile=productionLogFiles[0];
        for (File logFile : productionLogFiles) {
            if(logFile.lastModified()<oldest){
                oldest=logFile.lastModified();
                oldestFile=logFile;
            }
        }
        return oldestFile;

    }

    private static String resolveLogFilePath() {
        try {
            String state = Environment.getExternalStorageState();
            // Without mounted external storage, no path is produced and the caller receives null.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return null;
            }

            // Attempt to get the directory
            File dirPath = new File(DataPaths.getProductionLogDir());

            if (!dirPath.exists()) {
                // if directory doesnt exist create it. When phone is started
                // fresh direct does not exist.
                if (!dirPath.getParentFile().exists()) {
                    dirPath.getParentFile().mkdirs();
                }
                dirPath.mkdir();
                return createLogFile(dirPath);

            } else {
                // Production Log Files directory exists, now verify if log
                // files has been created
                File[] prodLogFiles = dirPath.listFiles();
                if (prodLogFiles != null && prodLogFiles.length > 0) {
                    // files exist
                    // keep writing to the newest file while it is below 950
                    File newestFile = findNewestFile(prodLogFiles);
                    // Writing continues in the newest file while it is under 950 by
                    // EngineUtils.fileSizeKb; at or above that, a new file is started.
                    if (EngineUtils.fileSizeKb(newestFile) < 950) {
                        return newestFile.getAbsolutePath();
                    } else {
                        // newest file is full, need to create a new file.
                        // before creating a new file, trim the directory
                        // when it holds 10 or more log files
                        int sizeLogProd = prodLogFiles.length;
                        if (sizeLogProd >= 10) {
                            // delete the files above the limit of 10

                            int count = sizeLogProd - 10;
                            for (int i = 0; i < count; i++) {
                                File oldestFile = findMostRecentFile(prodLogFiles);
                                oldestFile.delete();
                                prodLogFiles = dirPath.listFiles();
                            }

                        }
                        return createLogFile(dirPath);

                    }
                } else {
                    // files dont exist
                    return createLogFile(dirPath);
                }
            }
        } catch (Exception e) {
            // Any failure yields null rather than a partial path.
            CoreLogger.logDetail("ProductionLogFileManager", "Exception in checkProductionLogFilePath : " + e.getMessage());
        }

        return null;
    }
}
