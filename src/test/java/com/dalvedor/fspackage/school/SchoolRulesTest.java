/*
 * Calls the parsers, the pager and list adapters and the detail screens directly under
 * Robolectric, with no login, to pin down their rules: which column rows are kept, replaced or
 * dropped, which news page is cached and which date is stored, how letters and replies are read,
 * and how the featured grid lays out its rows. Every parse reports through the shared Result, so
 * assertions read its fields right after each call. Those fields keep their last value until a
 * later callback or the test itself overwrites them.
 */
package com.dalvedor.fspackage.school;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.FeatureDetailActivity;
import com.dalvedor.fspackage.activity.SchoolNewsDetailsActivity;
import com.dalvedor.fspackage.adapter.NewFeatureListAdatpers;
import com.dalvedor.fspackage.adapter.SchoolPagerAdapter;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.dataparse.CommonDataParser;
import com.dalvedor.fspackage.dataparse.PrincipalEmailDataParse;
import com.dalvedor.fspackage.dataparse.SchoolNewsDataParse;
import com.dalvedor.fspackage.dbmanager.NewFeaturePersistence;
import com.dalvedor.fspackage.entity.Email;
import com.dalvedor.fspackage.entity.Feature;
import com.dalvedor.fspackage.entity.SchoolColumn;
import com.dalvedor.fspackage.entity.User;
import com.dalvedor.fspackage.fragment.PresidentMailFragment;
import com.dalvedor.fspackage.fragment.SchoolNewFragment;
import com.dalvedor.fspackage.fragment.SchoolWebFragment;
import com.dalvedor.fspackage.network.utils.DataParserComplete;
import com.dalvedor.fspackage.utils.ConfigFileUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The parsing, paging and display rules of school news, the principal's mailbox and featured articles. */
@RunWith(RobolectricTestRunner.class)
public class SchoolRulesTest {
	/**
	 * Set in user() before each test; the cache and config assertions read through it.
	 */
	private ZBApplication app;
	/**
	 * One callback for every parse in a test; it keeps only the latest outcome of each kind.
	 */
	private final Result result = new Result();

	@Before
	public void user() {
		app = (ZBApplication) RuntimeEnvironment.getApplication();
		User u = new User();
		// a user of its own: the app's database outlives each test's app
		u.setUserid("39990001");
		u.setSchoolCode("1000");
		u.setUsername("刘洋");
		app.setUser(u);
	}

	@Test
	public void columnsSkipBlankRowsReplaceByIdAndANewerDeleteDateStartsAfresh() throws Exception {
		List<SchoolColumn> columns = new ArrayList<>();
		SchoolNewsDataParse.loadSchoolColumnDataParse(app, columns, json("{msg:1,result:{timestamp:'2016-05-01',deldate:'1900-01-01',"
				+ "data:[{id:'C1',name:'新闻',type:1},{id:'',name:'空',type:1},{id:'C2',name:'',type:0},{id:'C3',name:'校长信箱',type:0}]}}"), result);
		assertEquals(Arrays.asList("新闻", "校长信箱"), names(columns));
		SchoolNewsDataParse.loadSchoolColumnDataParse(app, columns, json("{msg:1,result:{timestamp:'2016-05-02',deldate:'1900-01-01',"
				+ "data:[{id:'C1',name:'学校新闻',type:1},{id:'C4',name:'简介',type:0}]}}"), result);
		assertEquals(Arrays.asList("学校新闻", "校长信箱", "简介"), names(columns));
		SchoolNewsDataParse.loadSchoolColumnDataParse(app, columns, json("{msg:1,result:{timestamp:'2016-05-03',deldate:'2016-05-03',"
				+ "data:[{id:'C4',name:'简介',type:0}]}}"), result);
		assertEquals(Arrays.asList("简介"), names(columns));
		SchoolNewsDataParse.loadSchoolColumnDataParse(app, columns, json("{msg:0}"), result);
		assertEquals(Integer.valueOf(0), result.failed);
	}

	@Test
	public void columnTypesPickThePage() {
		// In these four columns, type 1 gives a news fragment even under the mailbox name, and
		// type 0 gives the mailbox fragment for 校长信箱 and the web fragment for the other name.
		SchoolPagerAdapter adapter = new SchoolPagerAdapter(null, Arrays.asList(new SchoolColumn("C1", "学校新闻", 1),
				new SchoolColumn("C2", "学校简介", 0), new SchoolColumn("C3", "校长信箱", 0), new SchoolColumn("C4", "校长信箱", 1)));
		assertTrue(adapter.getItem(0) instanceof SchoolNewFragment);
		assertTrue(adapter.getItem(1) instanceof SchoolWebFragment);
		assertTrue(adapter.getItem(2) instanceof PresidentMailFragment);
		assertTrue(adapter.getItem(3) instanceof SchoolNewFragment);
	}

	@Test
	public void onlyTheFirstPageOfNewsIsCachedAndTheLastDateOnlyMovesOn() throws Exception {
		// A made-up column key; news for it is cached and dated under this key.
		String key = "1000TEST01";
		SchoolNewsDataParse.parseSchoolNewsJsonData(app, key, 1, json("{msg:1,lastdate:'2016-04-29',data:[" + article("A3", "2016-04-29") + "]}"), result);
		// Page 2 still reaches the success callback with its article, but it is not cached and the
		// stored date stays at page 1's lastdate.
		SchoolNewsDataParse.parseSchoolNewsJsonData(app, key, 2, json("{msg:1,lastdate:'2016-04-01',data:[" + article("A1", "2016-04-01") + "]}"), result);
		assertEquals("A1", ((List<Feature>) result.ok).get(0).getId());
		assertEquals(Arrays.asList("A3"), ids(NewFeaturePersistence.selectAllFeature(app, key)));
		assertEquals("2016-04-29", ConfigFileUtils.getConfigInfo(app, "39990001", key));

		// a failure reaches the failure callback, with lastdate or without it, and so does an unreadable article
		result.failed = null;
		// failed is cleared before each of these calls so each assertion sees the status of its
		// own call.
		SchoolNewsDataParse.parseSchoolNewsJsonData(app, key, 1, json("{msg:0,lastdate:''}"), result);
		assertEquals(Integer.valueOf(0), result.failed);
		result.failed = null;
		SchoolNewsDataParse.parseSchoolNewsJsonData(app, key, 1, json("{msg:0}"), result);
		assertEquals(Integer.valueOf(0), result.failed);
		// An article that lacks its other fields fails with -2, which differs from the 0 left by
		// the call before it.
		SchoolNewsDataParse.parseSchoolNewsJsonData(app, key, 1, json("{msg:1,lastdate:'2016-04-29',data:[{id:'A4'}]}"), result);
		assertEquals(Integer.valueOf(-2), result.failed);

		// featured articles follow the same rule, cached under the user and dated by lastNewFeatureDate
		CommonDataParser.parseFeatureJsonData(app, 2, json("{msg:1,lastdate:'2016-04-25',data:[" + article("F2", "2016-04-25") + "]}"), result);
		assertTrue(NewFeaturePersistence.selectAllFeature(app, "39990001").isEmpty());
		CommonDataParser.parseFeatureJsonData(app, 1, json("{msg:1,lastdate:'2016-04-25',data:[" + article("F2", "2016-04-25") + "]}"), result);
		assertEquals(Arrays.asList("F2"), ids(NewFeaturePersistence.selectAllFeature(app, "39990001")));
		assertEquals("2016-04-25", ConfigFileUtils.getConfigInfo(app, "39990001", "lastNewFeatureDate"));
	}

	@Test
	public void lettersAreAddedOnceByIdAndTheReplyIsReadUnderItsKeys() throws Exception {
		List<Email> letters = new ArrayList<>();
		String page = "{msg:1,data:[{id:'M1',name:'刘洋',content:'c',time:'2016-04-20',title:'午餐',isreply:1,isread:0}]}";
		SchoolNewsDataParse.mailDataParse(letters, json(page), result);
		// Parsing the same page a second time still leaves one letter, because M1 is added only
		// once.
		SchoolNewsDataParse.mailDataParse(letters, json(page), result);
		assertEquals(1, letters.size());
		// A letter missing its other fields fails with -2 and adds nothing to the list.
		SchoolNewsDataParse.mailDataParse(letters, json("{msg:1,data:[{id:'M2',title:'缺字段'}]}"), result);
		assertEquals(Integer.valueOf(-2), result.failed);
		assertEquals(1, letters.size());

		// The reply's recontent, retime and name fields come back in a map under content, time and
		// name.
		PrincipalEmailDataParse.principalEmailJsonData(json("{msg:1,data:{recontent:'已调整',retime:'2016-04-21',name:'校长'}}"), result);
		HashMap<String, String> reply = (HashMap<String, String>) result.ok;
		assertEquals(Arrays.asList("已调整", "2016-04-21", "校长"), Arrays.asList(reply.get("content"), reply.get("time"), reply.get("name")));
		PrincipalEmailDataParse.principalEmailJsonData(json("{msg:0}"), result);
		assertEquals(Integer.valueOf(0), result.failed);
	}

	@Test
	public void anArticleClosedToCommentsStillShowsItsBody() {
		// Each screen is built with the feature extra alone and must list just the body row and
		// hide the reply layout.
		for (Class<? extends Activity> screen : Arrays.asList(SchoolNewsDetailsActivity.class, FeatureDetailActivity.class)) {
			Intent intent = new Intent(app, screen);
			intent.putExtra("feature", new Feature("A9", "/article/show/A9", "", "s", "t", "2016-04-01", 0, 0, 0));
			Activity detail = Robolectric.buildActivity(screen, intent).setup().get();
			ListView list = (ListView) detail.findViewById(R.id.replyListview);
			assertEquals(1, list.getAdapter().getCount());
			WebView body = (WebView) list.getAdapter().getView(0, null, list).findViewById(R.id.detailWebView);
			// The relative url /article/show/A9 is expected to load under a /cms prefix.
			assertTrue(shadowOf(body).getLastLoadedUrl().endsWith("/cms/article/show/A9"));
			assertEquals(View.GONE, detail.findViewById(R.id.reply_layout).getVisibility());
		}
	}

	@Test
	public void featuredGridPacksThreeARowAndATwoItemLastRowUsesTheBottomSlot() {
		List<Feature> features = new ArrayList<>();
		for (int i = 1; i <= 5; i++) features.add(new Feature("F" + i, "/article/show/F" + i, "", "", "标题" + i, "2016-04-0" + i, 1, 0, 0));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter gets the shared ImageLoader, which must be initialized before it is used; a
		// plain Activity hosts the rows and records the intent the click starts.
		ImageLoader images = ImageLoader.getInstance();
		images.init(ImageLoaderConfiguration.createDefault(host));
		NewFeatureListAdatpers adapter = new NewFeatureListAdatpers(host, "39990001", features, images, null);
		assertEquals(2, adapter.getCount());
		View last = adapter.getView(1, null, new ListView(host));
		assertEquals(View.GONE, last.findViewById(R.id.middleLayout).getVisibility());
		last.findViewById(R.id.bottomLayout).performClick();
		// The click is expected to start the detail screen with the feature as a parcelable extra,
		// read back from the host activity's shadow.
		Feature opened = shadowOf(host).getNextStartedActivity().getParcelableExtra("feature");
		assertEquals("F5", opened.getId());
	}

	/**
	 * Builds one article in the JSON shape the parsers read, with isreview 1 and zero counts.
	 */
	private static String article(String id, String date) {
		return "{id:'" + id + "',url:'/article/show/" + id + "',icon:'',summary:'s',title:'t',date:'" + date + "',isreview:1,pcount:0,rcount:0}";
	}

	/**
	 * org.json's tokenizer accepts the unquoted keys and single-quoted values these test strings
	 * use.
	 */
	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	private static List<String> names(List<SchoolColumn> columns) {
		List<String> out = new ArrayList<>();
		for (SchoolColumn c : columns) out.add(c.getName());
		return out;
	}

	private static List<String> ids(List<Feature> features) {
		List<String> out = new ArrayList<>();
		for (Feature f : features) out.add(f.getId());
		return out;
	}

	/**
	 * Keeps the last success object and the last failure status; neither field is cleared by the
	 * callbacks themselves.
	 */
	static class Result implements DataParserComplete {
		Object ok;
		Integer failed;

		@Override
		public void parserCompleteSuccess(Object object) {
			ok = object;
		}

		@Override
		public void parserCompleteFail(int status) {
			failed = status;
		}
	}
}
