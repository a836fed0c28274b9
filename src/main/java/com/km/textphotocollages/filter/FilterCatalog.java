package com.km.textphotocollages.filter;

/**
 * The filters offered in the filter strip. filterNames[k] is the label of filterTypes[k], so the
 * two arrays must keep the same order and length.
 */
public class FilterCatalog {

    public enum FilterType {
        GRAYSCALE, SEPIA, INVERT, WARM, COOL
    }

    public static String[] filterNames = {"Grayscale", "Sepia", "Invert", "Warm", "Cool"};

    public static FilterType[] filterTypes = {FilterType.GRAYSCALE, FilterType.SEPIA, FilterType.INVERT, FilterType.WARM, FilterType.COOL};
}
