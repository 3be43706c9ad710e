// Stand-in for the AMap search SDK's com.amap.api.services.help.Inputtips. The service can't be
// had, so the tips are the stand-in places (places.json) whose name or address holds the typed
// text, in the query's city. Like the SDK's async call it runs on a worker thread and calls the
// listener back on the main thread.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        StandInPlaces.async(new Runnable() {
            @Override
            public void run() {
                final List<Tip> tips = new ArrayList<>();
                for (StandInPlaces.Place p : StandInPlaces.match(query.getKeyword(), query.getCity())) {
                    tips.add(new Tip(p.name));
                }
                StandInPlaces.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                        }
                    }
                });
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }
}
