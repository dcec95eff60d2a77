package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here (run by the README's start command): starts
 * the backend stand-in, finds the launcher activity through the manifest's launcher entry, starts
 * it and prints what each screen shows. System property start.taps lists, comma-separated, the
 * texts to tap one after the other; each screen the app opens is started and printed in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        Activity current = open(Class.forName(launcher.activityInfo.name), launch);
        for (String text : System.getProperty("start.taps", "").split(",")) {
            if (text.isEmpty()) {
                continue;
            }
            System.out.println(">> tap " + text + (Screen.tap(current, text) ? "" : " (not shown)"));
            Screen.settle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                System.out.println(Screen.of(current));
            }
            for (; next != null; next = shadowOf(current).getNextStartedActivity()) {
                current = open(Class.forName(next.getComponent().getClassName()), next);
            }
        }
    }

    private static Activity open(Class<?> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        Screen.settle();
        System.out.println(Screen.of(activity));
        return activity;
    }
}
