/*
 * Gives all five transition callbacks empty bodies, so a subclass or anonymous instance overrides
 * only the events it needs, for example just onTransitionEnd.
 */
package com.elmetec.teacher.listener;

import android.transition.Transition;

/**
 * 转场动画回调的空实现，页面只覆盖需要的方法
 */
public class OnTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
