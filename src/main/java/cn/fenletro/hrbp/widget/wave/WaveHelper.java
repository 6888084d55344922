/*
 * Builds three ValueAnimators once, each writing one ratio into the WaveView on every frame. shift
 * loops from 0 to 1 every second. level rises once from 0 to 0.5 over ten seconds. amplitude
 * swings between nearly 0 and 0.05, five seconds each way. start, pause, cancel and release act on
 * all three together, and finished stops start() from replaying the one-shot level animation.
 */
package cn.fenletro.hrbp.widget.wave;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates a WaveView: the waves move sideways without end, the water rises to its level once,
 * and the waves swell and calm again and again.
 */
public class WaveHelper {

    private final WaveView waveView;
    private final List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Animators that have ended; only the level animator's listener adds to it.
     */
    private final List<Animator> finished = new ArrayList<>();

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
        initAnimation();
    }

    private void initAnimation() {
        ValueAnimator shift = ValueAnimator.ofFloat(0f, 1f);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(1000);
        shift.setInterpolator(new LinearInterpolator());
        shift.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
            }
        });
        animators.add(shift);

        ValueAnimator level = ValueAnimator.ofFloat(0f, 0.5f);
        level.setDuration(10000);
        level.setInterpolator(new DecelerateInterpolator());
        level.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setWaterLevelRatio((Float) animation.getAnimatedValue());
            }
        });
        level.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finished.add(animation);
            }
        });
        animators.add(level);

        ValueAnimator amplitude = ValueAnimator.ofFloat(0.0001f, 0.05f);
        amplitude.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE with INFINITE repeat plays up to 0.05 and back down, endlessly.
        amplitude.setRepeatMode(ValueAnimator.REVERSE);
        amplitude.setDuration(5000);
        amplitude.setInterpolator(new LinearInterpolator());
        amplitude.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setAmplitudeRatio((Float) animation.getAnimatedValue());
            }
        });
        animators.add(amplitude);
    }

    /**
     * Starts the waves, or resumes them after pause.
     */
    public void start() {
        for (ValueAnimator animator : animators) {
            // Paused animators resume where they stopped. Running ones are left alone, and an
            // ended level animator is skipped, so the water is not refilled.
            if (animator.isPaused()) {
                animator.resume();
            } else if (!animator.isStarted() && !finished.contains(animator)) {
                animator.start();
            }
        }
    }

    public void pause() {
        for (Animator animator : animators) {
            animator.pause();
        }
    }

    /**
     * Stops the waves; start runs them again from the beginning.
     */
    public void cancel() {
        for (Animator animator : animators) {
            animator.cancel();
        }
        // Cleared after the cancels, because cancelling a running level animator also fires
        // onAnimationEnd, which adds it to finished.
        finished.clear();
    }

    public void release() {
        cancel();
        for (ValueAnimator animator : animators) {
            // Drops the update callbacks that reference waveView. With the list emptied, later
            // start, pause or cancel calls do nothing.
            animator.removeAllUpdateListeners();
        }
        animators.clear();
    }
}
