package com.dalvedor.fspackage.listener;

/**
 * 切换账号的回调接口
 *
 */
public interface SwitchAccountResult {

    /**
     * 切换邦定账号
     */
    public void switchSuccess();
    /**
     * 登录失败
     */
    public void switchFail();
}
