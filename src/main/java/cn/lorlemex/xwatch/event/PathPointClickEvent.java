/*
 * Describes a tap on a path point: the full point list, an int for the day it belongs to, and the
 * tapped index; all three fields are public and can be changed by any holder.
 */
package cn.lorlemex.xwatch.event;

import cn.lorlemex.xwatch.model.LocationPoint;

import java.util.List;

public class PathPointClickEvent {
    public List<LocationPoint> locationPointList;
    public int belongDayInt;
    public int clickPosition;

    public PathPointClickEvent(List<LocationPoint> positionList, int dayInt, int position) {
        this.locationPointList = positionList;
        this.belongDayInt = dayInt;
        this.clickPosition = position;
    }
}
