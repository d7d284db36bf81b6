package com.dalvedor.fspackage.customui;

/**
 * Notified with the old and new value each time the wheel's value changes.
 */
public interface OnWheelChangedListener {

    /**
     * 滚动时调用
     *
     * @param wheel 滚轮视图
     * @param oldValue 更改之前的值
     * @param newValue 更改之后的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
