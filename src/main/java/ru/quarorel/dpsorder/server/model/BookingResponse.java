package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a table reservation. Callers only check it for null.
 */
public class BookingResponse {
}
