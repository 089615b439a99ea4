package com.welbera.base.widget;

/**
 * A view whose animation speed can be changed.
 */
public interface Indeterminate {

    /**
     * Allows you to change the speed of the animation
     *
     * @param speed Factor to change the speed by
     */
    void setAnimationSpeed(float speed);
}
