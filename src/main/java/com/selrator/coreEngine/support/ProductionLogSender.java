/*
 * Builds one upload file from the production log directory. sendProductionLogs empties or creates
 * the driving engine log file, sorts the directory's files oldest first by modification time, and
 * hands them to LogConcatenator. The concatenator appends each file's UTF-8 text plus a "|||"
 * separator to that file, then reports the file's absolute path to the DrivingLogReceiver. The
 * missing-directory, empty-directory and exception paths shown here report null to the same
 * listener instead.
 */
package com.selrator.coreEngine.support;

import com.selrator.coreEngine.driving.DrivingLogReceiver;
import com.selrator.coreEngine.storage.DataPaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

public class ProductionLogSender {

    /***
     * Stitches all production log files together into the single main log file and hands
     * its path to the listener (or null on failure).
     */

    public void sendProductionLogs(DrivingLogReceiver listener) {

        try {

            File logFile = new File(DataPaths.getDrivingEngineLogFile());

            if (logFile.exists()) {
                // Opening a PrintWriter on an existing file truncates it to zero length, so a
                // previous stitch is cleared before appending starts.
                PrintWriter pw = new PrintWriter(logFile);
                pw.close();
            }
            // The parent directory must exist before createNewFile, which throws IOException
            // otherwise.
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            File sourceFileDirectory = new File(DataPaths.getProductionLogDir());

            if (sourceFileDirectory.exists()) {
                File[] sourceFiles = sourceFileDirectory.listFiles();
                if (sourceFiles != null && sourceFiles.length > 0) {
                    // Ascending lastModified order puts the oldest log first, so the stitched text
                    // reads chronologically; files modified at 1000 and 2000 are written in that
                    // order.
                    Arrays.sort(sourceFiles, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                        }
                    });
                    // Success and failure are both reported to the listener from inside
                    // concatenate.
                    new LogConcatenator(listener, sourceFiles,
                            logFile).concatenate();
                } else {
                    // An existing but empty directory still leaves the main log file emptied or
                    // created.
                    listener.onLogsReceived(null);
                }
            } else {
                listener.onLogsReceived(null);
            }
        } catch (Exception exception) {
            listener.onLogsReceived(null);
            CoreLogger.logTagged("PROD_LG_PSR", "createProdLogFile : ",
                    "Exception : " + exception.getMessage());
        }
    }

    /***
     * Class intends to read all the files of production log directory, read it and write it to destination file.
     * (Destination file is the main production log.) When all files are written completely, listener
     * will be notified to pick the destination file for uploading
     */

    private class LogConcatenator {
        /**
         * Fields are set once by the constructor and read by concatenate.
         */
        private DrivingLogReceiver listener;
        File[] sourceFiles;
        File targetFile;

        public LogConcatenator(DrivingLogReceiver listener,
                               File[] sourceFiles, File targetFile) {
            this.listener = listener;
            this.sourceFiles = sourceFiles;
            this.targetFile = targetFile;
        }

        public void concatenate() {
            FileInputStream inputStream = null;
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;
            try {

                if (sourceFiles != null && sourceFiles.length > 0) {
                    for (File file : sourceFiles) {

                        inputStream = new FileInputStream(file);

                        // The buffer is sized from the file's length in bytes, cast to int, and
                        // the whole file is read as one block.
                        byte[] buffer = new byte[(int) file.length()];
                        inputStream.read(buffer);
                        inputStream.close();

                        String content = new String(buffer, "UTF-8");

                        // The separator marks where each source file ends; files holding "a" and
                        // "b" produce "a|||b|||".
                        content = content + "|||";
                        // Append mode is needed because a new writer is opened for every source
                        // file; without it each file would overwrite the one before.
                        fileWriter = new FileWriter(targetFile, true);
                        bufferedWriter = new BufferedWriter(fileWriter);
                        bufferedWriter.write(content);
                        bufferedWriter.close();
                        fileWriter.close();
                    }

                    // The path is reported only after every source file has been appended.
                    listener.onLogsReceived(targetFile.getAbsolutePath());
                } else {
                    CoreLogger.logTagged("PROD_LG_PSR", "readWriteFile", "mSourceFiles is null");
                    listener.onLogsReceived(null);
                }

            } catch (Exception exception) {
                listener.onLogsReceived(null);
                CoreLogger.logTagged("PROD_LG_PSR", "readWriteFile", "Exception: " + exception.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }


    }
}
