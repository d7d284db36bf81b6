/*
 * Callback that hands a new price string to its implementer.
 */
package com.dalvedor.fspackage.listener;

/**
 * 修改豆币的接口
 *
 */
public interface SetDoubiPriceListener {
    public void setDoubiPrice(String price);
}
