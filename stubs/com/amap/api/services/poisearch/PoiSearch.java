// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch. The service can't
// be had, so a keyword search answers from the stand-in places (places.json): those in the query's
// city whose name or address holds the keyword, one page of them. When the city has none, the
// cities that have some come back as suggestions. Like the SDK's async call it runs on a worker
// thread and calls the listener back on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        StandInPlaces.async(new Runnable() {
            @Override
            public void run() {
                List<StandInPlaces.Place> found = StandInPlaces.match(query.query, query.city);
                ArrayList<PoiItem> pois = new ArrayList<>();
                int from = query.pageNum * query.pageSize;
                for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
                    StandInPlaces.Place p = found.get(i);
                    pois.add(new PoiItem(p.point(), p.name, p.address));
                }
                List<SuggestionCity> cities = new ArrayList<>();
                if (found.isEmpty()) {
                    List<String> names = new ArrayList<>();
                    for (StandInPlaces.Place p : StandInPlaces.match(query.query, null)) {
                        if (!names.contains(p.city)) {
                            names.add(p.city);
                            cities.add(new SuggestionCity(p.city, p.cityCode, p.adCode));
                        }
                    }
                }
                final PoiResult result = new PoiResult(query, pois, cities);
                StandInPlaces.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                        }
                    }
                });
            }
        });
    }

    public static class Query {
        private String query;
        private String city;
        private int pageSize = 20;
        private int pageNum = 0;

        /** query 关键字，ctgr 类别（替身不按类别筛选），city 城市 */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** 页码从 0 开始 */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
