/*
 * A lighter fragment base for screens whose action bar custom view uses text buttons. It caches
 * the application object in onCreate and, once the host activity exists, looks up the left and
 * right buttons and the title view for subclasses. It does no user restore, image-loader init or
 * analytics, so the shared image loader must already be initialized elsewhere.
 */
package com.dalvedor.fspackage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.TextView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.app.ZBApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragmentTwo extends Fragment {

	protected ZBApplication app;

	protected Button navLeftBtn;
	protected Button navRightBtn;
	protected TextView navTitleText;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ZBApplication) getActivity().getApplication();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Host must be an ActionBarActivity whose custom action bar view holds these IDs; the
		// three fields stay null until this runs.
		ActionBarActivity activity = (ActionBarActivity) getActivity();

		navLeftBtn = (Button) activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.navNewLeftBtn);
		navRightBtn = (Button) activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.navNewRightBtn);
		navTitleText = (TextView) activity.getSupportActionBar().getCustomView()
				.findViewById(R.id.editTitle);
	}

}
