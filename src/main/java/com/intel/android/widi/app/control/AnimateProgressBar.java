/*
 * Shows an indeterminate progress strip made of two stacked image views: a full-width background
 * and a left-aligned fill whose width is animated. After inflation, onFinishInflate adds both
 * views and builds an ObjectAnimator that sets the fill's width through ImageViewSizeHolder,
 * repeating every 2000 ms. onLayout resets the animator's range to 0 to the control's current
 * width whenever that width changes. start and end toggle the fill's visibility and run or stop
 * the animation; both do nothing until inflation has built the animator.
 */
package com.intel.android.widi.app.control;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.intel.android.widi.app.InlineUtil;
import com.intel.android.widi.app.R;

public class AnimateProgressBar extends RelativeLayout {

    public final static String TAG = AnimateProgressBar.class.getSimpleName();
    private ImageView mBackground;

    private ImageView mProgress;

    private ObjectAnimator mProgressWidthAnimator;

    private AnimatorSet mAnimatorSet;

    /**
     * Last laid-out width; starting at 0 means the first layout with a non-zero width sets the
     * animator range.
     */
    private int mWidth = 0;

    /**
     * Target object for the animator, giving it a setWidth that resizes the fill view.
     */
    private ImageViewSizeHolder mProgressSizeHolder;

    public AnimateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // initially background is blank
        mBackground = new ImageView(getContext());
        // FIT_XY stretches the drawable to whatever bounds the layout gives, so the image keeps up
        // with the changing fill width.
        mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        mBackground.setImageResource(R.drawable.ic_link_bgrnd_blank);
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bgLayoutParams.addRule(ALIGN_PARENT_LEFT);
        bgLayoutParams.addRule(CENTER_VERTICAL);
        addView(mBackground, bgLayoutParams);

        // progress fill is laid over the background, aligned to the left
        mProgress = new ImageView(getContext());
        mProgress.setScaleType(ImageView.ScaleType.FIT_XY);
        mProgress.setImageResource(R.drawable.ic_link_fill_connecting);
        LayoutParams fgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fgLayoutParams.addRule(ALIGN_PARENT_LEFT);
        fgLayoutParams.addRule(CENTER_VERTICAL);
        addView(mProgress, fgLayoutParams);
        super.onFinishInflate();

        // Runs after mProgress exists, because initAnimatorSet builds nothing while mProgress is
        // null.
        initAnimatorSet();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: l = 10 and r = 310 give 300, so each cycle grows the fill from 0 to 300 pixels.
        int width = r - l;
        if (width != mWidth) {
            mWidth = width;
            InlineUtil.Leg.d(false, TAG, "set current ctrl width: " + mWidth);
            // Replaces the 0 to 0 placeholder range set in initAnimatorSet; until this runs, the
            // animation keeps the fill at zero width.
            mProgressWidthAnimator.setIntValues(0, mWidth);
        }
    }

    private void initAnimatorSet() {
        InlineUtil.Leg.d(false, TAG, "initAnimatorSet()");
        if (mProgress != null) {
            mProgressSizeHolder = new ImageViewSizeHolder(mProgress);
            mProgressWidthAnimator = ObjectAnimator
                   .ofInt(mProgressSizeHolder, "width", 0, 0);
            // Repeats until end() is called, restarting from 0 on each cycle.
            mProgressWidthAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mProgressWidthAnimator.setDuration(2000);

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(mProgressWidthAnimator);
        }
    }

    public void start() {
        if (mAnimatorSet != null) {
            mProgress.setVisibility(View.VISIBLE);
            mAnimatorSet.start();
        }
    }

    public void end() {
        if (mAnimatorSet != null) {
            mProgress.setVisibility(View.INVISIBLE);
            // Ending an AnimatorSet jumps its animators to their end values, so the fill is hidden
            // first.
            mAnimatorSet.end();
        }
    }

    public void setProgressDrawable(int res) {
        if (mProgress != null) {
            mProgress.setImageResource(res);
        }
    }

    public void setBackgroundDrawable(int res) {
        if (mBackground != null) {
            mBackground.setImageResource(res);
        }
    }

    public class ImageViewSizeHolder {

        ImageView mView;

        public ImageViewSizeHolder(ImageView view) {
            mView = view;
        }

        public void setWidth(int width) {
            // Writes straight into the view's existing layout params, which exist once the view is
            // added in onFinishInflate, then asks for a new layout to apply the width.
            mView.getLayoutParams().width = width;
            mView.requestLayout();
        }

    }

}
