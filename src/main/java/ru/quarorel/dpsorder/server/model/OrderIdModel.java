package ru.quarorel.dpsorder.server.model;

/**
 * Id of an order from the local history, sent on anonymous sign-in.
 */
public class OrderIdModel {
    public int id; // id заказа

    public OrderIdModel(int id) {
        this.id = id;
    }
}
