/*
 * Background service that starts an automatic update check when it is created and stops itself
 * once the check reports it has finished. onBind returns null, so the service supports only being
 * started, not binding.
 */
package cn.lorlemex.xwatch.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.lorlemex.xwatch.helper.VersionUpdateHelper;

/**
 * DownAppService
 */

public class DownAppService extends Service {

    /**
     * Set by the check's callback; tryToStop reads it before calling stopSelf.
     */
    private boolean hasVersionTaskStop;

    @Override
    public void onCreate() {
        super.onCreate();
        VersionUpdateHelper.autoCheckUpdateFromServer(new VersionUpdateHelper.AutoCheckListener() {
            @Override
            public void checkFinished() {
                hasVersionTaskStop = true;
                tryToStop();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the service only once the update check has reported that it has finished.
     */
    private void tryToStop() {
        if (hasVersionTaskStop) {
            stopSelf();
        }
    }
}
