package ru.quarorel.dpsorder;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.quarorel.dpsorder.sushigo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodServerSushigo";
  public static final String FLAVOR_brand = "sushigo";
  public static final String FLAVOR_server = "prodServer";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0";
  /**
   * Хост сервера, к которому обращается программа, для запросов к серверу.
   */
  public static final String HOST = "https://api.shop.example";
  public static final String ANALYTICS_ID = "YOUR_ANALYTICS_ID";
  public static final long TIMESTAMP = 1587628664421L;
  /**
   * Разрешить покупку за бонусы.
   */
  public static final Boolean BONUS_PAYMENTS = true;
  public static final Boolean CARDS_COURIER_PAYMENTS = BONUS_PAYMENTS;
  /**
   * Разрешить покупку наличными.
   */
  public static final Boolean CASH_PAYMENTS = CARDS_COURIER_PAYMENTS;
  /**
   * Разрешить доставку.
   */
  public static final Boolean DELIVERY = CASH_PAYMENTS;
  /**
   * Включить отзывы.
   */
  public static final Boolean FEEDBACK = DELIVERY;
  /**
   * Включить гостевую скидочную карту.
   */
  public static final Boolean GUEST_CARD = FEEDBACK;
  /**
   * Включить историю заказов.
   */
  public static final Boolean HISTORY = GUEST_CARD;
  /**
   * Включить скидочные карты.
   */
  public static final Boolean LOYALTY_CARD = HISTORY;
  /**
   * Разрешить работу с новыми акциями.
   */
  public static final Boolean NEW_ACTIONS = LOYALTY_CARD;
  /**
   * Разрешить регистрацию пользователя.
   */
  public static final Boolean REGISTRATION = NEW_ACTIONS;
  /**
   * Включить службу поддержки.
   */
  public static final Boolean SELF_CARE_SUPPORT = REGISTRATION;
  public static final Boolean USER_AGREEMENT = SELF_CARE_SUPPORT;
  /**
   * Привязка банковской карты к профилю пользователя.
   */
  public static final Boolean BIND_CREDIT_CARD = false;
  public static final Boolean BIND_EXISTING_CARD = BIND_CREDIT_CARD;
  /**
   * Старый дизайн страницы бренда.
   */
  public static final Boolean BRAND_OLD_DESIGN = BIND_EXISTING_CARD;
  public static final Boolean BRAND_PROMOTIONS = BRAND_OLD_DESIGN;
  public static final Boolean BRAND_SEARCH_HEADER = USER_AGREEMENT;
  public static final Boolean CARDS_PAYMENTS = BRAND_PROMOTIONS;
  /**
   * Необходимо ли заполнение номера квартиры.
   */
  public static final Boolean FLAT_IS_MANDATORY = BRAND_SEARCH_HEADER;
  public static final Boolean GOOGLE_PAY = CARDS_PAYMENTS;
  public static final Boolean HIDE_QR_CODE = GOOGLE_PAY;
  /**
   * Вкл. включение и переключение между брендами.
   */
  public static final Boolean MULTIBRAND = HIDE_QR_CODE;
  public static final Boolean MULTIKITCHEN = MULTIBRAND;
  /**
   * Рассылка Push при приближении к ресторану.
   */
  public static final Boolean NEAR_RESTORANT_NOTIFICATION = MULTIKITCHEN;
  /**
   * Поддержка оператора.
   */
  public static final Boolean OPERATOR = FLAT_IS_MANDATORY;
  public static final Boolean PIR_RED_TEXT = NEAR_RESTORANT_NOTIFICATION;
  public static final Boolean PIZZA_CHECK = PIR_RED_TEXT;
  public static final Boolean PROMOCODE_DELIVERY = PIZZA_CHECK;
  /**
   * Включить реферальную программу внутри приложения.
   */
  public static final Boolean REFERRAL_PROGRAM = PROMOCODE_DELIVERY;
  /**
   * Включить систему бронирования столика.
   */
  public static final Boolean RESERVATION_TABLE = REFERRAL_PROGRAM;
  /**
   * Регистрация по номеру телефона.
   */
  public static final Boolean SMS_REGISTRATION = RESERVATION_TABLE;
  /**
   * Разрешить работу со старыми акциями.
   */
  public static final Boolean VERY_OLD_ACTIONS = SMS_REGISTRATION;
  /**
   * Merchant ID от Google Pay.
   */
  public static final String GOOGLE_PAY_MERCHANT_ID = "";
  /**
   * Шлюз для Google Pay.
   */
  public static final String GOOGLE_PAY_GATEWAY = "";
}
