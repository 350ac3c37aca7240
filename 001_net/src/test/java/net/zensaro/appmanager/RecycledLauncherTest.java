/*
 * Opening RecycledLauncherActivity must show a dialog titled "Recycle bin" with a Cancel button,
 * and Cancel must dismiss the dialog and finish the activity.
 */
package net.zensaro.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecycledLauncherTest {

    @Test
    public void showsItsDialogAndCancelClosesTheScreen() {
        RecycledLauncherActivity activity = Robolectric.buildActivity(RecycledLauncherActivity.class).setup().get();
        // The newest dialog is the one the activity showed during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Recycle bin", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        Button cancel = dialog.findViewById(R.id.dialog_cancel);
        assertEquals("Cancel", cancel.getText().toString());

        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
