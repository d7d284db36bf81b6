/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): the CMS under /cms — school
 * homepage columns and articles (school code) and featured articles (code 9999), their pages,
 * icons, likes and comments; help pages; the principal's mailbox; the old HTTP chat post.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import stubs.server.Store.Row;

final class CmsApi extends Api {
	static final int PAGE = 10;

	CmsApi(Store s) {
		super(s);
	}

	@Override
	void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push) {
		api.on("/cms/article/ncolumn", r -> synced(columns(r.s("code")), s.school.s("columnDate")));
		api.on("/cms/article/column", r -> ok("data", columns(r.s("code"))));
		// column content: {msg, lastdate, data[{id, url, icon, summary, title, date, isreview, pcount, rcount}]}
		api.on("/cms/elect/list", r -> {
			List<Row> list = articles(r.s("cid"));
			List<Row> data = new ArrayList<>();
			for (Row a : Store.page(list, r.i("page", 1), PAGE))
				data.add(m("id", a.s("id"), "url", "/article/show/" + a.s("id"), "icon", a.s("icon"), "summary", a.s("summary"),
						"title", a.s("title"), "date", a.s("date"), "isreview", a.containsKey("isreview") ? a.i("isreview") : 1,
						"pcount", names(a, "praisers").size(), "rcount", s.all("articleReplies", x -> x.s("aid").equals(a.s("id"))).size()));
			return ok("lastdate", Store.latest(list, "date"), "data", data);
		});
		// the same content in the date/deldate envelope, title under "tile"
		api.on("/cms/article/ncontent", r -> {
			List<Row> list = articles(r.s("cid"));
			List<Row> data = new ArrayList<>();
			for (Row a : Store.page(list, r.i("page", 1), PAGE))
				data.add(m("url", "/article/show/" + a.s("id"), "tile", a.s("title"), "icon", a.s("icon"), "date", a.s("date"),
						"summary", a.s("summary"), "isreview", a.containsKey("isreview") ? a.i("isreview") : 1));
			return synced(data, Store.latest(list, "date"));
		});
		api.on("/cms/elect/reply", r -> {
			if (s.byId("articles", r.s("aid")) == null) return fail(0);
			List<Row> list = s.all("articleReplies", x -> x.s("aid").equals(r.s("aid")));
			list.sort((a, b) -> a.s("date").compareTo(b.s("date")));
			List<Row> data = new ArrayList<>();
			for (Row x : list) data.add(m("id", x.s("id"), "uid", x.s("uid"), "content", x.s("content"), "date", x.s("date"), "uname", x.s("uname")));
			return ok("data", data);
		});
		api.on("/cms/elect/exe", r -> {
			Row a = s.byId("articles", r.s("aid"));
			if (a == null || !r.has("content") || (a.containsKey("isreview") && a.i("isreview") == 0)) return fail(0);
			s.add("articleReplies", m("id", s.newId(), "aid", a.s("id"), "uid", r.s("uid"),
					"uname", r.has("uname") ? r.s("uname") : s.name(r.s("uid")), "content", r.s("content"), "date", Store.now()));
			return ok();
		});
		// likes are counted by name: the app sends no user id here
		api.on("/cms/elect/praise", r -> {
			Row a = s.byId("articles", r.s("aid"));
			if (a == null || !r.has("name") || names(a, "praisers").contains(r.s("name"))) return fail(0);
			names(a, "praisers").add(r.s("name"));
			return ok();
		});
		api.prefix("/cms/article/show/", r -> {
			Row a = s.byId("articles", r.path.substring("/cms/article/show/".length()));
			if (a == null) return page("文章", para("该文章不存在"));
			return page(a.s("title"), "<p style=\"color:#888\">" + esc(a.s("date")) + "</p>"
					+ "<p><img style=\"max-width:100%\" src=\"/cms" + esc(a.s("icon")) + "\"></p>" + para(a.s("content")));
		});
		api.prefix("/cms/upload/", r -> {
			Store.StoredFile f = s.file(r.path.substring("/cms/upload/".length()));
			return f == null ? Http.Raw.notFound() : new Http.Raw(200, f.type, f.bytes);
		});
		// help pages the compose screens open: v1/help/{work,vote,share,rank,attendance,classhome}/index.html
		api.prefix("/v1/help/", r -> {
			String topic = r.path.substring("/v1/help/".length()).replace("/index.html", "");
			Row h = s.byId("help", topic);
			return h == null ? Http.Raw.notFound() : page(h.s("title"), para(h.s("text")));
		});
		mail(api);
		// the old HTTP chat screen: stores the message, answers the server time
		api.on("/cms/chat/exe", r -> {
			if (s.user(r.s("sid")) == null || !r.has("content") || !r.has("id")) return fail(0);
			String date = Store.now();
			s.add("chats", m("id", s.newId(), "from", r.s("sid"), "name", r.s("name"), "to", r.s("id"), "content", r.s("content"), "date", date));
			return ok("date", date);
		});
	}

	private List<Row> columns(String code) {
		List<Row> data = new ArrayList<>();
		for (Row c : s.all("columns", c -> c.s("code").equals(code)))
			data.add(m("id", c.s("id"), "name", c.s("name"), "type", c.i("type")));
		return data;
	}

	private List<Row> articles(String cid) {
		return Store.newest(s.all("articles", a -> a.s("cid").equals(cid)), "date");
	}

	private void mail(SchoolServer.Router api) {
		// a letter to the principal (sent by GET)
		api.on("/cms/mail/exe", r -> {
			Row u = who(r, "userid");
			if (u == null || !r.has("title") || !r.has("content")) return fail(0);
			s.add("mails", m("id", s.newId(), "uid", u.s("id"), "name", r.has("name") ? r.s("name") : u.s("name"), "title", r.s("title"),
					"content", r.s("content"), "time", Store.now(), "reply", "", "retime", "", "rename", "", "read", 0));
			return ok();
		});
		// my letters
		api.on("/cms/mail/list", r -> {
			List<Row> list = Store.newest(s.all("mails", x -> x.s("uid").equals(r.s("userid"))), "time");
			List<Row> data = new ArrayList<>();
			for (Row x : Store.page(list, r.i("page", 1), PAGE))
				data.add(m("id", x.s("id"), "name", x.s("name"), "content", x.s("content"), "time", x.s("time"), "title", x.s("title"),
						"isreply", x.s("reply").isEmpty() ? 0 : 1, "isread", x.i("read")));
			return ok("data", data);
		});
		// the principal's reply to one letter
		api.on("/cms/mail/detail", r -> {
			Row x = s.byId("mails", r.s("mid"));
			if (x == null || x.s("reply").isEmpty()) return fail(0);
			return ok("data", m("retime", x.s("retime"), "name", x.s("rename"), "recontent", x.s("reply")));
		});
		// the older mailbox screen (code only): {msg:"s", data[{id, title, time, status = replied}]}
		api.on("/mail/list", r -> {
			if (!r.s("code").equals(schoolCode())) return m("msg", "0");
			List<Row> data = new ArrayList<>();
			for (Row x : Store.newest(new ArrayList<>(s.t("mails")), "time"))
				data.add(m("id", x.s("id"), "title", x.s("title"), "time", x.s("time"), "status", x.s("reply").isEmpty() ? 0 : 1));
			return m("msg", "s", "data", data);
		});
	}
}
