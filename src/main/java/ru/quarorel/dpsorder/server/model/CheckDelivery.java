package ru.quarorel.dpsorder.server.model;

/**
 * Answer to the delivery possibility check. No caller reads it.
 */
public class CheckDelivery {
}
