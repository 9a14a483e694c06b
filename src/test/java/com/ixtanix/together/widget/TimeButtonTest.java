/*
 * Checks that TimeButton.start disables the button and counts down once a second on the main
 * looper from 60, then enables it again and puts back the text it had before.
 */
package com.ixtanix.together.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeButtonTest {

    @Test
    public void startCountsDownSixtySecondsThenRestores() {
        TimeButton button = new TimeButton(RuntimeEnvironment.getApplication(), null);
        // This text, set before start, is what the button must show again once the countdown ends.
        button.setText("获取验证码");
        button.start();
        // idle runs the tasks already due without moving the paused clock, so the first shown
        // value is 60.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        assertEquals("60秒", button.getText().toString());
        // idleFor moves the looper clock ahead, so 20 seconds take the count from 60 to 60 - 20 =
        // 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("40秒", button.getText().toString());
        // 41 more seconds make 61 in all, beyond the 60 the countdown lasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
