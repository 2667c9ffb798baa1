package stub;

import android.app.Activity;
import android.content.Intent;

import com.drasazo.boostwsvpn.HomeActivity;
import com.drasazo.boostwsvpn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: starts the stub API, launches MainActivity under Robolectric and prints each
 * screen it reaches with its visible texts, until HomeActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        System.out.println("Stub API on " + Host.server().baseUrl());
        Host.prepare();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(screen);
        while (!(screen instanceof HomeActivity)) {
            Intent next = Host.nextStartedActivity();
            screen = Host.launch(next);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.visibleTexts(screen));
    }
}
