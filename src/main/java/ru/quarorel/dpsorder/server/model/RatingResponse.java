package ru.quarorel.dpsorder.server.model;

/**
 * Answer to sent feedback. Callers only check it for null.
 */
public class RatingResponse {
}
