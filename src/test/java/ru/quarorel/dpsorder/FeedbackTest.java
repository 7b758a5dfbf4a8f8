/*
 * Drives the feedback screens under Robolectric and checks the ratings that ShopApi's server
 * records. The first test places an order, then sends feedback on that order and on a restaurant.
 * Each is chosen in a second activity whose result is delivered by hand. The second test sends
 * delivery feedback with no order chosen and no network, and waits for the retry message. The
 * third fires the service-rating broadcast, sends a rating while the server is stopped, and sends
 * it again once the server is back.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import ru.quarorel.dpsorder.dialogs.DialogFeedbackService;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Feedback from the main screen's entry, on an order and on a restaurant, and the service rating
 * asked for by a push; each reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackOnAnOrderAndOnARestaurantReachesTheStandIn() {
        ActivityMain_ main = AppRobot.start();
        // An order placed earlier.
        String phone = OrderRobot.register(main);
        // The no-card screen that registration opens is taken off before the order is placed.
        AppRobot.next(ActivityNoCard_.class);
        OrderRobot.send(OrderRobot.toPickupCheck(OrderRobot.toDelivery(main, "Калифорния")));
        // The id of the first local history entry is the order that the feedback must name.
        int orderId = Settings.getLocalHistory().get(0).id;

        ActivityFeedback_ feedback = openFeedback(main);
        feedback.findViewById(R.id.delivery_case).performClick();
        // The intent is kept so the chosen order can be delivered back to the feedback screen by
        // hand.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityFeedbackOrderHistory_ orders = AppRobot.next(ActivityFeedbackOrderHistory_.class);
        // The sticky-header list wraps a plain ListView, whose children are the rows as laid out.
        ListView rows = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) orders.findViewById(R.id.list)).getWrappedList();
        // The rows appear only once the history has loaded.
        AppRobot.waitFor("the order row", () -> rows.getChildCount() > 0);
        // Tapping the first row's price area picks that order and sets the result that is
        // delivered next.
        rows.getChildAt(0).findViewById(R.id.price_and_basket).performClick();
        shadowOf(feedback).receiveResult(request, Activity.RESULT_OK, shadowOf(orders).getResultIntent());
        assertTrue(((TextView) feedback.findViewById(R.id.order)).getText().toString().contains(String.valueOf(orderId)));
        Map<String, String> sent = send(feedback, 5, 4, "Всё вовремя");
        // For feedback on an order, type "2" goes with the order id; source is "1", and the name
        // and phone are the registered user's.
        assertEquals(List.of("2", String.valueOf(orderId), "5", "4", "Анна", phone, "1"),
                List.of(sent.get("type"), sent.get("order_id"), sent.get("stars_service"), sent.get("stars_kitchen"),
                        sent.get("name"), sent.get("phone"), sent.get("source")));

        feedback = openFeedback(main);
        feedback.findViewById(R.id.self_carry_la).performClick();
        // The restaurant case is selected first, then its picker is opened.
        feedback.findViewById(R.id.self_carry_case).performClick();
        request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityRestaurantChoose_ choose = AppRobot.next(ActivityRestaurantChoose_.class);
        ((ListView) choose.findViewById(R.id.list)).performItemClick(null, 3, 3);
        shadowOf(feedback).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("Sushigo на Московском", ((TextView) feedback.findViewById(R.id.restaurants)).getText().toString());
        sent = send(feedback, 3, 2, "Долго ждали");
        // For feedback on a restaurant, type "1" sends the rest_id and the text instead of an
        // order.
        assertEquals(List.of("1", "2", "3", "2", "Долго ждали"),
                List.of(sent.get("type"), sent.get("rest_id"), sent.get("stars_service"), sent.get("stars_kitchen"), sent.get("text")));
    }

    @Test
    public void deliveryFeedbackWithoutAnAccountOnAnOrderNotFoundOffersARetry() {
        ActivityMain_ main = AppRobot.start();
        ActivityFeedback_ feedback = openFeedback(main);
        // Offline, so the retry dialog probes no outside address.
        shadowOf((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((RatingBar) feedback.findViewById(R.id.ratingService)).setRating(5);
        ((RatingBar) feedback.findViewById(R.id.ratingKitchen)).setRating(4);
        // No order is chosen: the stand-in finds no order 0.
        feedback.findViewById(R.id.buttonApply).performClick();
        // Another dialog may be the latest one before the retry appears, so each step of the
        // lookup is null-checked before the message is compared.
        AppRobot.waitFor("the retry", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && feedback.getString(R.string.no_internet_message).equals(
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void aServicePushAsksForTheRatingAndSendsIt() {
        ActivityMain_ main = AppRobot.start();
        // The extras give the restaurant name shown in the dialog and its number, which is sent as
        // rest_id "1".
        Intent push = new Intent("ru.quarorel.dpsorder.sushigo.FEEDBACK.SERVICE")
                .putExtra("restaurant_name", "Sushigo на Невском").putExtra("restaurant_number", 1);
        // As in LifecycleHandlerTest the receiver is handed the activity. It is registered once
        // for each activity resumed here, none of which Robolectric pauses: it is run once.
        shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).get(0).onReceive(main, push);
        // The receiver shows the rating dialog as a fragment tagged feedback_service, and it
        // appears after onReceive returns.
        AppRobot.waitFor("the rating dialog", () -> main.getSupportFragmentManager().findFragmentByTag("feedback_service") != null);
        View dialog = ((DialogFeedbackService) main.getSupportFragmentManager().findFragmentByTag("feedback_service")).getView();
        assertEquals(main.getString(R.string.feedback_service_body, "Sushigo на Невском"), ((TextView) dialog.findViewById(R.id.body)).getText().toString());

        // Rating with no stars is refused with a message and nothing is sent.
        dialog.findViewById(R.id.rate_btn).performClick();
        assertEquals(main.getString(R.string.dialog_service_send_empty), latestMessage());
        ((RatingBar) dialog.findViewById(R.id.ratingService)).setRating(4);
        ((RatingBar) dialog.findViewById(R.id.ratingKitchen)).setRating(5);
        // Sent while the network is down, the rating can be sent again.
        ShopApi.stop();
        // The server is restarted in finally, so a failed wait does not leave it stopped for the
        // rest of the test.
        try {
            dialog.findViewById(R.id.rate_btn).performClick();
            AppRobot.waitFor("the failure", () -> main.getString(R.string.no_internet_connection).equals(latestMessage()));
        } finally {
            ShopApi.restart();
        }
        // After the failure the button is enabled again, so the same dialog can send the rating
        // again.
        assertTrue(dialog.findViewById(R.id.rate_btn).isEnabled());
        dialog.findViewById(R.id.rate_btn).performClick();
        AppRobot.waitFor("the answer", () -> main.getString(R.string.sent).equals(latestMessage()));
        Map<String, String> sent = last();
        // Source "0" is expected here, unlike the "1" sent from the feedback screen.
        assertEquals(List.of("1", "0", "1", "4", "5"),
                List.of(sent.get("type"), sent.get("source"), sent.get("rest_id"), sent.get("stars_service"), sent.get("stars_kitchen")));
        // Confirming the sent message closes the rating dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRobot.waitFor("the dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag("feedback_service") == null);
    }

    private static ActivityFeedback_ openFeedback(ActivityMain_ main) {
        // The item is selected on the options menu directly instead of clicking it.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_feedback));
        return AppRobot.next(ActivityFeedback_.class);
    }

    /**
     * Gives the stars and text, sends, and returns what the stand-in keeps once "sent" is shown.
     */
    private static Map<String, String> send(ActivityFeedback_ feedback, int service, int kitchen, String text) {
        ((RatingBar) feedback.findViewById(R.id.ratingService)).setRating(service);
        ((RatingBar) feedback.findViewById(R.id.ratingKitchen)).setRating(kitchen);
        ((EditText) feedback.findViewById(R.id.rate_edit_text)).setText(text);
        // Counting first lets the wait tell a new rating from earlier ones; the "sent" message
        // could otherwise be left over from a previous send.
        int before = ShopApi.server().sentRatings().size();
        feedback.findViewById(R.id.buttonApply).performClick();
        AppRobot.waitFor("the answer", () -> ShopApi.server().sentRatings().size() > before
                && feedback.getString(R.string.sent).equals(latestMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the message finishes the feedback screen, so the next openFeedback gets a new
        // one.
        AppRobot.waitFor("the feedback to close", feedback::isFinishing);
        return last();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Before any alert has been shown this returns null, so waitFor can poll it from the
        // start.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static Map<String, String> last() {
        List<Map<String, String>> ratings = ShopApi.server().sentRatings();
        // The newest rating is the last one in the list; this throws if none has been sent.
        return ratings.get(ratings.size() - 1);
    }
}
