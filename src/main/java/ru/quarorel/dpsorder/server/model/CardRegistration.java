package ru.quarorel.dpsorder.server.model;

/**
 * Status of a card registration or update job. Callers only check it for null.
 */
public class CardRegistration {
}
