/*
 * Autocomplete answer held as four lists that share one result shape: id, name, link, price text,
 * image link and a count.
 */
package com.cj.baseframeworks.model;

import java.util.ArrayList;

/**
 * Autocomplete answer for a typed keyword.
 */
public class SuggestSearchData {
    public ArrayList<Result> products;
    public ArrayList<Result> categories;
    public ArrayList<Result> pages;
    public ArrayList<Result> allResult;

    public static class Result {
        public String id;
        public String name;
        public String url;
        public String price;
        public String img;
        public int count;
    }
}
