package ru.quarorel.dpsorder.server.model;

/**
 * Feedback e-mail address loaded from the server.
 */
public class FeedbackResult {
    public String result; // email для обратной связи
}
