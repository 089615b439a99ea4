package com.sw.sma.gesture;

import java.util.List;

/**
 * Drawing events of MyPatternLockerView; hitIndexList holds the cell indices (0-8) in draw order.
 */
public interface OnPatternChangeListener {
    void onStart(MyPatternLockerView view);

    void onChange(MyPatternLockerView view, List<Integer> hitIndexList);

    void onComplete(MyPatternLockerView view, List<Integer> hitIndexList);

    void onClear(MyPatternLockerView view);
}
