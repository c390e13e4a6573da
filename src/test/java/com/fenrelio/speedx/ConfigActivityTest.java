/*
 * Checks ConfigActivity, a dialog whose pages sit in a ViewFlipper. Choices made on the first page
 * are saved only when Next is pressed on the last page, which also closes the dialog.
 * GameConfig.load then reads them back, and a second dialog shows the saved choices already
 * selected.
 */
package com.fenrelio.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.fenrelio.testing.GLTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GLTestRunner.class)
public class ConfigActivityTest {

    @Test
    public void settingsAreSavedOnLastPageAndLoadedBack() {
        // A bare Activity serves as the host, so the dialog runs on its own without the game
        // around it.
        Activity activity = Robolectric.setupActivity(Activity.class);
        ConfigActivity dialog = new ConfigActivity(activity);
        dialog.show();
        ((RadioGroup) dialog.findViewById(R.id.speed_limit_group)).check(R.id.speed_limit_50);
        ((CheckBox) dialog.findViewById(R.id.cb_sound)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_cheats)).setChecked(true);

        ViewFlipper flipper = dialog.findViewById(R.id.tutorial_flipper);
        dialog.findViewById(R.id.tutorial_button_next).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        dialog.findViewById(R.id.tutorial_button_previous).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // The Previous button is disabled on the first page.
        assertFalse(dialog.findViewById(R.id.tutorial_button_previous).isEnabled());
        // Twenty presses are more than enough to pass the last page; the bound stops the loop if
        // the dialog never closes.
        for (int i = 0; i < 20 && dialog.isShowing(); i++) {
            dialog.findViewById(R.id.tutorial_button_next).performClick();
        }
        // Idling runs any work the dismissal posted before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        GameConfig config = GameConfig.load(activity);
        assertEquals(50, config.speedLimit);
        assertTrue(config.soundEnabled);
        assertTrue(config.cheatsEnabled);
        // Music was never ticked, so it loads as false.
        assertFalse(config.musicEnabled);

        ConfigActivity again = new ConfigActivity(activity);
        again.show();
        assertEquals(R.id.speed_limit_50,
                ((RadioGroup) again.findViewById(R.id.speed_limit_group)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_cheats)).isChecked());
    }
}
