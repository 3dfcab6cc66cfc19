/*
 * Robolectric test of the map's update offer: with the installed version code at 0, the top banner
 * must show the update title and be visible, and clicking its message must open the store URL the
 * server lists for this build's platform.
 */
package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.start.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Needs neither map nor GPS: runs in both builds. */
@RunWith(RobolectricTestRunner.class)
public class UpdateBannerTest {
    @Rule
    public final TestRule device = Device.rule();

    @Test
    public void mapOffersTheStoreWhenTheServerReportsANewerVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits Robolectric's package info before the map launches, so the app reads 0 as its own
        // version code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
        String user = Device.signedIn("+38761500005");
        Activity map = Device.launch();
        TextView title = map.findViewById(R.id.topBannerTitle);
        Device.waitFor(() -> title.getText().toString().equals(map.getString(R.string.app_update_title)));
        // Runs the main-looper tasks due within the next second before the banner's visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((ActivityMap) map).topBanner.isVisible());

        map.findViewById(R.id.topBannerMessage).performClick();
        String platform = GlobalApplicationClass.isHuawei(map) ? "huawei" : "android";
        // The expected URL comes from the same endpoint for the same user, under the huawei or
        // android key chosen above, so no URL is written into the test.
        String store = Device.server("/versions/get", "{\"user_id\":\"" + user + "\"}").optJSONObject("data")
                .optJSONObject(platform).optString("url");
        Intent opened = shadowOf(map).getNextStartedActivity();
        // Action and data are joined so that a single failed assertion shows both.
        assertEquals(Intent.ACTION_VIEW + " " + store, opened.getAction() + " " + opened.getDataString());
    }
}
