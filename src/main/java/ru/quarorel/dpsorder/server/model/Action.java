package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

/**
 * Promotion of the old API. Serializable because it travels in the "action" intent extra.
 */
public class Action implements Serializable {
    public int id; // id
}
