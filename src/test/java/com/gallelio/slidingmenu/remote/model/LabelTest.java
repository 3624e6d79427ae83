package com.gallelio.slidingmenu.remote.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelTest {

    @Test
    public void fromJsonKeepsSelectedOnNullButRejectsNullType() throws Exception {
        Label label = new Label();
        label.fromJson(new JSONObject("{\"id\":\"7\",\"labelName\":\"育肥\",\"labelType\":2,\"selected\":1}"));
        label.fromJson(new JSONObject("{\"selected\":null}"));
        assertEquals("7", label.getId());
        assertEquals(2, label.getLabelType());
        assertEquals(1, label.getSelected());
        try {
            label.fromJson(new JSONObject("{\"labelType\":null}"));
            throw new AssertionError("a null labelType must be refused");
        } catch (JSONException expected) {
            assertEquals(2, label.getLabelType());
        }
    }
}
