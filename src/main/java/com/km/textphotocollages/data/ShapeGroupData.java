/*
 * Holder for a width and height with a list of named control-point sets.
 */
package com.km.textphotocollages.data;

import java.util.List;

public class ShapeGroupData {
    public float width;
    public float height;
    public List<ControlPointData> items;
}
