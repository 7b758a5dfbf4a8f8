package ru.quarorel.dpsorder.server.model;

/**
 * Social network link from the server list. No caller reads its fields.
 */
public class SocialItemModel {
}
