/*
 * Callback pair handing a ShareEntity back to the implementer, one method for each action on it.
 */
package com.dalvedor.fspackage.listener;

import com.dalvedor.fspackage.entity.ShareEntity;

public interface SocialShareListener {

    /**
     * 点赞
     *
     * @param object
     */
    public void suportShare(ShareEntity object);

    /**
     * 评论
     *
     * @param object
     */
    public void replyShare(ShareEntity object);
}
