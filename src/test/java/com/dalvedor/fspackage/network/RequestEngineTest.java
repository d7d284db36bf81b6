/*
 * Makes two GETs to the same path at once on the shared JsonRestClient, and holds the one marked
 * "held" until the other's callback has run. Both callbacks must still deliver a JSONObject, so
 * the engine must handle a second request while the first is stuck.
 */
package com.dalvedor.fspackage.network;

import static org.junit.Assert.*;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.network.utils.JsonHttpRequestEngine;
import com.dalvedor.fspackage.network.utils.JsonRestClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The engine under every job: requests that run at once (as a screen's several lists do) each get their answer. */
public class RequestEngineTest extends JobTest {

	@Test
	public void aRequestHeldUpOnItsWayGetsItsAnswerAfterAnotherHasFinished() {
		AbstractHttpClient http = (AbstractHttpClient) JsonRestClient.getClient().getHttpClient();
		CountDownLatch otherAnswered = new CountDownLatch(1);
		// the first request waits, after it has its connection, until the second has come and gone
		HttpRequestInterceptor holdUp = (request, context) -> {
			if (request.getRequestLine().getUri().contains("held")) {
				try {
					// The wait is capped at 20 seconds, and an interrupt is re-flagged rather than
					// swallowed.
					otherAnswered.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		// Index 0 puts the hold ahead of every other interceptor on the client.
		http.addRequestInterceptor(holdUp, 0);
		try {
			List<Object> answers = new ArrayList<>();
			RequestParams held = new RequestParams();
			// The "held" parameter ends up in the query string, which is how the interceptor
			// recognises this request.
			held.put("held", "1");
			JsonHttpRequestEngine.httpGet("common/getdate?", held, (code, json) -> answers.add(json));
			JsonHttpRequestEngine.httpGet("common/getdate?", null, (code, json) -> {
				answers.add(json);
				otherAnswered.countDown();
			});
			AppHost.waitFor("both answers", () -> answers.size() == 2);
			for (Object answer : answers) assertTrue(String.valueOf(answer), answer instanceof JSONObject);
		} finally {
			// The client is shared with later tests, so the hold is removed by its class even when
			// an assertion fails.
			http.removeRequestInterceptorByClass(holdUp.getClass());
		}
	}
}
