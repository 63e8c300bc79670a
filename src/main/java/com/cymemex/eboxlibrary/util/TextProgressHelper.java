package com.cymemex.eboxlibrary.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

/**
 * Shows the texts one after the other on the TextView, with a growing row of dots, while the View
 * spins; the last text stays until isCanceled() is true.
 */
public abstract class TextProgressHelper {
    private static final long TICK = 400;
    private static final int TICKS_PER_TEXT = 8;
    private final TextView textView;
    private final View view;
    private final String[] texts;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int tick;

    public TextProgressHelper(TextView textView, View view, String... texts) {
        this.textView = textView;
        this.view = view;
        this.texts = texts;
    }

    public abstract boolean isCanceled();

    public void start() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
        next.run();
    }

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (isCanceled()) {
                view.clearAnimation();
                return;
            }
            // e.g. tick 9 shows the second text with one dot.
            StringBuilder text = new StringBuilder(texts[Math.min(tick / TICKS_PER_TEXT, texts.length - 1)]);
            for (int i = 0; i < tick % 4; i++) {
                text.append('.');
            }
            textView.setText(text);
            tick++;
            handler.postDelayed(this, TICK);
        }
    };
}
