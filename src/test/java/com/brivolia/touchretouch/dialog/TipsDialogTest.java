/*
 * Builds a plain Activity with Robolectric as the dialog's host and drives a TipsDialog through
 * its two buttons. The main looper is idled after each click so posted work has run before the
 * asserts.
 */
package com.brivolia.touchretouch.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brivolia.touchretouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    /**
     * Texts set before the first show appear once it shows; confirm goes to the listener, which
     * decides about closing, and cancel without a listener just closes the dialog.
     */
    @Test
    public void confirmCallsItsListenerAndCancelWithoutOneCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TipsDialog dialog = new TipsDialog(host);
        dialog.setMessage("Leave without saving?");
        dialog.setSaveText("Save");
        dialog.setNoTipText("Leave");
        // A one-element array gives the lambda a counter it can change, since a captured local
        // must be effectively final.
        int[] confirmed = {0};
        dialog.setConfirmListener(() -> confirmed[0]++);
        dialog.show();
        assertEquals("Leave without saving?", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Save", ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        assertEquals("Leave", ((TextView) dialog.findViewById(R.id.tvCancel)).getText().toString());

        dialog.findViewById(R.id.tvConfirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, confirmed[0]);
        // The dialog is still showing after confirm because the listener here does not close it.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tvCancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The count stays 1, so cancel does not reach the confirm listener.
        assertEquals(1, confirmed[0]);
    }
}
