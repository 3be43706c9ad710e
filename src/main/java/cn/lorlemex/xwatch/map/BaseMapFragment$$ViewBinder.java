package cn.lorlemex.xwatch.map;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.xwatch.R;

import com.amap.api.maps.MapView;

/**
 * Binds the map view of BaseMapFragment. The binders of its subclasses extend this one and call
 * super.bind first.
 */
public class BaseMapFragment$$ViewBinder<T extends BaseMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_view, "field 'mMapView'");
    target.mMapView = finder.<MapView>castView(view, R.id.map_view, "field 'mMapView'");
  }

  @Override public void unbind(T target) {
    target.mMapView = null;
  }
}
