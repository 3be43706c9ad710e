// Stand-in for the AMap search SDK's com.amap.api.services.help.Tip: one input suggestion.
package com.amap.api.services.help;

public class Tip {
    private String name;

    public Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
