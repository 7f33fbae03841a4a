import android.app.Activity;

import com.pelviro.coll.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Host;

/**
 * Starts the app under Robolectric, its host here, with the stand-ins of stubs/: the device and
 * the game servers. It launches MainActivity as the launcher would and prints what the screen
 * shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = main.get();
        Host.idleUntil(() -> true, 1000);
        System.out.println("=== The app's screen ===");
        System.out.println(Host.dump(activity));
    }
}
