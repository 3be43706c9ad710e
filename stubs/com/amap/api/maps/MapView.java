// Stand-in for the AMap 3D map SDK's com.amap.api.maps.MapView: an ordinary FrameLayout (usable in
// layouts) that owns an AMap and takes the activity/fragment lifecycle calls. It draws no map; the
// open info window is its child view. Touches go to the map's touch listener and a tap (down then
// up without the move of a drag) to its click listener, at the camera's centre.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;
    private float downX, downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops everything on the map. */
    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }

    /** Nothing to keep: the stand-in has no tiles or camera state worth restoring. */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AMap aMap = getMap();
        aMap.performMapTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                aMap.performMapClick(aMap.getCameraPosition().target);
            }
        }
        return true;
    }
}
