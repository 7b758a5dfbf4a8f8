/*
 * The order to be sent to the server, with address parts, contact, pickup and payment details, all
 * plain public fields. Most String fields start as "" rather than null. is_delivery and city are
 * Integer, so they stay null until set. getPaymentServerType maps the app's payment method to the
 * server's numeric code.
 */
package ru.quarorel.dpsorder.server.model;

import ru.quarorel.dpsorder.model.PaymentMethodsModel;

public class Order {
    private static final int ANDROID = 1;
    public String basket = "";
    public String comment = "";
    public String phone = "";
    public String street = "";
    public String house_number = "";
    public String litera = "";
    public String apartment = "";
    public String corpus = "";
    public String rest_name = "";
    public String name = "";
    public int cutlery = 0;
    public String pickup_time = "";
    public String codeword = "";
    public String change_from = "";
    /**
     * No default, so it is null unless a saved card binding is chosen.
     */
    public String payment_binding_id; // id привязки кукртых клиент хочет использовать
    public int points = 0;
    public PaymentMethodsModel.METHOD payment_type = PaymentMethodsModel.METHOD.CASH;

    public int is_mobile = 1; // Признак того, что мы мобильное приложение. всегда true
    public Integer is_delivery; // доставка или самовывоз
    public int is_call_back = 1; // нужен ли звонок
    public Integer city; // id города
    public int platform = ANDROID; // платформа, ios=0 and android=1
    public String appVersion; // версия приложения

    /**
     * GOOGLE_PAY gives 5, BONUS 3, CARD_COURIER 2, CARD 1. CASH and any method not listed give 0,
     * because default falls through to the CASH case.
     */
    public static int getPaymentServerType(PaymentMethodsModel.METHOD type) {
        switch (type) {
            case GOOGLE_PAY:
                return 5;
            case BONUS:
                return 3;
            case CARD_COURIER:
                return 2;
            case CARD:
                return 1;
            default:
            case CASH:
                return 0;
        }
    }

}
