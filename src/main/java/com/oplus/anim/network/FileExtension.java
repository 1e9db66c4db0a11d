/*
 * Maps a file name's ending to one of two known extensions, tried in declaration order, and falls
 * back to JSON with a warning when neither matches; tempExtension prefixes ".temp", so ZIP gives
 * ".temp.zip".
 */
package com.oplus.anim.network;

import com.oplus.anim.L;

public enum FileExtension {
    JSON(".json"),
    ZIP(".zip");
    
    public final String extension;

    private FileExtension(String extension) {
        this.extension = extension;
    }

    public static FileExtension forFile(String filename) {
        for (FileExtension ext : values()) {
            if (filename.endsWith(ext.extension)) {
                return ext;
            }
        }
        L.warn("Unable to find correct extension for " + filename);
        return JSON;
    }

    public String tempExtension() {
        return ".temp" + this.extension;
    }

    @Override
    public String toString() {
        return this.extension;
    }
}
