package com.km.textphotocollages.utils;

import android.content.Context;

import com.km.textphotocollages.data.ControlPointData;
import com.km.textphotocollages.data.ShapeGroupData;
import com.km.textphotocollages.view.ControlPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the collage layouts from assets/&lt;shape&gt;/&lt;category&gt;.json: the frame's "width" and
 * "height", the "layouts" (each a list of cells, a cell being its corners as x, y, x, y, ...) and
 * the "words", one per language index, whose letters name the cells in order.
 */
public class LayoutGenerator {

    static JSONObject readLayouts(Context context, String shape, String category) throws IOException, JSONException {
        try (Scanner scanner = new Scanner(context.getAssets().open(shape + "/" + category + ".json"), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    static List<ControlPoint> readCell(JSONArray corners) throws JSONException {
        List<ControlPoint> points = new ArrayList<ControlPoint>();
        for (int i = 0; i + 1 < corners.length(); i += 2) {
            points.add(new ControlPoint((float) corners.getDouble(i), (float) corners.getDouble(i + 1)));
        }
        return points;
    }

    static List<ControlPoint> scalePoints(List<ControlPoint> points, float scaleX, float scaleY, float dx, float dy) {
        List<ControlPoint> scaled = new ArrayList<ControlPoint>();
        for (ControlPoint point : points) {
            scaled.add(new ControlPoint(point.x * scaleX + dx, point.y * scaleY + dy));
        }
        return scaled;
    }

    /**
     * Layout layoutValue of the category, its cells named by the letters of the languageIndex'th
     * word (1 is the first); null when there is no such layout or word.
     */
    public ShapeGroupData generateLayout(Context context, String shape, String category, int layoutValue, int languageIndex) {
        try {
            JSONObject layouts = readLayouts(context, shape, category);
            String word = layouts.getJSONArray("words").getString(languageIndex - 1);
            JSONArray cells = layouts.getJSONArray("layouts").getJSONArray(layoutValue);
            ShapeGroupData data = new ShapeGroupData();
            data.width = (float) layouts.getDouble("width");
            data.height = (float) layouts.getDouble("height");
            data.items = new ArrayList<ControlPointData>();
            for (int i = 0; i < cells.length() && i < word.length(); i++) {
                ControlPointData item = new ControlPointData();
                item.controlPoints = readCell(cells.getJSONArray(i));
                item.name = String.valueOf(word.charAt(i));
                data.items.add(item);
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
    public ShapeGroupData scaleLayout(ShapeGroupData data, float width, float height, float dx, float dy) {
        ShapeGroupData scaled = new ShapeGroupData();
        scaled.width = width;
        scaled.height = height;
        scaled.items = new ArrayList<ControlPointData>();
        for (ControlPointData item : data.items) {
            ControlPointData scaledItem = new ControlPointData();
            scaledItem.name = item.name;
            scaledItem.controlPoints = scalePoints(item.controlPoints, width / data.width, height / data.height, dx, dy);
            scaled.items.add(scaledItem);
        }
        return scaled;
    }
}
