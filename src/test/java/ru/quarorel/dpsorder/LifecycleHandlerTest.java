/*
 * Robolectric tests of two app-wide broadcasts: a system locale change, which leads to a restart
 * being offered the next time a screen resumes, and a promotion push, which opens the promotion on
 * the main screen. The push test also checks that the promotion receiver survives another screen
 * being opened and destroyed, and that the slides are not shown a second time once the menu
 * reloads.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import ru.quarorel.dpsorder.fragments.FragmentActionSlides;
import ru.quarorel.dpsorder.fragments.FragmentMainPage;
import ru.quarorel.dpsorder.server.RequestManager;

@RunWith(RobolectricTestRunner.class)
public class LifecycleHandlerTest {

    @Test
    public void aLocaleChangeOffersTheRestartOnTheNextResume() {
        // The server and the menu are set up before any screen is built, so the About screen
        // resumes with a menu already in place.
        ShopApi.server();
        RequestManager.getInstance().getMenu();
        // setup runs the activity through create, start, postCreate, resume and visible.
        ActivityController<ActivityAboutApp_> about = Robolectric.buildActivity(ActivityAboutApp_.class).setup();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The condition holds at once; the call is used only to let the broadcast's pending work
        // run before the screen is cycled.
        AppRobot.waitFor("the broadcast", () -> true);
        // The restart is not offered when the broadcast arrives but on the next resume, hence the
        // pause and resume.
        about.pause().resume();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.get().getString(R.string.locale_changed), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aPromotionPushReachesTheMainScreen() {
        ActivityMain_ main = AppRobot.start();
        // The promotion action travels as an int extra, here 2.
        Intent push = new Intent("ru.quarorel.dpsorder.sushigo.PROMOTION_INTENT").putExtra("promo_action", 2);

        // On a device a receiver registered on an activity is handed that activity, which
        // Robolectric's delivery doesn't do; so the receivers get it straight from here.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push)) {
            receiver.onReceive(main, push);
        }

        // The main screen keeps the action it was handed.
        assertEquals(2, main.getPromoAction());
        AppRobot.waitFor("the promotion's slides", () -> main.getCurrentFragment() instanceof FragmentActionSlides);
        // Another screen opened and closed leaves the main screen holding the receiver.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_feedback));
        // The feedback screen is built from the intent the main screen started, so it gets the
        // same extras a device would hand it.
        ActivityController<ActivityFeedback_> feedback = Robolectric.buildActivity(ActivityFeedback_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        feedback.get().onBackPressed();
        // Tearing the feedback screen all the way down must not unregister the receiver that
        // belongs to the main screen.
        feedback.pause().stop().destroy();
        assertTrue(LifecycleHandler.isPromotionReceiverRegistered());

        // Shown once: after Back, the menu's next load of its promotions leaves it closed.
        main.onBackPressed();
        AppRobot.waitFor("the menu", () -> main.getCurrentFragment() instanceof FragmentMainPage);
        ((ExpandableListView) main.findViewById(R.id.categories_list)).performItemClick(null, 0, 0);
        // Picking a category reloads the menu, which loads its promotions again.
        AppRobot.waitFor("the menu's reload", () -> AppRobot.menuList(main).getVisibility() == View.VISIBLE);
        // Two seconds of looper time leave room for any delayed reopening of the slides before the
        // check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.getCurrentFragment() instanceof FragmentMainPage);
    }
}
