package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.quarorel.dpsorder.dialogs.DialogMultipleImage_;
import ru.quarorel.dpsorder.fragments.FragmentGalleryImage;
import ru.quarorel.dpsorder.server.model.Promotion;

/**
 * The promotion and news layouts inflate, and the Slidr and CirclePageIndicator stand-ins do their
 * work in a plain AppCompat activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionViewsTest {

    public static class HostActivity extends AppCompatActivity {
    }

    private static HostActivity activity() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    @Test
    public void layoutsInflate() {
        HostActivity activity = activity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        int[] layouts = {R.layout.fragment_actions, R.layout.item_event, R.layout.fragment_action_in_slide,
                R.layout.fragment_action_new, R.layout.action_dish_layout, R.layout.edit_for_dialog,
                R.layout.fragment_action_slides, R.layout.fragment_news, R.layout.event_pager,
                R.layout.dialog_multiple_image, R.layout.fragment_gallery_image, R.layout.dialog_banner,
                R.layout.buttom_margin, R.layout.activity_sms_registration};
        for (int layout : layouts) {
            assertNotNull(inflater.inflate(layout, parent, false));
        }
        View action = inflater.inflate(R.layout.fragment_action_new, parent, false);
        assertTrue(action.findViewById(R.id.scroll_space_compensation) instanceof Space);
        View slides = inflater.inflate(R.layout.fragment_action_slides, parent, false);
        assertTrue(slides.findViewById(R.id.main_titles) instanceof CirclePageIndicator);
    }

    @Test
    public void theEventScreenSetsItsOwnToolbar() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).create().get();
        activity.setTheme(R.style.EventTheme);
        activity.setContentView(R.layout.activity_event);
        Toolbar toolbar = activity.findViewById(R.id.action_bar_promotion);
        activity.setSupportActionBar(toolbar);
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void theIndicatorFollowsAPagerThatIsNeverLaidOut() throws Exception {
        HostActivity activity = activity();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        indicator.setViewPager(pager);
        indicator.setRadius(10);
        pager.setCurrentItem(2);

        indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Four dots of radius 10 with a radius between them.
        assertEquals(4 * 20 + 3 * 10 + 1, indicator.getMeasuredWidth());
        java.lang.reflect.Field current = CirclePageIndicator.class.getDeclaredField("currentPage");
        current.setAccessible(true);
        assertEquals(2, current.getInt(indicator));

        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        indicator.setStrokeColor(0xFF000000);
        indicator.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theGalleryPagesThePicturesAndClosesOnATap() {
        HostActivity activity = activity();
        Promotion promotion = new Promotion();
        promotion.pictures = new ArrayList<>();
        for (String src : new String[]{"http://127.0.0.1:9/a.png", "http://127.0.0.1:9/b.png"}) {
            Promotion.PromotionPicture picture = new Promotion.PromotionPicture();
            picture.src = src;
            promotion.pictures.add(picture);
        }
        DialogMultipleImage_ dialog = (DialogMultipleImage_) DialogMultipleImage_.builder().promotion(promotion).build();
        dialog.show(activity.getSupportFragmentManager(), "");
        ShadowLooper.idleMainLooper();

        ViewPager pager = dialog.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        FragmentGalleryImage page = (FragmentGalleryImage) dialog.getChildFragmentManager().getFragments().get(0);
        page.getView().findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theSliderClosesWhenDraggedDownPastTheThreshold() {
        HostActivity activity = activity();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_container);
        root.addView(content, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        final List<String> events = new ArrayList<>();
        SlidrInterface slidr = Slidr.replace(content, new SlidrConfig.Builder()
                .position(SlidrPosition.TOP)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0)
                .velocityThreshold(10000)
                .edge(true)
                .edgeSize(1f)
                .distanceThreshold(0.25f)
                .touchSize(32)
                .listener(new SlidrListener() {
                    @Override
                    public void onSlideStateChanged(int state) {
                    }

                    @Override
                    public void onSlideChange(float percent) {
                    }

                    @Override
                    public void onSlideOpened() {
                        events.add("opened");
                    }

                    @Override
                    public void onSlideClosed() {
                        events.add("closed");
                    }
                })
                .build());
        // As with the library, the content loses its id.
        assertNull(root.findViewById(R.id.content_container));
        ShadowLooper.idleMainLooper();
        View panel = root.getChildAt(0);
        int height = panel.getHeight();
        assertTrue(height > 100);

        slidr.lock();
        drag(panel, 10, height * 6 / 10);
        assertEquals(0, content.getTop());

        slidr.unlock();
        drag(panel, 10, height / 10 + 10);
        settle(panel);
        assertEquals(0, content.getTop());
        assertTrue(events.contains("opened"));
        assertFalse(events.contains("closed"));

        drag(panel, 10, height * 6 / 10);
        settle(panel);
        assertEquals(height, content.getTop());
        assertTrue(events.contains("closed"));
        // No back stack: the host finishes.
        assertTrue(activity.isFinishing());
    }

    private static void settle(View panel) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
    }

    /**
     * A slow drag from fromY to toY, held still before the release so that its velocity is low.
     */
    private static void drag(View panel, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        long time = down;
        dispatch(panel, MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            time += 50;
            dispatch(panel, MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 20, 0));
        }
        time += 300;
        dispatch(panel, MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, 50, toY, 0));
        dispatch(panel, MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
