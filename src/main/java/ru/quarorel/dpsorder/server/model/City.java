package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

/**
 * City of a restaurant. Serializable because restaurants travel in intents.
 */
public class City implements Serializable {
    public int id; // id
    public String name; // название
    public String brand; // id бренда
}
