/*
 * Enables WebSocket support and binds an EventHandler to the /ws endpoint when Spring starts.
 */
package com.valbetec;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebSocketConfiguration implements WebSocketConfigurer {
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // The "*" origin pattern lets pages served from any origin open this socket, not only
        // pages from this server.
        registry.addHandler(new EventHandler(), "/ws").setAllowedOrigins("*");
    }
}
