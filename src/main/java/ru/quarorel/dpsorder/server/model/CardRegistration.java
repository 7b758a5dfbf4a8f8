package ru.quarorel.dpsorder.server.model;

/**
 * Status of a card registration or gender/birthday update job: success once the job is done,
 * otherwise the reason (JOB_IN_PROCESS while it still runs).
 */
public class CardRegistration {
    public boolean success;
    public String reason; // причина отказа
}
