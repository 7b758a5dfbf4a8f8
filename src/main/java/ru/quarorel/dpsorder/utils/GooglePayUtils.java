/*
 * Builds the JSON objects for the two Google Pay API calls, a readiness check and a payment data
 * request. Both start from the same version header in baseRequest and list one card payment method
 * from cardPaymentMethod. Only the payment request adds tokenization through the gateway, the
 * total in roubles and the merchant id, all read from BuildConfig. A JSONException while building
 * makes the public method return null.
 */
package ru.quarorel.dpsorder.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quarorel.dpsorder.BuildConfig;

/**
 * Google Pay API requests (version 2) for card payment through the payment gateway. Only used
 * when GOOGLE_PAY is on, which this build leaves off.
 */
public class GooglePayUtils {

    /**
     * Only static helpers, so no instances are made.
     */
    private GooglePayUtils() {
    }

    /**
     * Null when the request can't be built.
     */
    public static JSONObject getIsReadyToPayRequest() {
        try {
            JSONObject request = baseRequest();
            // The readiness check lists the card method without tokenization, since it asks for no
            // payment token.
            request.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(false)));
            return request;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The request for the given total in roubles; null when it can't be built.
     */
    public static JSONObject getPaymentDataRequest(String price) {
        try {
            JSONObject request = baseRequest();
            request.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(true)));
            // The price string is passed through unchanged; FINAL marks the total as settled and
            // the currency is fixed to roubles.
            request.put("transactionInfo", new JSONObject()
                    .put("totalPrice", price)
                    .put("totalPriceStatus", "FINAL")
                    .put("currencyCode", "RUB"));
            request.put("merchantInfo", new JSONObject()
                    .put("merchantId", BuildConfig.GOOGLE_PAY_MERCHANT_ID));
            return request;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Each call returns a new version 2.0 object, so each request can add its own fields without
     * affecting the other.
     */
    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    /**
     * Both requests accept Visa and Mastercard with PAN_ONLY and CRYPTOGRAM_3DS; the gateway
     * tokenization block is added only for the payment request.
     */
    private static JSONObject cardPaymentMethod(boolean withTokenization) throws JSONException {
        JSONObject method = new JSONObject()
                .put("type", "CARD")
                .put("parameters", new JSONObject()
                        .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                        .put("allowedCardNetworks", new JSONArray().put("VISA").put("MASTERCARD")));
        if (withTokenization) {
            method.put("tokenizationSpecification", new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject()
                            .put("gateway", BuildConfig.GOOGLE_PAY_GATEWAY)
                            .put("gatewayMerchantId", BuildConfig.GOOGLE_PAY_MERCHANT_ID)));
        }
        return method;
    }
}
