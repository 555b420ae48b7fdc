// Stand-in for the DseeLab device SDK (not the real SDK): one video stored on the device.
package com.dseelab.pov.model;

public class VideoItem {

    private final String fileName;
    private final String fileSize;

    public VideoItem(String fileName, String fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * The stand-in does not decode videos, so it knows no period.
     */
    public String getPeriod() {
        return null;
    }
}
