/*
 * Declares the server's HTTP endpoints as two Retrofit interfaces, one under api/v1 and one under
 * api/v2; TransportHolder turns each into a service bound to one base URL and the Gson converter.
 * Each method only builds a Call, and nothing reaches the network until the caller executes or
 * enqueues it. Several flows take two calls: a card or profile change returns a job answer that a
 * matching status method then reads by job_id, and binding or phone verification is followed by a
 * call that carries the received sms code.
 */
package ru.quarorel.dpsorder.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Action;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.BindCreditCardResponse;
import ru.quarorel.dpsorder.server.model.BindResponse;
import ru.quarorel.dpsorder.server.model.BookingResponse;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.CheckDelivery;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;
import ru.quarorel.dpsorder.server.model.DefaultResponse;
import ru.quarorel.dpsorder.server.model.FeedbackResult;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.InfoMessage;
import ru.quarorel.dpsorder.server.model.LastTimeUpdate;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.OneSignalPlayerIdResponse;
import ru.quarorel.dpsorder.server.model.OrderIdModel;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.PasswordResponse;
import ru.quarorel.dpsorder.server.model.PaymentStatus;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.RestoreResponse;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.server.model.SocialItemModel;
import ru.quarorel.dpsorder.server.model.TransactionsResponse;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;

/**
 * Описание запросов к серверу. Ключ пользователя передаётся параметром api_key; запрос с null в
 * параметре отправляется без этого параметра.
 */
public class Transport {

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL and keeps any
     * path the base already has. TransportHolder appends the trailing slash that this resolution
     * needs.
     */
    public interface TransportServiceV1 {

        @GET("api/v1/menu/pdf/")
        Call<List<BrandItemModel>> getMenuPdf();

        @GET("api/v1/social/")
        Call<List<SocialItemModel>> getSocialList();

        @GET("api/v1/cities/")
        Call<List<CityModel>> getCities(@Query("brand") String brand);

        @GET("api/v1/history/")
        Call<List<HistoryModel>> getHistory(@Query("api_key") String apiKey);

        /**
         * id is a primitive int, so it is always sent, even when 0.
         */
        @GET("api/v1/order/")
        Call<HistoryModel> getOrder(@Query("id") int id);

        @GET("api/v1/feedback/email/")
        Call<FeedbackResult> getFeedback();

        @FormUrlEncoded
        @POST("api/v1/promocode/check/")
        Call<CheckPromocode> checkPromocode(@Field("api_key") String apiKey, @Field("promocode") String promocode, @Field("phone") String phone);

        /**
         * First step of binding an existing card; acceptBindAccount completes it by sending the
         * received sms with the same api_key.
         */
        @FormUrlEncoded
        @POST("api/v1/account/bind/")
        Call<BindResponse> bindAccount(@Field("phone") String phone, @Field("api_key") String apiKey);

        @FormUrlEncoded
        @POST("api/v1/account/restore/")
        Call<RestoreResponse> restoreAccount(@Field("api_key") String apiKey, @Field("phone") String phone);

        @FormUrlEncoded
        @POST("api/v1/account/bind/accept/")
        Call<AcceptBindResponse> acceptBindAccount(@Field("api_key") String apiKey, @Field("sms") String sms);

        @FormUrlEncoded
        @POST("api/v1/card/register/")
        Call<ServerJobIdRequest> registerCardRequest(@FieldMap Map<String, Object> options);

        /**
         * Reads the job started by registerCardRequest, matched by the job_id from its answer.
         */
        @GET("api/v1/card/register/status/")
        Call<CardRegistration> sendJobId(@Query("api_key") String apiKey, @Query("job_id") String jobId);

        @FormUrlEncoded
        @POST("api/v1/card/update/")
        Call<ServerJobIdRequest> updateCardRequest(@Field("api_key") String apiKey);

        /**
         * Status counterpart of updateCardRequest, answering with a CardAccount.
         */
        @GET("api/v1/card/update/status/")
        Call<CardAccount> updateCardStatus(@Query("api_key") String apiKey, @Query("job_id") String jobId);

        @GET("api/v1/card/")
        Call<CardAccount> getCardInfo(@Query("api_key") String apiKey, @Query("with_transactions") int withTransactions);

        @GET("api/v1/card/transactions/")
        Call<TransactionsResponse> getTransactions(@Query("api_key") String apiKey);

        @FormUrlEncoded
        @POST("api/v1/account/request/")
        Call<AccountResponse> sendAccountRequest(@Field("password") String password, @Field("e_mail") String email);

        /**
         * Not form encoded: the orders list is the request body, which the Gson converter writes
         * as a JSON array, while platform and city_id go in the query string. An empty list sends
         * [].
         */
        @POST("api/v1/account/anonymous/")
        Call<AccountResponse> signInAsAnonym(@Query("platform") int platform, @Query("city_id") int cityId, @Body List<OrderIdModel> orders);

        @FormUrlEncoded
        @POST("api/v1/account/player_id/")
        Call<OneSignalPlayerIdResponse> setFirebasePlayerId(@Field("player_id") String playerId, @Field("api_key") String apiKey);

        /**
         * Sends the same two fields as setFirebasePlayerId in the opposite parameter order; the
         * field names, not the order, decide what the server receives.
         */
        @FormUrlEncoded
        @POST("api/v1/account/player_id/remove/")
        Call<OneSignalPlayerIdResponse> removeFirebasePlayerId(@Field("api_key") String apiKey, @Field("player_id") String playerId);

        @FormUrlEncoded
        @POST("api/v1/order/send/")
        Call<OrderResponse> sendOrder(@FieldMap Map<String, Object> options);

        @FormUrlEncoded
        @POST("api/v1/registration/")
        Call<RegistrationRequestResponse> sendRegistration(@FieldMap Map<String, Object> userdata);

        @GET("api/v1/account/")
        Call<Account> getAccount(@Query("api_key") String apiKey);

        @GET("api/v1/banners/")
        Call<List<Banner>> getBanner(@Query("brand") String brand);

        /**
         * Shares its path with the overload above. Leaving out brand gives the same request as
         * passing a null brand there.
         */
        @GET("api/v1/banners/")
        Call<List<Banner>> getBanner();

        @GET("api/v1/credit_cards/")
        Call<CreditCardResponse> getCreditCardBindings(@Query("api_key") String apiKey);

        @FormUrlEncoded
        @POST("api/v1/credit_cards/bind/")
        Call<BindCreditCardResponse> bindCreditCard(@Field("api_key") String apiKey);

        @GET("api/v1/payment/status/")
        Call<PaymentStatus> getPaymentStatus(@Query("uid") String uid, @Query("api_key") String apiKey);

        /**
         * city is a boxed Integer, unlike the int ids elsewhere, which is what lets it be null and
         * dropped from the form.
         */
        @FormUrlEncoded
        @POST("api/v1/account/update/")
        Call<DefaultResponse> updateAccount(@Field("name") String name, @Field("city") Integer city, @Field("email") String email, @Field("api_key") String apiKey, @Field("password") String password);

        /**
         * time is a long and guests an int, so both are always sent. date goes out as whatever
         * string the caller formats.
         */
        @FormUrlEncoded
        @POST("api/v1/reservation/")
        Call<BookingResponse> addReservation(@Field("name") String name, @Field("phone") String phone, @Field("date") String date, @Field("time") long time, @Field("guests") int guests, @Field("comment") String comment, @Field("api_key") String apiKey);

        @FormUrlEncoded
        @POST("api/v1/order/check/")
        Call<CanOrderResponse> checkOrder(@FieldMap Map<String, Object> userdata);

        @GET("api/v1/actions/")
        Call<List<Action>> getActions();

        @GET("api/v1/brands/")
        Call<List<Brand>> getBrands(@Query("api_key") String apiKey);

        @GET("api/v1/brands/search/")
        Call<List<Brand>> getBrandsSearch(@Query("api_key") String apiKey, @Query("address") String address);

        /**
         * lat and lon are primitive doubles, always sent as their string form, so 55.75 goes out
         * as 55.75.
         */
        @GET("api/v1/brands/geo/")
        Call<List<Brand>> getBrandsGeoLocation(@Query("api_key") String apiKey, @Query("lat") double latitude, @Query("lon") double longitude);

        /**
         * cityId is boxed, so a null city leaves out city_id and the request carries only brand.
         */
        @GET("api/v1/delivery/check/")
        Call<CheckDelivery> checkDeliveryPossibility(@Query("brand") String brand, @Query("city_id") Integer cityId);

        @GET("api/v1/promotions/")
        Call<List<Promotion>> getPromotionsForUser(@Query("api_key") String apiKey);

        @GET("api/v1/addresses/")
        Call<List<ServerAddress>> getAddresses(@Query("api_key") String apiKey);

        /**
         * api_key goes in the query string while the address fields travel in the form body, so
         * one request mixes both.
         */
        @FormUrlEncoded
        @POST("api/v1/addresses/add/")
        Call<ServerAddress> addAddress(@Query("api_key") String apiKey, @FieldMap Map<String, Object> options);

        /**
         * The address to change is chosen by id in the query string; its new fields come from the
         * map.
         */
        @FormUrlEncoded
        @POST("api/v1/addresses/update/")
        Call<ServerAddress> updateAddress(@Query("id") int id, @Query("api_key") String apiKey, @FieldMap Map<String, Object> options);

        /**
         * Unlike update, delete sends id and api_key as form fields, not in the query string.
         */
        @FormUrlEncoded
        @POST("api/v1/addresses/delete/")
        Call<DefaultResponse> deleteAddress(@Field("id") int id, @Field("api_key") String apiKey);

        @FormUrlEncoded
        @POST("api/v1/account/password/")
        Call<PasswordResponse> sendPassword(@Field("login") String login);

        /**
         * Thirteen fields in one form. The int ones are always sent, so an order_id or rest_id of
         * 0 still goes out as 0, while brand is boxed and can be left out.
         */
        @FormUrlEncoded
        @POST("api/v1/rating/")
        Call<RatingResponse> sendRating(@Field("app_version") String appVersion, @Field("stars_service") int starsService, @Field("stars_kitchen") int starsKitchen, @Field("text") String text, @Field("platform") String platform, @Field("order_id") int orderId, @Field("rest_id") int restId, @Field("name") String name, @Field("phone") String phone, @Field("brand") Integer brand, @Field("type") int type, @Field("source") int source, @Field("api_key") String apiKey);
    }

    /**
     * Newer endpoints under api/v2. TransportHolder creates them from the same Retrofit as V1, so
     * both share the base URL and the converter.
     */
    public interface TransportServiceV2 {

        @GET("api/v2/menu/last_time/")
        Call<LastTimeUpdate> getLastTimeUpdateMenu();

        @GET("api/v2/menu/")
        Call<List<MenuCategory>> getMenu(@Query("brand") String brand);

        /**
         * Step one of phone verification; verifySms then sends the received code with the same
         * phone and api_key.
         */
        @FormUrlEncoded
        @POST("api/v2/verify/phone/")
        Call<VerifyPhoneResponse> verifyPhone(@Field("phone") String phone, @Field("api_key") String apiKey);

        @FormUrlEncoded
        @POST("api/v2/verify/sms/")
        Call<VerifySmsResponse> verifySms(@Field("phone") String phone, @Field("sms") String sms, @Field("api_key") String apiKey);

        /**
         * gender is boxed, so it can be null and left out of the form. The job this starts is read
         * back through sendJobIdGenderBirthday.
         */
        @FormUrlEncoded
        @POST("api/v2/card/gender_birthday/")
        Call<ServerJobIdRequest> updateGenderBirthday(@Field("gender") Integer gender, @Field("birthday") String birthday, @Field("api_key") String apiKey);

        @GET("api/v2/card/gender_birthday/status/")
        Call<CardRegistration> sendJobIdGenderBirthday(@Query("api_key") String apiKey, @Query("job_id") String jobId);

        /**
         * The parameter verifyCode is sent under the field name code and waiterCode as
         * waiter_code; cityId is boxed and may be null.
         */
        @FormUrlEncoded
        @POST("api/v2/registration/")
        Call<RegistrationRequestResponse> sendRegistration(@Field("phone") String phone, @Field("name") String name, @Field("email") String email, @Field("password") String password, @Field("code") String verifyCode, @Field("api_key") String apiKey, @Field("waiter_code") String waiterCode, @Field("city_id") Integer cityId);

        @GET("api/v2/restaurants/")
        Call<List<Restaurant>> getRestaurants(@Query("brand") String brand);

        @GET("api/v2/settings/")
        Call<AppSettings> getAppSettings();

        /**
         * Gson fills a HashMap from the JSON object, one entry per key.
         */
        @GET("api/v2/languages/")
        Call<HashMap<String, String>> getLanguages();

        @GET("api/v2/info_message/")
        Call<InfoMessage> getInfoMessage();

        @FormUrlEncoded
        @POST("api/v2/check/email_phone/")
        Call<CheckPromocode> checkEmailPhone(@Field("email") String email, @Field("phone") String phone, @Field("code") String code, @Field("api_key") String apiKey);
    }
}
