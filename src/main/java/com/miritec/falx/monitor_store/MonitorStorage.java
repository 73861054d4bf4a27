package com.miritec.falx.monitor_store;

import java.io.File;
import java.io.IOException;

/**
 * Reads and writes the text files of the monitor store.
 */
public interface MonitorStorage {

    /**
     * The file's text, or null when it does not exist.
     */
    String read(File file) throws IOException;

    void write(File file, String text) throws IOException;
}
