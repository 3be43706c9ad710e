// Stand-in for the AMap search SDK's com.amap.api.services.help.InputtipsQuery: the typed text and
// the city the tips are looked up in.
package com.amap.api.services.help;

public class InputtipsQuery {
    private String keyword;
    private String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCity() {
        return city;
    }
}
