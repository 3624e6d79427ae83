package com.gallelio.slidingmenu.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationCollectorTest {

    @Test
    public void locateWithAFixTakesLongitudeFirstAndKeepsItAsTheGpsPosition() {
        DataHolder holder = new LocationCollector(RuntimeEnvironment.getApplication())
                .locate(113.26, 23.13, 30f);
        assertEquals(23.13, holder.getGps().getLatitude(), 0);
        assertEquals(113.26, holder.getGps().getLongitude(), 0);
        assertEquals(30f, holder.getGps().getAccuracy(), 0);
    }
}
