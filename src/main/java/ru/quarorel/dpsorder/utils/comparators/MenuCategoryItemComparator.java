package ru.quarorel.dpsorder.utils.comparators;

import java.util.Comparator;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;

public class MenuCategoryItemComparator implements Comparator<MenuCategoryItem> {

    @Override
    public int compare(MenuCategoryItem a, MenuCategoryItem b) {
        // Items sharing a parent menu sort by their own order_by; otherwise they sort by their
        // parent categories' order_by, and categories that tie stay apart by their ids.
        if (Integer.compare(a.parent_menu, b.parent_menu) == 0) {
            return Integer.compare(a.order_by, b.order_by);
        }

        MenuCategory aCategory = RequestManager.getInstance().getMenuItem(a.parent_menu);
        MenuCategory bCategory = RequestManager.getInstance().getMenuItem(b.parent_menu);

        if(aCategory == null & bCategory == null) {
            return Integer.compare(a.parent_menu, b.parent_menu);
        }

        // Items whose parent category is not found sort after those whose category is found.
        if(aCategory == null) {
            return 1;
        }
        if(bCategory == null) {
            return -1;
        }

        int byCategory = Integer.compare(aCategory.order_by, bCategory.order_by);
        return byCategory != 0 ? byCategory : Integer.compare(a.parent_menu, b.parent_menu);
    }
}
