/*
 * Shows one promotion received as an extra: a toolbar with its name, a pager of its pictures, its
 * description, a date line, and a contact block built from its restaurants and phone. Once the
 * views are bound, initActivity fills every view from the promotion field, and the inner pager
 * adapter reads the same promotion's picture list. Tapping a picture opens a full-screen image
 * dialog, the call button opens the dialer, and the share buttons send the description text plus a
 * picture address through a chooser. The isImageShow flag, shared by picture clicks and
 * setImageShow, keeps a second dialog from opening.
 */
package ru.quarorel.dpsorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;

import ru.quarorel.dpsorder.dialogs.DialogImage_;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_event)
public class ActivityEvent extends BaseDPSOrderActivity {

    @ViewById
    ViewPager pager;

    @ViewById
    TextView text;

    @ViewById
    TextView date;

    @ViewById
    TextView contact;

    @ViewById
    View contact_container;

    @Extra
    Promotion promotion;

    @ViewById
    Button buttonCall;

    @ViewById
    Toolbar action_bar_promotion;

    @ViewById
    TextView toolbar_title;

    /**
     * Set true when a picture click opens the image dialog; while it is true further picture taps
     * do nothing, and within this class only setImageShow clears it.
     */
    private boolean isImageShow = false;

    public void setImageShow(boolean imageShow) {
        isImageShow = imageShow;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen counts as another page view.
        trackPage(AnalyticsPages.EVENT_PAGE);
    }

    @AfterViews
    void initActivity() {

        // Set up the action bar.
        final Toolbar toolbar = findViewById(R.id.action_bar_promotion);
        toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar_title.setText(promotion.name);
        setSupportActionBar(toolbar);
        // Hiding the built-in title leaves toolbar_title as the only visible title text.
        if (null != getSupportActionBar()) getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The call button is only ever made visible here, so without a phone it keeps its layout
        // state.
        if (!TextUtils.isEmpty(promotion.phone))
            buttonCall.setVisibility(View.VISIBLE);

        // The adapter is set even with no pictures; its count is then zero and the pager is hidden
        // just below.
        pager.setAdapter(new AppSectionsPagerAdapter(ActivityEvent.this));

        //если изобр отсутствуют скрыть
        if (promotion.pictures == null || promotion.pictures.isEmpty())
            pager.setVisibility(View.GONE);


        text.setText(promotion.description);

        // Both dates give the start-to-stop text and a stop date alone gives the "before" text,
        // while a start date alone or no dates leaves the date view untouched; "d MMMM" with the
        // Russian locale prints the day number and the Russian month name.
        if ((promotion.date_start != null) && (promotion.date_stop != null)) {
            DateTime start = new DateTime(promotion.date_start);
            DateTime stop = new DateTime(promotion.date_stop);
            DateTimeFormatter formatter = DateTimeFormat.forPattern("d MMMM").withLocale(new Locale("ru", "RU"));
            date.setText(getString(R.string.event_start_activity, formatter.print(start), formatter.print(stop)));
        } else {
            if (promotion.date_stop != null) {
                DateTime stop = new DateTime(promotion.date_stop);
                DateTimeFormatter formatter = DateTimeFormat.forPattern("d MMMM").withLocale(new Locale("ru", "RU"));
                date.setText(getString(R.string.event_before_activity, formatter.print(stop)));
            }
        }

        // Restaurant names are joined with ", " and the phone goes on its own line after them, so
        // restaurants A and B with phone 123 give "A, B\n123", and a phone alone gives "123"; with
        // neither the container is hidden.
        boolean isShow = false;
        String contactText = "";
        if (promotion.restaurant != null) {
            for (Restaurant res : promotion.restaurant) {
                if (TextUtils.isEmpty(contactText))
                    contactText = res.name;
                else
                    contactText += ", " + res.name;
                isShow = true;
            }
        }
        if (!TextUtils.isEmpty(promotion.phone)) {
            if (isShow)
                contactText += "\n" + promotion.phone;
            else
                contactText += promotion.phone;
            isShow = true;
        }
        contact_container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        contact.setText(contactText);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }


    /**
     * One page per picture, built from promotion.pictures at the moment each page is needed; a
     * null list counts as zero pages.
     */
    private class AppSectionsPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        AppSectionsPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return promotion.pictures != null ? promotion.pictures.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.event_pager, container, false);
            TextView counter = itemView.findViewById(R.id.photo_counter);
            ImageView image = itemView.findViewById(R.id.image_action);
            ImageButton shareButton = itemView.findViewById(R.id.share_btn);

            // The counter shows only with two or more pictures; position is zero-based, so with 5
            // pictures position 2 passes 3 and 5 to the photo_counter string.
            if (getCount() < 2)
                counter.setVisibility(View.GONE);
            else {
                counter.setVisibility(View.VISIBLE);
                counter.setText(getString(R.string.photo_counter, (position + 1), getCount()));
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The address is read when the click happens, using the position captured when
                    // this page was built.
                    String url = promotion.pictures.get(position).src;
                    if (!TextUtils.isEmpty(url)) {
                        if (!isImageShow) {
                            isImageShow = true;
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FULL_IMAGE_CLICK);
                            showImage(url);
                        }
                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share_btn(position);
                }
            });

            // Glide shows no_image while loading and again if loading fails, and dontAnimate drops
            // the transition when the picture arrives.
            Glide
                    .with(mContext)
                    .load(promotion.pictures.get(position).src)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(image);

            // Each page is added here and removed in destroyItem; isViewFromObject matches them
            // because the returned page object is the view itself.
            container.addView(itemView);
            return itemView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * The dialog receives the address under the "url" argument key and is shown without a title in
     * the image dialog style.
     */
    private void showImage(String url) {
        DialogImage_ dialog = new DialogImage_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "");
    }

    @Click
    void buttonCall() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only puts the number into the dialer; the user still places the call.
        intent.setData(Uri.parse("tel:" + promotion.phone));
        startActivity(intent);
    }

    @Click
    void share_btn() {
        // A null position means no page is known, so the first picture is used.
        share_btn(null);
    }

    void share_btn(Integer pos) {

        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SHARE_CLICK);

        // Jsoup parses the description as HTML and keeps only its text, so no tags reach the
        // shared message.
        String description = Jsoup.parse(promotion.description).text();

        // With a position that picture's address is appended; without one the first picture is
        // tried, and if the list is null or empty the exception is caught and only the text is
        // shared.
        if (pos != null)
            description += "\n" + promotion.pictures.get(pos).src;
        else
            try {
                description += "\n" + promotion.pictures.get(0).src; //только первая картинка
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        // The chooser lets the user pick the receiving app and is titled with the share string.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
