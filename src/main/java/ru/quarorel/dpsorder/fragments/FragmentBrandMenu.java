/*
 * Shows the brand's menu entries as a list sorted by order_by. Tapping an entry opens either a PDF
 * viewer or a web view. Entries come from the current brand's menu_items when present, otherwise
 * from the menu PDFs that RequestManager holds. Pausing the screen stops PositionManager.
 */
package ru.quarorel.dpsorder.fragments;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityPDF_;
import ru.quarorel.dpsorder.ActivityWebView_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.AdapterMenuBrands;
import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Fragment featuring PDF pages
 */
@EFragment(R.layout.fragment_menu_brand)
public class FragmentBrandMenu extends BaseDPSOrderFragment {
    @ViewById
    ListView list;
    @FragmentArg
    Promotion bannerAction;
    @ViewById
    View menuLayout;
    AdapterMenuBrands adapter;

    @AfterViews
    void initFragment() {
        // A new adapter is made on each view creation, so the list is rebuilt rather than appended
        // to.
        adapter = new AdapterMenuBrands(getActivity());
        // Grab PDFs and update list adapter
        Brand brand = Settings.getBrand();
        List<BrandItemModel> items;
        // Both sources are copied into a new ArrayList, so the sort below does not reorder the
        // brand's or RequestManager's list.
        if (brand != null && brand.menu_items != null) {
            items = new ArrayList<>(brand.menu_items);
        } else {
            items = new ArrayList<>(RequestManager.getInstance().getMenuPdf());
        }
        Collections.sort(items, new Comparator<BrandItemModel>() {
            @Override
            public int compare(BrandItemModel o1, BrandItemModel o2) {
                // Ascending order_by. For example, 3 and 1 give 2, which is positive, so the item
                // with 1 comes first.
                return o1.order_by - o2.order_by;
            }
        });
        adapter.addAll(items);
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.PDF_MENU_LIST_PAGE);
    }

    @ItemClick
    void list(int position) {
        BrandItemModel item = adapter.getItem(position);
        // Entries with no item or no type are ignored. Types other than 0 and 1 fall through the
        // switch and do nothing.
        if (item != null && item.type != null) {
            switch (item.type) {
                case 0: {
                    // Type 0 opens menu_file in the PDF viewer.
                    ActivityPDF_
                            .intent(getActivity())
                            .name(item.name)
                            .url(item.menu_file)
                            .start();
                    break;
                }
                case 1: {
                    // Type 1 picks the viewer from the link's ending. The check is case-sensitive,
                    // so "menu.pdf" opens the PDF viewer but "menu.PDF" or a null link opens the
                    // web view.
                    if (item.link != null && item.link.endsWith(".pdf")) {
                        ActivityPDF_
                                .intent(getActivity())
                                .name(item.name)
                                .url(item.link)
                                .start();
                    } else {
                        ActivityWebView_.intent(getActivity())
                                .name(item.name)
                                .url(item.link)
                                .start();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from stopping PositionManager is swallowed, so onPause always completes.
        try {
            PositionManager.getInstance().stop();
        } catch (Exception ignored) {
        }
    }
}
