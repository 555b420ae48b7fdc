package com.valbetec;

/**
 * One client message, {"method": "...", "args": "..."}; args is always a string.
 */
public class Command {

    private String method;

    private String args;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
}
