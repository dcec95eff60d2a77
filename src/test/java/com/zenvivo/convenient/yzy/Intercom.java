package com.zenvivo.convenient.yzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.activity.Start_Main;
import com.zenvivo.convenient.api.Variable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import Studio.Braretro.XLinkService.CDK;
import Studio.Braretro.XLinkService.ShadowCDK;
import launcher.Host;
import launcher.Screen;

/** Test helper for the intercom: a fresh app process on a phone, the app's services, the link. */
public final class Intercom {
    private Intercom() {
    }

    /** What a new app process on a phone has: the host (Host.start) and the start values of the process-wide flags. */
    public static void start() {
        Host.start();
        Variable.isCall = true;
        Variable.isYZYLoggedIn = false;
        Variable.isXGInform = false;
        Variable.isXGMain = false;
        Variable.isPush = false;
        YZYIM.IMTitle = null;
        YZYIM.IMContent = null;
        YZYIM.isSkip = false;
    }

    /** The app process ends: its link goes with it. */
    public static void stop() {
        ShadowCDK.reset();
    }

    /** Runs the services the app has started, as the system would. */
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                    .create().startCommand(0, 1);
        }
    }

    /** Logs the seed user in, runs the services the login started and opens Start_Main. */
    public static Start_Main login() throws Exception {
        Intent main = Session.login();
        runServices();
        Start_Main start = Robolectric.buildActivity(Start_Main.class, main).setup().get();
        Screen.settle();
        return start;
    }

    /** What the window manager does once the activity's window is on screen: its views learn it. */
    public static void shown(Activity activity) {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    public static ShadowCDK link() {
        return Shadow.extract(CDK.getInstance());
    }

    /** A message of the link, delivered as the native side delivers it. */
    public static void deliver(int type, int sid, String text) {
        byte[] buf = text.getBytes();
        CDK.getInstance().xcloudMsgCallBack(type, sid, 0, buf, buf.length);
        Screen.settle();
    }

    /** The next activity the app started from a service, a receiver or the application. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
