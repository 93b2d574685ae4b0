/*
 * Tests the launcher's outward navigation. The more button opens a Play Store developer page, and
 * back starts ExitActivity for a result, with the launcher finishing only when that result is
 * RESULT_OK. back drives both key events, checks the started intent and builds the exit screen
 * from it, so its button clicks can be tested.
 */
package com.ralrodor.fire.photoframes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.ralrodor.fire.photoframes.activity.LauncherActivity;
import com.ralrodor.fire.photoframes.exitpage.ExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.ralrodor.fire.photoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherNavigationTest {

    /** Presses back on the launcher and opens the exit page it asks for, with code 40. */
    private static ExitActivity back(LauncherActivity launcher) {
        // A full press, down then up, goes through the activity's key dispatch.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(40, started.requestCode);
        // Building ExitActivity from the very intent the launcher started lets the tests hand
        // exit.getIntent() back to receiveResult, which matches it to request code 40.
        return Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
    }

    @Test
    public void moreOpensDeveloperStorePage() {
        LauncherActivity launcher = launch();
        click(launcher, R.id.more);
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en"), view.getData());
    }

    @Test
    public void backAsksBeforeExitAndOnlyYesFinishesLauncher() {
        LauncherActivity launcher = launch();

        ExitActivity exit = back(launcher);
        click(exit, R.id.exit_no);
        assertTrue(exit.isFinishing());
        // No must not answer RESULT_OK; the launcher stays open on any other code.
        assertNotEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(launcher).receiveResult(exit.getIntent(), shadowOf(exit).getResultCode(), null);
        assertFalse(launcher.isFinishing());

        // A second back press must open a fresh exit page, and only its Yes, with RESULT_OK,
        // finishes the launcher.
        exit = back(launcher);
        click(exit, R.id.exit_yes);
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(launcher).receiveResult(exit.getIntent(), Activity.RESULT_OK, null);
        assertTrue(launcher.isFinishing());
    }
}
