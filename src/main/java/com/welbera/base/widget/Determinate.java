package com.welbera.base.widget;

/**
 * A view whose progress can be controlled.
 */
public interface Determinate {

    /**
     * Allows to change the progress that is to be made
     *
     * @param progress A value between 0 and max set using setMax(int)
     */
    void setProgress(int progress);

    /**
     * Allows to change the maximum value that this view represents
     *
     * @param max The maximum value
     */
    void setMax(int max);

}
