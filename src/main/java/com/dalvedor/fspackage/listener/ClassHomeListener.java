package com.dalvedor.fspackage.listener;

import com.dalvedor.fspackage.entity.ClassSpace;

/**
 * 课程空间 action 接口
 *
 */
public interface ClassHomeListener {

    /**
     * 评论课程空间
     * @param classSpace
     */
    public void replyClassSpace(ClassSpace classSpace);

    /**
     * 点赞课程空间
     * @param classSpace
     */
    public void suportClassSpace(ClassSpace classSpace);
}
