/*
 * Parses one ride-status JSON whose driver has no picture, and checks that driver_image_url comes
 * out empty while queue_message is still read.
 */
package com.welnovo.cammeo.wizi.api.responses;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A ride's status as the map's poll reads it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStatusResponseTest {
    @Test
    public void aDriverWithoutAPictureKeepsTheRestOfTheStatus() throws Exception {
        // The keys are unquoted and the strings use single quotes, which org.json's lenient parser
        // accepts.
        ServiceStatusResponse status = new ServiceStatusResponse().ParseJSON(new JSONObject("{response: 'ok', service: {},"
                + " driver: {worker: 'Amir Hodzic', driver_rating: 4.5}, queue_message: 'You are next'}"));
        assertEquals("", status.service.driver_image_url);
        assertEquals("You are next", status.queueMessage);
    }
}
