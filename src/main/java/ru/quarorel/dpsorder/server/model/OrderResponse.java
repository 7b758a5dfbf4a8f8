package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a sent order. For card payment orderId and formUrl open the bank's payment form;
 * bankErrorMessage carries the bank's refusal.
 */
public class OrderResponse {
    public boolean success;
    public String reason; // причина отказа
    public String order_id; // номер заказа
    public String orderId; // id заказа в банке
    public String formUrl; // ссылка на форму оплаты
    public BankErrorMessage bankErrorMessage; // ошибка банка

    public static class BankErrorMessage {
        public String code; // код ошибки банка
        public String message; // текст ошибки
    }
}
