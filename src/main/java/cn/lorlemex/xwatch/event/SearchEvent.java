package cn.lorlemex.xwatch.event;

import cn.lorlemex.xwatch.map.convert.SearchPoiInfo;

/**
 * This class is mean when user is search the place by keyword then to click one result.
 * This event is needed to show on the map when one of the POIs is selected.
 */
public class SearchEvent {

    /**
     * The selected result is stored as passed in; null is not rejected.
     */
    private SearchPoiInfo searchPoiInfo;

    public SearchEvent(SearchPoiInfo searchPoiInfo) {
        this.searchPoiInfo = searchPoiInfo;
    }

    public SearchPoiInfo getSearchPoiInfo() {
        return searchPoiInfo;
    }
}
