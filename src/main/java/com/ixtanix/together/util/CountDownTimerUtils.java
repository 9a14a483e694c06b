package com.ixtanix.together.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down the wait for a new verification code: the hint shows the seconds left and the
 * button is off until the end, when both are as they were.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView hint;
    private final TextView button;
    private final CharSequence hintText;

    public CountDownTimerUtils(TextView hint, TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.hint = hint;
        this.button = button;
        this.hintText = hint.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        hint.setText(millisUntilFinished / 1000 + "秒后可获取语音验证码");
    }

    @Override
    public void onFinish() {
        hint.setText(hintText);
        button.setEnabled(true);
    }
}
