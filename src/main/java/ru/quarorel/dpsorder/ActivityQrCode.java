package ru.quarorel.dpsorder;

import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.utils.Settings;

/**
 * The QR code of the loyalty card on the whole screen, from the same address ActivityMyCard
 * loads it from.
 */
@EActivity(R.layout.activity_qr_code)
public class ActivityQrCode extends BaseDPSOrderActivity {

    @ViewById
    ImageView qr_code_image;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.qr_code_title);
        }

        // The code is square, so its side is the shorter side of the screen.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Not cached, like on the card screen: the code is loaded from the server each time.
        Glide.with(this)
                .load("https://shop.example/api/v1/account/get_qr_code/?api_key=" + Settings.getApiKey())
                .placeholder(R.drawable.no_image)
                .override(side, side)
                .error(R.drawable.no_image)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(qr_code_image);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
