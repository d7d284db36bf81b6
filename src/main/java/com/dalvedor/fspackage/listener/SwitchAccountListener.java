/*
 * Callback that receives the BindingUserMessageEntity chosen as the account to switch to.
 */
package com.dalvedor.fspackage.listener;

import com.dalvedor.fspackage.entity.BindingUserMessageEntity;

/**
 *
 *  切换账号的接口
 *
 */
public interface SwitchAccountListener {
    public void switchToAccount(BindingUserMessageEntity friend);

}
