/*
 * Plain holder pairing a name with its list of control points.
 */
package com.km.textphotocollages.data;

import com.km.textphotocollages.view.ControlPoint;

import java.util.List;

public class ControlPointData {
    public List<ControlPoint> controlPoints;
    public String name;
}
