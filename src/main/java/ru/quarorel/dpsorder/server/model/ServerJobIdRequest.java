package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a card request that starts a job on the card service; job_id is polled for the
 * result.
 */
public class ServerJobIdRequest {
    public boolean success;
    public String job_id; // id задачи
    public String reason; // причина отказа
}
