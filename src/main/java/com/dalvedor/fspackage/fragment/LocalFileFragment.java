/*
 * Lets the user browse external storage folder by folder and pick one file, then returns that
 * file's path and name to the calling activity as its result. The folder view is held in two
 * parallel lists, display names and full paths, which the fragment and its FileAdapter share by
 * reference. A tap on a readable directory refills both lists in place with that directory's
 * entries and refreshes the list. A tap on a file records it as the selection, shows its size and
 * enables the send button, which sets the result and finishes the activity.
 */
package com.dalvedor.fspackage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NNewWorkActivity;

import java.io.File;
import java.util.List;

/**
 * Setup waits for onActivityCreated because it needs both the inflated rootView and the host
 * activity.
 */
public class LocalFileFragment extends Fragment implements AdapterView.OnItemClickListener {

    private RelativeLayout bottomLayout;
    private TextView selectedFileAttText;
    private Button sendButton;
    private File selectedFile;
    private FileExploer util;

    /**
     * Names and paths are parallel lists: the entry at index i in each describes the same row, and
     * the adapter holds these same list objects.
     */
    private List<String> mFileName = null;
    private List<String> mFilePaths = null;
    private TextView mPath;
    private String mRootPath;
    private ListView fileListView;
    private FileAdapter adapter;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_file_select, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);
        selectedFileAttText = (TextView) rootView.findViewById(R.id.selectedFileAtt);
        sendButton = (Button) rootView.findViewById(R.id.sendBtn);
        fileListView = (ListView) rootView.findViewById(R.id.fileListview);

        mPath = (TextView) rootView.findViewById(R.id.text);
        // Browsing starts at the external storage root, which is also passed to the helper through
        // setmRootPath.
        mRootPath = Environment.getExternalStorageDirectory().getPath();
        util = new FileExploer(getActivity(), mFileName, mFilePaths);
        util.setmRootPath(mRootPath);
        mPath.setText("路径：" + mRootPath);
        // The lists returned here become the adapter's backing lists, so later changes must mutate
        // them rather than replace them.
        mFileName = util.initFileListInfoGetName(mRootPath);
        mFilePaths = util.initFileListInfoGetPath(mRootPath);

        adapter = new FileAdapter(getActivity(), mFileName, mFilePaths);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(this);

        // The button stays disabled until a file is picked, so selectedFile is set whenever
        // onClick can run.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NNewWorkActivity.class);
                intent.putExtra("Path", selectedFile.getPath());
                intent.putExtra("Name", selectedFile.getName());
                // The result is set before finish() so the caller receives RESULT_OK with the Path
                // and Name extras.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
        // The row position indexes mFilePaths, which is why the name and path lists must stay the
        // same length and order.
        File mFile = new File(mFilePaths.get(postion));
        // Unreadable entries, folders or files, only show a toast and change nothing.
        if (mFile.canRead()) {
            if (mFile.isDirectory()) {
                String currPath = mFilePaths.get(postion);
                mPath.setText("路径：" + currPath);

                // Clearing and refilling in place keeps the adapter's references valid; assigning
                // new lists here would leave the adapter showing the old folder.
                mFileName.clear();
                mFileName.addAll(util.initFileListInfoGetName(currPath));

                mFilePaths.clear();
                mFilePaths.addAll(util.initFileListInfoGetPath(currPath));
                adapter.notifyDataSetChanged();

            } else {
                // Choosing a plain file leaves the listing as it is and only updates the
                // selection; picking another file replaces the previous one.
                selectedFileAttText.setText("已选：" + mFile.getName() + " 大小：" + FileExploer.getAutoFileOrFilesSize(mFile.getPath()));
                sendButton.setEnabled(true);
                selectedFile = mFile;
            }
        } else {
            Toast.makeText(getActivity(), "该文件夹没有访问权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row adapter over the shared name and path lists; row count and items come from the path
     * list.
     */
    class FileAdapter extends BaseAdapter {
        private Bitmap mFolder;
        private List<String> mFileNameList;
        private List<String> mFilePathList;
        private Context mContext;
        private Bitmap mBackRoot;
        private Bitmap mBackUp;
        private Bitmap backImage;
        private Bitmap sanjiaoImage;

        public FileAdapter(Context context, List<String> fileName, List<String> filePath) {
            mContext = context;
            mFileNameList = fileName;
            mFilePathList = filePath;
            // Navigation and arrow bitmaps are decoded once per adapter rather than once per row.
            mBackRoot = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_to_root);
            mBackUp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_to_up);
            backImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lib_back);
            sanjiaoImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rigth_arrow);
        }

        @Override
        public int getCount() {
            return mFilePathList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFilePathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when there is no recycled one; its child views are
            // cached in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.file_list_view_item, null, false);

                viewHolder.mIV = (ImageView) convertView.findViewById(R.id.image_list_childs);
                mFolder = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.file_type_icon_folder);

                viewHolder.mTV = (TextView) convertView.findViewById(R.id.text_list_childs);
                viewHolder.backImage = (ImageView) convertView.findViewById(R.id.backImage);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            File mFile = new File(mFilePathList.get(position).toString());

            // A name of "BacktoUp" marks the navigation row: it hides the file icon, shows the
            // back image and a fixed label instead of the file name.
            if (mFileNameList.get(position).toString().equals("BacktoUp")) {
                viewHolder.mIV.setVisibility(View.GONE);
                viewHolder.backImage.setImageBitmap(backImage);

                viewHolder.mTV.setText("上一级");

            } else {
                String fileName = mFile.getName();
                // Visibility and images are set on every call because a recycled view may last
                // have been used for the navigation row.
                viewHolder.mIV.setVisibility(View.VISIBLE);
                viewHolder.backImage.setImageBitmap(sanjiaoImage);
                viewHolder.mTV.setText(fileName);

                // Folders use the shared folder bitmap; files get an icon picked from their name.
                if (mFile.isDirectory()) {
                    viewHolder.mIV.setImageBitmap(mFolder);
                } else {
                    // icon chosen by file name
                    Bitmap bitmap = FileExploer.getFileNameBitmap(mContext, fileName);
                    viewHolder.mIV.setImageBitmap(bitmap);
                }
            }
            return convertView;
        }

        /**
         * Caches one row's child views so they are looked up only when the row is inflated.
         */
        class ViewHolder {
            ImageView mIV;
            TextView mTV;
            ImageView backImage;
        }

    }

}
