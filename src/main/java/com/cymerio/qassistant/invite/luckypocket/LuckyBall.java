/*
 * Draws a floating, draggable lucky-pocket ball made of stacked glow, cover and body layers, plus
 * a countdown panel that flips with a second panel. The view takes every touch itself. The inner
 * touch listener pulses the ball on press, moves it on drag, snaps it to a side edge on release,
 * and then either collapses it and starts the flip cycle or fires a click or long click. Pocket
 * status from setLuckyPocketInfo chooses between the countdown and the opened view. All delayed
 * flip steps go through one main-thread handler whose queue is cleared whole, so each newly
 * scheduled step drops any pending one. Flip steps continue only while the view is fully opaque,
 * so the idle fade to half opacity halts the cycle and stopMainAnimations restores it.
 */
package com.cymerio.qassistant.invite.luckypocket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cymerio.framework.commonutil.DimenConverter;
import com.cymerio.qassistant.R;
import com.cymerio.qassistant.invite.luckypocket.model.LuckyPocket;
import com.cymerio.ui.widget.CountDownText;

import java.util.HashSet;
import java.util.Set;

/**
 * A RelativeLayout that acts as its own click, long-click and touch listener; the layout is
 * inflated into it by initView from the constructor.
 */
public class LuckyBall extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Static, so every instance shares it; initView overwrites the default 10 with the platform's
     * scaled touch slop.
     */
    public static int touchSlop = 10;
    /**
     * Display size in pixels, read once in initView and used as the bounds that snapToEdge keeps
     * the ball inside.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Set in initView to 86 by 105 dp in pixels; dragging and snapping lay the view out with
     * exactly this size.
     */
    public int ballWidth = 0;
    public int ballHeight = 0;

    public View bodyView;
    public View glowView;
    public View openedView;
    public View flipView;
    public View coverView;
    public CountDownText countDownText;
    /**
     * Holds the edge-snap animation built by snapToEdge.
     */
    public AnimatorSet mainAnimator = null;
    /**
     * Holds the press animation started by startPulse.
     */
    public AnimatorSet pulseAnimator = null;
    /**
     * Collects the playRound and collapse sets so cancelTapAnimations can stop them together.
     */
    public Set<AnimatorSet> tapAnimators = new HashSet<>();
    /**
     * Collects the flip sets from openNext and flipToCountdownNow, which cancelRotateAnimations
     * stops.
     */
    public Set<AnimatorSet> rotateAnimators = new HashSet<>();
    public ViewPropertyAnimator fadeAnimator = null;

    /**
     * Pixel offsets that the cover and body slide down by in the pressed pose; initView replaces
     * both defaults with 25 dp and 15 dp.
     */
    public float coverTranslationY = 45;
    public float bodyTranslationY = 45;
    /**
     * Counts pocket updates up to 1, so the intro rounds play only on the first update, and that
     * update also gets the longer 5000 ms delay before the flip cycle.
     */
    public int initCount = 0;
    /**
     * The single queue for delayed openNext and flipToCountdownNow steps; several methods clear it
     * wholesale.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public LuckyStateCallback callback;

    public LuckyBall(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops every animation and drops queued flip steps so nothing keeps driving the views
        // after detach.
        stopMainAnimations();
        cancelTapAnimations();
        cancelRotateAnimations();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps touches away from the children and routes them to this view's own
        // touch listener.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The route is opened from collapse's end listener, so navigation waits until the ball is
        // back in its rest pose.
        collapse(() -> ARouter.getInstance().build("/invite/luckypocket").navigation());
    }

    @Override
    public boolean onLongClick(View v) {
        // Collapses the ball and starts the flip cycle with no delay; showPocketAfter still does
        // nothing if the opened view is showing or the ball is faded.
        collapse(null);
        showPocketAfter(0);
        return true;
    }

    public void setCallback(LuckyStateCallback callback) {
        this.callback = callback;
    }

    public static int getTouchSlop() {
        return touchSlop;
    }

    public void setLuckyPocketInfo(LuckyPocket pocket) {
        // Status 1 starts the countdown from the pocket's remaining time and schedules the flip
        // cycle. Statuses 2 and 4 stop and hide the countdown and show the opened view. Other
        // statuses change no view.
        if (pocket.getStatus() == 1) {
            countDownText.setup(pocket.getLeftTime());
            openedView.setVisibility(INVISIBLE);
            showPocketAfter(initCount >= 1 ? 1000 : 5000);
        } else if (pocket.getStatus() == 2 || pocket.getStatus() == 4) {
            countDownText.cancelCountDown();
            countDownText.setVisibility(INVISIBLE);
            flipView.setVisibility(INVISIBLE);
            openedView.setVisibility(VISIBLE);
        }
        // The first update plays playRound(2, 1000): rounds with count 2 and 1 fade out, and the
        // count-0 round ends with startIdleFade.
        if (initCount < 1) {
            playRound(2, 1000);
            initCount++;
        }
    }

    /**
     * Brings the cover from the pressed pose back to scale 1 and offset 0 over 800 ms. With
     * fadeOut it then fades the cover out over a further 800 ms and, at the end, puts it back into
     * the pressed pose (0.5 by 0.7, shifted down) at full alpha, ready for the next round.
     */
    public final AnimatorSet buildCoverAnimator(final boolean fadeOut) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translateCover = ObjectAnimator.ofFloat(coverView, "translationY", 0);
        ObjectAnimator scaleCoverX = ObjectAnimator.ofFloat(coverView, "scaleX", 1);
        ObjectAnimator scaleCoverY = ObjectAnimator.ofFloat(coverView, "scaleY", 1);
        // The set's 800 ms duration is applied to every child, including the alpha animator added
        // below.
        AnimatorSet.Builder builder = set.setDuration(800).play(translateCover).with(scaleCoverX).with(scaleCoverY);
        if (fadeOut) {
            ObjectAnimator alphaCover = ObjectAnimator.ofFloat(coverView, "alpha", 0).setDuration(800);
            builder.before(alphaCover);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (fadeOut) {
                    coverView.setScaleX(0.5f);
                    coverView.setScaleY(0.7f);
                    coverView.setTranslationY(coverTranslationY);
                }
                coverView.setAlpha(1);
            }
        });
        return set;
    }

    /**
     * Same as buildCoverAnimator but for the body, whose pressed pose is 0.7 by 0.7 shifted by
     * bodyTranslationY. These values match the pose startPulse animates to.
     */
    public final AnimatorSet buildBodyAnimator(final boolean fadeOut) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator translateBodyY = ObjectAnimator.ofFloat(bodyView, "translationY", 0);
        ObjectAnimator scaleBodyX = ObjectAnimator.ofFloat(bodyView, "scaleX", 1);
        ObjectAnimator scaleBodyY = ObjectAnimator.ofFloat(bodyView, "scaleY", 1);

        AnimatorSet.Builder builder = set.setDuration(800).play(translateBodyY).with(scaleBodyX).with(scaleBodyY);
        if (fadeOut) {
            ObjectAnimator alphaBody = ObjectAnimator.ofFloat(bodyView, "alpha", 0).setDuration(800);
            builder.before(alphaBody);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (fadeOut) {
                    bodyView.setScaleX(0.7f);
                    bodyView.setScaleY(0.7f);
                    bodyView.setTranslationY(bodyTranslationY);
                    bodyView.setAlpha(1);
                }
                bodyView.setAlpha(1);
            }
        });
        return set;
    }

    /**
     * Glow grows to 1.3 wide and 1.1 tall over 500 ms, then returns to 1 over 300 ms; 800 ms in
     * total.
     */
    public final AnimatorSet buildPulseAnimator() {
        AnimatorSet toLarge = new AnimatorSet();
        ObjectAnimator scaleXLarge = ObjectAnimator.ofFloat(glowView, "scaleX", 1.3f);
        ObjectAnimator scaleYLarge = ObjectAnimator.ofFloat(glowView, "scaleY", 1.1f);
        toLarge.setDuration(500).play(scaleXLarge).with(scaleYLarge);

        AnimatorSet toOriginal = new AnimatorSet();
        ObjectAnimator scaleXOriginal = ObjectAnimator.ofFloat(glowView, "scaleX", 1f);
        ObjectAnimator scaleYOriginal = ObjectAnimator.ofFloat(glowView, "scaleY", 1f);
        toOriginal.setDuration(300).play(scaleXOriginal).with(scaleYOriginal);

        AnimatorSet set = new AnimatorSet();
        set.play(toOriginal).after(toLarge);

        return set;
    }

    public final void cancelPulse() {
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
        }
    }

    /**
     * Press feedback: stops the snap and idle fade, which also restores full alpha. Over 1500 ms
     * the glow grows while the cover and body fade out, shrink and slide down into the pressed
     * pose.
     */
    public final void startPulse() {
        stopMainAnimations();
        cancelPulse();
        pulseAnimator = new AnimatorSet();
        ObjectAnimator scaleXLarge = ObjectAnimator.ofFloat(glowView, "scaleX", 1.3f);
        ObjectAnimator scaleYLarge = ObjectAnimator.ofFloat(glowView, "scaleY", 1.1f);
        ObjectAnimator coverAlpha = ObjectAnimator.ofFloat(coverView, "alpha", 0);
        ObjectAnimator coverScaleX1 = ObjectAnimator.ofFloat(coverView, "scaleX", 0.5f);
        ObjectAnimator coverScaleY1 = ObjectAnimator.ofFloat(coverView, "scaleY", 0.7f);
        ObjectAnimator translationCover1 = ObjectAnimator.ofFloat(coverView, "translationY", coverTranslationY);
        ObjectAnimator bodyAlpha = ObjectAnimator.ofFloat(bodyView, "alpha", 0);
        ObjectAnimator bodyScaleX2 = ObjectAnimator.ofFloat(bodyView, "scaleX", 0.7f);
        ObjectAnimator bodyScaleY2 = ObjectAnimator.ofFloat(bodyView, "scaleY", 0.7f);
        ObjectAnimator translationBody = ObjectAnimator.ofFloat(bodyView, "translationY", bodyTranslationY);
        pulseAnimator
                .setDuration(1500)
                .play(scaleXLarge).with(scaleYLarge)
                .with(coverAlpha).with(coverScaleX1)
                .with(coverScaleY1).with(translationCover1)
                .with(bodyAlpha)
                .with(bodyScaleX2).with(bodyScaleY2)
                .with(translationBody);
        pulseAnimator.start();
    }

    public final void cancelTapAnimations() {
        // Cancelling fires each set's end listener, and playRound's listener starts a new round
        // and adds it to tapAnimators, so the loop walks a copy.
        for (AnimatorSet set : new HashSet<>(tapAnimators)) {
            if (set != null && set.isRunning()) {
                set.cancel();
            }
        }
    }

    /**
     * One intro round: the glow pulse, then the cover and body restore together, after the given
     * start delay. A positive count makes the round fade out and chain to count - 1 with no delay,
     * so count 2 gives three rounds of 2400, 2400 and 1600 ms before the idle fade.
     */
    public final void playRound(final int count, long delay) {
        stopMainAnimations();
        final boolean last = count > 0;
        AnimatorSet set = new AnimatorSet();
        set.play(buildCoverAnimator(last)).with(buildBodyAnimator(last)).after(buildPulseAnimator());
        // The start delay applies only to the outer set, so only the first round of a chain waits.
        set.setStartDelay(delay);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (count > 0) {
                    playRound(count - 1, 0);
                } else {
                    startIdleFade();
                }
            }
        });
        tapAnimators.add(set);
    }

    /**
     * Besides cancelling the snap and idle fade, resets alpha to 1, which re-enables the opacity
     * checks in showPocketAfter, openNext and flipToCountdownNow.
     */
    public final void stopMainAnimations() {
        if (mainAnimator != null && mainAnimator.isRunning()) {
            mainAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        setAlpha(1);
    }

    /**
     * Cancels the press and intro animations and returns glow, cover and body to their rest
     * values. When it ends it starts the idle fade and then runs the optional runnable, in the
     * order the listeners were added.
     */
    public final void collapse(Runnable runnable) {
        cancelPulse();
        cancelTapAnimations();
        // the further the glow is still enlarged, the longer the way back takes
        double progress = (glowView.getScaleY() - 1f) / 0.1;

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleGlowXOriginal = ObjectAnimator.ofFloat(glowView, "scaleX", 1f);
        ObjectAnimator scaleGlowYOriginal = ObjectAnimator.ofFloat(glowView, "scaleY", 1f);

        ObjectAnimator coverAlpha = ObjectAnimator.ofFloat(coverView, "alpha", 1);
        ObjectAnimator coverScaleX1 = ObjectAnimator.ofFloat(coverView, "scaleX", 1f);
        ObjectAnimator coverScaleY1 = ObjectAnimator.ofFloat(coverView, "scaleY", 1f);
        ObjectAnimator translationCover1 = ObjectAnimator.ofFloat(coverView, "translationY", 0f);

        ObjectAnimator bodyAlpha = ObjectAnimator.ofFloat(bodyView, "alpha", 1);
        ObjectAnimator bodyScaleX2 = ObjectAnimator.ofFloat(bodyView, "scaleX", 1);
        ObjectAnimator bodyScaleY2 = ObjectAnimator.ofFloat(bodyView, "scaleY", 1);
        ObjectAnimator translationBody = ObjectAnimator.ofFloat(bodyView, "translationY", 0);
        long duration = (long) (progress * 500);
        set.setDuration(duration).play(scaleGlowXOriginal).with(scaleGlowYOriginal)
                .with(coverAlpha).with(coverScaleX1)
                .with(coverScaleY1)
                .with(translationCover1)
                .with(bodyAlpha)
                .with(bodyScaleX2).with(bodyScaleY2)
                .with(translationBody);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startIdleFade();
            }
        });
        if (runnable != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    runnable.run();
                }
            });
        }
        tapAnimators.add(set);
    }

    /**
     * Turns raw touch events into drag, snap, click and long click; it is installed as this view's
     * own touch listener and returns true for every event.
     */
    private class DragViewOnTouchListener implements OnTouchListener {

        /**
         * Screen-space position of the last handled touch; raw coordinates stay valid while the
         * view itself moves.
         */
        public PointF lastTouch = new PointF();
        public boolean isDragging = false;
        public long downTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float mx = event.getRawX();
            float my = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    lastTouch.x = mx;
                    lastTouch.y = my;
                    isDragging = false;
                    startPulse();
                    cancelRotateAnimations();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging begins once the finger leaves the press point by at least the touch
                    // slop on either axis; after that every move follows the finger.
                    if (!isDragging && (Math.abs(mx - lastTouch.x) >= getTouchSlop()
                            || Math.abs(my - lastTouch.y) >= getTouchSlop())) {
                        isDragging = true;
                    }
                    if (isDragging) {
                        int dx = (int) (mx - lastTouch.x);
                        int dy = (int) (my - lastTouch.y);
                        lastTouch.x = mx;
                        lastTouch.y = my;
                        // Moves the view by the finger's delta since the last event while keeping
                        // its fixed size; lastTouch advances so deltas never add up twice.
                        int left = getLeft() + dx;
                        int right = left + ballWidth;
                        int top = getTop() + dy;
                        int bottom = top + ballHeight;
                        layout(left, top, right, bottom);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Snapping runs on every release, whether or not the ball was dragged.
                    snapToEdge(v);
                    if (isDragging) {
                        isDragging = false;
                        collapse(null);
                        showPocketAfter(0);
                    } else {
                        // a press held longer than a second counts as a long click
                        if (System.currentTimeMillis() - downTime > 1000) {
                            performLongClick();
                        } else {
                            performClick();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Computes the target bounds and animates the view's left, right, top and bottom there
         * over 800 ms, then restarts the idle fade.
         */
        public final void snapToEdge(View v) {
            int left = v.getLeft();
            int right = v.getRight();
            int top = v.getTop();
            int bottom = v.getBottom();
            boolean needAnim = false;

            // stick to the nearer side edge and keep the ball inside the screen
            if (left < 0) {
                left = 0;
                right = left + ballWidth;
                needAnim = true;
            } else if (left <= 0) {
                needAnim = false;
            } else {
                if (left > (screenWidth / 2)) {
                    right = screenWidth;
                    left = right - ballWidth;
                } else {
                    left = 0;
                    right = left + ballWidth;
                }
                needAnim = true;
            }
            // The vertical clamps and the final right-edge clamp apply after the side snap, so
            // they can still turn on the animation when left is 0.
            if (bottom > screenHeight) {
                bottom = screenHeight;
                top = bottom - ballHeight;
                needAnim = true;
            }
            if (top < 0) {
                top = 0;
                bottom = top + ballHeight;
                needAnim = true;
            }
            if (right > screenWidth) {
                right = screenWidth;
                left = right - ballWidth;
                needAnim = true;
            }
            if (needAnim) {
                stopMainAnimations();
                ObjectAnimator left0Y = ObjectAnimator.ofInt(LuckyBall.this, "left", left);
                ObjectAnimator right0X = ObjectAnimator.ofInt(LuckyBall.this, "right", right);
                ObjectAnimator top0X = ObjectAnimator.ofInt(LuckyBall.this, "top", top);
                ObjectAnimator bottom0Y = ObjectAnimator.ofInt(LuckyBall.this, "bottom", bottom);
                mainAnimator = new AnimatorSet().setDuration(800);

                // Bounces when the current bounds are already on screen and accelerates when part
                // of the ball is off screen.
                if (getLeft() >= 0 && getTop() >= 0 && getBottom() <= screenHeight && getRight() <= screenWidth) {
                    mainAnimator.setInterpolator(new BounceInterpolator());
                } else {
                    mainAnimator.setInterpolator(new AccelerateInterpolator());
                }
                mainAnimator.play(left0Y).with(right0X).with(top0X).with(bottom0Y);
                mainAnimator.start();
                startIdleFade();
            }
        }
    }

    /**
     * After 60 s without interruption the whole view fades linearly to half opacity over 10 s.
     * stopMainAnimations cancels it, and each collapse and snap restarts it.
     */
    public final void startIdleFade() {
        fadeAnimator = animate()
                .alpha(0.5f)
                .setDuration(10 * 1000).setListener(new AnimatorListenerAdapter() {
                    // The resume callback stops the flip cycle and leaves the countdown facing
                    // forward (rotationX 0) and the flip view edge-on (rotationX 90).
                    @Override
                    public void onAnimationResume(Animator animation) {
                        super.onAnimationResume(animation);
                        cancelRotateAnimations();
                        countDownText.setRotationX(0);
                        flipView.setRotationX(90);
                    }
                })
                .setStartDelay(60 * 1000)
                .setInterpolator(new LinearInterpolator());
        fadeAnimator.start();

    }

    /**
     * Turns the flip view edge-on over 1000 ms and then turns the countdown to face forward over
     * the next 1000 ms.
     */
    public final void flipToCountdownNow() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(flipView, "rotationX", 90).setDuration(1000);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(countDownText, "rotationX", 0).setDuration(1000);
        AnimatorSet set = new AnimatorSet();
        set.play(animator1).before(animator2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                countDownText.setRotationX(0);
                flipView.setRotationX(90);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a fully opaque ball schedules the next openNext cycle, 3000 ms later, so a
                // faded ball stops the cycle.
                if (getAlpha() == 1) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> openNext(2), 3000);
                }
            }
        });
        // Clearing existing flips and queued steps first leaves this set as the only running flip.
        cancelRotateAnimations();
        rotateAnimators.add(set);
        set.start();
    }

    /**
     * Turns the flip view to face forward and the countdown edge-on, then queues openNext(2) after
     * the delay. Does nothing when the opened view is visible or the ball is not fully opaque.
     */
    public final void showPocketAfter(long delay) {
        if (openedView.getVisibility() == VISIBLE) {
            return;
        }
        if (getAlpha() != 1) {
            return;
        }
        countDownText.setVisibility(VISIBLE);
        flipView.setVisibility(VISIBLE);
        countDownText.setRotationX(90);
        flipView.setRotationX(0);
        // Drops any queued step so only this new schedule stays pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> openNext(2), delay);
    }

    /**
     * Cancels running flips, then clears the handler.
     */
    public final void cancelRotateAnimations() {
        for (AnimatorSet set : rotateAnimators) {
            if (set != null && set.isRunning()) {
                set.cancel();
            }
        }
        // Cancelling fires openNext's end listener, which can post the next step, so the handler
        // is cleared after the loop to drop those posts too.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * One step of the flip cycle: the flip view scales to 1.2 and back to 1 over 500 ms each. When
     * count reaches 0, the cycle hands over to flipToCountdownNow, which restarts it, so
     * openNext(2) gives three pulses, then the countdown, then a repeat.
     */
    public final void openNext(int count) {
        AnimatorSet large = new AnimatorSet();
        ObjectAnimator largeX = ObjectAnimator.ofFloat(flipView, "scaleX", 1.2f);
        ObjectAnimator largeY = ObjectAnimator.ofFloat(flipView, "scaleY", 1.2f);
        large.setDuration(500).play(largeX).with(largeY);

        AnimatorSet original = new AnimatorSet();
        ObjectAnimator originalX = ObjectAnimator.ofFloat(flipView, "scaleX", 1f);
        ObjectAnimator originalY = ObjectAnimator.ofFloat(flipView, "scaleY", 1f);
        original.setDuration(500).play(originalX).with(originalY);
        AnimatorSet whole = new AnimatorSet();
        // A flip view that is not facing forward is turned back first: the countdown goes edge-on,
        // then the flip view faces forward. Each before() call on this builder schedules its
        // animator after rotateCountdown, so rotateFlip, large and original all begin when
        // rotateCountdown ends.
        if (flipView.getRotationX() != 0) {
            ObjectAnimator rotateCountdown = ObjectAnimator.ofFloat(countDownText, "rotationX", 90).setDuration(1000);
            ObjectAnimator rotateFlip = ObjectAnimator.ofFloat(flipView, "rotationX", 0).setDuration(1000);
            whole.play(rotateCountdown).before(rotateFlip).before(large).before(original);
        } else {
            whole.play(large).before(original);
        }
        whole.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                countDownText.setRotationX(0);
                flipView.setRotationX(90);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing first keeps exactly one follow-up step queued.
                handler.removeCallbacksAndMessages(null);
                // An opaque ball posts the next pulse, or the countdown flip after 800 ms once
                // count is 0. A faded ball is left with the countdown showing.
                if (getAlpha() == 1) {
                    if (count > 0) {
                        handler.post(() -> openNext(count - 1));
                    } else {
                        handler.postDelayed(() -> flipToCountdownNow(), 800);
                    }
                } else {
                    countDownText.setRotationX(0);
                    flipView.setRotationX(90);
                }
            }
        });
        cancelRotateAnimations();
        rotateAnimators.add(whole);
        whole.start();
    }

    public final void setupCountDown() {
        countDownText = findViewById(R.id.count_down_text);
        // Formats remaining seconds as hours, minutes and seconds; 3725 gives 1 h, 2 min (125 /
        // 60) and 5 s.
        countDownText.setUiListener(leftTime -> {
            long leftHour = leftTime / 3600;
            long leftMinute = (leftTime - leftHour * 3600) / 60;
            long leftSecond = (leftTime % 60);
            return getContext().getString(R.string.remaining_time, leftHour, leftMinute, leftSecond);
        });
        countDownText.setCountDownListener(new CountDownText.CountDownListener() {
            @Override
            public void onTick(long leftTime) {

            }

            @Override
            public void onFinish() {
                // The callback is optional; nothing is notified when it is unset.
                if (callback != null) {
                    callback.onCountdownFinished();
                }
            }
        });
    }

    public final void initView(Context context) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size and ball size are set before the first layout call, which places the ball in
        // the bottom-right corner.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ballWidth = DimenConverter.dpToPx(getContext(), 86);
        ballHeight = DimenConverter.dpToPx(getContext(), 105);
        // start in the bottom right corner of the screen
        layout(screenWidth - ballWidth, screenHeight - ballHeight, screenWidth, screenHeight);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        coverTranslationY = DimenConverter.dpToPx(getContext(), 25);
        bodyTranslationY = DimenConverter.dpToPx(getContext(), 15);
        // Inflation must come before setupCountDown and the findViewById calls, because those
        // views exist only after it.
        LayoutInflater.from(context).inflate(R.layout.view_lucky_ball, this);
        setupCountDown();
        coverView = findViewById(R.id.cover_view);
        bodyView = findViewById(R.id.body_view);
        glowView = findViewById(R.id.glow_view);
        openedView = findViewById(R.id.opened_view);
        flipView = findViewById(R.id.count_down_container);
        setOnClickListener(this);
        setOnLongClickListener(this);
        setOnTouchListener(new DragViewOnTouchListener());
    }

    /**
     * Receives the countdown-finished event passed on from the countdown listener.
     */
    public interface LuckyStateCallback {
        void onCountdownFinished();
    }
}
