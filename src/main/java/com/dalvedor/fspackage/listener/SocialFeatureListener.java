/*
 * Callback pair handing a Feature back to the implementer, one method for each action on it.
 */
package com.dalvedor.fspackage.listener;

import com.dalvedor.fspackage.entity.Feature;

public interface SocialFeatureListener {

    /**
     * 点赞
     *
     * @param object
     */
    public void suportFeature(Feature object);

    /**
     * 评论
     *
     * @param object
     */
    public void replyFeature(Feature object);
}
