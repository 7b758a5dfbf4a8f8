package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.MenuCategory;

/**
 * Кастомный адаптер для экспандабл листа
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<MenuCategory> _listDataHeader; // заголовок меню c категориями
    /**
     * Children are keyed by the header objects themselves, so lookups depend on MenuCategory
     * equals/hashCode. Every header must have a list, or getChild and getChildrenCount fail on a
     * missing entry.
     */
    private Map<MenuCategory, List<MenuCategory>> _listDataChild; // дочерние категории

    /**
     *
     * @param context - родительская активность
     * @param listDataHeader - лист категорий
     * @param listChildData - дочерние категории
     */
    public ExpandableListAdapter(Context context, List<MenuCategory> listDataHeader,
                                 Map<MenuCategory, List<MenuCategory>> listChildData) {
        // The list and map are kept by reference. Changes the caller makes to them appear after
        // notifyDataSetChanged.
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    /**
     *
     * @param groupPosition - позиция группы
     * @param childPosition - позиция в списке
     * @return - дочерняя категория
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is found in two steps: the header at groupPosition, then its list at
        // childPosition. Both indexes must be in range.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosition);
    }

    /**
     *  писать вью ребенка
     * @param groupPosition - приоритет данная
     * @param childPosition - приоритет данного ребенка
     * @param isLastChild - является ли он посеяним
     * @param convertView - установитьлэйаут инфлейт
     * @param parent - родителт
     * @return - возвращает лэйаут инфлейт
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final MenuCategory child = (MenuCategory) getChild(groupPosition, childPosition);

        // Inflated with a null parent, so the inflater does not apply layout params from
        // list_item's root to the row.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.text);

        ImageView image = convertView.findViewById(R.id.image);
        // An empty icon loads a transparent color, which clears the icon a recycled row showed
        // before.
        if (TextUtils.isEmpty(child.getIconSrc())) {
            Glide.with(_context)
                    .load(android.R.color.transparent)
                    .dontAnimate()
                    .into(image);
        } else {
            // Icon paths are relative to the shop host and decoded at up to 300x300 px. no_image
            // covers both loading and failure.
            Glide
                    .with(_context)
                    .load("https://shop.example" + child.getIconSrc())
                    .override(300, 300)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(image);
        }
        txtListChild.setText(child.name);
        return convertView;
    }

    /**
     *
     * @param groupPosition  - приоритет материнской позиции
     * @return - сколько у неё детей
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    /**
     *
     * @param groupPosition - берем материнский элемент по приоритету
     * @return - отдает родительскую катеогрию
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    /**
     *
     * @return размер котегорий
     */
    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    /**
     *
     * @param groupPosition - приоритет родительского элемента
     * @param isExpanded - статус расширенности
     * @param convertView - установить лэйаут инфлейт
     * @param parent - родительский элемент
     * @return  - отдает лэйаут инфлейт
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        MenuCategory header = (MenuCategory) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView name = convertView
                .findViewById(R.id.text);
        name.setText(header.name);
        ImageView image = convertView.findViewById(R.id.image);
        // Unlike child rows, group icons have no placeholder or error drawable and keep Glide's
        // default animation.
        if (TextUtils.isEmpty(header.getIconSrc())) {
            Glide
                    .with(_context)
                    .load(android.R.color.transparent)
                    .into(image);
        } else {
            Glide
                    .with(_context)
                    .load("https://shop.example" + header.getIconSrc())
                    .override(300, 300)
                    .into(image);
        }
        return convertView;
    }

    /**
     *
     * @param groupPosition - приоритет материнского элемента
     * @param childPosition - его потомок
     * @return - возвращает приоритет потомка
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions. Since hasStableIds returns false, the list does not rely on
        // them across data changes.
        return childPosition;
    }

    /**
     *
     * @param groupPosition приоритет материнского элемента
     * @return - возвращет приоритет материнского элемента
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
