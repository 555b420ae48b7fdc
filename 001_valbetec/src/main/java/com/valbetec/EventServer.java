/*
 * Starts the Spring Boot application; component scanning from this package picks up the controller
 * and WebSocket configuration.
 */
package com.valbetec;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class EventServer {

    public static void main(String[] args) {
        SpringApplication.run(EventServer.class, args);
    }
}
