// Stand-in for the DseeLab device SDK (not the real SDK): one entry of a playlist.
package com.dseelab.pov.model;

public class FileItem {

    private String fileName;
    private String fileSize;
    private String repeatCount;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(String repeatCount) {
        this.repeatCount = repeatCount;
    }
}
