package com.gallelio.slidingmenu.ui.yxapi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YixinCallbackTest {

    @Test
    public void yixinMessageIsTakenWithoutOpeningAnything() {
        YXEntryActivity entry = Robolectric.buildActivity(YXEntryActivity.class, new Intent()).setup().get();
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }
}
