package com.welnovo.cammeo.wizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.start.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndComplaintsTest {

    /** A finished, rated ride from Ferhadija 10 to the airport, then the app opened on its ride history. */
    static Activity rideHistory(String phone) {
        String user = Device.signedIn(phone);
        int ride = Device.server("/registerService", "{\"user_id\":\"" + user + "\",\"from_address\":\"Ferhadija\","
                + "\"from_house_no\":\"10\",\"from_city\":\"Sarajevo\",\"from_lat\":43.8591,\"from_lng\":18.4260,"
                + "\"destinations\":\"[{\\\"street\\\":\\\"Kurta Schorka\\\",\\\"house_no\\\":\\\"36\\\",\\\"city\\\":\\\"Sarajevo\\\","
                + "\\\"lat\\\":43.8246,\\\"lng\\\":18.3315}]\",\"countries_groups_id\":1,\"passenger_count\":1,\"details\":\"\","
                + "\"is_order\":0,\"order_time_arrival\":\"1970-01-01 00:00:00\",\"partners_id\":0,\"price\":0,\"voucher\":\"\","
                + "\"cards_id\":0,\"payment_method\":\"G\",\"services_types_id\":1}").optInt("id");
        Device.control("/_control/ride?services_id=" + ride + "&status=accepted");
        Device.control("/_control/ride?services_id=" + ride + "&status=finished");
        Device.server("/rateDriver", "{\"user_id\":\"" + user + "\",\"countries_groups_id\":1,\"services_id\":" + ride
                + ",\"rating\":4,\"comment\":\"\"}");
        return fromDrawer(R.id.menuRideHistory);
    }

    /** Starts the app of the user signed in on this phone and opens a drawer item once the map knows its region. */
    static Activity fromDrawer(int menuItem) {
        Activity map = Device.launch();
        assertTrue(Device.screen(map), map instanceof ActivityMap);
        Device.waitFor(() -> ((ActivityMap) map).serviceHolder != null);
        map.findViewById(R.id.imgMenu).performClick();
        map.findViewById(menuItem).performClick();
        return Device.next(map);
    }

    @Test
    public void rideHistoryListsFinishedRideAndDetailsShowPriceRouteDriver() {
        Activity history = rideHistory("+38761800001");
        ListView list = history.findViewById(R.id.lvServices);
        Device.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.btnDetails).performClick();
        Activity details = Device.next(history);

        String screen = Device.screen(details);
        assertTrue(screen, screen.contains("Ferhadija 10") && screen.contains("Kurta Schorka 36"));
        assertTrue(screen, screen.contains("Amir Hodzic") || screen.contains("Lejla Kovac"));
        assertTrue(((TextView) details.findViewById(R.id.tvPrice)).getText().toString().endsWith(" BAM"));
    }
}
