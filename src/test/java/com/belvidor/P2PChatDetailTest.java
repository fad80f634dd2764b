/*
 * Starts the P2PChatDetail activity on its own, checks that its header reads "Chat" with a
 * trailing space, and checks that the back icon finishes it.
 */
package com.belvidor;

import android.widget.TextView;

import com.belvidor.Fragments.P2PChatDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 23: the P2PChatDetail screen nothing opens: its title, then back. */
public class P2PChatDetailTest extends BackendTestBase {

    @Test
    public void opensWithItsTitleAndGoesBack() {
        P2PChatDetail chat = Robolectric.buildActivity(P2PChatDetail.class).setup().get();
        assertEquals("Chat ", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        chat.findViewById(R.id.img_back).performClick();
        assertTrue(chat.isFinishing());
    }
}
