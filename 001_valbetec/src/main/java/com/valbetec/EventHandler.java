/*
 * Routes WebSocket traffic. On connect, a CommandHandler is built for the session and stored under
 * the session id. Each text payload is parsed by Jackson into a Command and passed to that
 * session's handler. On close, the entry is dropped. A message therefore relies on its session's
 * connect call having run first.
 */
package com.valbetec;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Gives each WebSocket session its own CommandHandler and hands it every text message of that
 * session as a Command.
 */
public class EventHandler extends TextWebSocketHandler {

    /**
     * One handler per open session, keyed by the session id. A ConcurrentHashMap lets sessions be
     * added and removed while others are being served.
     */
    private final Map<String, CommandHandler> handlers = new ConcurrentHashMap<>();

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        handlers.put(session.getId(), new CommandHandler(session));
    }

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
        // A payload that is not JSON, or that has a key other than method or args, makes readValue
        // throw, since ObjectMapper fails on unknown properties by default. The exception then
        // goes back to Spring.
        handlers.get(session.getId()).execute(mapper.readValue(message.getPayload(), Command.class));
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        // Removing the entry drops this session's CommandHandler, so a reconnect gets a new one
        // from afterConnectionEstablished.
        handlers.remove(session.getId());
    }
}
