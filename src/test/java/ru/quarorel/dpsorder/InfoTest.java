/*
 * Robolectric tests that follow a restaurant from the main screen's restaurants entry to its info
 * screen, and the delivery entry to its web page. The restaurant helper picks a row in the chooser
 * and hands the chooser's result back to the main screen by hand. The delivery test drives the web
 * view's client callbacks and its JavaScript bridge directly. All the tests read the application's
 * queue of started activities, whose getNextStartedActivity takes intents off in the order they
 * were started.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * A restaurant's info with its share and route, and the delivery conditions page.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void aRestaurantWithoutPicturesSharesAndRoutesToItsPlaceOnTheMap() {
        // The list is sorted by city: Пушкин's restaurant comes first.
        ActivityInfoRestaurant_ info = restaurant(0);
        // A restaurant with no pictures hides the picture section but still shows the map section.
        assertEquals(List.of(View.GONE, View.VISIBLE),
                List.of(info.findViewById(R.id.images_la).getVisibility(), info.findViewById(R.id.map_la).getVisibility()));
        // The shadow records every activity start, so the share intent must be taken off before
        // the route intent.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        info.findViewById(R.id.share_btn).performClick();
        // The share button starts a chooser, and the send intent it wraps is carried in the
        // chooser's EXTRA_INTENT.
        Intent share = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins three lines: a map link with the coordinates to six decimals, the
        // restaurant's name, and its remark.
        assertEquals(List.of(Intent.ACTION_SEND, "http://maps.google.com/maps?q=loc:59.719610,30.409920\nSushigo в Пушкине\nПарковка во дворе."),
                List.of(share.getAction(), share.getStringExtra(Intent.EXTRA_TEXT)));
        info.findViewById(R.id.get_route).performClick();
        // The route is a geo URI whose query repeats the coordinates and adds the name in
        // parentheses as the pin's label.
        assertEquals("geo:59.719610,30.409920?q=59.719610,30.409920(Sushigo в Пушкине)", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void aRestaurantWithPicturesButNoPlaceOnTheMapOffersNoShareOrRoute() {
        // Sushigo на Московском, after Пушкин's and Невский's, has a picture and no map position.
        ActivityInfoRestaurant_ info = restaurant(2);
        // The picture section shows, but with no map position both the share and the route buttons
        // are removed.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE),
                List.of(info.findViewById(R.id.images_la).getVisibility(), info.findViewById(R.id.share_btn).getVisibility(),
                        info.findViewById(R.id.get_route).getVisibility()));
    }

    /** The info of the restaurant in that row of the main screen's Рестораны. */
    private static ActivityInfoRestaurant_ restaurant(int row) {
        // Each call starts a fresh main screen, so the row index is counted from the chooser's own
        // list.
        ActivityMain_ main = AppRobot.start();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_restaurants));
        // Peek leaves the request in the queue; it is kept because receiveResult matches a result
        // to the intent it was started with.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityRestaurantChoose_ choose = AppRobot.next(ActivityRestaurantChoose_.class);
        ((ListView) choose.findViewById(R.id.list)).performItemClick(null, row, row);
        // Robolectric does not deliver a finished activity's result on its own, so the chooser's
        // result intent is handed to the main screen, which then starts the info screen.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        return AppRobot.next(ActivityInfoRestaurant_.class);
    }

    @Test
    public void theDeliveryPageOpensItsPhoneLinksAndTellsOfABadGateway() throws Exception {
        // The delivery entry replaces the current fragment, and its view only exists once the
        // fragment transaction has run.
        ActivityMain_ main = AppRobot.start();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_delivery));
        AppRobot.waitFor("the page", () -> main.getCurrentFragment().getView() != null);
        WebView page = main.getCurrentFragment().getView().findViewById(R.id.web_view);
        // The page is loaded by URL rather than from inline data.
        assertEquals("https://orders.example/delivery", shadowOf(page).getLastLoadedUrl());

        // No page can be fetched here: the view's client is told what a device's page would do.
        // A picture of the page that fails leaves the page shown.
        WebResourceRequest picture = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://orders.example/logo.png") : false);
        // The proxy answers getUrl with a picture's URL and false for every other call, so the
        // request does not claim to be the main frame; the error object is null.
        shadowOf(page).getWebViewClient().onReceivedError(page, picture, null);
        // No error page was loaded in place of the page, since the last inline data is still null.
        assertNull(shadowOf(page).getLastLoadData());
        // The older four-argument callback reports a phone link as an unsupported scheme, as a
        // device's web view would for a tel link.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "", "tel:+78125550100");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The phone link opens the dialer with that number, and the page's last URL is left
        // unchanged.
        assertEquals(List.of(Intent.ACTION_DIAL, "tel:+78125550100", "https://orders.example/delivery"),
                List.of(dial.getAction(), dial.getDataString(), shadowOf(page).getLastLoadedUrl()));
        // The page's script reaches the app through the object registered under this name.
        Object bridge = shadowOf(page).getJavascriptInterface("HTMLOUT");
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        // The bridge's class is not necessarily public, so reflection has to be allowed past
        // access checks.
        processHtml.setAccessible(true);
        // The HTML passed here is what the page's script would report back for a failed gateway.
        processHtml.invoke(bridge, "<head><title>502 Bad Gateway</title></head>");
        // The alert comes up after a delay, so the check is repeated until the latest alert
        // carries the no-server message.
        AppRobot.waitFor("the no-server message", () -> main.getString(R.string.no_server_message)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
