package com.dalvedor.chat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Base of the chat tab fragments and of the study-zone and pay pages. It needs no action bar of
 * its own and gives its subclasses the application and the shared image loading settings. app is
 * set in onCreate.
 */
public class ChatBaseFragment extends Fragment {

	protected ZBApplication app;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shows user_default while loading, for an empty URI and on failure, and caches in memory and
	 * on disc.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_default)
			.showImageOnFail(R.drawable.user_default)
			.showImageOnLoading(R.drawable.user_default).cacheInMemory(true)
			.cacheOnDisc(true).build();

	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZBApplication) getActivity().getApplication();
	}

}
