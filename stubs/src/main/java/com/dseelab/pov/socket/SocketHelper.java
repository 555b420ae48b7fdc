// Stand-in for the DseeLab device SDK (not the real SDK): instead of a link to a device it holds
// one device in memory. Every call fails (false, null, -1 or an empty list) while not connected.
package com.dseelab.pov.socket;

import com.dseelab.pov.PovException;
import com.dseelab.pov.model.DeviceState;
import com.dseelab.pov.model.FileItem;
import com.dseelab.pov.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocketHelper {

    private boolean connected;
    private boolean open;
    private boolean playing;
    private int light;
    private int angle;
    private int motorSpeed;
    private int switchInterval;
    private boolean looping;
    private int repeat;

    private final List<VideoItem> videos = new ArrayList<>();
    /** Playlists by name, in the order they were first written; that order is their index. */
    private final Map<String, List<FileItem>> playlists = new LinkedHashMap<>();
    private int currentList;
    private int currentPosition = -1;
    private String currentName = "";

    public synchronized boolean connect(String deviceId) {
        connected = true;
        return true;
    }

    public synchronized boolean isConnect() {
        return connected;
    }

    public synchronized void close() {
        connected = false;
    }

    public synchronized boolean setLight(int light) {
        return whenConnected(() -> this.light = light);
    }

    public synchronized boolean setAngle(int angle) {
        return whenConnected(() -> this.angle = angle);
    }

    public synchronized boolean setMotorSpeed(int motorSpeed) {
        return whenConnected(() -> this.motorSpeed = motorSpeed);
    }

    public synchronized boolean setSwitchInterval(int switchInterval) {
        return whenConnected(() -> this.switchInterval = switchInterval);
    }

    public synchronized boolean setLooping(boolean looping) {
        return whenConnected(() -> this.looping = looping);
    }

    public synchronized boolean isLooping() {
        return connected && looping;
    }

    public synchronized boolean setRepeat(int repeat) {
        return whenConnected(() -> this.repeat = repeat);
    }

    public synchronized boolean openDevice() {
        return whenConnected(() -> open = true);
    }

    public synchronized boolean closeDevice() {
        return whenConnected(() -> open = false);
    }

    public synchronized boolean pausePlayer() {
        return whenConnected(() -> playing = false);
    }

    public synchronized boolean resumePlayer() {
        return whenConnected(() -> playing = true);
    }

    /**
     * Makes the change only while connected, and tells whether it was made.
     */
    private boolean whenConnected(Runnable change) {
        if (connected) {
            change.run();
        }
        return connected;
    }

    public synchronized DeviceState readDeviceState() {
        if (!connected) {
            return null;
        }
        return new DeviceState(open, playing, light, angle, motorSpeed, switchInterval, looping, repeat);
    }

    /**
     * Records each path that names an existing file as a video, with its file name and its size
     * in bytes, and returns one item for each file recorded.
     */
    public synchronized List<FileItem> uploadFile(String[] paths) throws PovException, InterruptedException {
        List<FileItem> uploaded = new ArrayList<>();
        if (!connected) {
            return uploaded;
        }
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                String size = String.valueOf(file.length());
                videos.add(new VideoItem(file.getName(), size));
                FileItem item = new FileItem();
                item.setFileName(file.getName());
                item.setFileSize(size);
                uploaded.add(item);
            }
        }
        return uploaded;
    }

    public synchronized List<VideoItem> readVideoList() {
        return connected ? new ArrayList<>(videos) : null;
    }

    public synchronized boolean deleteVideo(int index) {
        if (!connected || index < 0 || index >= videos.size()) {
            return false;
        }
        videos.remove(index);
        return true;
    }

    public synchronized boolean clearAllVideo() {
        return whenConnected(videos::clear);
    }

    /**
     * Returns the names of the playlists.
     */
    public synchronized List<String> readFileList() {
        return connected ? new ArrayList<>(playlists.keySet()) : null;
    }

    public synchronized List<FileItem> readPlayList(int index) {
        List<FileItem> items = playlist(index);
        return items == null ? null : new ArrayList<>(items);
    }

    private List<FileItem> playlist(int index) {
        if (!connected || index < 0 || index >= playlists.size()) {
            return null;
        }
        return new ArrayList<>(playlists.values()).get(index);
    }

    /**
     * Replaces the items of the playlist with this name, or appends a new playlist.
     */
    public synchronized boolean updateFileList(String name, List<FileItem> items) {
        return whenConnected(() -> playlists.put(name, new ArrayList<>(items)));
    }

    public synchronized boolean usePlayList(int index) {
        if (playlist(index) == null) {
            return false;
        }
        currentList = index;
        return true;
    }

    public synchronized int readCurrentListPosition() {
        return connected ? currentList : -1;
    }

    /**
     * Plays one item of the current playlist.
     */
    public synchronized boolean playVideo(int index) {
        List<FileItem> items = playlist(currentList);
        if (items == null || index < 0 || index >= items.size()) {
            return false;
        }
        currentPosition = index;
        currentName = items.get(index).getFileName();
        playing = true;
        return true;
    }

    public synchronized int readCurrentPosition() {
        return connected ? currentPosition : -1;
    }

    public synchronized String readCurrentName() {
        return connected ? currentName : null;
    }
}
