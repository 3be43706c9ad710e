// Stand-in for the AMap search service (com.amap.api.services): the place list that the stand-in
// geocoder, POI search and input tips answer from (places.json beside this package), and the
// worker thread / main thread hand-over of their async calls. Not a class of the AMap SDK.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class StandInPlaces {

    public static final class Place {
        public final String name, address, city, cityCode, adCode, district;
        public final double lat, lng;

        Place(JSONObject city, JSONObject p) {
            this.name = p.optString("name");
            this.address = p.optString("address");
            this.district = p.optString("district");
            this.city = city.optString("name");
            this.cityCode = city.optString("citycode");
            this.adCode = city.optString("adcode");
            this.lat = p.optDouble("lat");
            this.lng = p.optDouble("lng");
        }

        /** 如 "北京市海淀区中关村大街27号" */
        public String formatAddress() {
            return city + district + address;
        }

        public LatLonPoint point() {
            return new LatLonPoint(lat, lng);
        }
    }

    private static List<Place> sPlaces;

    private StandInPlaces() {
    }

    public static synchronized List<Place> all() {
        if (sPlaces == null) {
            List<Place> list = new ArrayList<>();
            try {
                InputStream in = StandInPlaces.class.getResourceAsStream("/com/amap/api/services/places.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                JSONArray cities = new JSONObject(out.toString("UTF-8")).getJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject city = cities.getJSONObject(i);
                    JSONArray places = city.getJSONArray("places");
                    for (int j = 0; j < places.length(); j++) {
                        list.add(new Place(city, places.getJSONObject(j)));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("places.json", e);
            }
            sPlaces = list;
        }
        return sPlaces;
    }

    /** 离该点最近的地点，列表为空时为 null */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : all()) {
            double dLat = p.lat - lat;
            // Scales the longitude gap by the cosine of the latitude so that a degree east weighs
            // as much as a degree north; at 40° a gap of 0.01 counts as about 0.0077. The squared
            // sum only ranks places, so no root is taken and no radius limits the answer.
            double dLng = (p.lng - lng) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** 名称或地址含关键字的地点；city 为空时不限城市 */
    public static List<Place> match(String keyword, String city) {
        List<Place> result = new ArrayList<>();
        // A null or blank keyword becomes "", which every string contains, so it matches every
        // place in the city.
        String key = keyword == null ? "" : keyword.trim();
        for (Place p : all()) {
            if ((p.name.contains(key) || p.address.contains(key)) && inCity(p, city)) {
                result.add(p);
            }
        }
        return result;
    }

    /** 城市可写作名称（带或不带“市”）、城市区号或城市编码 */
    public static boolean inCity(Place p, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        String c = city.trim();
        return stripShi(p.city).equals(stripShi(c)) || p.cityCode.equals(c) || p.adCode.equals(c);
    }

    private static String stripShi(String s) {
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    /** 与真实 SDK 的异步调用一样：在工作线程里查询，结果回到主线程 */
    public static void async(final Runnable work) {
        new Thread(work, "amap-search").start();
    }

    public static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
