package com.dalvedor.fspackage.customui;

/**
 * Gets one start call and one finish call around each wheel scroll.
 */
public interface OnWheelScrollListener {

    /**
     * 当滚动是调用
     *
     * @param wheel 滚轮视图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当滚动结束是调用
     *
     * @param wheel 滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
