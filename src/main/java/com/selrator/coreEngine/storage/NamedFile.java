/*
 * Pairs a File with a name and an enabled flag. The file and name are set at construction, while
 * the flag starts true and can be toggled.
 */
package com.selrator.coreEngine.storage;

import java.io.File;

public class NamedFile {

    private File file;
    private String name;
    private boolean enabled = true;

    public NamedFile(File file, String name) {
        this.file = file;
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
