/*
 * Location helpers: either overload of openGPSSettings checks whether the GPS provider is enabled
 * and, if not, shows a short toast and opens the system location settings; getAddress does a
 * reverse geocode through the AMap GeocodeSearch service. An Activity argument selects the
 * Activity overload, as the more specific type, so the settings screen is then started for a
 * result.
 */
package cn.lorlemex.xwatch.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class TransferAddressHelper {

  /**
   * 系统提示用户打开GPS
   */
  public static void openGPSSettings(Context context) {
    LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    // Returns early when GPS is already on, so no toast or settings screen appears.
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      return;
    }
    Toast.makeText(context, "请开启GPS！", Toast.LENGTH_SHORT).show();
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    context.startActivity(intent);
  }

    public static void openGPSSettings(Activity currentActivity)
    {
        // Same check as the Context overload; the only difference is that the settings screen is
        // launched with request code 0.
        LocationManager locationManager = (LocationManager) currentActivity.getSystemService( Context.LOCATION_SERVICE );
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            return;
        }
        Toast.makeText(currentActivity, "请开启GPS！", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // 此为设置完成后返回到获取界面
        currentActivity.startActivityForResult(intent, 0);
    }

  /**
   *逆地理编码(经纬度转地址)，查询为同步执行(会阻塞调用线程)，查询失败时返回null
   * */
  public static String getAddress(Context context,LatLonPoint latLonPoint){
    String address = null;
    GeocodeSearch geocoderSearch = new GeocodeSearch(context);

    // The query uses a 200 search radius around the point and the AMAP coordinate type.
    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
      GeocodeSearch.AMAP);

    try {
      // Any AMapException leaves address as null.
      address = geocoderSearch.getFromLocation(query).getFormatAddress();
    } catch (AMapException e) {
      e.printStackTrace();
    }
    return address;
  }
}
