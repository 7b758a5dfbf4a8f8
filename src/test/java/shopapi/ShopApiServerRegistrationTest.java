package shopapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The phone registration routes of the API stand-in, with the form fields that
 * Transport.ServiceV2 sends (verifyPhone, verifySms, sendRegistration).
 */
public class ShopApiServerRegistrationTest {

    private ShopApiServer server;

    @Before
    public void setUp() {
        server = ShopApiServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String method, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private String anonymousKey() throws IOException {
        return call("POST", "api/v1/account/anonymous/?platform=1&city_id=1", "").get("api_key").getAsString();
    }

    private JsonObject register(String phone, String name, String code, String key) throws IOException {
        return call("POST", "api/v2/registration/", "phone=" + enc(phone) + "&name=" + enc(name)
                + "&code=" + enc(code) + "&api_key=" + enc(key) + "&city_id=1");
    }

    @Test
    public void aCodeSentToThePhoneRegistersIt() throws IOException {
        String anonymous = anonymousKey();
        JsonObject sent = call("POST", "api/v2/verify/phone/", "phone=" + enc("+79001234567") + "&api_key=" + enc(anonymous));
        assertTrue(sent.get("success").getAsBoolean());
        String code = server.sentSmsCode("8 900 123-45-67");
        assertNotNull(code);

        JsonObject verified = call("POST", "api/v2/verify/sms/", "phone=" + enc("+79001234567") + "&sms=" + code + "&api_key=" + enc(anonymous));
        assertTrue(verified.get("success").getAsBoolean());

        JsonObject registered = register("+79001234567", "Анна", code, anonymous);
        assertTrue(registered.get("success").getAsBoolean());
        String key = registered.get("api_key").getAsString();
        assertNotEquals(anonymous, key);

        JsonObject account = call("GET", "api/v1/account/?api_key=" + enc(key), null);
        assertTrue(account.get("success").getAsBoolean());
        assertEquals("Анна", account.get("first_name").getAsString());
        assertEquals("+79001234567", account.get("phone").getAsString());
        assertEquals(1, account.get("city").getAsInt());

        // The same phone verified again gets the same account.
        assertEquals(key, register("89001234567", "Анна", code, anonymousKey()).get("api_key").getAsString());
    }

    @Test
    public void aWrongCodeOrPhoneIsRefused() throws IOException {
        String anonymous = anonymousKey();
        JsonObject badPhone = call("POST", "api/v2/verify/phone/", "phone=123&api_key=" + enc(anonymous));
        assertFalse(badPhone.get("success").getAsBoolean());
        assertEquals("WRONG_PHONE", badPhone.get("reason").getAsString());

        JsonObject notSent = call("POST", "api/v2/verify/sms/", "phone=" + enc("+79005550000") + "&sms=1234&api_key=" + enc(anonymous));
        assertEquals("WRONG_CODE", notSent.get("reason").getAsString());

        call("POST", "api/v2/verify/phone/", "phone=" + enc("+79005550000") + "&api_key=" + enc(anonymous));
        String wrong = server.sentSmsCode("+79005550000").equals("0000") ? "1111" : "0000";
        JsonObject badCode = call("POST", "api/v2/verify/sms/", "phone=" + enc("+79005550000") + "&sms=" + wrong + "&api_key=" + enc(anonymous));
        assertFalse(badCode.get("success").getAsBoolean());
        assertEquals("WRONG_CODE", badCode.get("reason").getAsString());
        assertEquals("WRONG_CODE", register("+79005550000", "Иван", wrong, anonymous).get("reason").getAsString());
    }
}
