/*
 * Lets the user pick up to five photos from the device's image store and returns the full set of
 * picks to the caller. onCreate copies the incoming picks into keptPhotos before loadGalleryPhotos
 * runs. That method matches each gallery row against keptPhotos by image id, marks the row chosen
 * and removes the match, so afterwards keptPhotos holds only picks that have no gallery row. The
 * grid adapter reads galleryPhotos by position, a tap flips a row's choose flag within the limit
 * that chosenCount checks, and returnResult joins keptPhotos with the chosen gallery rows.
 */
package com.dalvedor.fspackage.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.entity.PhotoInfo;
import com.dalvedor.fspackage.entity.PhotoSerializable;
import com.dalvedor.fspackage.utils.AppMsgUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：从相册选择图片
 * Started for a result with "photoSerializable" holding the photos already picked (at most 5 in
 * all). Shows the device's images, newest first, the earlier picks checked; "完成" returns all the
 * picks in "photoSerializable". Earlier picks that are not in the gallery (camera shots) are kept.
 */
public class CustomPhotoActivity extends BaseNewActivity implements AdapterView.OnItemClickListener {
	private static final int MAX_PHOTO = 5;
	private GridView photoGridView;
	/**
	 * Every row of the media store query, newest first. Grid position n is element n, and each
	 * element's choose flag is the pick state that both the grid and the result read.
	 */
	private List<PhotoInfo> galleryPhotos;
	/** Earlier picks with no image in the gallery; they stay in the result. */
	private List<PhotoInfo> keptPhotos;
	private PhotoAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_picker);
		initActionBar();
		PhotoSerializable photoSerializable = (PhotoSerializable) getIntent().getExtras()
				.getSerializable("photoSerializable");
		// Filled before loadGalleryPhotos, which needs it for matching. A missing list leaves it
		// empty, so nothing starts checked.
		keptPhotos = new ArrayList<PhotoInfo>();
		if (photoSerializable != null && photoSerializable.getList() != null) {
			keptPhotos.addAll(photoSerializable.getList());
		}
		galleryPhotos = new ArrayList<PhotoInfo>();
		loadGalleryPhotos();
		photoGridView = (GridView) findViewById(R.id.photoGridView);
		adapter = new PhotoAdapter();
		photoGridView.setAdapter(adapter);
		photoGridView.setOnItemClickListener(this);
	}

	private void initActionBar() {
		navNewTitleText.setText("选择图片");
		navNewLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			}
		});
		navNewRightBtn.setText("完成");
		navNewRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
	}

	/**
	 * Reads the images of the media store; one that was picked before is checked and taken out of
	 * keptPhotos.
	 */
	private void loadGalleryPhotos() {
		// The id is what earlier picks are matched on; the DATA column gives the file path.
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// With no cursor the grid stays empty and every earlier pick stays in keptPhotos.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setImage_id(imageId);
			photoInfo.setPath_absolute(path);
			photoInfo.setPath_file("file://" + path);
			// Only the first kept pick with this id is removed. The break ends the loop right
			// after the removal, so the index shift caused by remove never skips an element.
			for (int i = 0; i < keptPhotos.size(); i++) {
				if (keptPhotos.get(i).getImage_id() == imageId) {
					photoInfo.setChoose(true);
					keptPhotos.remove(i);
					break;
				}
			}
			galleryPhotos.add(photoInfo);
		}
		cursor.close();
	}

	/**
	 * Adds the non-gallery picks to the checked gallery rows. With 2 camera shots kept and 3 rows
	 * checked it returns 5, which blocks a sixth pick.
	 */
	private int chosenCount() {
		int count = keptPhotos.size();
		for (PhotoInfo photoInfo : galleryPhotos) {
			if (photoInfo.isChoose()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoInfo photoInfo = galleryPhotos.get(position);
		// Only a new check is refused once the count reaches MAX_PHOTO; removing a check is
		// allowed at any count.
		if (!photoInfo.isChoose() && chosenCount() >= MAX_PHOTO) {
			AppMsgUtils.showAlert(this, "最多选择" + MAX_PHOTO + "张图片");
			return;
		}
		photoInfo.setChoose(!photoInfo.isChoose());
		adapter.notifyDataSetChanged();
	}

	private void returnResult() {
		// Kept picks come first, then the chosen gallery rows in newest-first order.
		List<PhotoInfo> result = new ArrayList<PhotoInfo>(keptPhotos);
		for (PhotoInfo photoInfo : galleryPhotos) {
			if (photoInfo.isChoose()) {
				result.add(photoInfo);
			}
		}
		PhotoSerializable photoSerializable = new PhotoSerializable();
		photoSerializable.setList(result);
		Bundle bundle = new Bundle();
		bundle.putSerializable("photoSerializable", photoSerializable);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}

	/**
	 * Grid rows mirror galleryPhotos by position, and each item id equals its position.
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return galleryPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return galleryPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CustomPhotoActivity.this).inflate(
						R.layout.photo_picker_grid_item, parent, false);
			}
			PhotoInfo photoInfo = galleryPhotos.get(position);
			ImageView photoImage = (ImageView) convertView.findViewById(R.id.pickerPhotoImage);
			View checkView = convertView.findViewById(R.id.pickerPhotoCheck);
			// Rows are reused through convertView, so the check mark is set to visible or gone on
			// every bind, not only when the photo is chosen.
			imageLoader.displayImage(photoInfo.getPath_file(), photoImage);
			checkView.setVisibility(photoInfo.isChoose() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
