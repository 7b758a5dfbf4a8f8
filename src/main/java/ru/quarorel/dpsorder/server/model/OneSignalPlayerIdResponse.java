/*
 * Reply with a success flag and a reason string.
 */
package ru.quarorel.dpsorder.server.model;

public class OneSignalPlayerIdResponse {
    public boolean success;
    public String reason;
}
