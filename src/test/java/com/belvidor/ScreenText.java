package com.belvidor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Reads the snackbars an activity's window shows. */
final class ScreenText {
    private ScreenText() {
    }

    /** Waits (as BackendTestBase.waitFor does) until a snackbar with this text is on the activity's window. */
    static void waitForSnackbar(Activity activity, String text) {
        BackendTestBase.waitFor("snackbar \"" + text + "\"", () -> shows(activity.getWindow().getDecorView(), text));
    }

    private static boolean shows(View v, String text) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
