/*
 * Robolectric tests that drive the real screens from the user's side. Each test starts the app
 * through AppRobot, selects menu items, taps cards and buttons, then checks texts, the current
 * fragment, the basket or what Realm holds. The private helpers chain: list waits for a fragment
 * of a given class and returns its RecyclerView, clickCard scrolls it and taps a card, and the two
 * page overloads wait for the slides and return the view of the pager's current page. Glide.get
 * gives one app-wide Glide, so the banner test turns servePictures on and must turn it off in
 * finally.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import ru.quarorel.dpsorder.dialogs.DialogBanner;
import ru.quarorel.dpsorder.dialogs.DialogMultipleImage;
import ru.quarorel.dpsorder.fragments.FragmentActionList;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides;
import ru.quarorel.dpsorder.fragments.FragmentActions;
import ru.quarorel.dpsorder.fragments.FragmentMainPage;
import ru.quarorel.dpsorder.fragments.FragmentNews;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.Promotion;

/**
 * Promotions and news from the main screen: the list and its slides, a news item and its
 * pictures, a promotion dish in the basket, a promo code after registration.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    @Test
    public void theListsSlidesCloseBackToTheListAndItsPushPromotionOpensOnce() {
        // Menu sections are chosen by handing the shadow's options menu item to
        // onOptionsItemSelected, not by clicking a view.
        ActivityMain_ main = AppRobot.start();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_actions));
        // Card 1 opens the slides on that promotion; page(main) waits for FragmentActionSlides and
        // reads the pager's current page.
        clickCard(list(main, FragmentActionList.class), 1);
        assertTrue(AppRobot.texts(page(main)).contains("Филадельфия за 399 ₽ в будни"));
        // The test waits for the list instead of asserting at once, so a fragment switch posted
        // after the click still passes.
        page(main).findViewById(R.id.swipe_close).performClick();
        AppRobot.waitFor("the list", () -> main.getCurrentFragment() instanceof FragmentActionList);

        // The button of a promotion not earned yet shows the menu over the slides, under the
        // app's name; Back gives the slides the promotions' title again.
        clickCard(list(main, FragmentActionList.class), 0);
        assertTrue(AppRobot.texts(page(main)).contains("Пицца за 1 ₽"));
        page(main).findViewById(R.id.btn_conditions).performClick();
        AppRobot.waitFor("the menu", () -> main.getCurrentFragment() instanceof FragmentMainPage);
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle().toString());
        main.onBackPressed();
        AppRobot.waitFor("the slides", () -> main.getCurrentFragment() instanceof FragmentActionSlides);
        assertEquals(main.getString(R.string.side_menu_actions), main.getSupportActionBar().getTitle().toString());
        page(main).findViewById(R.id.swipe_close).performClick();
        AppRobot.waitFor("the list", () -> main.getCurrentFragment() instanceof FragmentActionList);

        // A promotion's push opens the main screen on the list, which opens its slides once.
        Intent push = ActivityMain_.intent(RuntimeEnvironment.getApplication()).actionToShow(6).get();
        // setup runs create, start and resume, so the list and its slides open with no tap.
        ActivityMain_ pushed = Robolectric.buildActivity(ActivityMain_.class, push).setup().get();
        assertTrue(AppRobot.texts(page(pushed)).contains("Калифорния в подарок за регистрацию"));
        page(pushed).findViewById(R.id.swipe_close).performClick();
        AppRobot.waitFor("the list", () -> pushed.getCurrentFragment() instanceof FragmentActionList);
        // Idling the main looper for two seconds runs any delayed posts; the list staying current
        // shows the slides did not open a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(pushed.getCurrentFragment() instanceof FragmentActionList);

        // Left for the news within the second the list waits, it opens nothing.
        ActivityMain_ left = Robolectric.buildActivity(ActivityMain_.class, push).setup().get();
        // News is chosen right after setup, before the looper is idled, so a delayed opening of
        // the slides must not fire afterwards.
        left.onOptionsItemSelected(shadowOf(left).getOptionsMenu().findItem(R.id.section_news));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // FragmentActions is the news list, the same class the news test reaches with
        // section_news.
        assertTrue(left.getCurrentFragment() instanceof FragmentActions);
    }

    @Test
    public void aNewsItemShowsItsContactAndPictures() {
        ActivityMain_ main = AppRobot.start();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_news));
        // The wait also needs the fragment's view, since FragmentNews can be current before its
        // view exists.
        clickCard(list(main, FragmentActions.class), 1);
        AppRobot.waitFor("the news", () -> main.getCurrentFragment() instanceof FragmentNews
                && main.getCurrentFragment().getView() != null);
        View news = main.getCurrentFragment().getView();
        String texts = AppRobot.texts(news);
        // texts doubles as the failure message, so a failure prints every text found in the news
        // view.
        assertTrue(texts, texts.contains("Мастер-класс по роллам для детей") && texts.contains("Sushigo на Невском"));
        // The cast throws ClassCastException unless the TextView holds a Spanned, so this also
        // checks the description carries spans.
        Spanned description = (Spanned) ((TextView) news.findViewById(R.id.description)).getText();
        List<String> links = new ArrayList<>();
        for (URLSpan link : description.getSpans(0, description.length(), URLSpan.class)) {
            links.add(link.getURL());
        }
        // Spans are not read in a fixed order, so the URLs are sorted before comparing with the
        // already sorted expected list.
        Collections.sort(links);
        assertEquals(List.of("https://shop.example/kids", "https://www.instagram.com/explore/tags/sushigo/",
                "mailto:kids@shop.example"), links);

        news.findViewById(R.id.contact).performClick();
        // getNextStartedActivity returns the intent the contact click started; ACTION_DIAL with a
        // tel: URI opens the dialer without placing a call.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 (812) 555-01-01", dial.getData().toString());

        news.findViewById(R.id.image).performClick();
        // shown is checked twice: first that the dialog is found, then that its view exists.
        AppRobot.waitFor("the pictures", () -> AppRobot.shown(main, DialogMultipleImage.class) != null && AppRobot.shown(main, DialogMultipleImage.class).getView() != null);
        ViewPager pictures = AppRobot.shown(main, DialogMultipleImage.class).getView().findViewById(R.id.pager);
        // This news item has two pictures, one pager page each.
        assertEquals(2, pictures.getAdapter().getCount());
        // Tapping titles closes the dialog; the wait lasts until AppRobot.shown no longer finds
        // it.
        AppRobot.shown(main, DialogMultipleImage.class).getView().findViewById(R.id.titles).performClick();
        AppRobot.waitFor("the pictures to close", () -> AppRobot.shown(main, DialogMultipleImage.class) == null);

        news.findViewById(R.id.swipe_close).performClick();
        AppRobot.waitFor("the news list", () -> main.getCurrentFragment() instanceof FragmentActions);
    }

    @Test
    public void aPromotionDishIsAddedSwitchedRemovedAndDroppedBelowTheMinimum() {
        ActivityMain_ main = AppRobot.start();
        // row finds the menu row showing the dish name; price_conteiner puts one unit in the
        // basket and plus adds three, four units in all.
        View roll = AppRobot.row(main, "Калифорния");
        roll.findViewById(R.id.price_conteiner).performClick();
        for (int i = 0; i < 3; i++) {
            roll.findViewById(R.id.plus).performClick();
        }
        // Four units at 419 give 1676, as the minus step below confirms: 1676 − 419 = 1257.
        assertEquals("1676", BasketModel.getInstance().getSum());

        // recycle_picker is the main screen's promotions strip; card 0 opens its slides.
        RecyclerView strip = main.findViewById(R.id.recycle_picker);
        clickCard(strip, 0);
        ViewGroup dishes = page(main).findViewById(R.id.container);
        // This promotion offers two dishes to choose from, one child of container each.
        assertEquals(2, dishes.getChildCount());
        dishes.getChildAt(0).performClick();
        // Choosing dish 0 adds it for 1, so the sum goes from 1676 to 1677 and the basket's
        // promotion points at item 101.
        assertEquals("1677", BasketModel.getInstance().getSum());
        assertEquals(101, BasketModel.getInstance().getPromotion().dish.item);
        // Tapping the other dish moves the promotion to item 102 and marks it checked; tapping the
        // checked dish again drops the promotion and the sum returns to 1676.
        dishes.getChildAt(1).performClick();
        assertEquals(102, BasketModel.getInstance().getPromotion().dish.item);
        assertEquals(View.VISIBLE, dishes.getChildAt(1).findViewById(R.id.checked).getVisibility());
        dishes.getChildAt(1).performClick();
        assertNull(BasketModel.getInstance().getPromotion());
        assertEquals("1676", BasketModel.getInstance().getSum());

        // Dish 0 is chosen again; one minus on the roll then leaves three units, 3 × 419 = 1257,
        // below the promotion's minimum, so the promotion and its 1 both go.
        dishes.getChildAt(0).performClick();
        page(main).findViewById(R.id.swipe_close).performClick();
        AppRobot.waitFor("the menu", () -> main.getCurrentFragment() instanceof FragmentMainPage);
        AppRobot.row(main, "Калифорния").findViewById(R.id.minus).performClick();
        assertNull(BasketModel.getInstance().getPromotion());
        assertEquals("1257", BasketModel.getInstance().getSum());

        // A one-dish promotion from 1000 ₽ tells of no shortfall once the basket holds that much.
        clickCard(strip, 4);
        assertTrue(AppRobot.texts(page(main)).contains("Морс в подарок к заказу от 1000 ₽"));
        assertEquals(View.GONE, page(main).findViewById(R.id.conditions).getVisibility());
    }

    @Test
    public void theStartKeepsThePromotionsWholeInRealm() {
        // Only the start is needed: it loads the promotions into Realm, and stored reads them back
        // through RealmManager.
        AppRobot.start();
        Promotion pizzaForOne = stored(2);
        // Promotion 2 is stored as a SALE, and its second promo dish keeps promo_price 100, so the
        // nested dish list comes back whole.
        assertEquals(Promotion.SALE, pizzaForOne.type);
        assertEquals(100, pizzaForOne.promo_dishes.get(1).promo_price);
        // date_stop_reg of promotion 5 comes back as the same string, offset included.
        assertEquals("2027-03-10T23:59:59+03:00", stored(5).date_stop_reg);
    }

    @Test
    public void theBasketStripOpensTheSlidesOnTheCardTapped() {
        ActivityMain_ main = AppRobot.start();
        // One dish goes into the basket before the basket opens; the basket button sits in the
        // card item's action view, not in a plain menu item.
        AppRobot.row(main, "Калифорния").findViewById(R.id.price_conteiner).performClick();
        shadowOf(main).getOptionsMenu().findItem(R.id.card).getActionView().findViewById(R.id.card_menu).performClick();
        // AppRobot.next gives the activity started from the main screen, here the basket.
        ActivityBasket_ basket = AppRobot.next(ActivityBasket_.class);
        RecyclerView strip = basket.findViewById(R.id.recycle_picker);
        // The basket's strip fills later, so the wait counts two promotions before card 1 is
        // tapped.
        AppRobot.waitFor("the basket's promotions", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        clickCard(strip, 1);
        AppRobot.waitFor("the slides", () -> basket.getCurrentFragment() instanceof FragmentActionSlides);
        // These slides belong to ActivityBasket, so page is called with the fragment rather than
        // through the ActivityMain overload.
        assertTrue(AppRobot.texts(page(basket.getCurrentFragment())).contains("Соевый соус в подарок"));
    }

    @Test
    public void aPromoCodeAfterRegistrationIsCheckedRightAndWrong() {
        ActivityMain_ main = AppRobot.start();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_actions));
        // Card 3 is a promotion earned by registering; until then its btn_conditions shows the
        // registration text.
        clickCard(list(main, FragmentActionList.class), 3);
        TextView button = page(main).findViewById(R.id.btn_conditions);
        assertEquals(main.getString(R.string.registration), button.getText().toString());
        button.performClick();
        // The registration screen asks for name and phone first; sms_get_code then shows
        // sms_code_layout.
        ActivitySMSRegistration_ registration = AppRobot.next(ActivitySMSRegistration_.class);
        View codeLayout = registration.findViewById(R.id.sms_code_layout);
        ((EditText) registration.findViewById(R.id.sms_name)).setText("Вера");
        ((EditText) registration.findViewById(R.id.sms_phone)).setText("+7 900 300-20-10");
        registration.findViewById(R.id.sms_get_code).performClick();
        AppRobot.waitFor("the code step", () -> codeLayout.getVisibility() == View.VISIBLE);
        ((EditText) registration.findViewById(R.id.sms_code)).setText(ShopApi.server().sentSmsCode("+79003002010"));
        registration.findViewById(R.id.sms_confirm).performClick();
        // The same button view is used after registration; enterPromoCode taps it and expects an
        // AlertDialog with an edit field.
        AppRobot.waitFor("the registration", registration::isFinishing);

        assertEquals(main.getString(R.string.enter_promo_error), enterPromoCode(button, "ОШИБКА"));
        // A valid code with spaces around it is accepted.
        assertEquals(main.getString(R.string.enter_promo_success), enterPromoCode(button, " SUSHIGO2027 "));
    }

    @Test
    public void theLaunchBannerShowsAndItsClickOpensItsDish() throws IOException {
        // Pictures are served locally before the splash starts so the banner's image can load;
        // finally restores the HTTP loader for later tests.
        servePictures(true);
        try {
            // The server is started before the splash is built so its host is set before anything
            // reaches RequestManager.
            ShopApi.server();
            SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
            // banner is looked up on each check, since the DialogBanner may not be added yet and
            // its main view turns VISIBLE only later.
            AppRobot.waitFor("the banner", () -> banner(splash) != null && banner(splash).getView() != null
                    && banner(splash).getView().findViewById(R.id.main).getVisibility() == View.VISIBLE);
            TextView text = banner(splash).getView().findViewById(R.id.text);
            assertEquals("Попробовать Маргариту", text.getText().toString());
            text.performClick();
            // Clicking the text starts the banner's screens and finishes the splash.
            AppRobot.waitFor("the banner's screens", splash::isFinishing);

            // The dish's card opens over the main screen: started last, it comes first here.
            ActivityProductInfo_ dish = AppRobot.next(ActivityProductInfo_.class);
            // All texts of the decor view are joined and reused as the failure message.
            String texts = AppRobot.texts(dish.getWindow().getDecorView());
            assertTrue(texts, texts.contains("Маргарита"));
            // The main screen was started too and comes after the dish card.
            AppRobot.next(ActivityMain_.class);
        } finally {
            servePictures(false);
        }
    }

    /**
     * While on, every picture the app asks Glide for is served a small PNG, as if shop.example
     * answered; off puts Glide's HTTP loader back. Served pictures are cached under their own ids.
     */
    private static void servePictures(boolean on) throws IOException {
        // Glide.get returns the app's single Glide, so a registration here lasts for every later
        // test until undone.
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        if (!on) {
            // Off: registering HttpUrlGlideUrlLoader.Factory for GlideUrl to InputStream replaces
            // the loader set when on.
            glide.register(GlideUrl.class, InputStream.class, new HttpUrlGlideUrlLoader.Factory());
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 32 by 16 RGB image is encoded to PNG once; each fetch gets a new stream over
        // those bytes, so reads never share a position.
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                // The loader ignores width and height and returns a fetcher over the PNG bytes for
                // any URL.
                return (url, width, height) -> new DataFetcher<InputStream>() {
                    @Override
                    public InputStream loadData(Priority priority) {
                        return new ByteArrayInputStream(png.toByteArray());
                    }

                    // Nothing to close or stop: the stream is in memory.
                    @Override
                    public void cleanup() {
                    }

                    @Override
                    public String getId() {
                        // getId is the cache key; the prefix keeps served images apart from any
                        // fetched over HTTP for the same URL.
                        return "served " + url;
                    }

                    @Override
                    public void cancel() {
                    }
                };
            }

            // The factory holds no resources to release.
            @Override
            public void teardown() {
            }
        });
    }

    /**
     * The promotion with this id as Realm gives it back.
     */
    private static Promotion stored(int id) {
        // Scans every stored promotion; a missing id fails the test with an AssertionError instead
        // of returning null.
        for (Promotion promotion : RealmManager.getInstance().getPromotionFromDB()) {
            if (promotion.id == id) {
                return promotion;
            }
        }
        throw new AssertionError("promotion " + id + " is not stored");
    }

    /**
     * Returns the first DialogBanner among the splash's fragments, or null while none is added;
     * callers keep checking until it appears.
     */
    private static DialogBanner banner(SplashActivity splash) {
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogBanner) {
                return (DialogBanner) fragment;
            }
        }
        return null;
    }

    /**
     * Taps the button, types the code into the dialog it opens and returns the answer shown.
     */
    private static String enterPromoCode(View button, String code) {
        // After the click, getLatestAlertDialog is the promo code dialog, whose edit field takes
        // the code.
        button.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.edit)).setText(code);
        // Confirming may first show a ProgressDialog, itself an AlertDialog, so the wait needs a
        // newer dialog that is not one; only that dialog carries the answer.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRobot.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != ask
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Waits for a fragment of the given class with its view, then returns its list; passing the
     * class lets the promotions and the news lists share it.
     */
    private static RecyclerView list(ActivityMain main, Class<? extends Fragment> screen) {
        AppRobot.waitFor("the list", () -> screen.isInstance(main.getCurrentFragment())
                && main.getCurrentFragment().getView() != null);
        return main.getCurrentFragment().getView().findViewById(R.id.list);
    }

    private static void clickCard(RecyclerView list, int position) {
        // Scrolling first gets the card laid out; findViewHolderForAdapterPosition returns null
        // for a position with no bound view.
        list.scrollToPosition(position);
        AppRobot.waitFor("the card", () -> list.findViewHolderForAdapterPosition(position) != null);
        // The click goes to the card_view child, not to the item root.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view).performClick();
    }

    /**
     * The promotion page the slides show.
     */
    private static View page(ActivityMain main) {
        // Waits for the slides to be current, then hands over to the fragment overload.
        AppRobot.waitFor("the slides", () -> main.getCurrentFragment() instanceof FragmentActionSlides);
        return page(main.getCurrentFragment());
    }

    private static View page(Fragment slides) {
        // Waits until the pager has an adapter, takes the page at the current item through
        // FragmentPagerAdapter.getItem and waits for that page's view.
        AppRobot.waitFor("the slides' pages", () -> slides.getView() != null
                && ((ViewPager) slides.getView().findViewById(R.id.main_pager)).getAdapter() != null);
        ViewPager pager = slides.getView().findViewById(R.id.main_pager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        AppRobot.waitFor("the page", () -> page.getView() != null);
        return page.getView();
    }
}
