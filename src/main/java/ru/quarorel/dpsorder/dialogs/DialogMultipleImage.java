/*
 * Shows a promotion's pictures as swipeable pages in a dialog, with a dot indicator below them.
 * init builds one gallery-image fragment per picture URL up front. The inner adapter then serves
 * those prebuilt fragments by position through the child fragment manager. Tapping the indicator
 * dismisses the dialog.
 */
package ru.quarorel.dpsorder.dialogs;

import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.FragmentGalleryImage_;
import ru.quarorel.dpsorder.server.model.Promotion;

@EFragment(R.layout.dialog_multiple_image)
public class DialogMultipleImage extends BaseDPSOrderDialog {
    @FragmentArg
    Promotion promotion;
    @ViewById
    ViewPager pager;
    @ViewById
    CirclePageIndicator titles;

    MyPagerAdapter mPagerAdapter;
    /**
     * Filled by init in picture order; the adapter reads both its count and its items straight
     * from this list.
     */
    List<Fragment> mFragments = new ArrayList<>();

    @AfterViews
    void init() {
        // promotion and its pictures list must be non-null here; an empty list gives zero pages.
        for (Promotion.PromotionPicture image : promotion.pictures) {
            mFragments.add(FragmentGalleryImage_.builder().url(image.src).build());
        }
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mPagerAdapter);
        // Keeps up to four pages on each side of the current one alive, so their fragments are not
        // torn down while swiping.
        pager.setOffscreenPageLimit(4);
        titles.setVisibility(View.VISIBLE);
        titles.setViewPager(pager);
        // A 3 dp radius converted to pixels for the current screen density.
        titles.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
        titles.setPageColor(getResources().getColor(R.color.circle_indicators_inactive));
        titles.setFillColor(getResources().getColor(R.color.circle_indicators_active));

    }

    @Click(R.id.titles)
    void close() {
        dismiss();
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed when the adapter is
            // notified, so pages are re-created.
            return POSITION_NONE;
        }
    }
}
