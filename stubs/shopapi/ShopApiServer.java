/*
 * Stand-in for the shop's HTTP API, which can't be reached from this machine. It is written from
 * the app's Retrofit interfaces (ru.quarorel.dpsorder.server.Transport, services V1 and V2): the
 * same paths, GET query parameters, form fields and JSON shapes as the model classes the app
 * reads the answers into. It serves the data file shopapi/shop-data.json (menu, cities,
 * restaurants, promotions and their promo codes, banners, app settings, info message, feedback
 * e-mail, last-update times) and keeps in memory what the app sends (orders, addresses, ratings,
 * promo-code uses, anonymous sign-ins, phone registrations, bonus-card requests, push player ids),
 * so later calls see it. A verification code "sent by SMS" is kept for sentSmsCode to read. A
 * bonus card follows the orders sent with its account's api key: each one spends the points it
 * carries and earns settings.bonus_accrual_percent of the money paid, both kept as card
 * transactions. A card job answers JOB_IN_PROCESS on its first status poll. It listens on
 * 127.0.0.1 only, on a free port, and writes nothing to disk.
 */
package shopapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShopApiServer {

    private static final String DATA_RESOURCE = "/shopapi/shop-data.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The shop's time zone: order dates look like "2026-12-16T17:42:31+03:00". */
    private static final ZoneId SHOP_ZONE = ZoneId.of("Europe/Moscow");

    /** Form fields of an address, as RequestManager.addAddress/updateAddress send them. */
    private static final String[] ADDRESS_TEXT_FIELDS =
            {"name", "street", "house", "building", "corpus", "apartment", "entrance", "floor", "comment"};
    private static final String[] ADDRESS_NUMBER_FIELDS = {"account", "city"};

    private static final String REGISTER_JOB = "register";
    private static final String UPDATE_JOB = "update";

    private final HttpServer http;
    private final ExecutorService executor;
    private final AtomicBoolean stopped = new AtomicBoolean();

    // The data file; read-only after loading.
    private final JsonArray menu;
    private final JsonArray cities;
    private final JsonArray restaurants;
    private final JsonArray promotions;
    private final JsonArray banners;
    private final JsonObject appSettings;
    private final JsonObject infoMessage;
    private final String feedbackEmail;
    private final Map<String, Integer> promoCodes = new HashMap<>(); // normalised code -> promotion id
    private final Map<Integer, JsonObject> promotionsById = new HashMap<>();
    private final Map<Integer, OptionRef> optionsById = new HashMap<>();

    // Last-update times; the menu one can be changed by a test.
    private String menuLastTime;
    private String promoLastTime;
    private String brandLastTime;

    // What the app has sent. All of it is guarded by this object's lock.
    private final Map<String, List<JsonObject>> ordersByKey = new HashMap<>(); // api key ("" = none) -> orders, oldest first
    private final Map<Integer, JsonObject> ordersById = new HashMap<>();
    private final Map<Integer, String> orderKeys = new HashMap<>(); // order id -> api key bucket
    private Map<String, String> lastOrderForm = new LinkedHashMap<>(); // the fields of the last order taken
    private final Map<String, List<JsonObject>> addressesByKey = new HashMap<>();
    private final List<Map<String, String>> ratings = new ArrayList<>();
    private final Map<String, Set<String>> usedPromoCodes = new HashMap<>();
    private final Map<String, JsonObject> accounts = new HashMap<>(); // api key -> Account
    private final Map<String, String> phoneKeys = new HashMap<>(); // phone digits -> api key of its registered account
    private final Map<String, String> smsCodes = new HashMap<>(); // phone digits -> last code sent
    private final Random random = new Random();
    private final Map<String, JsonObject> cards = new HashMap<>(); // api key -> bonus card
    private final Map<String, Job> jobs = new HashMap<>(); // job id -> job
    private final Map<String, String> playerIds = new HashMap<>(); // api key -> push player id
    private int nextOrderId = 1001;
    private int nextOrderLineId = 1;
    private int nextOrderIngredientId = 1;
    private int nextAddressId = 1;
    private int nextAccountId = 1;
    private int nextCardNumber = 700001;

    private ShopApiServer(JsonObject data, int port) throws IOException {
        menu = array(data, "menu");
        cities = array(data, "cities");
        restaurants = array(data, "restaurants");
        promotions = array(data, "promotions");
        banners = array(data, "banners");
        appSettings = object(data, "settings");
        infoMessage = object(data, "info_message");
        feedbackEmail = str(data, "feedback_email");
        JsonObject lastTime = object(data, "last_time");
        menuLastTime = str(lastTime, "menu_last_time");
        promoLastTime = str(lastTime, "promo_last_time");
        brandLastTime = str(lastTime, "brand_last_time");
        indexMenu();
        for (JsonElement e : promotions) {
            JsonObject promotion = e.getAsJsonObject();
            promotionsById.put(integer(promotion, "id", 0), promotion);
        }
        for (JsonElement e : array(data, "promo_codes")) {
            JsonObject code = e.getAsJsonObject();
            int promotionId = integer(code, "promotion", 0);
            if (!promotionsById.containsKey(promotionId)) {
                throw new IllegalStateException("promo code " + str(code, "code") + " names unknown promotion " + promotionId);
            }
            promoCodes.put(normaliseCode(str(code, "code")), promotionId);
        }

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        AtomicInteger threadCount = new AtomicInteger();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "shopapi-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Loads /shopapi/shop-data.json from the class path and starts serving it on a free port. */
    public static ShopApiServer start() {
        return start(0);
    }

    /** The same on the given port, so a test can bring the server back where the app expects it. */
    public static ShopApiServer start(int port) {
        JsonObject data;
        try (InputStream in = ShopApiServer.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(DATA_RESOURCE + " is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("can't read " + DATA_RESOURCE, e);
        }
        try {
            return new ShopApiServer(data, port);
        } catch (IOException e) {
            throw new UncheckedIOException("can't start the shop API stand-in", e);
        }
    }

    /** For example "http://127.0.0.1:41234/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        if (stopped.compareAndSet(false, true)) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    /**
     * The verification code last "sent by SMS" to this phone (any spelling of the number), or
     * null if none was; the stand-in sends no SMS, so a test reads the code here.
     */
    public synchronized String sentSmsCode(String phone) {
        return smsCodes.get(phoneDigits(phone));
    }

    /** The form fields of the last order taken, as the app sent them; empty before any. */
    public synchronized Map<String, String> lastOrderSent() {
        return new LinkedHashMap<>(lastOrderForm);
    }

    /** The ratings the app has sent, oldest first, each as its form fields. */
    public synchronized List<Map<String, String>> sentRatings() {
        return new ArrayList<>(ratings);
    }

    /** Changes menu_last_time the way an edit of the menu on the real server would. */
    public synchronized void setMenuLastTime(String menuLastTime) {
        this.menuLastTime = menuLastTime;
    }

    public static void main(String[] args) throws InterruptedException {
        ShopApiServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.getBaseUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            int status;
            byte[] out;
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String path = exchange.getRequestURI().getRawPath();
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                Map<String, String> query = parseUrlEncoded(exchange.getRequestURI().getRawQuery());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String text = new String(body, StandardCharsets.UTF_8);
                Map<String, String> form = contentType != null
                        && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")
                        ? parseUrlEncoded(text) : new LinkedHashMap<>();
                Request request = new Request(query, form, text);
                // Routing and writing the answer both run under the lock, so an answer never sees
                // a half-made change.
                synchronized (this) {
                    Reply reply = route(exchange.getRequestMethod() + " " + path, request);
                    status = reply.status;
                    out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
                }
            } catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
                status = 400;
                out = GSON.toJson(failure("BAD_REQUEST")).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = GSON.toJson(failure("SERVER_ERROR")).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String route, Request r) {
        switch (route) {
            // V2
            case "GET /api/v2/menu/last_time/": return ok(lastTimeUpdate());
            case "GET /api/v2/menu/": return ok(menu(r.query.get("brand")));
            case "GET /api/v2/restaurants/": return ok(restaurants(r.query.get("brand")));
            case "GET /api/v2/settings/": return ok(appSettings.deepCopy());
            case "GET /api/v2/info_message/": return ok(infoMessage.deepCopy());
            // V2: phone verification and registration
            case "POST /api/v2/verify/phone/": return ok(verifyPhone(r.form.get("phone")));
            case "POST /api/v2/verify/sms/": return ok(verifySms(r.form.get("phone"), r.form.get("sms")));
            case "POST /api/v2/registration/": return ok(register(key(r.form), r.form));
            // V1: shop data
            case "GET /api/v1/feedback/email/": return ok(feedback());
            case "GET /api/v1/cities/": return ok(cities(r.query.get("brand")));
            case "GET /api/v1/promotions/": return ok(promotions.deepCopy());
            case "GET /api/v1/banners/": return ok(banners.deepCopy());
            // V1: orders
            case "POST /api/v1/order/check/": return ok(checkOrder(r.form));
            case "POST /api/v1/order/send/": return ok(sendOrder(r.form));
            case "GET /api/v1/history/": return ok(history(key(r.query)));
            case "GET /api/v1/order/": return order(r.query.get("id"));
            // V1: addresses
            case "GET /api/v1/addresses/": return ok(addresses(key(r.query)));
            case "POST /api/v1/addresses/add/": return ok(addAddress(key(r.query), r.form));
            case "POST /api/v1/addresses/update/": return updateAddress(key(r.query), r.query.get("id"), r.form);
            case "POST /api/v1/addresses/delete/": return deleteAddress(key(r.form), r.form.get("id"));
            // V1: feedback and promo codes
            case "POST /api/v1/rating/": return ok(rating(r.form));
            case "POST /api/v1/promocode/check/": return ok(checkPromocode(key(r.form), r.form.get("promocode"), r.form.get("phone")));
            // V1: account
            case "POST /api/v1/account/anonymous/": return ok(signInAsAnonym(r.query, r.body));
            case "GET /api/v1/account/": return ok(account(key(r.query)));
            case "POST /api/v1/account/player_id/": return ok(setPlayerId(key(r.form), r.form.get("player_id")));
            case "POST /api/v1/account/player_id/remove/": return ok(removePlayerId(key(r.form), r.form.get("player_id")));
            // V1: bonus card and bank cards
            case "GET /api/v1/card/": return ok(cardInfo(key(r.query), "1".equals(r.query.get("with_transactions"))));
            case "POST /api/v1/card/register/": return ok(registerCard(key(r.form), r.form));
            case "GET /api/v1/card/register/status/": return ok(registerCardStatus(key(r.query), r.query.get("job_id")));
            case "POST /api/v1/card/update/": return ok(updateCard(key(r.form)));
            case "GET /api/v1/card/update/status/": return ok(updateCardStatus(key(r.query), r.query.get("job_id")));
            case "GET /api/v1/credit_cards/": return ok(creditCards());
            default: return new Reply(404, failure("NOT_FOUND"));
        }
    }

    // ---------------------------------------------------------------- shop data

    private JsonObject lastTimeUpdate() {
        JsonObject answer = new JsonObject();
        answer.addProperty("menu_last_time", menuLastTime);
        answer.addProperty("promo_last_time", promoLastTime);
        answer.addProperty("brand_last_time", brandLastTime);
        return answer;
    }

    /** Categories with a brand_id are left out when another brand is asked for. */
    private JsonArray menu(String brand) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : menu) {
            String categoryBrand = str(e.getAsJsonObject(), "brand_id");
            if (isBlank(brand) || categoryBrand == null || categoryBrand.equals(brand)) {
                answer.add(e.deepCopy());
            }
        }
        return answer;
    }

    private JsonArray restaurants(String brand) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : restaurants) {
            String restaurantBrand = str(e.getAsJsonObject(), "brand");
            if (isBlank(brand) || restaurantBrand == null || restaurantBrand.equals(brand)) {
                answer.add(e.deepCopy());
            }
        }
        return answer;
    }

    /** With a brand: the cities where that brand has a restaurant. Without one: every city. */
    private JsonArray cities(String brand) {
        Set<Integer> brandCities = new HashSet<>();
        for (JsonElement e : restaurants(brand)) {
            JsonObject city = object(e.getAsJsonObject(), "city");
            brandCities.add(integer(city, "id", 0));
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : cities) {
            if (isBlank(brand) || brandCities.contains(integer(e.getAsJsonObject(), "id", 0))) {
                answer.add(e.deepCopy());
            }
        }
        return answer;
    }

    private JsonObject feedback() {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", feedbackEmail);
        return answer;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject checkOrder(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        try {
            List<Line> lines = parseBasket(form.get("basket"));
            boolean delivery = intOr(form.get("is_delivery"), 0) == 1;
            if (delivery) {
                checkDelivery(form, lines);
                int cityId = intOr(form.get("city_id"), 0);
                if (cityId != 0 && !hasCity(cityId)) {
                    throw new OrderProblem("В этот город доставка не выполняется.");
                }
            }
            answer.addProperty("success", true);
        } catch (OrderProblem problem) {
            answer.addProperty("success", false);
            answer.addProperty("message", problem.getMessage());
        }
        return answer;
    }

    private JsonObject sendOrder(Map<String, String> form) {
        List<Line> lines;
        boolean delivery = intOr(form.get("is_delivery"), 0) == 1;
        try {
            lines = parseBasket(form.get("basket"));
            if (delivery) {
                checkDelivery(form, lines);
            }
        } catch (OrderProblem problem) {
            return failure(problem.reason != null ? problem.reason : problem.getMessage());
        }
        String key = key(form);
        JsonObject card = cards.get(key);
        int points = intOr(form.get("points"), 0);
        if (points > 0 && (card == null || points > integer(card, "balance", 0))) {
            return failure("PAYMENT_NOT_POSSIBLE");
        }

        int orderId = nextOrderId++;
        JsonObject order = new JsonObject();
        order.addProperty("id", orderId);
        order.addProperty("status", 1);
        order.addProperty("date", OffsetDateTime.now(SHOP_ZONE).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        order.addProperty("username", form.getOrDefault("username", ""));
        order.addProperty("phone", form.getOrDefault("phone", ""));
        order.addProperty("comment", form.getOrDefault("comment", ""));
        order.addProperty("address", delivery ? deliveryAddress(form) : pickupAddress(form));

        JsonArray items = new JsonArray();
        JsonArray ingredientRows = new JsonArray();
        int sumKop = 0;
        for (Line line : lines) {
            int lineId = nextOrderLineId++;
            int linePrice = integer(line.ref.option, "price_kop", 0);
            Set<Integer> ordered = new HashSet<>(line.ingredientCounts.keySet());
            JsonObject option = optionCopy(line.ref, ordered);
            items.add(historyItem(lineId, line.count, line.cookingOptionId, option));
            for (Map.Entry<Integer, Integer> ingredient : line.ingredientCounts.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("id", nextOrderIngredientId++);
                row.addProperty("order", orderId);
                row.addProperty("order_item", lineId);
                row.addProperty("item_option", line.ref.optionId);
                row.addProperty("count", ingredient.getValue());
                JsonObject itemIngredient = line.ref.ingredient(ingredient.getKey()).deepCopy();
                itemIngredient.addProperty("is_check", true);
                row.add("item_ingridient", itemIngredient);
                ingredientRows.add(row);
                linePrice += integer(itemIngredient, "price_kop", 0) * ingredient.getValue();
            }
            sumKop += linePrice * line.count;
        }
        JsonObject promoLine = promotionLine(form);
        if (promoLine != null) {
            items.add(promoLine);
            sumKop += integer(promoLine.getAsJsonObject("item_option"), "price_kop", 0);
        }
        order.add("order_item_options", items);
        order.add("order_ingridients", ingredientRows);

        ordersByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(order);
        ordersById.put(orderId, order);
        orderKeys.put(orderId, key);
        lastOrderForm = new LinkedHashMap<>(form);
        if (card != null) {
            addCardMovements(card, order, sumKop, points);
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("order_id", String.valueOf(orderId));
        return answer;
    }

    /**
     * The promotion dish the app leaves out of the basket JSON and names by action_id and
     * action_item_id instead: one unit of it at the promotion price. Unknown promotions add
     * nothing.
     */
    private JsonObject promotionLine(Map<String, String> form) {
        Integer actionId = intOrNull(form.get("action_id"));
        JsonObject promotion = actionId == null ? null : promotionsById.get(actionId);
        if (promotion == null) {
            return null;
        }
        Integer itemId = intOrNull(form.get("action_item_id"));
        for (JsonElement e : array(promotion, "promo_dishes")) {
            JsonObject dish = e.getAsJsonObject();
            if (itemId != null && integer(dish, "item", 0) != itemId) {
                continue;
            }
            OptionRef ref = optionsById.get(integer(dish, "item_option", 0));
            if (ref == null) {
                return null;
            }
            JsonObject option = optionCopy(ref, new HashSet<>());
            option.addProperty("price_kop", integer(dish, "promo_price", 0));
            option.addProperty("is_action", true);
            return historyItem(nextOrderLineId++, 1, integer(dish, "cooking_option", 0), option);
        }
        return null;
    }

    private static JsonObject historyItem(int lineId, int count, int cookingOptionId, JsonObject option) {
        JsonObject item = new JsonObject();
        item.addProperty("id", lineId);
        item.addProperty("count", count);
        item.addProperty("cooking_option", cookingOptionId);
        item.add("item_option", option);
        return item;
    }

    /** A copy of the menu option with its dish's ingredients, the ordered ones marked is_check. */
    private static JsonObject optionCopy(OptionRef ref, Set<Integer> checkedIngredients) {
        JsonObject option = ref.option.deepCopy();
        JsonArray ingredients = new JsonArray();
        for (JsonElement e : array(ref.item, "ingredients")) {
            JsonObject ingredient = e.getAsJsonObject().deepCopy();
            ingredient.addProperty("is_check", checkedIngredients.contains(integer(ingredient, "id", 0)));
            ingredients.add(ingredient);
        }
        option.add("ingredients", ingredients);
        return option;
    }

    /** Reads the basket JSON that BasketModel.getJsonOrder() makes and checks it against the menu. */
    private List<Line> parseBasket(String basketJson) throws OrderProblem {
        if (isBlank(basketJson)) {
            throw new OrderProblem("Корзина пуста.");
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(basketJson);
        } catch (JsonParseException e) {
            throw new OrderProblem("Не удалось прочитать корзину.");
        }
        if (!parsed.isJsonArray()) {
            throw new OrderProblem("Не удалось прочитать корзину.");
        }
        if (parsed.getAsJsonArray().size() == 0) {
            throw new OrderProblem("Корзина пуста.");
        }
        List<Line> lines = new ArrayList<>();
        try {
            for (JsonElement e : parsed.getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                int optionId = integer(entry, "id", 0);
                OptionRef ref = optionsById.get(optionId);
                if (ref == null) {
                    throw new OrderProblem("Блюда из корзины нет в меню (вариант " + optionId + ").");
                }
                if (!bool(ref.item, "is_active") || Boolean.FALSE.equals(boolOrNull(ref.category, "is_active"))) {
                    throw new OrderProblem("Блюдо «" + str(ref.item, "name") + "» сейчас недоступно.");
                }
                int count = integer(entry, "count", 0);
                if (count < 1) {
                    throw new OrderProblem("Неверное количество блюда «" + str(ref.item, "name") + "».");
                }
                int cookingOptionId = integer(entry, "cooking_option_id", 0);
                if (cookingOptionId != 0 && !ref.hasCookingOption(cookingOptionId)) {
                    throw new OrderProblem("У блюда «" + str(ref.item, "name") + "» нет такого способа приготовления.");
                }
                Map<Integer, Integer> ingredientCounts = new LinkedHashMap<>();
                for (JsonElement i : array(entry, "ingrs")) {
                    JsonObject ingr = i.getAsJsonObject();
                    int ingredientId = integer(ingr, "id", 0);
                    if (ref.ingredient(ingredientId) == null) {
                        throw new OrderProblem("К блюду «" + str(ref.item, "name") + "» нельзя добавить этот ингредиент.");
                    }
                    ingredientCounts.merge(ingredientId, Math.max(1, integer(ingr, "count", 1)), Integer::sum);
                }
                lines.add(new Line(ref, count, cookingOptionId, ingredientCounts));
            }
        } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            throw new OrderProblem("Не удалось прочитать корзину.");
        }
        return lines;
    }

    private static void checkDelivery(Map<String, String> form, List<Line> lines) throws OrderProblem {
        if (isBlank(form.get("street"))) {
            throw new OrderProblem("Укажите улицу доставки.");
        }
        for (Line line : lines) {
            if (bool(line.ref.item, "is_only_pickup") || bool(line.ref.category, "is_only_pickup")) {
                throw new OrderProblem("Блюдо «" + str(line.ref.item, "name") + "» можно заказать только на самовывоз.",
                        "ONLY_PICKUP_ITEM");
            }
        }
    }

    private boolean hasCity(int cityId) {
        for (JsonElement e : cities) {
            if (integer(e.getAsJsonObject(), "id", 0) == cityId) {
                return true;
            }
        }
        return false;
    }

    private static String deliveryAddress(Map<String, String> form) {
        StringBuilder address = new StringBuilder(form.get("street").trim());
        appendPart(address, "д. ", form.get("house_number"));
        appendPart(address, "корп. ", form.get("corpus"));
        appendPart(address, "кв. ", form.get("apartment"));
        return address.toString();
    }

    private static String pickupAddress(Map<String, String> form) {
        String restaurant = form.get("rest_name");
        return isBlank(restaurant) ? "Самовывоз" : "Самовывоз: " + restaurant.trim();
    }

    private static void appendPart(StringBuilder address, String prefix, String value) {
        if (!isBlank(value)) {
            address.append(", ").append(prefix).append(value.trim());
        }
    }

    /** The orders sent with this api key, newest first. */
    private JsonArray history(String key) {
        JsonArray answer = new JsonArray();
        List<JsonObject> orders = ordersByKey.getOrDefault(key, new ArrayList<>());
        for (int i = orders.size() - 1; i >= 0; i--) {
            answer.add(orders.get(i).deepCopy());
        }
        return answer;
    }

    private Reply order(String id) {
        Integer orderId = intOrNull(id);
        JsonObject order = orderId == null ? null : ordersById.get(orderId);
        if (order == null) {
            return new Reply(404, failure("ORDER_NOT_FOUND"));
        }
        return ok(order.deepCopy());
    }

    // ---------------------------------------------------------------- addresses

    private JsonArray addresses(String key) {
        JsonArray answer = new JsonArray();
        for (JsonObject address : addressesByKey.getOrDefault(key, new ArrayList<>())) {
            answer.add(address.deepCopy());
        }
        return answer;
    }

    private JsonObject addAddress(String key, Map<String, String> form) {
        JsonObject address = addressFromForm(nextAddressId++, form);
        addressesByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(address);
        return address.deepCopy();
    }

    /** The fields sent replace the stored ones; a field left out is cleared, as the app omits nulls. */
    private Reply updateAddress(String key, String id, Map<String, String> form) {
        Integer addressId = intOrNull(id);
        List<JsonObject> list = addressesByKey.getOrDefault(key, new ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            if (addressId != null && integer(list.get(i), "id", 0) == addressId) {
                JsonObject address = addressFromForm(addressId, form);
                list.set(i, address);
                return ok(address.deepCopy());
            }
        }
        return new Reply(404, failure("ADDRESS_NOT_FOUND"));
    }

    private Reply deleteAddress(String key, String id) {
        Integer addressId = intOrNull(id);
        List<JsonObject> list = addressesByKey.getOrDefault(key, new ArrayList<>());
        for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
            if (addressId != null && integer(it.next(), "id", 0) == addressId) {
                it.remove();
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                return ok(answer);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        return new Reply(404, answer);
    }

    private static JsonObject addressFromForm(int id, Map<String, String> form) {
        JsonObject address = new JsonObject();
        address.addProperty("id", id);
        for (String field : ADDRESS_TEXT_FIELDS) {
            if (form.containsKey(field)) {
                address.addProperty(field, form.get(field));
            }
        }
        for (String field : ADDRESS_NUMBER_FIELDS) {
            Integer value = intOrNull(form.get(field));
            if (value != null) {
                address.addProperty(field, value);
            }
        }
        return address;
    }

    // ---------------------------------------------------------------- rating and promo codes

    private JsonObject rating(Map<String, String> form) {
        ratings.add(new LinkedHashMap<>(form));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /**
     * The app sends the promotion's id in the "phone" field; when it names a promotion of the
     * data file, the code must belong to that promotion.
     */
    private JsonObject checkPromocode(String key, String promocode, String phone) {
        String code = normaliseCode(promocode);
        Integer promotionId = promoCodes.get(code);
        Integer askedPromotion = intOrNull(phone);
        if (promotionId == null || (askedPromotion != null && promotionsById.containsKey(askedPromotion)
                && !askedPromotion.equals(promotionId))) {
            return failure("WRONG_PROMO_CODE");
        }
        Set<String> used = usedPromoCodes.computeIfAbsent(key, k -> new HashSet<>());
        if (!used.add(code)) {
            return failure("PROMO_CODE_USED_ALREADY");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    // ---------------------------------------------------------------- account

    /**
     * Makes a new anonymous account with its own api key. The body lists ids of orders from the
     * app's local history; those sent without an api key move to the new account.
     */
    private JsonObject signInAsAnonym(Map<String, String> query, String body) {
        List<Integer> orderIds = new ArrayList<>();
        if (!isBlank(body)) {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonArray()) {
                throw new IllegalArgumentException("a list of order ids was expected");
            }
            for (JsonElement e : parsed.getAsJsonArray()) {
                orderIds.add(integer(e.getAsJsonObject(), "id", 0));
            }
        }

        String key = UUID.randomUUID().toString().replace("-", "");
        JsonObject account = new JsonObject();
        account.addProperty("success", true);
        account.addProperty("id", nextAccountId++);
        int cityId = intOr(query.get("city_id"), 0);
        if (cityId != 0) {
            account.addProperty("city", cityId);
        }
        account.add("bonus_account", new JsonArray());
        accounts.put(key, account);

        List<JsonObject> moved = new ArrayList<>();
        for (int orderId : orderIds) {
            if (ordersById.containsKey(orderId) && "".equals(orderKeys.get(orderId))) {
                JsonObject order = ordersById.get(orderId);
                ordersByKey.get("").remove(order);
                moved.add(order);
                orderKeys.put(orderId, key);
            }
        }
        if (!moved.isEmpty()) {
            moved.sort((a, b) -> Integer.compare(integer(a, "id", 0), integer(b, "id", 0)));
            ordersByKey.put(key, moved);
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("api_key", key);
        return answer;
    }

    /** "Sends" a new four-digit code to a Russian mobile number (7 and ten digits). */
    private JsonObject verifyPhone(String phone) {
        String digits = phoneDigits(phone);
        if (digits == null) {
            return failure("WRONG_PHONE");
        }
        smsCodes.put(digits, String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** The code must be the last one sent to the phone; it stays valid until another is sent. */
    private JsonObject verifySms(String phone, String sms) {
        if (!codeMatches(phone, sms)) {
            return failure("WRONG_CODE");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /**
     * Registers the phone with the code sent to it: a new account with its own api key, or, for a
     * phone registered before, that account's key. The orders and addresses of the anonymous
     * account named by api_key move to it.
     */
    private JsonObject register(String anonymousKey, Map<String, String> form) {
        String digits = phoneDigits(form.get("phone"));
        if (!codeMatches(form.get("phone"), form.get("code"))) {
            return failure("WRONG_CODE");
        }
        String key = phoneKeys.get(digits);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            JsonObject account = new JsonObject();
            account.addProperty("success", true);
            account.addProperty("id", nextAccountId++);
            int cityId = intOr(form.get("city_id"), 0);
            if (cityId != 0) {
                account.addProperty("city", cityId);
            }
            account.addProperty("first_name", form.getOrDefault("name", ""));
            account.addProperty("phone", "+" + digits);
            account.add("bonus_account", new JsonArray());
            accounts.put(key, account);
            phoneKeys.put(digits, key);
        }
        JsonObject anonymous = accounts.get(anonymousKey);
        if (anonymous != null && !anonymous.has("phone")) {
            moveOrdersAndAddresses(anonymousKey, key);
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("api_key", key);
        return answer;
    }

    private boolean codeMatches(String phone, String code) {
        String sent = smsCodes.get(phoneDigits(phone));
        return sent != null && code != null && sent.equals(code.trim());
    }

    private void moveOrdersAndAddresses(String from, String to) {
        List<JsonObject> orders = ordersByKey.remove(from);
        if (orders != null) {
            List<JsonObject> target = ordersByKey.computeIfAbsent(to, k -> new ArrayList<>());
            target.addAll(orders);
            target.sort((a, b) -> Integer.compare(integer(a, "id", 0), integer(b, "id", 0)));
            for (JsonObject order : orders) {
                orderKeys.put(integer(order, "id", 0), to);
            }
        }
        List<JsonObject> addresses = addressesByKey.remove(from);
        if (addresses != null) {
            addressesByKey.computeIfAbsent(to, k -> new ArrayList<>()).addAll(addresses);
        }
    }

    /** "7" and the ten digits of a Russian mobile number however it is written; else null. */
    private static String phoneDigits(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("8")) {
            digits = "7" + digits.substring(1);
        }
        return digits.length() == 11 && digits.startsWith("7") ? digits : null;
    }

    private JsonObject account(String key) {
        JsonObject account = accounts.get(key);
        if (account == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", false);
            return answer;
        }
        return account.deepCopy();
    }

    private JsonObject setPlayerId(String key, String playerId) {
        if (!accounts.containsKey(key)) {
            return failure("WRONG_API_KEY");
        }
        if (isBlank(playerId)) {
            return failure("NOT_ENOUGH_PARAMS");
        }
        playerIds.put(key, playerId);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private JsonObject removePlayerId(String key, String playerId) {
        if (!accounts.containsKey(key)) {
            return failure("WRONG_API_KEY");
        }
        if (isBlank(playerId) || playerId.equals(playerIds.get(key))) {
            playerIds.remove(key);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    // ---------------------------------------------------------------- bonus card

    private JsonObject cardInfo(String key, boolean withTransactions) {
        if (!accounts.containsKey(key)) {
            return failure("WRONG_API_KEY");
        }
        JsonObject card = cards.get(key);
        if (card == null) {
            return failure("NOT_BINDED_ACCOUNT");
        }
        return cardAccount(card, withTransactions);
    }

    /**
     * Registration makes the card at once (a number, zero balance); the job reports it on its
     * second poll.
     */
    private JsonObject registerCard(String key, Map<String, String> form) {
        JsonObject account = accounts.get(key);
        if (account == null) {
            return failure("WRONG_API_KEY");
        }
        String holderName = form.get("holder_name");
        if (isBlank(holderName) || isBlank(form.get("phone_number"))) {
            return failure("NOT_ENOUGH_PARAMS");
        }
        if (!cards.containsKey(key)) {
            JsonObject card = new JsonObject();
            card.addProperty("card_number", nextCardNumber++);
            card.addProperty("balance", 0);
            card.add("transactions", new JsonArray());
            card.addProperty("holder_name", holderName.trim());
            card.addProperty("phone", form.get("phone_number"));
            for (String field : new String[]{"email", "sex", "birthday", "remarks", "promo_code"}) {
                if (form.containsKey(field)) {
                    card.addProperty(field, form.get(field));
                }
            }
            cards.put(key, card);

            JsonObject bonusAccount = new JsonObject();
            bonusAccount.addProperty("holder_name", holderName.trim());
            bonusAccount.add("card_number", card.get("card_number"));
            account.getAsJsonArray("bonus_account").add(bonusAccount);
            // holder_name is "Surname Name".
            String[] names = holderName.trim().split("\\s+", 2);
            if (str(account, "last_name") == null) {
                account.addProperty("last_name", names[0]);
            }
            if (str(account, "first_name") == null && names.length > 1) {
                account.addProperty("first_name", names[1]);
            }
            if (str(account, "phone") == null) {
                account.addProperty("phone", form.get("phone_number"));
            }
        }
        return newJob(key, REGISTER_JOB);
    }

    private JsonObject registerCardStatus(String key, String jobId) {
        Job job = jobs.get(jobId);
        if (job == null || !job.kind.equals(REGISTER_JOB) || !job.key.equals(key) || !cards.containsKey(key)) {
            return failure("JOB_NOT_FOUND");
        }
        if (job.polls++ == 0) {
            return failure("JOB_IN_PROCESS");
        }
        return cardAccount(cards.get(key), false);
    }

    private JsonObject updateCard(String key) {
        if (!accounts.containsKey(key)) {
            return failure("WRONG_API_KEY");
        }
        if (!cards.containsKey(key)) {
            return failure("NOT_BINDED_ACCOUNT");
        }
        return newJob(key, UPDATE_JOB);
    }

    private JsonObject updateCardStatus(String key, String jobId) {
        Job job = jobs.get(jobId);
        if (job == null || !job.kind.equals(UPDATE_JOB) || !job.key.equals(key) || !cards.containsKey(key)) {
            return failure("JOB_NOT_FOUND");
        }
        if (job.polls++ == 0) {
            return failure("JOB_IN_PROCESS");
        }
        return cardAccount(cards.get(key), true);
    }

    private JsonObject newJob(String key, String kind) {
        String jobId = UUID.randomUUID().toString();
        jobs.put(jobId, new Job(key, kind));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("job_id", jobId);
        return answer;
    }

    private static JsonObject cardAccount(JsonObject card, boolean withTransactions) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("card_number", card.get("card_number"));
        answer.add("balance", card.get("balance"));
        if (withTransactions) {
            answer.add("transactions", card.get("transactions").deepCopy());
        }
        return answer;
    }

    /**
     * An order's movements on the card, in hundredths of a point like the balance: the check for
     * the money paid (kind 3, in kopecks), the points it spends (kind 0, negative, at
     * bonus_ruble_points kopecks a point) and the points it earns (kind 2: bonus_accrual_percent
     * of the money paid, so 5% of 409 ₽ is 20.45 points).
     */
    private void addCardMovements(JsonObject card, JsonObject order, int sumKop, int points) {
        int rublePoints = integer(appSettings, "bonus_ruble_points", 0);
        int paidKop = Math.max(0, sumKop - points * rublePoints / 100);
        int earned = paidKop * integer(appSettings, "bonus_accrual_percent", 0) / 100;
        JsonArray transactions = card.getAsJsonArray("transactions");
        transactions.add(transaction(order, 3, paidKop, 0));
        if (points > 0) {
            transactions.add(transaction(order, 0, -points, rublePoints));
        }
        if (earned > 0) {
            transactions.add(transaction(order, 2, earned, 0));
        }
        card.addProperty("balance", integer(card, "balance", 0) - points + earned);
    }

    private static JsonObject transaction(JsonObject order, int kind, int totalSum, int coursePointKops) {
        JsonObject transaction = new JsonObject();
        transaction.add("check_date", order.get("date"));
        transaction.add("check_num", order.get("id"));
        transaction.addProperty("kind", kind);
        transaction.addProperty("total_sum", totalSum);
        transaction.addProperty("course_point_kops", coursePointKops);
        return transaction;
    }

    private static JsonObject creditCards() {
        JsonObject answer = new JsonObject();
        answer.add("bindings", new JsonArray());
        return answer;
    }

    // ---------------------------------------------------------------- menu index

    private void indexMenu() {
        for (JsonElement c : menu) {
            JsonObject category = c.getAsJsonObject();
            for (JsonElement i : array(category, "items")) {
                JsonObject item = i.getAsJsonObject();
                for (JsonElement o : array(item, "options")) {
                    JsonObject option = o.getAsJsonObject();
                    int id = integer(option, "id", 0);
                    if (optionsById.put(id, new OptionRef(category, item, option, id)) != null) {
                        throw new IllegalStateException("option id " + id + " appears twice in the menu");
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static JsonObject failure(String reason) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("reason", reason);
        return answer;
    }

    /** The api key of a request; a missing key is the empty key, which is a bucket of its own. */
    private static String key(Map<String, String> params) {
        String key = params.get("api_key");
        return key == null ? "" : key;
    }

    private static String normaliseCode(String code) {
        return code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
    }

    private static Map<String, String> parseUrlEncoded(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Integer intOrNull(String s) {
        if (isBlank(s)) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intOr(String s, int fallback) {
        Integer value = intOrNull(s);
        return value == null ? fallback : value;
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject object(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static int integer(JsonObject o, String name, int fallback) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : fallback;
    }

    private static Boolean boolOrNull(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsBoolean() : null;
    }

    private static boolean bool(JsonObject o, String name) {
        return Boolean.TRUE.equals(boolOrNull(o, name));
    }

    private static final class Request {
        final Map<String, String> query;
        final Map<String, String> form;
        final String body;

        Request(Map<String, String> query, Map<String, String> form, String body) {
            this.query = query;
            this.form = form;
            this.body = body;
        }
    }

    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A menu option with the dish and category it belongs to. */
    private static final class OptionRef {
        final JsonObject category;
        final JsonObject item;
        final JsonObject option;
        final int optionId;

        OptionRef(JsonObject category, JsonObject item, JsonObject option, int optionId) {
            this.category = category;
            this.item = item;
            this.option = option;
            this.optionId = optionId;
        }

        JsonObject ingredient(int id) {
            for (JsonElement e : array(item, "ingredients")) {
                if (integer(e.getAsJsonObject(), "id", 0) == id) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        boolean hasCookingOption(int id) {
            for (JsonElement e : array(item, "cooking_options")) {
                if (integer(e.getAsJsonObject(), "id", 0) == id) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class Line {
        final OptionRef ref;
        final int count;
        final int cookingOptionId;
        final Map<Integer, Integer> ingredientCounts; // ingredient id -> count

        Line(OptionRef ref, int count, int cookingOptionId, Map<Integer, Integer> ingredientCounts) {
            this.ref = ref;
            this.count = count;
            this.cookingOptionId = cookingOptionId;
            this.ingredientCounts = ingredientCounts;
        }
    }

    private static final class Job {
        final String key;
        final String kind;
        int polls;

        Job(String key, String kind) {
            this.key = key;
            this.kind = kind;
        }
    }

    /** Why an order can't be taken: a text for the user and, where the app knows one, a code. */
    private static final class OrderProblem extends Exception {
        private static final long serialVersionUID = 1L;
        final String reason;

        OrderProblem(String message) {
            this(message, null);
        }

        OrderProblem(String message, String reason) {
            super(message);
            this.reason = reason;
        }
    }
}
