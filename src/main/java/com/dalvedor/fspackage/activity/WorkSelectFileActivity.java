/*
 * Lets the user pick a file from external storage and returns its path and name to the caller as
 * the activity result. Listing starts in a XiaoDouJXB folder under external storage, and the
 * segmented control in the action bar switches the root between that folder and the storage root.
 * FileExploer builds two parallel lists for a directory, one of names and one of paths. The
 * activity keeps those two list objects and FileAdapter shares them, so every change of directory
 * clears and refills them in place and then notifies the adapter. Tapping a readable directory
 * descends into it, tapping a readable file finishes with RESULT_OK, and tapping an unreadable
 * entry shows a toast.
 */
package com.dalvedor.fspackage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.utils.NotRadiusSegmentedGroup;

import java.io.File;
import java.util.List;

/**
 * 文件浏览
 */
public class WorkSelectFileActivity extends BaseActivity {
	
	private final static String TAG = "MyWenJianLiulanActivity";
	ListView list;
	FileExploer util;
	private TextView mPath;
	private String mRootPath;
	private List<String> mFileName = null;
	private List<String> mFilePaths = null;
	public static String mCurrentFilePath = "";
	private boolean isAddBackUp = false;
	private FileAdapter adapter;
	private ActionBar actionBar;
	private NotRadiusSegmentedGroup segmentedGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_select);
		initActionbar();
		
		// 从资源获得列表
		list = (ListView) findViewById(R.id.fileListview);
		mPath = (TextView) findViewById(R.id.text);
		// Starting root; it is also the value restored when the segmented control leaves the
		// sdcard option.
		mRootPath = Environment.getExternalStorageDirectory().getPath()
				+ "/XiaoDouJXB";
		
		util = new FileExploer(this, mFileName, mFilePaths);
		util.setmRootPath(mRootPath);
		
		mPath.setText("路径：" + mRootPath);
		// These assignments happen before the adapter is created, so the adapter holds these exact
		// list objects. Later code must change their contents rather than reassign the fields.
		mFileName = util.initFileListInfoGetName(mRootPath);// 文件名字
		mFilePaths = util.initFileListInfoGetPath(mRootPath);// 文件路径

		adapter = new FileAdapter(this, mFileName, mFilePaths);
		list.setAdapter(adapter);
		listjianting();
	}
	
	/**
	 * Actionbar
	 */
	private void initActionbar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.work_select_file_actionbar);
		ImageButton back = ((ImageButton)actionBar.getCustomView().findViewById(R.id.back));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				WorkSelectFileActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});
		
		segmentedGroup = (NotRadiusSegmentedGroup)actionBar.getCustomView().findViewById(R.id.segmentGroup1111);
		segmentedGroup.setTintColor(getResources().getColor(R.color.app_dark_bg), getResources().getColor(R.color.dark_title_text_color));
		// Checks the app option first to match the starting root set in onCreate.
		segmentedGroup.check(R.id.app);
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Any option other than sdcard falls back to the app folder. Both branches update
				// util's root and the path label before relisting.
				if(checkedId == R.id.sdcard){
					mRootPath = Environment.getExternalStorageDirectory().getPath();
					util.setmRootPath(mRootPath);
					mPath.setText("路径：" + mRootPath);
					mFileName.clear();
					mFileName.addAll(util.initFileListInfoGetName(mRootPath));
					mFilePaths.clear();
					mFilePaths.addAll(util.initFileListInfoGetPath(mRootPath));
					adapter.notifyDataSetChanged();
				}else{
					mRootPath = Environment.getExternalStorageDirectory().getPath()+"/XiaoDouJXB";
					util.setmRootPath(mRootPath);
					mPath.setText("路径：" + mRootPath);
					mFileName.clear();
					mFileName.addAll(util.initFileListInfoGetName(mRootPath));
					mFilePaths.clear();
					mFilePaths.addAll(util.initFileListInfoGetPath(mRootPath));
					adapter.notifyDataSetChanged();
				}
				
			}});
	}

	// 点击监听
	public void listjianting() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				File mFile = new File(mFilePaths.get(postion));
				// Readability is checked first, so an unreadable directory is never listed and an
				// unreadable file is never returned.
				if (mFile.canRead()) {
					if (mFile.isDirectory()) {
						// Descending changes the label and the lists but leaves util's root and
						// mRootPath unchanged.
						String currPath = mFilePaths.get(postion);
						mPath.setText("路径：" + currPath);
						mFileName.clear();
						mFileName.addAll(util.initFileListInfoGetName(currPath));
						mFilePaths.clear();
						mFilePaths.addAll(util.initFileListInfoGetPath(currPath));
						adapter.notifyDataSetChanged();
					} else {
						// The result carries the extras "Path" and "Name" for the caller to read
						// in its result callback.
						Intent intent = new Intent(WorkSelectFileActivity.this,NNewWorkActivity.class);
						intent.putExtra("Path", mFile.getPath());
						intent.putExtra("Name",mFile.getName());
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					Toast.makeText(WorkSelectFileActivity.this, "该文件夹没有访问权限",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
			case android.R.id.home:
		       finish();
		       overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		       return true;
		    default:
		       return super.onOptionsItemSelected(item);
		   }
	}

	/**
	 * Renders rows from the activity's name and path lists. The two lists must stay the same
	 * length, since getCount counts paths while getItem and getView index names.
	 */
	class FileAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mFileNameList;
		private List<String> mFilePathList;
		private Bitmap mBackRoot;
		private Bitmap mBackUp;
		private Bitmap mFolder;
		private Bitmap backImage;
		private Bitmap sanjiaoImage;

		public FileAdapter(Context context, List<String> fileName,List<String> filePath) {
			
			mContext = context;
			mFileNameList = fileName;
			mFilePathList = filePath;
			// Icons are decoded once here and reused for every row.
			mBackRoot = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.back_to_root);
			mBackUp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.back_to_up);
			mFolder = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.file_type_icon_folder);
			backImage =  BitmapFactory.decodeResource(mContext.getResources(),R.drawable.lib_back);
			sanjiaoImage =  BitmapFactory.decodeResource(mContext.getResources(),R.drawable.meta_item_more);
		}

		@Override
		public int getCount() {
			return mFilePathList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFileNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// Rows are recycled through ViewHolder, so findViewById runs only when a row view is
			// first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater layoutInflater=(LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.file_list_view_item, null);
				viewHolder.mIV = (ImageView) convertView.findViewById(R.id.image_list_childs);
				viewHolder.mTV = (TextView) convertView.findViewById(R.id.text_list_childs);
				viewHolder.backImage = (ImageView)convertView.findViewById(R.id.backImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				
			}
			File mFile = new File(mFilePathList.get(position).toString());
			// A name entry of "BacktoUp" marks the go-up row. That row hides the type icon and
			// shows the back arrow with the parent-level label instead of a file name.
			if (mFileNameList.get(position).toString().equals("BacktoUp")) {
				viewHolder.mIV.setVisibility(View.GONE);
				viewHolder.backImage.setImageBitmap(backImage);
				viewHolder.mTV.setText("上一级");
			} else {
				// Other rows show the file's own name taken from its path. Directories get the
				// folder icon, and files get an icon that FileExploer picks from the file name.
				String fileName = mFile.getName();
				viewHolder.mIV.setVisibility(View.VISIBLE);
				viewHolder.backImage.setImageBitmap(sanjiaoImage);
				viewHolder.mTV.setText(fileName);
				if (mFile.isDirectory()) {
					viewHolder.mIV.setImageBitmap(mFolder);
				} else {
					Bitmap bitmap = FileExploer.getFileNameBitmap(
								mContext, fileName);
					viewHolder.mIV.setImageBitmap(bitmap);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView mIV;
			TextView mTV;
			ImageView backImage;
		}
	}
}
