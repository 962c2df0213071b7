package com.cj.baseframeworks.model;

import java.util.ArrayList;

/**
 * Guide data shown by the search dialog before anything is typed.
 */
public class GuideSearchData {
    public ArrayList<Keyword> recommendedKeyword;
    public ArrayList<Keyword> topSearches;

    public static class Keyword {
        public String name;
        public String image;
    }
}
