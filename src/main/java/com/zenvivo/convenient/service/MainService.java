package com.zenvivo.convenient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.yzy.YZYService;

import Studio.Braretro.XLinkService.CDK;

/**
 * Started after each login: sets up the intercom link and starts YZYService, which listens to
 * the link's messages.
 */
public class MainService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, YZYService.class));
        CDK.getInstance().initXLink(Variable.XLINK_HOSTS, Variable.XLINK_PORTS, Variable.XLINK_PROTOCOLS);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
