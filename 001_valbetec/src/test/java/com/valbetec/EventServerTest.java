/*
 * Starts the full Spring Boot app on a random port and drives it as a WebSocket client. Client
 * queues every reply in arrival order. send fires a command without waiting, while ask sends one
 * and takes the next queued reply. The tests assume that setters and other commands sent with send
 * produce no reply. Otherwise the queue would fall out of step and the following ask or state()
 * would read the wrong message. Playlist names get a UUID suffix because playlists stay on the
 * shared device from test to test.
 */
package com.valbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Each job through the running server, as a client of /ws. The device is shared by every session,
 * so each test first sets what it reads.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class EventServerTest {

    /**
     * Static and shared, so the static helpers deviceState and indexOf can parse replies with it
     * as well.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @LocalServerPort
    private int port;

    @Autowired
    private TestRestTemplate restTemplate;

    /** A /ws session that keeps the replies in the order they came; the first is deviceState. */
    private class Client implements AutoCloseable {

        /**
         * Filled from the WebSocket client's thread and drained by the test thread. The blocking
         * poll in next() waits for a reply that has not come yet.
         */
        private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

        private final WebSocketSession session;

        Client() throws Exception {
            // execute returns a future of the session. get throws if the handshake takes longer
            // than 10 seconds.
            session = new StandardWebSocketClient().execute(new TextWebSocketHandler() {
                @Override
                protected void handleTextMessage(WebSocketSession session, TextMessage message) {
                    // Every payload is queued, including the deviceState pushed on connect. That
                    // is why each test calls next() once before its own commands.
                    replies.add(message.getPayload());
                }
            }, "ws://localhost:" + port + "/ws").get(10, TimeUnit.SECONDS);
        }

        void send(String method, String args) throws Exception {
            // Map.of builds the {"method","args"} object that Command expects. It rejects null, so
            // args must be a string, "" when a command takes none.
            session.sendMessage(new TextMessage(MAPPER.writeValueAsString(Map.of("method", method, "args", args))));
        }

        String next() throws InterruptedException {
            // poll gives null after 30 seconds without a message. The assertion turns a command
            // that never answers into a failure instead of a hang.
            String reply = replies.poll(30, TimeUnit.SECONDS);
            assertNotNull(reply, "no reply");
            return reply;
        }

        /**
         * Only valid for commands that answer with exactly one message. A second reply would be
         * read by the next call.
         */
        String ask(String method, String args) throws Exception {
            send(method, args);
            return next();
        }

        JsonNode state() throws Exception {
            return deviceState(ask("readDeviceState", ""));
        }

        /** Writes a playlist of these files and returns its index. */
        int playlist(String name, String... files) throws Exception {
            // Builds the videoList array by hand, with a comma before every element but the first.
            // For files a.mp4 and b.mp4 it gives two objects, each with fileSize "1" and
            // repeatCount "1".
            StringBuilder videos = new StringBuilder();
            for (String file : files) {
                videos.append(videos.length() == 0 ? "" : ",").append("{\"fileName\":\"").append(file)
                        .append("\",\"fileSize\":\"1\",\"repeatCount\":\"1\"}");
            }
            String reply = ask("updateFileList", "{\"playlistName\":\"" + name + "\",\"videoList\":[" + videos + "]}");
            // The updateFileList reply is a playList line, and the playlist's index is its
            // position in that line.
            return indexOf(reply, name);
        }

        @Override
        public void close() throws Exception {
            session.close();
        }
    }

    private static JsonNode deviceState(String reply) throws Exception {
        // The reply itself is the assertion message, so a failure shows what actually came back.
        assertTrue(reply.startsWith("deviceState:"), reply);
        return MAPPER.readTree(reply.substring("deviceState:".length()));
    }

    private static int indexOf(String playListReply, String name) {
        assertTrue(playListReply.startsWith("playList:"), playListReply);
        // Splits after the prefix on ';'. For example, "playList:a;b;c" with name b gives [a, b,
        // c] and index 1. A missing name gives -1, which the next assertion rejects.
        int index = Arrays.asList(playListReply.substring("playList:".length()).split(";")).indexOf(name);
        assertTrue(index >= 0, playListReply);
        return index;
    }

    private static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }

    @Test
    void pageOpensWebSocket() {
        // The root page must contain JavaScript that opens a WebSocket to '/ws'.
        String page = restTemplate.getForObject("/", String.class);
        assertTrue(page.contains("new WebSocket("), page);
        assertTrue(page.contains("'/ws'"), page);
    }

    @Test
    void connectingAnswersDeviceState() throws Exception {
        try (Client client = new Client()) {
            JsonNode state = deviceState(client.next());
            assertTrue(state.has("open") && state.has("light") && state.has("repeat"), state.toString());
        }
    }

    @Test
    void startAndStopOpenAndCloseTheDevice() throws Exception {
        try (Client client = new Client()) {
            client.next();
            // start has no reply of its own, so the next reply read by state() is the answer to
            // readDeviceState.
            client.send("start", "");
            assertTrue(client.state().get("open").asBoolean());
            client.send("closeDevice", "");
            assertFalse(client.state().get("open").asBoolean());
            client.send("openDevice", "");
            assertTrue(client.state().get("open").asBoolean());
            client.send("stop", "");
            assertFalse(client.state().get("open").asBoolean());
        }
    }

    @Test
    void settingsShowInDeviceState() throws Exception {
        try (Client client = new Client()) {
            client.next();
            client.send("setLight", "40");
            client.send("setAngle", "90");
            client.send("setMotorSpeed", "12");
            // The test expects the fractional interval 2.5 to come back as the whole number 3.
            client.send("setSwitchInterval", "2.5");
            JsonNode state = client.state();
            assertEquals(40, state.get("light").asInt());
            assertEquals(90, state.get("angle").asInt());
            assertEquals(12, state.get("motorSpeed").asInt());
            assertEquals(3, state.get("switchInterval").asInt());
        }
    }

    @Test
    void loopingAndRepeat() throws Exception {
        try (Client client = new Client()) {
            client.next();
            // The expected results are: "no" reads as false, "TRUE" as true, and the non-number
            // "x" leaves repeat at 5.
            client.send("setLooping", "no");
            assertFalse(client.state().get("looping").asBoolean());
            client.send("setLooping", "TRUE");
            client.send("setRepeat", "5");
            client.send("setRepeat", "x");
            JsonNode state = client.state();
            assertTrue(state.get("looping").asBoolean());
            assertEquals(5, state.get("repeat").asInt());
        }
    }

    @Test
    void pauseAndResumePlayer() throws Exception {
        try (Client client = new Client()) {
            client.next();
            client.send("pausePlayer", "");
            assertFalse(client.state().get("playing").asBoolean());
            client.send("resumePlayer", "");
            assertTrue(client.state().get("playing").asBoolean());
        }
    }

    @Test
    void uploadDeleteAndClearVideos() throws Exception {
        // The files sit in an uploads folder under the working directory, and uploadFile's
        // filePath values are given relative to that folder. The test expects "../outside.mp4",
        // which leaves the folder, to be left out of the file list.
        Path first = Paths.get("uploads", "first.mp4");
        Path second = Paths.get("uploads", "second.mp4");
        Path outside = Paths.get("outside.mp4");
        // A name with + and %, which the test expects back unchanged.
        Path marked = Paths.get("uploads", "top+10%.mp4");
        try (Client client = new Client()) {
            client.next();
            Files.createDirectories(first.getParent());
            Files.write(first, new byte[10]);
            Files.write(second, new byte[20]);
            Files.write(outside, new byte[30]);
            // Clears videos left on the shared device by earlier tests, so the file list holds
            // only this test's uploads.
            client.send("clearAllVideos", "");
            client.send("uploadFile", "[{\"fileName\":\"first.mp4\",\"filePath\":\"first.mp4\"},"
                    + "{\"fileName\":\"outside.mp4\",\"filePath\":\"../outside.mp4\"},"
                    + "{\"fileName\":\"second.mp4\",\"filePath\":\"second.mp4\"}]");
            // The expected text has three fields per video: name, size in bytes and an empty
            // third. The fields and the entries are all joined by ';'.
            assertEquals("fileList:first.mp4;10;;second.mp4;20;", client.ask("readFileList", ""));
            client.send("deleteVideo", "0");
            assertEquals("fileList:second.mp4;20;", client.ask("readFileList", ""));
            client.send("clearAllVideos", "");
            assertEquals("fileList:", client.ask("readFileList", ""));
            Files.write(marked, new byte[5]);
            client.send("uploadFile", "[{\"fileName\":\"top+10%.mp4\",\"filePath\":\"top+10%.mp4\"}]");
            assertEquals("fileList:top+10%.mp4;5;", client.ask("readFileList", ""));
        } finally {
            Files.deleteIfExists(marked);
            Files.deleteIfExists(first);
            Files.deleteIfExists(second);
            Files.deleteIfExists(outside);
        }
    }

    @Test
    void createPlaylistSkipsBlankNames() throws Exception {
        try (Client client = new Client()) {
            client.next();
            String name = unique("created");
            String reply = client.ask("createPlaylist", name);
            indexOf(reply, name);
            client.send("createPlaylist", "  ");
            // A blank name is expected to leave the playlists as they were. So readPlayList must
            // return the same line as the earlier reply.
            assertEquals(reply, client.ask("readPlayList", ""));
        }
    }

    @Test
    void playlistItemsAreWrittenAndRead() throws Exception {
        try (Client client = new Client()) {
            client.next();
            String name = unique("items");
            int index = client.playlist(name, "a.mp4");
            client.send("usePlayList", String.valueOf(index));
            indexOf(client.ask("addVideoToPlaylist", "{\"playlistName\":\"" + name + "\",\"videoFileName\":\"b.mp4\"}"), name);
            // A request without videoFileName is expected to add nothing and send no reply.
            // Otherwise the following ask would read that reply.
            client.send("addVideoToPlaylist", "{\"playlistName\":\"" + name + "\"}");
            // Compared as JSON trees, so key order and spacing do not matter.
            assertEquals(MAPPER.readTree("{\"method\":\"playlistItems\",\"videoList\":[{\"fileName\":\"a.mp4\"},{\"fileName\":\"b.mp4\"}]}"),
                    MAPPER.readTree(client.ask("readPlayListItems", String.valueOf(index))));
            assertEquals(MAPPER.readTree("[\"a.mp4\",\"b.mp4\"]"),
                    MAPPER.readTree(client.ask("readAllPlaylists", "")).get(String.valueOf(index)));
            // Another playlist becomes current, then c.mp4 is added by name. It must land in the
            // named list, not the current one, while the other list keeps only x.mp4.
            int other = client.playlist(unique("other"), "x.mp4");
            client.send("usePlayList", String.valueOf(other));
            client.ask("addVideoToPlaylist", "{\"playlistName\":\"" + name + "\",\"videoFileName\":\"c.mp4\"}");
            JsonNode all = MAPPER.readTree(client.ask("readAllPlaylists", ""));
            assertEquals(MAPPER.readTree("[\"a.mp4\",\"b.mp4\",\"c.mp4\"]"), all.get(String.valueOf(index)));
            assertEquals(MAPPER.readTree("[\"x.mp4\"]"), all.get(String.valueOf(other)));
        }
    }

    @Test
    void usePlayListMakesItCurrent() throws Exception {
        try (Client client = new Client()) {
            client.next();
            // No files, so the videoList sent is an empty array.
            int index = client.playlist(unique("used"));
            client.send("usePlayList", String.valueOf(index));
            assertEquals("currentPlaylist:" + index, client.ask("readCurrentPlayList", ""));
        }
    }

    @Test
    void playVideosAndReadWhatPlays() throws Exception {
        try (Client client = new Client()) {
            client.next();
            int first = client.playlist(unique("play"), "a.mp4", "b.mp4");
            int second = client.playlist(unique("play"), "c.mp4");
            client.send("usePlayList", String.valueOf(first));
            // The index counts within the current playlist, so 1 plays b.mp4. readCurrentVideo
            // answers "currentVideo:<index>;<name>".
            client.send("playVideo", "1");
            assertEquals("currentVideo:1;b.mp4", client.ask("readCurrentVideo", ""));
            // Playing from another playlist also makes that playlist current. readCurrentPosition
            // answers in the same format as readCurrentVideo.
            client.send("playVideoFromPlaylist", "{\"playlistIndex\":" + second + ",\"videoIndex\":0}");
            assertEquals("currentVideo:0;c.mp4", client.ask("readCurrentPosition", ""));
            assertEquals("currentPlaylist:" + second, client.ask("readCurrentPlayList", ""));
            // Indexes that the device never accepts end their retries, and the session answers again.
            client.send("playVideo", "5");
            client.send("playVideoFromPlaylist", "{\"playlistIndex\":" + second + ",\"videoIndex\":5}");
            assertEquals("currentVideo:0;c.mp4", client.ask("readCurrentVideo", ""));
            // second + 1 names no playlist. Both commands are expected to leave the current
            // playlist at second.
            client.send("playVideoFromPlaylist", "{\"playlistIndex\":" + (second + 1) + ",\"videoIndex\":0}");
            client.send("usePlayList", String.valueOf(second + 1));
            assertEquals("currentPlaylist:" + second, client.ask("readCurrentPlayList", ""));
        }
    }

    @Test
    void restartReconnectsAndSendsDeviceState() throws Exception {
        try (Client client = new Client()) {
            client.next();
            client.send("openDevice", "");
            // After restartSystem, the test expects a fresh deviceState with the device closed.
            // The same session must then keep working, which the setLight round trip checks.
            client.send("restartSystem", "");
            assertFalse(deviceState(client.next()).get("open").asBoolean());
            client.send("setLight", "55");
            assertEquals(55, client.state().get("light").asInt());
        }
    }
}
