package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.ReportActivity;
import com.dalvedor.fspackage.entity.ClassSpace;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The class-space rules: a post needs text; who may delete a post, and who reports it instead (as a class-space report). */
public class ClassSpaceRulesTest extends JobTest {

	/** Taps a post; the detail screen it asks for. */
	static Intent open(ListView list, String content) {
		AppHost.clickItem(list, x -> x instanceof ClassSpace && ((ClassSpace) x).getContent().equals(content));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static boolean canDelete(ListView list, String content) {
		return open(list, content).getBooleanExtra("canDelete", true);
	}

	@Test
	public void theAuthorOrTheHeadTeacherDeletesOthersReport() {
		NMainActivity parent = host.login("p2002", "123456");
		ListView list = MineSteps.space(host, parent);
		host.current().findViewById(R.id.navRightBtn).performClick();
		Activity post = host.follow();
		post.findViewById(R.id.navNewRightBtn).performClick();
		assertTrue(AppHost.texts(post).contains("请输入分享内容！"));
		((EditText) post.findViewById(R.id.content_edit)).setText("我的作文");
		post.findViewById(R.id.navNewRightBtn).performClick();
		AppHost.waitFor("the post", () -> list.getAdapter().getCount() == 2 + 3);

		assertTrue(canDelete(list, "我的作文"));
		Intent other = open(list, "今天的班会课大家表现很棒！");
		assertFalse(other.getBooleanExtra("canDelete", true));
		// not allowed to delete: the right button reports the post as a class-space one
		host.start(other).findViewById(R.id.navRightBtn).performClick();
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(2, report.getIntExtra("classify", 0));
		assertEquals("SP0001", report.getStringExtra("sid"));

		// a teacher who does not lead the class deletes nothing, the head teacher any post
		NMainActivity teacher = MineSteps.relogin(host, parent, "t1002");
		assertFalse(canDelete(MineSteps.space(host, teacher), "我的作文"));
		ListView head = MineSteps.space(host, MineSteps.relogin(host, teacher, "t1001"));
		assertTrue(canDelete(head, "我的作文"));
	}
}
