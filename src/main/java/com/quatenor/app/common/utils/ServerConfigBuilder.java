/*
 * Joins the six parts into three key=host:port lines.
 */
package com.quatenor.app.common.utils;

/**
 * Builds the server configuration that ECDevice.initServer applies: the connect, LVS and file
 * servers, one "host:port" per line, in that order.
 */
public class ServerConfigBuilder {

    public static String build(String connectHost, String connectPort, String lvsHost, String lvsPort,
            String fileHost, String filePort) {
        // There is no trailing newline: build("c","1","l","2","f","3") gives
        // "connector=c:1\nlvs=l:2\nfileserver=f:3". A null part appears as "null".
        return "connector=" + connectHost + ":" + connectPort + "\n"
                + "lvs=" + lvsHost + ":" + lvsPort + "\n"
                + "fileserver=" + fileHost + ":" + filePort;
    }
}
