/*
 * Turns text commands from one WebSocket client into calls on a single device link that every
 * instance shares, and answers over the session with prefixed text or JSON. Construction connects
 * at once and pushes the device state. execute pauses, reconnects if the link is down, and
 * dispatches on the method name to helpers that call the shared SocketHelper, log the outcome and,
 * for reads and successful playlist writes, reply through sendMessage. Playback and playlist
 * switches poll the device with 500 ms waits and retries, so calls block the caller's thread.
 * Uploads resolve client paths under an uploads directory, transcode them into uploads/temp with
 * FFmpegUtils, send the result to the device and then empty that temp directory.
 */
package com.valbetec;

import com.dseelab.pov.PovException;
import com.dseelab.pov.ffmpeg.FFmpegUtils;
import com.dseelab.pov.model.DeviceState;
import com.dseelab.pov.model.FileItem;
import com.dseelab.pov.model.VideoItem;
import com.dseelab.pov.socket.SocketHelper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

/**
 * One instance serves one WebSocket session, but all instances drive the same static helper, so a
 * reconnect, restart or close made for one client changes the link every other client uses.
 * Methods return nothing useful to the caller; results reach the client only as text frames
 * written by sendMessage. Many commands, such as setLight, deleteVideo or usePlayList, send no
 * reply at all and only log.
 */
public class CommandHandler {

    /**
     * Static, so it is created once with the class and shared by every handler and every thread
     * that calls execute.
     */
    public static SocketHelper mSocketHelper = new SocketHelper();

    /**
     * The only destination for replies; sendMessage reads it on every send and drops the message
     * when it is null or closed. It is public and not final, so other code can read or replace the
     * session a handler answers.
     */
    public WebSocketSession session;

    private boolean looping = false;

    private int repeat = 3;

    /** How often a play or playlist switch is tried before the device's refusal is accepted. */
    private static final int MAX_ATTEMPTS = 10;

    /**
     * The session is stored before connecting because connectToDevice, on success, sends a
     * deviceState message through sendMessage; in the other order that first message would find a
     * null session and be dropped. Construction blocks until the connect attempt ends, plus the
     * 500 ms pause in fullInformationAboutDevice when it succeeds.
     */
    public CommandHandler(WebSocketSession session) {
        this.session = session;
        initializeConnection();
    }

    /**
     * Runs only from the constructor; the reconnect in execute and restartSystem call
     * connectToDevice directly.
     */
    private void initializeConnection() {
            connectToDevice();
    }

    /**
     * Connects the shared helper to a fixed device identifier and, only on success, reads and
     * sends the device state. The boolean is returned, but execute and restartSystem ignore it, so
     * a failed connect does not stop the step that follows; that step then runs against a link
     * that is still down.
     */
    public boolean connectToDevice() {
        boolean isSuccess = mSocketHelper.connect("DseeLab_60H_60002999");
        System.out.println("\u0420\u00a0\u0420\u00b5\u0420\u00b7\u0421\u0453\u0420\u00bb\u0421\u040a\u0421\u201a\u0420\u00b0\u0421\u201a \u0420\u0457\u0420\u0455\u0420\u0491\u0420\u0454\u0420\u00bb\u0421\u040b\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f\u043f\u0458\u0459" + isSuccess);
        if (isSuccess) {
            fullInformationAboutDevice();
        }

        return isSuccess;
    }

    /**
     * Sends the deviceState reply, then waits 500 ms before returning, so the caller's next step,
     * such as the command that triggered a reconnect, starts after the pause. On interrupt the
     * flag is set again so code further up the thread can still see it, and the method simply
     * returns.
     */
    private void fullInformationAboutDevice() {
        try {
            readDeviceState();

            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            System.err.println("\u0420\u045b\u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b0\u0421\u2020\u0420\u0451\u0421\u040f \u0420\u00b1\u0421\u2039\u0420\u00bb\u0420\u00b0 \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405\u0420\u00b0: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs one client command on the calling thread. Every call first waits 500 ms, then
     * reconnects if the shared link is down; many branches add their own 500 ms waits and
     * retry loops, so one call can block for a long time. A null method name makes the
     * switch throw NullPointerException, and a name with no matching case does nothing and sends
     * no reply.
     */
    public void execute(Command command) {

        // Every command pays this 500 ms before anything is sent to the device, plain reads
        // included, so commands run one after another on one thread are spaced at least 500 ms
        // apart.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            System.err.println("\u0420\u045b\u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b0\u0421\u2020\u0420\u0451\u0421\u040f \u0420\u00b1\u0421\u2039\u0420\u00bb\u0420\u00b0 \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405\u0420\u00b0: " + e.getMessage());
            e.printStackTrace();
        }
        // Reconnect is tried once per command; on success connectToDevice also sends a fresh
        // deviceState message to this session, so the client can receive that before the reply to
        // its own command.
        if (!mSocketHelper.isConnect()) {
            System.out.println("Reconnecting...");
            connectToDevice();
        }

        boolean result;

        // A String switch compares with equals, so names are case-sensitive: "Start" matches no
        // case and the call returns without a reply.
        switch (command.getMethod()) {
            // "start" and "openDevice" both end in openDevice, and "stop" and "closeDevice" both
            // end in closeDevice; none of the four sends a reply.
            case "start":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: start");
                openDevice();
                break;

            case "stop":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: stop");
                closeDevice();
                break;
            case "setLight":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: setLight");
                // Integer.parseInt is not guarded here, nor in setAngle, playVideo,
                // readPlayListItems or setMotorSpeed: a missing or non-numeric argument throws
                // NumberFormatException out of execute to its caller, and nothing is sent to the
                // device.
                int bright = Integer.parseInt(command.getArgs());
                result = mSocketHelper.setLight(bright);
                System.out.println("setLight result\u043f\u0458\u0459" + result);
                break;

            case "setAngle":
                int angle = Integer.parseInt(command.getArgs());
                // Same shape as setLight: parse, send, log the helper's boolean, reply nothing.
                result = mSocketHelper.setAngle(angle);
                System.out.println("setAngle result\u043f\u0458\u0459" + result);
                break;

            case "openDevice":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: openDevice");

                openDevice();
                break;

            case "closeDevice":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: closeDevice");

                closeDevice();
                break;

            case "pausePlayer":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: pausePlayer");

                // Pause and resume report their outcome only in the log.
                result = mSocketHelper.pausePlayer();
                System.out.println("pausePlayer result\u043f\u0458\u0459" + result);
                break;

            case "resumePlayer":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: resumePlayer");

                result = mSocketHelper.resumePlayer();
                System.out.println("\u0420\u00a0\u0420\u00b5\u0420\u00b7\u0421\u0453\u0420\u00bb\u0421\u040a\u0421\u201a\u0420\u00b0\u0421\u201a \u0420\u00b7\u0420\u00b0\u0420\u0457\u0421\u0453\u0421\u0403\u0420\u0454\u0420\u00b0 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u00b5\u0421\u0402\u0420\u00b0\u043f\u0458\u0459" + result);
                break;

            case "playVideo":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: playVideo");

                // Can block for about five seconds while playVideoByIndex retries an index the
                // device refuses.
                int videoIndex = Integer.parseInt(command.getArgs());
                playVideoByIndex(videoIndex);
                break;

            case "readDeviceState":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: readDeviceState");
                readDeviceState();
                break;

            case "readFileList":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: readFileList");

                readFileList();
                break;

            case "readPlayList":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: readPlayList");
                // The reply is "playList:" with the names joined by ';', built by sendPlayList.
                sendPlayList();

                break;

            case "setLooping":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: setLooping");

                // setLooping parses with Boolean.parseBoolean, so any text other than a
                // case-insensitive "true", null included, turns looping off rather than failing.
                setLooping(command.getArgs());
                break;

            case "setRepeat":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: setRepeat");

                setRepeat(command.getArgs());
                break;

            case "uploadFile":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: uploadFile");

                // The argument is a JSON array of objects with fileName and filePath; parse errors
                // are caught inside uploadFile and only printed.
                uploadFile(command.getArgs());
                break;

            case "createPlaylist":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: createPlaylist");

                // The whole argument string is the new playlist's name; it is not parsed as JSON.
                createPlaylist(command.getArgs());
                break;

            case "addVideoToPlaylist":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: addVideoToPlaylist");

                try {
                    // Expects an object with string keys playlistName and videoFileName; a missing
                    // key or malformed JSON is caught just below, and the command is then dropped
                    // with a log line.
                    JSONObject jsonArgs = new JSONObject(command.getArgs());
                    String playlistName = jsonArgs.getString("playlistName");
                    String videoFileName = jsonArgs.getString("videoFileName");
                    addVideoToPlaylist(playlistName, videoFileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0421\u201a\u0421\u040a \u0420\u00b0\u0421\u0402\u0420\u0456\u0421\u0453\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0421\u2039 \u0420\u0491\u0420\u00bb\u0421\u040f addVideoToPlaylist");
                }
                break;

            case "updateFileList":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: updateFileList");

                // The argument is the JSON object read in updateFileList; when the write succeeds
                // the reply is a refreshed playList message.
                updateFileList(command.getArgs());
                break;

            case "clearAllVideos":

                // Clears every video through the helper and logs the result; no confirmation is
                // sent, so the client must read the file list again to see the change.
                clearAllVideos();
                break;
            case "deleteVideo":
                // Parsing happens inside deleteVideo, so unlike playVideo a bad index here is
                // caught and only logged.
                deleteVideo(command.getArgs());
                break;

            case "usePlayList":
                // Blocks while usePlayList waits for a valid current position and retries the
                // switch; nothing is sent back, even on success.
                usePlayList(command.getArgs());
                break;

            case "readPlayListItems":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: readPlayListItems");
                // The index is passed on unchecked; a playlist the helper cannot read gives no
                // reply, because readPlayListItems only answers a non-null list.
                int playlistIndex = Integer.parseInt(command.getArgs());
                readPlayListItems(playlistIndex);
                break;
            case "playVideoFromPlaylist":
                try {
                    // Expects integer keys playlistIndex and videoIndex, for example
                    // {"playlistIndex":1,"videoIndex":0}; a missing key or malformed JSON is
                    // caught below.
                    JSONObject args = new JSONObject(command.getArgs());
                    int playlistIdx = args.getInt("playlistIndex");
                    int videoIdx = args.getInt("videoIndex");
                    playVideoFromPlaylist(playlistIdx, videoIdx);
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("Failed to parse arguments for playVideoFromPlaylist");
                }
                break;

            case "readCurrentPlayList":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: readCurrentPlayList");

                readCurrentPlayList();
                break;

            case "readCurrentVideo":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: readCurrentVideo");

                // Builds the same reply as readCurrentPosition, for example
                // "currentVideo:2;clip.mp4" for index 2.
                int currentVideoIndex = mSocketHelper.readCurrentPosition();
                String currentVideoName = mSocketHelper.readCurrentName();
                sendMessage("currentVideo:" + currentVideoIndex + ";" + currentVideoName);
                break;
            case "setMotorSpeed":
               // As with setLight, a non-numeric speed throws out of execute here.
               int speed = Integer.parseInt(command.getArgs());
                setMotorSpeed(speed);
                break;
            case "restartSystem":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: restartSystem");

                // Closes and reopens the shared link, so every other session using the helper is
                // without it for at least 500 ms.
                restartSystem();
                break;

            case "setSwitchInterval":
                try {
                    // The value is parsed as a float and only rounded with Math.round, not scaled:
                    // "2.5" gives 3, "1.4" gives 1 and "-0.5" gives 0, so the number reaching
                    // setSwitchInterval is the client's own number, rounded.
                    float intervalFloat = Float.parseFloat(command.getArgs());
                    int intervalInMillis = Math.round(intervalFloat);
                    setSwitchInterval(intervalInMillis);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0421\u201a\u0421\u040a \u0420\u00b7\u0420\u0405\u0420\u00b0\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0451\u0420\u0405\u0421\u201a\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u00bb\u0420\u00b0: " + command.getArgs());
                }
                break;
            case "readAllPlaylists":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: readAllPlaylists");
                // Replies with a bare JSON object, without the name prefix the other replies
                // carry.
                readAllPlaylists();
                break;
            case "readCurrentPosition":
                System.out.println("\u0420\u0454\u0420\u0455\u0420\u0458\u0420\u00b0\u0420\u0405\u0420\u0491\u0420\u00b0: readCurrentPosition");

                // Same reply as the readCurrentVideo case, which builds it inline.
                readCurrentPosition();
                break;

        }
    }

    /**
     * Serialises the helper's DeviceState with a new Jackson ObjectMapper and sends it after the
     * "deviceState:" prefix. If serialisation fails the client still gets "deviceState:{}", so it
     * can tell the read finished. A null state is written by Jackson as the text null, giving
     * "deviceState:null".
     */
    private void readDeviceState() {
        DeviceState deviceState = mSocketHelper.readDeviceState();

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonDeviceState = objectMapper.writeValueAsString(deviceState);

            sendMessage("deviceState:" + jsonDeviceState);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            sendMessage("deviceState:{}");
        }

    }

    /**
     * Replies with the active playlist index as the helper reports it, for example
     * "currentPlaylist:0"; no check is made, so a negative value reaches the client unchanged.
     */
    private void readCurrentPlayList(){
        int currentPlaylistIndex = mSocketHelper.readCurrentListPosition();
        sendMessage("currentPlaylist:" + currentPlaylistIndex);
    }

    /**
     * Index and name come from two separate reads; if the device moves to another video between
     * them, the pair can disagree. Example reply: "currentVideo:3;intro.mp4".
     */
    private void readCurrentPosition() {
        int currentVideoIndex = mSocketHelper.readCurrentPosition();
        String currentVideoName = mSocketHelper.readCurrentName();
        sendMessage("currentVideo:" + currentVideoIndex + ";" + currentVideoName);
    }

    /**
     * Uses readFileList as the list of playlist names, but only its size; each position i is then
     * read with readPlayList(i). The reply is a JSON object keyed by the index as text, each value
     * an array of file names, for example {"0":["a.mp4","b.mp4"],"1":[]}. A playlist that cannot
     * be read is left out rather than sent empty, so keys can have gaps. A null name list sends
     * nothing; an empty one sends {}.
     */
    public void readAllPlaylists() {

        List<String> playListNames = mSocketHelper.readFileList();
        if (playListNames == null) {
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0457\u0420\u0455\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u0451\u0421\u201a\u0421\u040a \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u0455\u0420\u0406.");
            return;
        }

        JSONObject allPlaylists = new JSONObject();
        for (int i = 0; i < playListNames.size(); i++) {
            List<FileItem> playlistItems = mSocketHelper.readPlayList(i);
            if (playlistItems == null) {
                System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0457\u0420\u0455\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u0451\u0421\u201a\u0421\u040a \u0421\u040c\u0420\u00bb\u0420\u00b5\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0421\u2039 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b0 \u0420\u0491\u0420\u00bb\u0421\u040f \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u00b0: " + i);
                continue;
            }

            JSONArray videoArray = new JSONArray();
            for (FileItem item : playlistItems) {
                videoArray.put(item.getFileName());
            }

            // Keys are strings because JSONObject keys must be; org.json does not keep insertion
            // order, so a client should look keys up rather than rely on their sequence in the
            // text.
            allPlaylists.put(String.valueOf(i), videoArray);
        }
        sendMessage(allPlaylists.toString());
    }
    /**
     * Runs closeDevice, drops the link, waits 500 ms and connects again, which also sends a
     * deviceState message. An interrupt during the wait returns before reconnecting, leaving the
     * link closed until a later execute sees it is down and reconnects.
     */
    public void restartSystem() {
        System.out.println("\u0420\u045f\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u00b7\u0420\u00b0\u0420\u0456\u0421\u0402\u0421\u0453\u0420\u00b7\u0420\u0454\u0420\u00b0 \u0421\u0403\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b5\u0420\u0458\u0421\u2039...");

        // The device is closed before the link is dropped, because the close command has to travel
        // over that link.
        closeDevice();

        closeConnection();

        try {
            Thread.sleep(500); 
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
            return; 
        }

        connectToDevice();

        System.out.println("\u0420\u040e\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b5\u0420\u0458\u0420\u00b0 \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u00b7\u0420\u00b0\u0420\u0456\u0421\u0402\u0421\u0453\u0420\u00b6\u0420\u00b5\u0420\u0405\u0420\u00b0.");
    }

    /**
     * Sends "fileList:" followed by three fields per video, name;size;period, with all items in
     * one flat ';'-separated string. For a.mp4/100/5 and b.mp4 with null size and period, the
     * builder holds a.mp4;100;5;b.mp4;;; and, once the last ';' is removed, the client gets
     * fileList:a.mp4;100;5;b.mp4;; so the field count stays a multiple of three. A null or empty
     * list sends just "fileList:".
     */
    private void readFileList() {
        // Position and name are read and logged only; they are not part of the reply.
        int currentPosition = mSocketHelper.readCurrentPosition();
        System.out.println("cp:" + currentPosition);
        String currentName = mSocketHelper.readCurrentName();
        System.out.println("curn:" + currentName);
        List<VideoItem> videoList = mSocketHelper.readVideoList();

        if (videoList != null && !videoList.isEmpty()) {
            System.out.println("\u0420\u040e\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0420\u0405\u0420\u00b5\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0420\u00b1\u0420\u0455\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0405\u0421\u2039\u0421\u2026 \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455\u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb\u0420\u0455\u0420\u0406, \u0420\u0457\u0420\u0455\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0405\u0421\u2039\u0421\u2026 \u0421\u0403 \u0421\u0453\u0421\u0403\u0421\u201a\u0421\u0402\u0420\u0455\u0420\u2116\u0421\u0403\u0421\u201a\u0420\u0406\u0420\u00b0: " + videoList);

            StringBuilder videoListString = new StringBuilder();
            for (VideoItem videoItem : videoList) {
                // A null field becomes an empty one so each item still contributes exactly three
                // fields.
                String fileName = videoItem.getFileName() != null ? videoItem.getFileName() : "";
                String fileSize = videoItem.getFileSize() != null ? videoItem.getFileSize() : "";
                String period = videoItem.getPeriod() != null ? videoItem.getPeriod() : "";

                videoListString.append(fileName).append(";")
                        .append(fileSize).append(";")
                        .append(period).append(";");
            }

            // Only one trailing ';', the last item's terminator, is removed; the empty fields
            // before it must stay or the last item would lose fields.
            if (videoListString.length() > 0 && videoListString.charAt(videoListString.length() - 1) == ';') {
                videoListString.setLength(videoListString.length() - 1);
            }

            // Empties the fields that hold the text "null"; a name that only contains it stays.
            String formattedVideoList = videoListString.toString().replaceAll("(?<=^|;)null(?=;|$)", "");

            System.out.println("Formatted video list: " + formattedVideoList);
            sendMessage("fileList:" + formattedVideoList);
        } else {
            System.out.println("\u0420\u2019\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455 \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0420\u0457\u0421\u0453\u0421\u0403\u0421\u201a \u0420\u0451\u0420\u00bb\u0420\u0451 \u0420\u0405\u0420\u00b5 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0420\u0455\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u00b5\u0420\u0405.");
            sendMessage("fileList:");
        }
    }

    /**
     * Replies "playList:" plus the names joined with ';', so ["Main","Night"] gives
     * playList:Main;Night. Null and empty lists both send "playList:" with nothing after it, so
     * the client cannot tell them apart; only the log differs. The playlist writes in this class
     * call it after each success so the client sees the new names.
     */
    private void sendPlayList() {
        List<String> playList = mSocketHelper.readFileList();
        if (playList != null && !playList.isEmpty()) {
            System.out.println("\u0420\u201d\u0420\u00bb\u0420\u0451\u0420\u0405\u0420\u00b0 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b0: " + playList.size());
            sendMessage("playList:" + String.join(";", playList));
        } else if (playList == null) {
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0457\u0420\u0455\u0420\u00bb\u0421\u0453\u0421\u2021\u0420\u0451\u0421\u201a\u0421\u040a \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u0455\u0420\u0406. \u0420\u040e\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u00b5\u0420\u0405 null.");
            sendMessage("playList:");
        } else {
            System.out.println("\u0420\u040e\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u0455\u0420\u0406 \u0420\u0457\u0421\u0453\u0421\u0403\u0421\u201a.");
            sendMessage("playList:");
        }

    }

    /**
     * Plain holder for a playlist index and a video index, the same pair the playVideoFromPlaylist
     * command carries as JSON keys; it has no logic and no checks.
     */
    public static class PlaylistCommandArgs {
        private int playlistIndex;
        private int videoIndex;

        public int getPlaylistIndex() {
            return playlistIndex;
        }

        public void setPlaylistIndex(int playlistIndex) {
            this.playlistIndex = playlistIndex;
        }

        public int getVideoIndex() {
            return videoIndex;
        }

        public void setVideoIndex(int videoIndex) {
            this.videoIndex = videoIndex;
        }
    }
    /**
     * Passes the speed straight to the helper with no range check and only logs whether the device
     * accepted it.
     */
    public void setMotorSpeed(int speed) {
        boolean result = mSocketHelper.setMotorSpeed(speed);
        if (result) {
            System.out.println("\u0420\u040e\u0420\u0454\u0420\u0455\u0421\u0402\u0420\u0455\u0421\u0403\u0421\u201a\u0421\u040a \u0420\u0406\u0421\u0402\u0420\u00b0\u0421\u2030\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0491\u0420\u0406\u0420\u0451\u0420\u0456\u0420\u00b0\u0421\u201a\u0420\u00b5\u0420\u00bb\u0421\u040f \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405\u0420\u00b0 \u0420\u0405\u0420\u00b0: " + speed);
        } else {
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a \u0421\u0403\u0420\u0454\u0420\u0455\u0421\u0402\u0420\u0455\u0421\u0403\u0421\u201a\u0421\u040a \u0420\u0406\u0421\u0402\u0420\u00b0\u0421\u2030\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0491\u0420\u0406\u0420\u0451\u0420\u0456\u0420\u00b0\u0421\u201a\u0420\u00b5\u0420\u00bb\u0421\u040f: " + speed);
        }
    }

    /**
     * Receives the number already rounded by execute and forwards it unchanged; the outcome is
     * logged, not sent.
     */
    public void setSwitchInterval(int interval) {
        boolean result = mSocketHelper.setSwitchInterval(interval);
        if (result) {
            System.out.println("\u0420\u0408\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405 \u0420\u0451\u0420\u0405\u0421\u201a\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u00bb \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0454\u0420\u00bb\u0421\u040b\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + interval);
        } else {
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0451\u0420\u0405\u0421\u201a\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u00bb \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0454\u0420\u00bb\u0421\u040b\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + interval);
        }
    }

    /**
     * Parses the index itself so a bad argument is caught here; the helper's boolean is only
     * logged, and no fresh file list is sent after a deletion.
     */
    private void deleteVideo(String args) {
        try {
            int videoIndex = Integer.parseInt(args);
            boolean result = mSocketHelper.deleteVideo(videoIndex);
            if (result) {
                System.out.println("\u0420\u2019\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455 \u0421\u0453\u0421\u0403\u0420\u0457\u0420\u00b5\u0421\u20ac\u0420\u0405\u0420\u0455 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u00b5\u0420\u0405\u0420\u0455 \u0420\u0406 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u00b5: " + videoIndex);
            } else {
                System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455 \u0420\u0457\u0420\u0455 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0421\u0453: " + videoIndex);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0421\u201a\u0421\u040a \u0420\u00b0\u0421\u0402\u0420\u0456\u0421\u0453\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0421\u2039 \u0420\u0491\u0420\u00bb\u0421\u040f deleteVideo");
        }
    }

    /**
     * Logs the helper's result only; the client gets no message, unlike the playlist writes, which
     * are followed by sendPlayList.
     */
    private void clearAllVideos() {
        boolean result = mSocketHelper.clearAllVideo();
        if (result) {
            System.out.println("\u0420\u2019\u0421\u0403\u0420\u00b5 \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455 \u0421\u0453\u0421\u0403\u0420\u0457\u0420\u00b5\u0421\u20ac\u0420\u0405\u0420\u0455 \u0420\u0455\u0421\u2021\u0420\u0451\u0421\u2030\u0420\u00b5\u0420\u0405\u0421\u2039");
        } else {
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0455\u0421\u2021\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0406\u0421\u0403\u0420\u00b5 \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455");
        }
    }

    /**
     * Boolean.parseBoolean never throws, so the catch only sees failures from the helper calls.
     * After setting, the helper's isLooping is read back and logged, showing what the helper
     * reports after the change.
     */
    private void setLooping(String args) {
        try {
            boolean looping = Boolean.parseBoolean(args);
            mSocketHelper.setLooping(looping);
            System.out.println("\u0420\u2014\u0420\u00b0\u0421\u2020\u0420\u0451\u0420\u0454\u0420\u00bb\u0420\u0451\u0420\u0406\u0420\u00b0\u0420\u0405\u0420\u0451\u0420\u00b5 \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405\u0420\u0455 \u0420\u0405\u0420\u00b0: " + looping);
            System.out.println("\u0420\u2019\u0421\u2039\u0420\u0406\u0420\u0455\u0420\u0491 \u0421\u0403 \u0421\u0453\u0421\u0403\u0421\u201a\u0421\u0402\u0420\u0455\u0420\u2116\u0421\u0403\u0421\u201a\u0420\u0406\u0420\u00b0, \u0420\u0457\u0420\u0455\u0420\u0491\u0421\u201a\u0420\u0406\u0420\u00b5\u0421\u0402\u0420\u00b6\u0420\u0491\u0420\u00b0\u0421\u040b\u0421\u2030\u0420\u0451\u0420\u2116 \u0421\u0403\u0421\u201a\u0420\u00b0\u0421\u201a\u0421\u0453\u0421\u0403 \u0420\u00b7\u0420\u00b0\u0421\u2020\u0420\u0451\u0420\u0454\u0420\u00bb\u0420\u0451\u0420\u0406\u0420\u00b0\u0420\u0405\u0420\u0451\u0421\u040f:" + mSocketHelper.isLooping());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0421\u201a\u0421\u040a \u0420\u00b0\u0421\u0402\u0420\u0456\u0421\u0453\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0421\u2039 \u0420\u0491\u0420\u00bb\u0421\u040f setLooping");
        }
    }


    /**
     * Forwards the parsed count to the helper with no range check, so zero and negative numbers
     * pass through. Nothing is sent back.
     */
    private void setRepeat(String args) {
        try {
            int repeat = Integer.parseInt(args);
            mSocketHelper.setRepeat(repeat);
            System.out.println("\u0420\u045f\u0420\u0455\u0420\u0406\u0421\u201a\u0420\u0455\u0421\u0402\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5 \u0420\u0405\u0420\u00b0: " + repeat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0421\u201a\u0421\u040a \u0420\u00b0\u0421\u0402\u0420\u0456\u0421\u0453\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0421\u2039 \u0420\u0491\u0420\u00bb\u0421\u040f setRepeat");
        }
    }

    /**
     * Expects
     * {"playlistName":"Main","videoList":[{"fileName":"a.mp4","fileSize":"100","repeatCount":"1"}]}.
     * Every entry needs all three keys, or the JSONException aborts the whole update before
     * anything reaches the device. The list is sent as the full content of that playlist, and on
     * success the client gets a fresh playList reply.
     */
    public void updateFileList(String jsonArgs) {
        try {
            JSONObject args = new JSONObject(jsonArgs);
            String playlistName = args.getString("playlistName");
            JSONArray videoArray = args.getJSONArray("videoList");

            // Entries keep the order of the JSON array.
            List<FileItem> videoList = new ArrayList<>();
            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject videoObj = videoArray.getJSONObject(i);
                FileItem fileItem = new FileItem();
                fileItem.setFileName(videoObj.getString("fileName"));
                fileItem.setFileSize(videoObj.getString("fileSize"));
                fileItem.setRepeatCount(videoObj.getString("repeatCount"));
                videoList.add(fileItem);
            }

            System.out.println("\u0420\u045b\u0420\u00b1\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0454\u0420\u00b0 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb\u0420\u0455\u0420\u0406 \u0420\u0491\u0420\u00bb\u0421\u040f \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0454\u0420\u00b0 \u0420\u0406\u0420\u0455\u0421\u0403\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u00b7\u0420\u0406\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + playlistName);
            boolean result = mSocketHelper.updateFileList(playlistName, videoList);
            if (result) {
                System.out.println("\u0420\u040e\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb\u0420\u0455\u0420\u0406 \u0421\u0453\u0421\u0403\u0420\u0457\u0420\u00b5\u0421\u20ac\u0420\u0405\u0420\u0455 \u0420\u0455\u0420\u00b1\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405 \u0420\u0491\u0420\u00bb\u0421\u040f \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0454\u0420\u00b0 \u0420\u0406\u0420\u0455\u0421\u0403\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u00b7\u0420\u0406\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + playlistName);
                sendPlayList();
            } else {
                System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0455\u0420\u00b1\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb\u0420\u0455\u0420\u0406 \u0420\u0491\u0420\u00bb\u0421\u040f \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0454\u0420\u00b0 \u0420\u0406\u0420\u0455\u0421\u0403\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u00b7\u0420\u0406\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + playlistName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0421\u201a\u0421\u040a \u0420\u00b0\u0421\u0402\u0420\u0456\u0421\u0453\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0421\u2039 \u0420\u0491\u0420\u00bb\u0421\u040f updateFileList");
        }
    }

    /**
     * Creates a playlist by writing an empty item list under the name, through the same helper
     * call updateFileList uses. A null or whitespace-only name is rejected before the device is
     * touched; any other name is passed as received, leading and trailing spaces included. On
     * success the playList reply lets the client see the new name.
     */
    private void createPlaylist(String playlistName) {
        if (playlistName == null || playlistName.trim().isEmpty()) {
            System.out.println("\u0420\ufffd\u0420\u0458\u0421\u040f \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b0 \u0420\u0405\u0420\u00b5 \u0420\u0458\u0420\u0455\u0420\u00b6\u0420\u00b5\u0421\u201a \u0420\u00b1\u0421\u2039\u0421\u201a\u0421\u040a \u0420\u0405\u0421\u0453\u0420\u00bb\u0420\u00b5\u0420\u0406\u0421\u2039\u0420\u0458 \u0420\u0451\u0420\u00bb\u0420\u0451 \u0420\u0457\u0421\u0453\u0421\u0403\u0421\u201a\u0421\u2039\u0420\u0458.");
            return;
        }

        List<FileItem> emptyList = new ArrayList<>();

        boolean result = mSocketHelper.updateFileList(playlistName, emptyList);
        if (result) {
            System.out.println("\u0420\u045f\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a \u0421\u0453\u0421\u0403\u0420\u0457\u0420\u00b5\u0421\u20ac\u0420\u0405\u0420\u0455 \u0421\u0403\u0420\u0455\u0420\u00b7\u0420\u0491\u0420\u00b0\u0420\u0405: " + playlistName);
            sendPlayList();
        } else {
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0403\u0420\u0455\u0420\u00b7\u0420\u0491\u0420\u00b0\u0421\u201a\u0421\u040a \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0420\u0406\u0420\u0455\u0421\u0403\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u00b7\u0420\u0406\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + playlistName);
        }
    }

    /**
     * Starts from the items of the playlist named playlistName, appends one entry, and writes the
     * combined list back under that name. If those items cannot be read, for example because no
     * playlist has that name, nothing is written and no reply is sent. A file already in the list
     * is appended again, not merged.
     */
    public void addVideoToPlaylist(String playlistName, String videoFileName) {

        List<String> playListNames = mSocketHelper.readFileList();
        // indexOf finds the first exact, case-sensitive match; an absent name, or a null name
        // list, gives -1, which is still handed to readPlayList.
        int playlistIndex = playListNames == null ? -1 : playListNames.indexOf(playlistName);
        List<FileItem> playListItems = mSocketHelper.readPlayList(playlistIndex);
        if (playListItems != null) {
            FileItem newItem = new FileItem();
            newItem.setFileName(videoFileName);
            // The new entry gets size "0" and repeat count "1"; the existing entries are written
            // back with the values read from the device.
            newItem.setFileSize("0");
            newItem.setRepeatCount("1");
            playListItems.add(newItem);
            // The write addresses the playlist by name, not by the index found above.
            boolean result = mSocketHelper.updateFileList(playlistName, playListItems);
            if (result) {
                sendPlayList();
            } else {
                System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0491\u0420\u0455\u0420\u00b1\u0420\u00b0\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455 \u0420\u0406 \u0421\u0403\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u0455\u0420\u0454 \u0420\u0406\u0420\u0455\u0421\u0403\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u00b7\u0420\u0406\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + videoFileName);
            }
        }
    }

    /**
     * Transcodes one file with FFmpegUtils and moves the first result path into outputDirectory
     * under the transcoder's file name, creating that directory when it is missing. Returns true
     * only when that move succeeds. An empty result, a result file that does not exist, a failed
     * mkdirs or a failed rename each give false with a log line, and IOException, PovException and
     * InterruptedException are printed and turned into false. Any further paths in the returned
     * array are ignored.
     */
    public boolean processVideo(String inputFilePath, String outputDirectory) {
        try {
            String[] pathArray = {inputFilePath};
            String[] resultPaths = FFmpegUtils.getInstance().transCode(pathArray);

            if (resultPaths != null && resultPaths.length > 0) {
                String transcodedFilePath = resultPaths[0];

                File transcodedFile = new File(transcodedFilePath);
                if (transcodedFile.exists()) {
                    File finalOutputDir = new File(outputDirectory);
                    if (!finalOutputDir.exists()) {
                        boolean dirCreated = finalOutputDir.mkdirs();
                        if (!dirCreated) {
                            return false;
                        }
                    }

                    // The moved file keeps the transcoder's file name, not the name the caller of
                    // uploadFile asked for.
                    File finalOutputFile = new File(finalOutputDir, transcodedFile.getName());

                    // File.renameTo reports failure through its return value, not an exception, so
                    // the false branch is the only sign that the move did not happen.
                    boolean fileMoved = transcodedFile.renameTo(finalOutputFile);
                    if (fileMoved) {
                        return true;
                    } else {
                        System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0457\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0458\u0420\u00b5\u0421\u0403\u0421\u201a\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0406\u0421\u2039\u0421\u2026\u0420\u0455\u0420\u0491\u0420\u0405\u0420\u0455\u0420\u2116 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb \u0420\u0406 \u0420\u0454\u0420\u0455\u0420\u0405\u0420\u00b5\u0421\u2021\u0420\u0405\u0420\u0455\u0420\u00b5 \u0420\u0458\u0420\u00b5\u0421\u0403\u0421\u201a\u0420\u0455.");
                        return false;
                    }
                } else {
                    System.out.println("\u0420\u2019\u0421\u2039\u0421\u2026\u0420\u0455\u0420\u0491\u0420\u0405\u0420\u0455\u0420\u2116 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb \u0420\u0405\u0420\u00b5 \u0421\u0403\u0421\u0453\u0421\u2030\u0420\u00b5\u0421\u0403\u0421\u201a\u0420\u0406\u0421\u0453\u0420\u00b5\u0421\u201a \u0420\u0457\u0420\u0455\u0421\u0403\u0420\u00bb\u0420\u00b5 \u0421\u201a\u0421\u0402\u0420\u00b0\u0420\u0405\u0421\u0403\u0420\u0454\u0420\u0455\u0420\u0491\u0420\u0451\u0421\u0402\u0420\u0455\u0420\u0406\u0420\u00b0\u0420\u0405\u0420\u0451\u0421\u040f.");
                    return false;
                }
            } else {
                System.out.println("\u0420\u045e\u0421\u0402\u0420\u00b0\u0420\u0405\u0421\u0403\u0420\u0454\u0420\u0455\u0420\u0491\u0420\u0451\u0421\u0402\u0420\u0455\u0420\u0406\u0420\u00b0\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0405\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a.");
                return false;
            }
        } catch (IOException | PovException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Handles a JSON array of objects with fileName and filePath, one at a time. filePath is taken
     * relative to ./uploads and must stay inside it; fileName names the transcoded copy in
     * ./uploads/temp. A copy already there is reused, otherwise the source is transcoded into that
     * directory, and the copy is then sent to the device. A bad entry is skipped with a log line
     * and the rest go on, but malformed JSON or a listed exception thrown in the loop ends the
     * call and skips the cleanup at the end.
     */
    public void uploadFile(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            // Both directories are relative to the process's working directory and are made
            // absolute and normalised once, so every containment test below compares normalised
            // paths.
            Path outputDirectory = Paths.get("uploads/temp").toAbsolutePath().normalize();
            Path uploadsDirectory = Paths.get("uploads").toAbsolutePath().normalize();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fileName = jsonObject.getString("fileName");
                String filePath = jsonObject.getString("filePath");

                // resolve plus normalize collapses any .. segments before the check: "clips/a.mp4"
                // stays inside, while "../secret.mp4" normalises to a sibling of uploads and is
                // skipped. An absolute filePath replaces the base entirely, so it passes only if
                // it already lies under uploads.
                Path fullFilePath = uploadsDirectory.resolve(filePath).toAbsolutePath().normalize();
                if (!fullFilePath.startsWith(uploadsDirectory)) {
                    System.out.println("File path is outside the uploads directory: " + filePath);
                    continue;
                }
                File file = fullFilePath.toFile();

                if (file.exists()) {
                    Path outputPath = outputDirectory.resolve(fileName).normalize();
                    // Path.startsWith compares whole name elements, so temp2/x is not inside temp.
                    // A fileName of "." or "" normalises to the temp directory itself and is
                    // refused, since the output must be a file within it.
                    if (!outputPath.startsWith(outputDirectory) || outputPath.equals(outputDirectory)) {
                        System.out.println("File name is outside the temp directory: " + fileName);
                        continue;
                    }
                    // Built from the same directory and name as outputPath, so it points at the
                    // path just checked.
                    File outputFile = new File(outputDirectory.toFile(), fileName);

                    // A copy already in temp, for example from an earlier item in this call with
                    // the same fileName, skips transcoding and is uploaded as it is.
                    if (!outputFile.exists()) {
                        // Backslashes become forward slashes, so on Windows the path handed on
                        // uses '/' throughout.
                        String ffmpegFilePath = convertPathToFFmpegFormat(fullFilePath.toString());

                        System.out.println("\u0420\u045f\u0421\u0453\u0421\u201a\u0421\u040a \u0420\u0454 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb\u0421\u0453 FFmpeg: " + ffmpegFilePath);

                        String decodedFilePath = decodeFilePath(ffmpegFilePath);
                        // The decoded text is checked again, because decoding can change which
                        // path the string names.
                        if (!isWithin(uploadsDirectory, decodedFilePath)) {
                            System.out.println("File path is outside the uploads directory: " + decodedFilePath);
                            continue;
                        }

                        System.out.println("\u0420\u00a0\u0420\u00b0\u0421\u0403\u0421\u20ac\u0420\u0451\u0421\u201e\u0421\u0402\u0420\u0455\u0420\u0406\u0420\u00b0\u0420\u0405\u0420\u0405\u0421\u2039\u0420\u2116 \u0420\u0457\u0421\u0453\u0421\u201a\u0421\u040a \u0420\u0454 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb\u0421\u0453: " + decodedFilePath);

                        // Transcodes into temp; a failure skips this item, its upload included.
                        boolean isProcessed = processVideo(decodedFilePath, outputDirectory.toString());
                        if (!isProcessed) {
                            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0420\u00b1\u0420\u0455\u0421\u201a\u0420\u00b0\u0421\u201a\u0421\u040a \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455.");
                            continue;
                        }
                    } else {
                        System.out.println("\u0420\u2019\u0421\u2039\u0421\u2026\u0420\u0455\u0420\u0491\u0420\u0405\u0420\u0455\u0420\u2116 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb \u0421\u0453\u0420\u00b6\u0420\u00b5 \u0421\u0403\u0421\u0453\u0421\u2030\u0420\u00b5\u0421\u0403\u0421\u201a\u0420\u0406\u0421\u0453\u0420\u00b5\u0421\u201a: " + outputFile.getPath());
                    }

                    // The upload looks only for a file named fileName; if processVideo moved a
                    // file under another name, this check fails and the item is logged as missing.
                    if (outputFile.exists()) {
                        String[] inputPath = {outputFile.getPath()};
                        // The helper takes an array of paths; one path is sent per item, and a
                        // non-empty result list counts as success.
                        List<FileItem> uploadedFiles = mSocketHelper.uploadFile(inputPath);
                        if (!uploadedFiles.isEmpty()) {
                            System.out.println("\u0420\u00a4\u0420\u00b0\u0420\u2116\u0420\u00bb \u0421\u0453\u0421\u0403\u0420\u0457\u0420\u00b5\u0421\u20ac\u0420\u0405\u0420\u0455 \u0420\u00b7\u0420\u00b0\u0420\u0456\u0421\u0402\u0421\u0453\u0420\u00b6\u0420\u00b5\u0420\u0405: " + inputPath[0]);
                        } else {
                            System.out.println("\u0420\u045b\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0454\u0420\u00b0 \u0420\u0457\u0421\u0402\u0420\u0451 \u0420\u00b7\u0420\u00b0\u0420\u0456\u0421\u0402\u0421\u0453\u0420\u00b7\u0420\u0454\u0420\u00b5 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb\u0420\u00b0.");
                        }
                    } else {
                        System.out.println("\u0420\u2019\u0421\u2039\u0421\u2026\u0420\u0455\u0420\u0491\u0420\u0405\u0420\u0455\u0420\u2116 \u0421\u201e\u0420\u00b0\u0420\u2116\u0420\u00bb \u0420\u0405\u0420\u00b5 \u0421\u0403\u0421\u0453\u0421\u2030\u0420\u00b5\u0421\u0403\u0421\u201a\u0420\u0406\u0421\u0453\u0420\u00b5\u0421\u201a: " + outputFile.getPath());
                    }
                } else {
                    System.out.println("\u0420\u00a4\u0420\u00b0\u0420\u2116\u0420\u00bb \u0420\u0405\u0420\u00b5 \u0421\u0403\u0421\u0453\u0421\u2030\u0420\u00b5\u0421\u0403\u0421\u201a\u0420\u0406\u0421\u0453\u0420\u00b5\u0421\u201a: " + fullFilePath);
                }
            }

            // Runs once after the loop and deletes every entry in temp, including copies that were
            // reused from before this call, so the next call transcodes again. Files.delete throws
            // on a non-empty subdirectory, and that IOException stops the cleanup with the
            // remaining entries left in place. A temp directory that does not exist also ends here
            // with a logged IOException.
            try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(outputDirectory)) {
                for (Path path : directoryStream) {
                    Files.delete(path);
                }
                System.out.println("\u0420\u201d\u0420\u0451\u0421\u0402\u0420\u00b5\u0420\u0454\u0421\u201a\u0420\u0455\u0421\u0402\u0420\u0451\u0421\u040f temp \u0420\u0455\u0421\u2021\u0420\u0451\u0421\u2030\u0420\u00b5\u0420\u0405\u0420\u00b0.");
            } catch (IOException e) {
                System.out.println("\u0420\u045b\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0454\u0420\u00b0 \u0420\u0457\u0421\u0402\u0420\u0451 \u0420\u0455\u0421\u2021\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u0454\u0420\u00b5 \u0420\u0491\u0420\u0451\u0421\u0402\u0420\u00b5\u0420\u0454\u0421\u201a\u0420\u0455\u0421\u0402\u0420\u0451\u0420\u0451 temp: " + e.getMessage());
            }
        } catch (IOException | JSONException | PovException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the text against the working directory, normalises it and tests, element by
     * element, whether it lies under base. Text that Paths.get cannot turn into a path, such as
     * one holding a NUL character, counts as outside. With base /srv/uploads,
     * "/srv/uploads/a/../b.mp4" is inside and "/srv/uploads2/b.mp4" is not.
     */
    private boolean isWithin(Path base, String path) {
        try {
            return Paths.get(path).toAbsolutePath().normalize().startsWith(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private String convertPathToFFmpegFormat(String path) {
        return path.replace("\\", "/");
    }

    /**
     * For example, uploads/my%20clip.mp4 with no file of that exact name becomes uploads/my
     * clip.mp4. URLDecoder also turns every '+' into a space, and a malformed '%' sequence makes
     * it throw IllegalArgumentException, which then propagates out of uploadFile.
     */
    private String decodeFilePath(String path) throws UnsupportedEncodingException {
        // Only a path that names no file is taken as URL-encoded: the path of a file whose real
        // name holds '+' or '%' is returned as it is.
        return new File(path).exists() ? path : URLDecoder.decode(path, "UTF-8");
    }

    /**
     * Single exit for every reply. Null or empty text is dropped before the session is touched. A
     * missing or closed session drops the message with a log line, and a send failure is printed;
     * there is no queue or retry, so a reply lost here is gone.
     */
    private void sendMessage(String message) {

        if (message == null || message.isEmpty()) {
            System.out.println("\u0420\u045f\u0420\u0455\u0420\u0457\u0421\u2039\u0421\u201a\u0420\u0454\u0420\u00b0 \u0420\u0455\u0421\u201a\u0420\u0457\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0457\u0421\u0453\u0421\u0403\u0421\u201a\u0420\u0455\u0420\u00b5 \u0420\u0451\u0420\u00bb\u0420\u0451 null \u0421\u0403\u0420\u0455\u0420\u0455\u0420\u00b1\u0421\u2030\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u00b1\u0421\u2039\u0420\u00bb\u0420\u00b0 \u0420\u0457\u0421\u0402\u0420\u00b5\u0420\u0491\u0420\u0455\u0421\u201a\u0420\u0406\u0421\u0402\u0420\u00b0\u0421\u2030\u0420\u00b5\u0420\u0405\u0420\u00b0.");
            return;
        }

        if (session != null && session.isOpen()) {
            System.out.println("\u0420\u045b\u0421\u201a\u0420\u0457\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u0454\u0420\u00b0 \u0421\u0403\u0420\u0455\u0420\u0455\u0420\u00b1\u0421\u2030\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + message);
            try {
                session.sendMessage(new TextMessage(message));
            } catch (IOException e) {
                System.err.println("\u0420\u045b\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0454\u0420\u00b0 \u0420\u0457\u0421\u0402\u0420\u0451 \u0420\u0455\u0421\u201a\u0420\u0457\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u0454\u0420\u00b5 \u0421\u0403\u0420\u0455\u0420\u0455\u0420\u00b1\u0421\u2030\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            System.out.println("WebSocket \u0421\u0403\u0420\u00b5\u0421\u0403\u0421\u0403\u0420\u0451\u0421\u040f \u0420\u00b7\u0420\u00b0\u0420\u0454\u0421\u0402\u0421\u2039\u0421\u201a\u0420\u00b0 \u0420\u0451\u0420\u00bb\u0420\u0451 \u0420\u0405\u0420\u00b5\u0420\u0491\u0420\u0455\u0421\u0403\u0421\u201a\u0421\u0453\u0420\u0457\u0420\u0405\u0420\u00b0. \u0420\u040e\u0420\u0455\u0420\u0455\u0420\u00b1\u0421\u2030\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0405\u0420\u00b5 \u0420\u00b1\u0421\u0453\u0420\u0491\u0420\u00b5\u0421\u201a \u0420\u0455\u0421\u201a\u0420\u0457\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405\u0420\u0455.");
        }
    }

    /**
     * Retries playVideo every 500 ms until the device accepts the index, at most MAX_ATTEMPTS
     * times. An index it never accepts, or an interruption, ends the loop without a reply.
     */
    private void playVideoByIndex(int index) {
        boolean playResult = false;
        int attempts = 0;
        // attempts++ < MAX_ATTEMPTS lets the body run at most ten times; each refusal, the tenth
        // included, is followed by a 500 ms sleep, so an index that is never accepted blocks for
        // about 5 s plus the time of the calls.
        while (!playResult && attempts++ < MAX_ATTEMPTS) {
            playResult = mSocketHelper.playVideo(index);
            System.out.println("\u0421\u0402\u0420\u00b5\u0420\u00b7\u0421\u0453\u0420\u00bb\u0421\u040a\u0421\u201a\u0420\u00b0\u0421\u201a playVideo: " + playResult + " \u0420\u0491\u0420\u00bb\u0421\u040f \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u00b0: " + index);
            if (!playResult) {
                System.out.println("Failed to play video at index: " + index + ". Retrying...");

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                    return;
                }
            }
        }
    }

    /**
     * Replies {"method":"playlistItems","videoList":[{"fileName":...}]}. Each of the item's three
     * text fields, name, size and repeat count, is tested on its own for a case-sensitive ".mp4"
     * ending, and each match adds an entry, in that order. An item a.mp4/100/1 yields one entry,
     * an item with no match yields none, and A.MP4 is not included. A null list sends nothing.
     */
    private void readPlayListItems(int playlistIndex) {
        List<FileItem> playlistItems = mSocketHelper.readPlayList(playlistIndex);
        if (playlistItems != null) {
            try {
                JSONObject response = new JSONObject();
                response.put("method", "playlistItems");
                JSONArray videoArray = new JSONArray();
                for (FileItem item : playlistItems) {
                    if(item.getFileName().endsWith(".mp4")) {
                        JSONObject videoObj = new JSONObject();
                        videoObj.put("fileName", item.getFileName());
                        videoArray.put(videoObj);
                    }
                    if(item.getFileSize().endsWith(".mp4")){
                        JSONObject videoObj = new JSONObject();
                        videoObj.put("fileName", item.getFileSize());
                        videoArray.put(videoObj);
                    }
                    if (item.getRepeatCount().endsWith(".mp4")){
                        JSONObject videoObj = new JSONObject();
                        videoObj.put("fileName", item.getRepeatCount());
                        videoArray.put(videoObj);
                    }
                }
                response.put("videoList", videoArray);


                sendMessage(response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0421\u201a\u0421\u040a \u0421\u040c\u0420\u00bb\u0420\u00b5\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0421\u2039 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b0 \u0420\u0491\u0420\u00bb\u0421\u040f \u0420\u0455\u0421\u201a\u0420\u0457\u0421\u0402\u0420\u00b0\u0420\u0406\u0420\u0454\u0420\u0451");
            }
        }
    }

    /**
     * Makes playlistIndex active if it is not already, then plays videoIndex in it. Each step
     * retries every 500 ms, at most MAX_ATTEMPTS times, and gives up early on interrupt; when the
     * switch never succeeds, no video is played. For example, when the device is already on the
     * target playlist and both calls succeed at once, the video starts about 1.5 s after execute
     * is called: 500 ms there, 500 ms here, and 500 ms before play. With one playlist switch it
     * takes about 2 s. Any other exception is logged and swallowed.
     */
    private void playVideoFromPlaylist(int playlistIndex, int videoIndex) {
        try {
            boolean playlistResult = false;
            boolean playResult = false;
            Integer currentPlaylistIndex = null;

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                return;
            }

            // Waits with no attempt limit until the device reports a non-negative current
            // playlist; while it keeps reporting a negative value, only an interrupt ends this
            // loop.
            while (true) {
                currentPlaylistIndex = mSocketHelper.readCurrentListPosition();
                if (currentPlaylistIndex != null && currentPlaylistIndex >= 0) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                    return;
                }
            }

            int attempts = 0;
            // equals compares values after playlistIndex is boxed; == on two boxed Integers
            // compares objects and can differ for values outside -128..127.
            if (currentPlaylistIndex != null && !currentPlaylistIndex.equals(playlistIndex)) {
                // Each failed attempt costs about 1 s: 500 ms before usePlayList and 500 ms before
                // the position is read again. If that re-read already shows the target, the switch
                // counts as done even though usePlayList reported failure. Ten refusals take about
                // 10 s.
                while (!playlistResult && attempts++ < MAX_ATTEMPTS) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                        return;
                    }

                    playlistResult = mSocketHelper.usePlayList(playlistIndex);
                    System.out.println("\u0420\u00a0\u0420\u00b5\u0420\u00b7\u0421\u0453\u0420\u00bb\u0421\u040a\u0421\u201a\u0420\u00b0\u0421\u201a \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0454\u0420\u0451 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b0: " + playlistResult + " \u0420\u0491\u0420\u00bb\u0421\u040f \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u00b0 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b0: " + playlistIndex);

                    if (!playlistResult) {
                        System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a \u0420\u0405\u0420\u00b0 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403: " + playlistIndex + ". \u0420\u045f\u0420\u0455\u0420\u0406\u0421\u201a\u0420\u0455\u0421\u0402\u0420\u0405\u0420\u00b0\u0421\u040f \u0420\u0457\u0420\u0455\u0420\u0457\u0421\u2039\u0421\u201a\u0420\u0454\u0420\u00b0...");

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                            return;
                        }

                        currentPlaylistIndex = mSocketHelper.readCurrentListPosition();
                        if (currentPlaylistIndex != null && currentPlaylistIndex.equals(playlistIndex)) {
                            System.out.println("\u0420\u045f\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a \u0421\u0453\u0420\u00b6\u0420\u00b5 \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405 \u0420\u0405\u0420\u00b0 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403: " + playlistIndex);
                            playlistResult = true;
                            break;
                        }
                    }
                }
            } else if (currentPlaylistIndex != null) {
                System.out.println("\u0420\u045f\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a \u0421\u0453\u0420\u00b6\u0420\u00b5 \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405 \u0420\u0405\u0420\u00b0 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403: " + playlistIndex);
                playlistResult = true;
            }
            // Every failed path of the switch ends here without a reply; the client has to query
            // the current playlist to learn the outcome.
            if (!playlistResult) {
                return;
            }

            // playVideo is sent only after the playlist step has succeeded, and is repeated only
            // while it reports failure.
            attempts = 0;
            // Each attempt sleeps 500 ms first and, on failure, 500 ms more, so ten refusals block
            // for about 10 s; unlike the switch loop, no device state is re-read between attempts.
            while (!playResult && attempts++ < MAX_ATTEMPTS) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                    return;
                }

                playResult = mSocketHelper.playVideo(videoIndex);
                System.out.println("\u0420\u00a0\u0420\u00b5\u0420\u00b7\u0421\u0453\u0420\u00bb\u0421\u040a\u0421\u201a\u0420\u00b0\u0421\u201a \u0420\u0406\u0420\u0455\u0421\u0403\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u00b7\u0420\u0406\u0420\u00b5\u0420\u0491\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455: " + playResult + " \u0420\u0491\u0420\u00bb\u0421\u040f \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u00b0 \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455: " + videoIndex + " \u0420\u0406 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b5 \u0421\u0403 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u0455\u0420\u0458: " + playlistIndex);

                if (!playResult) {
                    System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0406\u0420\u0455\u0421\u0403\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u0451\u0420\u00b7\u0420\u0406\u0420\u00b5\u0421\u0403\u0421\u201a\u0420\u0451 \u0420\u0406\u0420\u0451\u0420\u0491\u0420\u00b5\u0420\u0455 \u0420\u0405\u0420\u00b0 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u00b5: " + videoIndex + " \u0420\u0406 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b5 \u0421\u0403 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u0455\u0420\u0458: " + playlistIndex + ". \u0420\u045f\u0420\u0455\u0420\u0406\u0421\u201a\u0420\u0455\u0421\u0402\u0420\u0405\u0420\u00b0\u0421\u040f \u0420\u0457\u0420\u0455\u0420\u0457\u0421\u2039\u0421\u201a\u0420\u0454\u0420\u00b0...");

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                        return;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u0451\u0421\u201a\u0421\u040a playVideoFromPlaylist");
        }
    }

    /**
     * Switches the active playlist to the parsed index with the same wait-then-retry scheme as
     * playVideoFromPlaylist, without playing anything afterwards. The result is only logged; no
     * branch sends a reply, so the client must read the current playlist to confirm. A non-numeric
     * argument is caught at the end, and an index equal to the current one sends no command at
     * all.
     */
    private void usePlayList(String args) {
        try {

            int newPlaylistIndex = Integer.parseInt(args);
            boolean result = false;
            Integer currentPlaylistIndex = null;

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                return;
            }

            // Unbounded wait for a non-negative current index, as in playVideoFromPlaylist.
            while (true) {
                currentPlaylistIndex = mSocketHelper.readCurrentListPosition();
                if (currentPlaylistIndex != null && currentPlaylistIndex >= 0) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    System.out.println("\u0420\u045f\u0420\u0455\u0421\u201a\u0420\u0455\u0420\u0454 \u0420\u00b1\u0421\u2039\u0420\u00bb \u0420\u0457\u0421\u0402\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b0\u0420\u0405. \u0420\u2014\u0420\u00b0\u0420\u0406\u0420\u00b5\u0421\u0402\u0421\u20ac\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0406\u0421\u2039\u0420\u0457\u0420\u0455\u0420\u00bb\u0420\u0405\u0420\u00b5\u0420\u0405\u0420\u0451\u0421\u040f \u0420\u0458\u0420\u00b5\u0421\u201a\u0420\u0455\u0420\u0491\u0420\u00b0.");
                    return;
                }
            }

            if (currentPlaylistIndex != null && !currentPlaylistIndex.equals(newPlaylistIndex)) {
                System.out.println("\u0420\u045f\u0420\u00b5\u0421\u0402\u0420\u00b5\u0420\u0454\u0420\u00bb\u0421\u040b\u0421\u2021\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u00b5 \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a\u0420\u00b0 \u0421\u0403 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403\u0420\u00b0 " + currentPlaylistIndex + " \u0420\u0405\u0420\u00b0 " + newPlaylistIndex);

                int attempts = 0;
                // At most ten attempts; a failed usePlayList is followed by a 500 ms wait and a
                // re-read, and a re-read that shows the new index counts as success, so the loop
                // can end with result true although the device never acknowledged the command.
                while (!result && attempts++ < MAX_ATTEMPTS) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        // On interrupt the flag is restored and the method returns without logging
                        // the outcome of the switch.
                        return;
                    }
                    result = mSocketHelper.usePlayList(newPlaylistIndex);
                    if (result) {
                        System.out.println("\u0420\u045f\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a \u0421\u0453\u0421\u0403\u0420\u0457\u0420\u00b5\u0421\u20ac\u0420\u0405\u0420\u0455 \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405 \u0420\u0405\u0420\u00b0 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403: " + newPlaylistIndex);
                    } else {
                        System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u0451\u0421\u201a\u0421\u040a \u0420\u0457\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a \u0420\u0405\u0420\u00b0 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403: " + newPlaylistIndex + ". \u0420\u045f\u0420\u0455\u0420\u0406\u0421\u201a\u0420\u0455\u0421\u0402\u0420\u0405\u0420\u00b0\u0421\u040f \u0420\u0457\u0420\u0455\u0420\u0457\u0421\u2039\u0421\u201a\u0420\u0454\u0420\u00b0...");

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return;
                        }

                        currentPlaylistIndex = mSocketHelper.readCurrentListPosition();
                        if (currentPlaylistIndex != null && currentPlaylistIndex.equals(newPlaylistIndex)) {
                            System.out.println("\u0420\u045f\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a \u0421\u0453\u0420\u00b6\u0420\u00b5 \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405 \u0420\u0405\u0420\u00b0 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403: " + newPlaylistIndex);
                            result = true;
                            break;
                        }
                    }
                }
            } else {
                System.out.println("\u0420\u045f\u0420\u00bb\u0420\u00b5\u0420\u2116\u0420\u00bb\u0420\u0451\u0421\u0403\u0421\u201a \u0421\u0453\u0420\u00b6\u0420\u00b5 \u0421\u0453\u0421\u0403\u0421\u201a\u0420\u00b0\u0420\u0405\u0420\u0455\u0420\u0406\u0420\u00bb\u0420\u00b5\u0420\u0405 \u0420\u0405\u0420\u00b0 \u0420\u0451\u0420\u0405\u0420\u0491\u0420\u00b5\u0420\u0454\u0421\u0403: " + newPlaylistIndex);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.out.println("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0421\u0402\u0420\u00b0\u0420\u00b7\u0420\u0455\u0420\u00b1\u0421\u0402\u0420\u00b0\u0421\u201a\u0421\u040a \u0420\u00b0\u0421\u0402\u0420\u0456\u0421\u0453\u0420\u0458\u0420\u00b5\u0420\u0405\u0421\u201a\u0421\u2039 \u0420\u0491\u0420\u00bb\u0421\u040f usePlayList");
        }
    }

    /**
     * Closes the shared helper only while it reports a live link, so a second call does nothing.
     * Because the helper is static, this ends the link for every handler, and the next execute on
     * any of them reconnects.
     */
    public void closeConnection() {
        if (mSocketHelper != null && mSocketHelper.isConnect()) {
            mSocketHelper.close();
        }
    }

    /**
     * Sends the open command and logs the result; the caller gets no value and the client no
     * reply.
     */
    private void openDevice() {
        boolean result = mSocketHelper.openDevice();
        System.out.println("\u0421\u0402\u0420\u00b5\u0420\u00b7\u0421\u0453\u0420\u00bb\u0421\u040a\u0421\u201a\u0420\u00b0\u0421\u201a openDevice: " + result);
    }

    /**
     * Same as openDevice for the close command; restartSystem calls it before dropping the link.
     */
    private void closeDevice() {
        boolean result = mSocketHelper.closeDevice();
        System.out.println("\u0421\u0402\u0420\u00b5\u0420\u00b7\u0421\u0453\u0420\u00bb\u0421\u040a\u0421\u201a\u0420\u00b0\u0421\u201a closeDevice: " + result);
    }



}
