/*
 * Feeds an expandable list of sections that hold child members; every row carries a check image,
 * and child rows also show an avatar. Checked state comes from selectArrays, matched against
 * section ids on group rows and against item ids on child rows. This adapter only reads that list:
 * clicks go to the two listeners given at construction, which receive either the section entity or
 * a "group|child" string. Avatars load through the shared ImageLoader with animateFirstListener,
 * which records cached URIs when a load starts and may evict and reload an image after it
 * completes.
 */
package com.dalvedor.fspackage.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.ChildItemEntity;
import com.dalvedor.fspackage.entity.SectionEntity;
import com.dalvedor.fspackage.listener.AdapterChildOnClickListener;
import com.dalvedor.fspackage.listener.AdatpterSectionOnClickListener;
import com.dalvedor.fspackage.utils.ImageUrlUtils;
import com.dalvedor.fspackage.utils.LoadImageUtils;
import com.dalvedor.fspackage.utils.ReadCompleteListener;
import com.dalvedor.fspackage.utils.ZBLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PickerReciverAdapter extends BaseExpandableListAdapter {
    private List<SectionEntity> sectionList;
    private Context context;

    /**
     * Holds the ids of checked sections and checked members together in one list, so a section id
     * equal to a member id would check both rows.
     */
    private List<String> selectArrays;

    private AdatpterSectionOnClickListener sectionOnClickListener;

    private AdapterChildOnClickListener childOnClickListener;

    private ZBApplication app;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the default user drawable while loading, for an empty URI and on failure. Images are
     * cached in memory only, and a corner radius of 0 means the rounded displayer draws square
     * corners.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.user_default).showImageOnFail(R.drawable.user_default)
            .showImageOnLoading(R.drawable.user_default).cacheInMemory(true).cacheOnDisc(false)
            .displayer(new RoundedBitmapDisplayer(0)).build();
    // Reloads a cached avatar when its size differs from the freshly fetched image
    protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
        // Filled per URI in onLoadingStarted and read in onLoadingComplete. It holds a URI that
        // already had a memory cache key or an existing file in the disc cache.
        final Set<String> cachedUris = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Any memory cache key made for this URI counts as a hit.
            List<String> names = MemoryCacheUtil.findCacheKeysForImageUri(imageUri,
                    ImageLoader.getInstance().getMemoryCache());
            boolean cacheFound = !names.isEmpty();
            ZBLog.e("ImageLoading cacheFound:", names.toString());

            if (!cacheFound) {
                ZBLog.e("ImageLoading :", "has");
                // The disc cache is consulted only when memory misses, and a file found there
                // counts only if it still exists on disk.
                File file = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
                if (file != null) {
                    ZBLog.e("ImageLoading:", file.toString());
                    cacheFound = file.exists();
                }
            }
            if (cacheFound) {
                cachedUris.add(imageUri);
            } else {
                // The set outlives single loads, so a URI that was cached before but has been
                // evicted since must be removed here, or it would still trigger the refresh check.
                cachedUris.remove(imageUri);
            }
        }

        @Override
        public void onLoadingComplete(final String imageUri, final View view, Bitmap loadedImage) {

            // Only URIs found cached when their load started go on to be checked against a fresh
            // fetch.
            if (cachedUris.contains(imageUri)) {

                File tmpfile = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
                if (tmpfile != null) {
                    // The cached file is decoded before the fetch so the callback can compare
                    // against it. tmp is null if decoding fails, and that also counts as a
                    // mismatch below.
                    final Bitmap tmp = BitmapFactory.decodeFile(tmpfile.getAbsolutePath());

                    LoadImageUtils.getInputStreamSize(imageUri, new ReadCompleteListener() {
                        @Override
                        public void readCompleteListener(Bitmap image) {
                            if (image != null) {
                                // Images are compared only by byte size. For example, a cached
                                // 100x100 ARGB_8888 avatar (40,000 bytes) against a 120x120 one
                                // (57,600 bytes) triggers a reload, while a changed image with the
                                // same dimensions and config does not.
                                if (tmp == null || sizeOf(tmp) != sizeOf(image)) {
                                    // Both caches are cleared first, so the following displayImage
                                    // cannot be served from the stale copy.
                                    MemoryCacheUtil.removeFromCache(imageUri,
                                            ImageLoader.getInstance().getMemoryCache());
                                    DiscCacheUtil.removeFromCache(imageUri, ImageLoader.getInstance().getDiscCache());
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This reload uses the loader's default options and no
                                            // listener, not the placeholder options used in
                                            // getChildView.
                                            ImageLoader.getInstance().displayImage(imageUri, (ImageView) view);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Sets the default avatar explicitly; the cast relies on the listener being attached
            // only to ImageViews, as getChildView does.
            super.onLoadingFailed(imageUri, view, failReason);
            ((ImageView) view).setImageResource(R.drawable.user_default);
        }
    };

    /**
     * Returns the byte count of a bitmap's pixel data. Before API 12 getByteCount is unavailable,
     * so the count is rowBytes times height; for example, 400 bytes per row times 100 rows gives
     * 40,000.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else {
            return data.getByteCount();
        }
    }

    public PickerReciverAdapter(Context context, ZBApplication app, List<SectionEntity> sectionList,
            List<String> selectArrays, AdapterChildOnClickListener childOnClickListener,
            AdatpterSectionOnClickListener sectionOnClickListener) {
        this.app = app;
        this.context = context;
        this.sectionList = sectionList;
        this.selectArrays = selectArrays;
        this.childOnClickListener = childOnClickListener;
        this.sectionOnClickListener = sectionOnClickListener;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return sectionList.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SectionHolder holder = null;
        if (convertView == null) {
            holder = new SectionHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root layout params of the item layout, so the
            // list view applies default ones.
            convertView = mInflater.inflate(R.layout.list_item_dept, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.nameTextView);

            holder.checkImageView = (ImageView) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (SectionHolder) convertView.getTag();
        }
        SectionEntity section = sectionList.get(groupPosition);
        // Tagging the check image with the section bound now lets the click handler read the
        // entity for this recycled row at click time.
        holder.checkImageView.setTag(section);

        holder.nameText.setText(section.getSectionName());
        // contains uses equals, so getSectionId must match the format of the strings stored in
        // selectArrays exactly.
        if (selectArrays.contains(section.getSectionId())) {
            holder.checkImageView.setImageResource(R.drawable.checkbox_status_green);
        } else {
            holder.checkImageView.setImageResource(R.drawable.checkbox_status_white);
        }

        // A new listener is set on every bind. It only forwards the section and leaves toggling
        // selectArrays and refreshing to the receiver.
        holder.checkImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SectionEntity entity = (SectionEntity) v.getTag();
                if (sectionOnClickListener != null) {
                    sectionOnClickListener.sectionOnClickListener(entity);
                }

            }
        });

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        SectionEntity section = sectionList.get(groupPosition);
        ArrayList<ChildItemEntity> list = section.getChildItemList();
        ChildItemEntity entity = list.get(childPosition);

        // Returns the member's name, not the ChildItemEntity, so callers of getChild get a String.
        return entity.getItemName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        SectionEntity section = sectionList.get(groupPosition);
        ArrayList<ChildItemEntity> list = section.getChildItemList();

        return list.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            holder = new ChildHolder();

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_child_member, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.checkImageView = (ImageView) convertView.findViewById(R.id.checkBox);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
            convertView.setTag(holder);

        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        SectionEntity section = sectionList.get(groupPosition);
        ArrayList<ChildItemEntity> list = section.getChildItemList();
        ChildItemEntity entity = list.get(childPosition);

        // tag holds "groupPosition|childPosition"
        String value = groupPosition + "|" + childPosition;
        holder.checkImageView.setTag(value);

        holder.nameText.setText(entity.getItemName());
        try {

            // Any exception while building the URL or starting the load is logged and reported to
            // analytics instead of breaking the bind.
            imageLoader.displayImage(ImageUrlUtils.getUrl(context, app.getUser_2().getSchoolCode(), entity.getItemId(), 0),
                    holder.avatarImageView, options,
                    animateFirstListener);
        } catch (Exception e) {
            ZBLog.e("加载头像:", e.toString());
            MobclickAgent.reportError(context, "加载头像：" + e.toString());
        }
        if (selectArrays.contains(entity.getItemId())) {
            holder.checkImageView.setImageResource(R.drawable.checkbox_status_green);
        } else {
            holder.checkImageView.setImageResource(R.drawable.checkbox_status_white);
        }
        // The handler reads the position string from the tag at click time, so it reports this
        // row's latest binding.
        holder.checkImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String positions = (String) v.getTag();
                if (childOnClickListener != null) {
                    childOnClickListener.childOnClickListener(positions);
                }

            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Children report as selectable, so the list view's own child click callbacks fire for
        // taps on the row.
        return true;
    }

    @Override
    public boolean hasStableIds() {

        // Group and child ids are their positions, as returned by getGroupId and getChildId.
        return true;
    }

    class ChildHolder {
        TextView nameText;
        ImageView checkImageView;
        ImageView avatarImageView;
    }

    class SectionHolder {
        TextView nameText;
        ImageView checkImageView;
    }
}
