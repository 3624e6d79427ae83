package com.gallelio.slidingmenu.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The text a screen shows: every TextView under a view, the rows of its lists drawn through their adapters. */
public final class ScreenText {

    private ScreenText() {
    }

    public static String of(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The position in list of the first row whose text holds text, or -1. */
    public static int row(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (of(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The view of id inside the first row of list that holds one, or null. */
    public static View find(AdapterView<?> list, int id) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View found = adapter.getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses the row of list whose text holds text, drawn into a parent of its own as a shown row has one. */
    public static void longPress(AdapterView<?> list, String text) {
        View row = list.getAdapter().getView(row(list, text), null, list);
        new FrameLayout(list.getContext()).addView(row);
        row.performLongClick();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, list), sb);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
