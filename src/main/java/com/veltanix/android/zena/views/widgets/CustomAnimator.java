/*
 * Builds the edit-mode transition from the views and half height stored beforehand.
 * prepareAnimation builds the forward set and prepareRevert the way back, each replacing the set
 * that start plays. So setAnimatorViews and setEditModeHalfHeight must come before a prepare, and
 * a prepare before start; start throws NullPointerException on a null set. All animators in a set
 * play together.
 */
package com.veltanix.android.zena.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a form into edit mode and back: the chosen card's group rises to the top, the cards
 * below it and above it fade away, and the edit container comes up from half the screen's height.
 * prepareRevert builds the way back.
 */
public class CustomAnimator {

    private View mGroup;
    private View mSpacer;
    private View mEditModeContainer;
    private List<View> mBelowViews;
    private List<View> mAboveViews;
    private int mHalfHeight;
    private AnimatorSet mAnimatorSet;

    public void setAnimatorViews(View mainContainer, View chosenView, View group, List<View> belowViews,
                                 View spacer, View editModeContainer, List<View> aboveViews) {
        mGroup = group;
        mSpacer = spacer;
        mEditModeContainer = editModeContainer;
        // The lists are held by reference, and their contents are read only when a set is built.
        mBelowViews = belowViews;
        mAboveViews = aboveViews;
    }

    public void setEditModeHalfHeight(int halfHeight) {
        mHalfHeight = halfHeight;
    }

    public void prepareAnimation() {
        build(true);
    }

    public void prepareRevert() {
        build(false);
    }

    private void build(boolean editMode) {
        List<Animator> animators = new ArrayList<>();
        for (View view : mBelowViews) {
            // Each below view slides down by half the height while fading out. The way back
            // returns it to translation 0 and alpha 1.
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, editMode ? mHalfHeight : 0));
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, editMode ? 0f : 1f));
        }
        for (View view : mAboveViews) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, editMode ? 0f : 1f));
        }
        animators.add(ObjectAnimator.ofFloat(mSpacer, View.ALPHA, editMode ? 0f : 1f));
        // The group's top is read when the set is built, so this must run after layout. A group
        // with top 300 gets translation -300, which lines it up with its parent's top edge.
        animators.add(ObjectAnimator.ofFloat(mGroup, View.TRANSLATION_Y, editMode ? -mGroup.getTop() : 0));
        // With one value, each animator runs from the property's current value. The container
        // therefore enters from wherever it stands, for example half the height, and leaves back
        // down to half the height.
        animators.add(ObjectAnimator.ofFloat(mEditModeContainer, View.TRANSLATION_Y, editMode ? 0 : mHalfHeight));
        animators.add(ObjectAnimator.ofFloat(mEditModeContainer, View.ALPHA, editMode ? 1f : 0f));
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
    }

    public void start() {
        mAnimatorSet.start();
    }

    public boolean isStarted() {
        // This is false before any prepare.
        return mAnimatorSet != null && mAnimatorSet.isStarted();
    }
}
