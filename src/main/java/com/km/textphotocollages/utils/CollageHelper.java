package com.km.textphotocollages.utils;

import android.content.Context;

import com.km.textphotocollages.data.MultiPathData;
import com.km.textphotocollages.view.ControlPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The moving grids' layouts: the same layout data as LayoutGenerator's, as cells with no names.
 */
public class CollageHelper {

    /**
     * Layout layoutValue of the category; null when there is no such layout.
     */
    public MultiPathData loadLayout(Context context, String shape, String category, int layoutValue) {
        try {
            JSONObject layouts = LayoutGenerator.readLayouts(context, shape, category);
            JSONArray cells = layouts.getJSONArray("layouts").getJSONArray(layoutValue);
            MultiPathData data = new MultiPathData();
            data.width = (float) layouts.getDouble("width");
            data.height = (float) layouts.getDouble("height");
            data.pathGroups = new ArrayList<List<ControlPoint>>();
            for (int i = 0; i < cells.length(); i++) {
                data.pathGroups.add(LayoutGenerator.readCell(cells.getJSONArray(i)));
            }
            return data;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The layout stretched to width×height and moved by (dx, dy).
     */
    public MultiPathData scaleLayout(MultiPathData data, float width, float height, float dx, float dy) {
        MultiPathData scaled = new MultiPathData();
        scaled.width = width;
        scaled.height = height;
        scaled.pathGroups = new ArrayList<List<ControlPoint>>();
        for (List<ControlPoint> cell : data.pathGroups) {
            scaled.pathGroups.add(LayoutGenerator.scalePoints(cell, width / data.width, height / data.height, dx, dy));
        }
        return scaled;
    }
}
