package com.dalvedor.fspackage.listener;

/**
 * Receives the object behind a clicked section view, with its type set by the caller.
 */
public interface AdatpterSectionOnClickListener {

    /**
     * 点击sectionview
     * @param object 用户点击的对象
     */
    public void sectionOnClickListener(Object object);
}
