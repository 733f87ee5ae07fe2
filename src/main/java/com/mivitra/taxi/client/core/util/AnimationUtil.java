/*
 * Runs view animations: four methods load slide animations from resources and start them on a
 * view, and scrollView builds a TranslateAnimation that shifts a view by its height difference
 * with a second view. For the scroll case, AnimationListeners moves the view's real layout bounds
 * by the same amount once the slide ends. It also keeps the given ImageView unclickable for the
 * length of the slide. The slide helpers can animate one view while changing the visibility of
 * another, so the two ViewGroup arguments need not be the same.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.library.util.Log;

public class AnimationUtil {

	public static void showFromLeft(Context mContext, ViewGroup mView) {
		Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.from_left_to_right);
		mView.startAnimation(slideIn);
	}

	public static void showFromRight(Context mContext, ViewGroup mView) {
		Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.from_right_to_left);
		mView.startAnimation(slideIn);
	}

	/**
	 * The animation runs on view, but mView is the one hidden, and only after the slide finishes,
	 * so it stays visible while view moves.
	 */
	public static void slideUp(Context mContext, ViewGroup view,final ViewGroup mView) {
		Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mView.setVisibility(View.GONE);
			}
		};
		slideUp.setAnimationListener(animationListener);
		view.startAnimation(slideUp);
	}

	/**
	 * mView is made visible when the animation starts rather than when it ends, so it can be seen
	 * during the slide.
	 */
	public static void slideDown(Context mContext, ViewGroup view, final ViewGroup mView) {
		Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		};
		slideDown.setAnimationListener(animationListener);
		view.startAnimation(slideDown);
	}

	/**
	 * slide view down or up by the height difference between view and viewScroll
	 * @param view view the TranslateAnimation will animate
	 * @param value true to slide down, false to slide back up
	 * @return whether the animation was started
	 */
	public static boolean scrollView(View view, View viewScroll, ImageView ivScroll, boolean value) {
		Animation slide = null;
		boolean isAnimation = false;
		// Example: view measures 500 px and viewScroll 120 px, giving an offset of 380.
		int mOffsetBetweenItems     = view.getMeasuredHeight() - viewScroll.getMeasuredHeight();
		Log.e("scrollView", view.getMeasuredHeight() + "-" + mOffsetBetweenItems + "-" + view.getBottom() + "-" + value);
		if(!value) {
			// Sliding up needs the view's bottom to equal its measured height (top at 0); the
			// offset is then negated, so with the numbers above the view moves from 0 to -380.
			if(view.getMeasuredHeight() - view.getBottom() !=0) {
				return false;
			}
			mOffsetBetweenItems = -mOffsetBetweenItems;
		}else {
			// Sliding down needs the view to already sit raised by the offset: bottom + 380 must
			// equal 500, so the top is at -380, and the move brings it back to 0.
			if(view.getBottom()+mOffsetBetweenItems!= view.getMeasuredHeight()) {
				return false;
			}
		}
		// A TranslateAnimation only shifts where the view is drawn; the listener performs the
		// matching change to the view's layout bounds.
		slide = new TranslateAnimation(0, 0, 0, mOffsetBetweenItems);
		slide.setDuration(200);
		slide.setFillEnabled(true);
		AnimationListeners mAnimationListeners = new AnimationListeners(view, mOffsetBetweenItems, ivScroll);
		slide.setAnimationListener(mAnimationListeners);
		view.startAnimation(slide);
		isAnimation = true;
		return isAnimation;
	}
	/**
	 * Pairs a slide with its layout change: the modifier is the same signed offset given to the
	 * TranslateAnimation.
	 */
	public static class AnimationListeners implements Animation.AnimationListener {
		View mView;
		int mModifier;
		ImageView ivScroll;

		public AnimationListeners(View v, int modifier, ImageView ivScroll) {
			mView = v;
			mModifier = modifier;
			this.ivScroll = ivScroll;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Shifts top and bottom by the modifier so the view's bounds end where the animation
			// left it drawn; left and right are kept.
			int[] pos = { mView.getLeft(), mView.getTop() + mModifier, mView.getRight(), mView.getBottom() + mModifier };
			ivScroll.setClickable(true);
			mView.layout(pos[0], pos[1], pos[2], pos[3]);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }

		@Override
		public void onAnimationStart(Animation animation) {
			// The click is blocked only while the slide runs and is turned back on in
			// onAnimationEnd.
			ivScroll.setClickable(false);
		}

	}

}
