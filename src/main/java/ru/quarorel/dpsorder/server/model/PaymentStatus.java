package ru.quarorel.dpsorder.server.model;

/**
 * Payment status of an order. The caller ignores it.
 */
public class PaymentStatus {
}
