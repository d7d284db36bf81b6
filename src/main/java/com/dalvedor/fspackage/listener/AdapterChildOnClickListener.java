package com.dalvedor.fspackage.listener;

/**
 * Receives the object behind a clicked child row, with its type set by the caller.
 */
public interface AdapterChildOnClickListener {

    /**
     * 用户点击回复
     * @param object 点击回复的课程孩子用户对象
     */
    public void childOnClickListener(Object object);

}
