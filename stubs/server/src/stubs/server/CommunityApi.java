/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): the share circle (posts with
 * files, replies, likes, reports, delete, rankings, share page), the class space and gifts
 * (given with the giver's beans; a giver without enough beans gets msg 2).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import stubs.server.Store.Row;

final class CommunityApi extends Api {
	static final int PAGE = 10;

	CommunityApi(Store s) {
		super(s);
	}

	@Override
	void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push) {
		shares(api);
		space(api);
		gifts(api);
	}

	private void shares(SchoolServer.Router api) {
		api.on("/share/index", r -> {
			List<Row> all = Store.newest(new ArrayList<>(s.t("shares")), "date");
			return ok("lastdate", Store.latest(all, "date"), "data", shareItems(Store.page(all, r.i("page", 1), PAGE)));
		});
		api.on("/share/user", r -> {
			List<Row> mine = Store.newest(s.all("shares", x -> x.s("uid").equals(r.s("uid"))), "date");
			return ok("lastdate", Store.latest(mine, "date"), "total", String.valueOf(mine.size()),
					"data", shareItems(Store.page(mine, r.i("page", 1), PAGE)));
		});
		api.on("/share/exe", r -> {
			Row u = who(r, "uid");
			List<Object> files = descriptors(r.list("file"));
			if (u == null || (!r.has("content") && files.isEmpty())) return fail(0);
			s.add("shares", m("id", s.newId(), "uid", u.s("id"), "content", r.s("content"), "type", r.i("type", 0),
					"role", r.i("role", 0), "date", Store.now(), "files", files));
			return ok();
		});
		api.on("/share/reply", r -> {
			if (s.byId("shares", r.s("id")) == null) return fail(0);
			return ok("data", replies("shareReplies", r.s("id")));
		});
		api.on("/share/exereply", r -> {
			Row sh = s.byId("shares", r.s("sid"));
			if (sh == null || s.user(r.s("uid")) == null || !r.has("content")) return fail(0);
			s.add("shareReplies", m("id", s.newId(), "sid", sh.s("id"), "uid", r.s("uid"), "gid", r.has("gid") ? r.s("gid") : sh.s("uid"),
					"content", r.s("content"), "date", Store.now()));
			return ok();
		});
		api.on("/share/praise", r -> praise(s.byId("shares", r.s("sid")), r.s("uid")));
		// classify 1 share, 2 class-space post; type 0..4 the reason picked
		api.on("/share/alarm", this::report);
		api.on("/space/alarm", this::report);
		api.on("/share/del", r -> s.t("shares").removeIf(x -> x.s("id").equals(r.s("id"))) ? ok() : fail(0));
		api.on("/share/comment", r -> ranking(r, false));
		api.on("/share/rank", r -> ranking(r, true));
		api.prefix("/share/detail/", r -> {
			Row sh = s.byId("shares", r.path.substring("/share/detail/".length()));
			if (sh == null) return page("分享", para("该分享不存在"));
			StringBuilder b = new StringBuilder("<p style=\"color:#888\">" + esc(s.name(sh.s("uid")) + "  " + sh.s("date")) + "</p>");
			b.append(para(sh.s("content")));
			for (Row d : files(sh))
				b.append(d.s("type").equals("3") ? "<p><img style=\"max-width:100%\" src=\"" + esc(url(d)) + "\"></p>"
						: "<p><a href=\"" + esc(url(d)) + "\">" + esc(d.s("name")) + "</a></p>");
			return page(s.school.s("name") + " 分享", b.toString());
		});
	}

	private List<Row> shareItems(List<Row> list) {
		List<Row> out = new ArrayList<>();
		for (Row x : list) {
			Row o = m("id", x.s("id"), "uid", x.s("uid"), "name", s.name(x.s("uid")), "sname", s.school.s("name"),
					"content", x.s("content"), "type", x.i("type"), "date", x.s("date"),
					"reply", s.all("shareReplies", y -> y.s("sid").equals(x.s("id"))).size(), "support", names(x, "praisers").size());
			media(o, x);
			out.add(o);
		}
		return out;
	}

	/** [{id, uid, content, date, uname}], oldest first. */
	private List<Row> replies(String table, String sid) {
		List<Row> list = s.all(table, y -> y.s("sid").equals(sid));
		list.sort((a, b) -> a.s("date").compareTo(b.s("date")));
		List<Row> out = new ArrayList<>();
		for (Row y : list) out.add(m("id", y.s("id"), "uid", y.s("uid"), "content", y.s("content"), "date", y.s("date"), "uname", s.name(y.s("uid"))));
		return out;
	}

	/** One like per account: a repeat answers msg 0. */
	private Row praise(Row post, String uid) {
		if (post == null || s.user(uid) == null) return fail(0);
		List<String> by = names(post, "praisers");
		if (by.contains(uid)) return fail(0);
		by.add(uid);
		return ok();
	}

	private Object report(Http.Req r) {
		if (!r.has("sid") || s.user(r.s("uid")) == null) return fail(0);
		s.add("reports", m("classify", r.i("classify", 1), "sid", r.s("sid"), "type", r.i("type", 4), "uid", r.s("uid"), "date", Store.now()));
		return ok();
	}

	/** Accounts ranked by number of shares (share/comment) or by likes their shares got (share/rank). */
	private Row ranking(Http.Req r, boolean byLikes) {
		List<Row> rank = new ArrayList<>();
		for (Row u : s.t("users")) {
			int n = 0;
			for (Row x : s.all("shares", x -> x.s("uid").equals(u.s("id")))) n += byLikes ? names(x, "praisers").size() : 1;
			rank.add(m("uid", u.s("id"), "uname", u.s("name"), "n", n));
		}
		rank.sort((a, b) -> a.i("n") != b.i("n") ? b.i("n") - a.i("n") : a.s("uid").compareTo(b.s("uid")));
		int myNo = 0;
		String myCount = "0";
		List<Row> list = new ArrayList<>();
		for (int k = 0; k < rank.size(); k++) {
			Row x = rank.get(k);
			if (x.s("uid").equals(r.s("uid"))) {
				myNo = k + 1;
				myCount = x.s("n");
			}
			if (k < 10) list.add(m("no", k + 1, "uid", x.s("uid"), "uname", x.s("uname"), "count", x.s("n")));
		}
		return ok("data", m("no", myNo, "count", myCount, "list", list));
	}

	private boolean member(Row u, String cid) {
		if (u == null) return false;
		if (!Store.teacher(u)) return u.s("cls").equals(cid);
		return s.classesOf(u.s("id")).stream().anyMatch(c -> c.s("id").equals(cid));
	}

	private void space(SchoolServer.Router api) {
		api.on("/space/index", r -> {
			List<Row> list = Store.newest(s.all("spaces", x -> x.s("cid").equals(r.s("cid"))), "date");
			List<Row> data = new ArrayList<>();
			for (Row x : Store.page(list, r.i("page", 1), PAGE)) {
				List<Row> file = new ArrayList<>();
				for (Row f : fileList(x)) file.add(m("url", f.s("url")));
				data.add(m("id", x.s("id"), "uid", x.s("uid"), "uname", s.name(x.s("uid")), "date", x.s("date"),
						"content", x.s("content"), "reply", s.all("spaceReplies", y -> y.s("sid").equals(x.s("id"))).size(),
						"support", names(x, "praisers").size(), "file", file));
			}
			return ok("lastdate", Store.latest(list, "date"), "data", data);
		});
		api.on("/space/exe", r -> {
			Row u = who(r, "uid");
			List<Object> files = descriptors(r.list("list"));
			if (!member(u, r.s("cid"))) return fail(2);
			if (!r.has("content") && files.isEmpty()) return fail(0);
			s.add("spaces", m("id", s.newId(), "cid", r.s("cid"), "uid", u.s("id"), "content", r.s("content"), "date", Store.now(),
					"files", files));
			return ok();
		});
		api.on("/space/reply", r -> s.byId("spaces", r.s("sid")) == null ? fail(0) : ok("data", replies("spaceReplies", r.s("sid"))));
		api.on("/space/exereply", r -> {
			if (s.byId("spaces", r.s("sid")) == null || s.user(r.s("uid")) == null || !r.has("content")) return fail(0);
			s.add("spaceReplies", m("id", s.newId(), "sid", r.s("sid"), "uid", r.s("uid"), "content", r.s("content"), "date", Store.now()));
			return ok();
		});
		api.on("/space/praise", r -> praise(s.byId("spaces", r.s("sid")), r.s("uid")));
		// the author, or the class's head teacher
		api.on("/space/delete", r -> {
			Row x = s.byId("spaces", r.s("sid"));
			if (x == null) return fail(0);
			Row c = s.cls(x.s("cid"));
			if (!x.s("uid").equals(r.s("uid")) && (c == null || !c.s("leader").equals(r.s("uid")))) return fail(2);
			s.t("spaces").remove(x);
			s.t("spaceReplies").removeIf(y -> y.s("sid").equals(x.s("id")));
			return ok();
		});
	}

	private void gifts(SchoolServer.Router api) {
		api.on("/gift/list", r -> {
			List<Row> data = new ArrayList<>();
			for (Row gt : s.t("gifttypes")) {
				List<Row> list = new ArrayList<>();
				for (Row g : s.all("gifts", g -> g.s("type").equals(gt.s("id"))))
					list.add(m("id", g.s("id"), "name", g.s("name"), "url", g.s("url"), "blessing", g.s("blessing"), "beannum", g.s("beannum")));
				data.add(m("id", gt.s("id"), "name", gt.s("name"), "list", list));
			}
			return ok("lastdate", s.school.s("giftDate"), "data", data);
		});
		api.on("/gift/donation", r -> {
			Row from = who(r, "uid"), to = who(r, "sid");
			Row g = s.byId("gifts", r.s("pid"));
			if (from == null || to == null || g == null || from == to) return fail(0);
			int price = g.i("beannum");
			if (from.i("beans") < price) return fail(2);
			from.put("beans", from.i("beans") - price);
			s.add("giftRecords", m("id", s.newId(), "from", from.s("id"), "to", to.s("id"), "gift", g.s("id"),
					"blessing", r.has("blessing") ? r.s("blessing") : g.s("blessing"), "date", Store.now()));
			return ok();
		});
		api.on("/gift/receive", r -> giftList(r, true));
		api.on("/gift/sendout", r -> giftList(r, false));
	}

	/** {lastdate, data[{id, pid/pname = the other party, date, content = blessing, tid/tname = gift type, gid, name, url}]} */
	private Row giftList(Http.Req r, boolean received) {
		String uid = r.s("uid");
		List<Row> list = Store.newest(s.all("giftRecords", x -> x.s(received ? "to" : "from").equals(uid)), "date");
		List<Row> data = new ArrayList<>();
		for (Row x : Store.page(list, r.i("page", 1), PAGE)) {
			Row g = s.byId("gifts", x.s("gift"));
			Row gt = g == null ? null : s.byId("gifttypes", g.s("type"));
			String other = x.s(received ? "from" : "to");
			data.add(m("id", x.s("id"), "pid", other, "pname", s.name(other), "date", x.s("date"), "content", x.s("blessing"),
					"tid", gt == null ? "" : gt.s("id"), "tname", gt == null ? "" : gt.s("name"), "gid", x.s("gift"),
					"name", g == null ? "" : g.s("name"), "url", g == null ? "" : g.s("url")));
		}
		return ok("lastdate", Store.latest(list, "date"), "data", data);
	}
}
