/*
 * Runs the single start test through JUnit from an ordinary main method, so the app can be
 * launched under Robolectric from the command line; failures are printed and turned into the
 * process exit code.
 */
package com.welnovo.cammeo.wizi.start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: starts the server stand-in, has Robolectric launch the app as a phone's
 * launcher does, and prints the screen that results.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Set before JUnitCore runs, so Robolectric sees it when the runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // 0 on success and 1 on any failure lets a calling script check the result; System.exit
        // also ends any threads the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // Device.launch returns the activity the launcher intent ends on.
        Activity screen = Device.launch();
        System.out.println("=== Screen ===\n" + Device.screen(screen));
    }
}
