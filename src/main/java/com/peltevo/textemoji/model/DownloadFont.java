package com.peltevo.textemoji.model;

import java.io.Serializable;

/**
 * A font from the backend's list, kept in the "fontConfig" prefs under its file name.
 */
public class DownloadFont implements Serializable {
    private String name;
    private String fileName;
    private boolean downloaded;
    private long size;
    private long createAt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Stamps the current time.
     */
    public void setCreateAt() {
        this.createAt = System.currentTimeMillis();
    }
}
