/*
 * Holds a width, a height and several lists of control points, one list per path group.
 */
package com.km.textphotocollages.data;

import com.km.textphotocollages.view.ControlPoint;

import java.util.List;

public class MultiPathData {
    public float width;
    public float height;
    public List<List<ControlPoint>> pathGroups;
}
