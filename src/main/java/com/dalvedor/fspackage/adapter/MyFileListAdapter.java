/*
 * Shows a list of files, each row with the file's name, type icon, size and last-modified time,
 * and reuses recycled rows through a ViewHoler tag. Each row first gets an icon chosen from the
 * file name; for image files a thumbnail is then loaded from the local path through the Universal
 * Image Loader singleton, using the shared display options. The constructor initialises that
 * singleton with a default configuration before any row is drawn.
 */
package com.dalvedor.fspackage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.customui.CircleImageView;
import com.dalvedor.fspackage.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Date;
import java.util.List;

/*
 * 文件列表适配器
 */
public class MyFileListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; count and rows read it on each call.
     */
    private List<File> files;

    private ImageLoader imageLoader;
    /**
     * The image icon stands in for empty or failed loads, thumbnails are not cached on disc, and
     * RGB_565 uses 2 bytes per pixel instead of 4, with a 300 ms fade-in.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.file_type_icon_image)
            .showImageOnFail(R.drawable.file_type_icon_image)
            .resetViewBeforeLoading(true).cacheOnDisc(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(300)).build();

    public MyFileListAdapter(Context context, List<File> list) {
        this.context = context;
        files = list;
        imageLoader = ImageLoader.getInstance();
        // The same singleton serves every user of ImageLoader.getInstance(), so this call sets it
        // up process-wide.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public int getCount() {
        return files.size();
    }

    public Object getItem(int location) {
        return files.get(location);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler holer;
        View view;
        // Inflates and caches child views only when no recycled row is given; otherwise the holder
        // comes back from the tag.
        if (convertView == null) {
            // 列表项布局
            view = LayoutInflater.from(context).inflate(
                    R.layout.myfile_list_item, parent, false);
            holer = new ViewHoler();
            holer.name_text = (TextView) view.findViewById(R.id.name_text);
            holer.img = (CircleImageView) view.findViewById(R.id.img);
            holer.selectFlagImage = (ImageView) view
                    .findViewById(R.id.selectFlagImage);
            holer.size_text = (TextView) view.findViewById(R.id.size_text);
            holer.date_text = (TextView) view.findViewById(R.id.date_text);
            view.setTag(holer);
        } else {
            view = convertView;
            holer = (ViewHoler) view.getTag();
        }
        File fileBean = files.get(position);
        holer.name_text.setText(fileBean.getName());
        // A recycled row may still have a thumbnail load running for its old file; cancelling it
        // stops that image from landing on this row.
        imageLoader.cancelDisplayTask(holer.img);
        // The type icon is set first, so non-image files keep it and image files show it until
        // their thumbnail arrives.
        holer.img.setImageBitmap(FileExploer.getFileNameBitmap(context,
                fileBean.getName()));
        // Whether a file is an image is decided from its name alone.
        if (FileExploer.fileIsImager(fileBean.getName())) {
            imageLoader.displayImage("file://" + fileBean.getAbsolutePath(),
                    holer.img, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            // Every failure type just returns; what the row shows comes from the
                            // showImageOnFail setting in options.
                            switch (failReason.getType()) {
                                default:
                                    return;
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {

                        }
                    });
        }
        // The size text is computed from the path by FileExploer.
        holer.size_text.setText(FileExploer
                .getAutoFileOrFilesSize(fileBean.getPath()));
        // lastModified is in milliseconds since the epoch and is 0 for a missing file, which gives
        // the epoch date.
        Date lastModDate = new Date(fileBean.lastModified());
        holer.date_text.setText(DateUtils.detaildateToSecond(lastModDate));
        return view;
    }

    /**
     * Caches one row's child views; selectFlagImage is looked up but not set in getView.
     */
    static class ViewHoler {
        TextView name_text, size_text, date_text;
        CircleImageView img;
        ImageView selectFlagImage;
    }
}
