/*
 * Keeps one in-memory list of SectionEntity items, fills it from a per-user disk cache and then
 * from network callbacks, and passes that same list object to the caller's DataParserComplete
 * after each change. Both load methods feed this shared list. Each non-String callback object is a
 * section that gets merged in. A String callback triggers a sort by sort number and a background
 * save of a copy under the current user's id. One request can therefore call the caller's success
 * callback many times.
 */
package com.dalvedor.fspackage.data.service;

import com.dalvedor.fspackage.api.manager.SchoolDataAPIManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.SectionEntity;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.DataCacheManager;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolDataManager {
    private ZBApplication app;
    /**
     * Returned by reference from getSectionArrays, so holders of it see later merges and sorts.
     */
    private ArrayList<SectionEntity> sectionArrays;

    public SchoolDataManager(ZBApplication app){
        this.app = app;
        sectionArrays = new ArrayList<SectionEntity>();
    }

    public void getSchoolDeptData(final DataParserComplete complete) {
        ZBLog.e("读取文件前","读取文件前-------------");
        // 先获取缓存数据，然后再发送请求，去获取最新数据放到缓存中
        List<SectionEntity> cacheList = DataCacheManager.readContacts(app.getUser_2().getUserid());
        ZBLog.e("读取文件后","读取文件后-------------");
        // Cached entries are appended to whatever the list already holds, then sorted and
        // delivered at once, before the network answers. With no cache nothing is delivered here,
        // but the request below still runs.
        if (cacheList != null) {
            sectionArrays.addAll(cacheList);
            Collections.sort(sectionArrays, new Comparator<SectionEntity>() {
                @Override
                public int compare(SectionEntity mailsNumberEntity, SectionEntity t1) {
                    // Ascending by sort number: for sortNo 3 and 7 the result is -4, so the
                    // section with 3 comes first.
                    return mailsNumberEntity.getSortNo() - t1.getSortNo();
                }
            });
            complete.parserCompleteSuccess(sectionArrays);
        }
        SchoolDataAPIManager.getSchoolDetpData(app, "1900-01-01", new DataParserComplete() {
            @Override
            public void parserCompleteSuccess(Object object) {
                // A String result only marks when to sort and persist; its text is never read.
                if (object instanceof String) {
                    Collections.sort(sectionArrays, new Comparator<SectionEntity>() {
                        @Override
                        public int compare(SectionEntity mailsNumberEntity, SectionEntity t1) {
                            return mailsNumberEntity.getSortNo() - t1.getSortNo();
                        }
                    });
                    // The background save writes a copy, so merges into sectionArrays that happen
                    // while the save runs don't change what is being written.
                    final ArrayList<SectionEntity> snapshot = new ArrayList<SectionEntity>(sectionArrays);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataCacheManager.saveContacts(app.getUser_2().getUserid(), snapshot);
                        }
                    }).start();
                } else {
                    SectionEntity section = (SectionEntity) object;
                    // contains and remove rely on SectionEntity equality. A section equal to one
                    // already held replaces it and moves to the end, so no duplicate is kept, and
                    // order is restored only by the next String callback's sort.
                    if (sectionArrays.contains(section)) {
                        sectionArrays.remove(section);
                        sectionArrays.add(section);
                    } else {
                        sectionArrays.add(section);
                    }
                }
                complete.parserCompleteSuccess(sectionArrays);
            }

            @Override
            public void parserCompleteFail(int status) {
                complete.parserCompleteFail(status);
            }
        });
    }

    /**
     * Same merge, sort and save handling as getSchoolDeptData, but without reading the cache
     * first. Results join the same list and are saved under the same user key, so both kinds of
     * section share one cache entry.
     */
    public void getSchoolClassData(final DataParserComplete complete) {
        SchoolDataAPIManager.getSchoolClassData(app, "1900-01-01", new DataParserComplete() {
            @Override
            public void parserCompleteSuccess(Object object) {
                if (object instanceof String) {
                    Collections.sort(sectionArrays, new Comparator<SectionEntity>() {
                        @Override
                        public int compare(SectionEntity mailsNumberEntity, SectionEntity t1) {
                            return mailsNumberEntity.getSortNo() - t1.getSortNo();
                        }
                    });
                    final ArrayList<SectionEntity> snapshot = new ArrayList<SectionEntity>(sectionArrays);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataCacheManager.saveContacts(app.getUser_2().getUserid(), snapshot);
                        }
                    }).start();
                } else {
                    SectionEntity section = (SectionEntity) object;
                    if (sectionArrays.contains(section)) {
                        sectionArrays.remove(section);
                        sectionArrays.add(section);
                    } else {
                        sectionArrays.add(section);
                    }
                }
                complete.parserCompleteSuccess(sectionArrays);
            }

            @Override
            public void parserCompleteFail(int status) {
                complete.parserCompleteFail(status);
            }
        });
    }

    public ArrayList<SectionEntity> getSectionArrays() {
        return sectionArrays;
    }

    public void setSectionArrays(ArrayList<SectionEntity> sectionArrays) {
        // Later callbacks merge into and save the list handed in here, which is used directly.
        this.sectionArrays = sectionArrays;
    }
}
