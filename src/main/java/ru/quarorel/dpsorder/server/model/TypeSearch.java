package ru.quarorel.dpsorder.server.model;

/**
 * Search type of a brand.
 */
public class TypeSearch {
    public String name; // название
}
