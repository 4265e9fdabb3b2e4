package com.jalnedex;

public class Common {
    /** The game login server's URL: the JVM property login.addr, else a server on this machine. */
    public static String getLoginAddr() {
        // Read on every call, so setting the property later changes the address for the next
        // login.
        return System.getProperty("login.addr", "http://127.0.0.1:8080/login");
    }
}
