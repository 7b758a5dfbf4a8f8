package ru.quarorel.dpsorder.model;

/**
 * Entry of a brand's menu list: type 0 opens the PDF menu_file, type 1 opens link.
 */
public class BrandItemModel {
    public int id; // id
    public String name; // название
    public Integer type; // 0 - pdf-файл, 1 - ссылка
    public String link; // ссылка
    public String menu_file; // ссылка на pdf-файл меню
    public int order_by; // вес при упорядочивании (меньший показывается первым)
}
