package com.cj.baseframeworks.model;

import java.util.ArrayList;

/**
 * Category menu from the category API: the first category is the root, its items the main
 * categories, and theirs the sub-categories. Channels are the on-air entries.
 */
public class MenuCategoryData {
    public ArrayList<CategoryItem> categories;
    public ArrayList<Item> channels;

    public static class Item {
        public String id;
        public String name;
    }

    public static class CategoryItem extends Item {
        public String url;
        public String imgUrl;
        public ArrayList<CategoryItem> items;
    }
}
