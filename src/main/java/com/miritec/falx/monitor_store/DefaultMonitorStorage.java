/*
 * Reads and writes whole files as UTF-8 text; write creates any missing parent folders and
 * replaces the earlier contents.
 */
package com.miritec.falx.monitor_store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * MonitorStorage on the file system, in UTF-8.
 */
public class DefaultMonitorStorage implements MonitorStorage {

    @Override
    public String read(File file) throws IOException {
        // A missing file is reported as null rather than as an IOException.
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read blocks until at least one byte arrives or returns -1 at the end, so the loop
            // ends only at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding after all bytes are collected keeps multi-byte characters whole when they
            // straddle two buffer reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void write(File file, String text) throws IOException {
        File parent = file.getParentFile();
        // A failed mkdirs becomes an IOException, so nothing is written into a folder that does
        // not exist.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // FileOutputStream truncates an existing file, so the new text replaces the old rather
        // than being appended to it.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
