/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): class records — timetable,
 * attendance, exams and scores, performance notes, end-of-term comments, salary slips and votes.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.Store.Row;

final class RecordApi extends Api {
	static final int PAGE = 20;

	RecordApi(Store s) {
		super(s);
		for (Row v : s.t("votes")) if (s.find("voteOptions", o -> o.s("vote").equals(v.s("id"))) == null) options(v, v.s("options"));
	}

	@Override
	void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push) {
		timetable(api);
		attendance(api);
		exams(api);
		notes(api);
		votes(api);
	}

	/** Day of week 1 (Monday) … 7 (Sunday) of a date text, 0 when it does not parse. */
	static int weekday(String date) {
		String d = date.trim();
		for (String f : new String[] {"yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd", "yyyy年MM月dd日"}) {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat(f);
				fmt.setLenient(false);
				Date dt = fmt.parse(d.length() > f.length() ? d.substring(0, f.length()) : d);
				Calendar c = Calendar.getInstance();
				c.setTime(dt);
				int w = c.get(Calendar.DAY_OF_WEEK) - 1;
				return w == 0 ? 7 : w;
			} catch (Exception e) {
				// try the next format
			}
		}
		return 0;
	}

	private String className(String cid) {
		Row c = s.cls(cid);
		return c == null ? "" : c.s("name");
	}

	private void timetable(SchoolServer.Router api) {
		// week grid: result{date, data[{section, day, name, subject}]}; name = class (teacher) or teacher (student)
		api.on("/schedule/nindex", r -> {
			Row u = who(r, "userid");
			if (u == null) return fail(3);
			boolean t = Store.teacher(u);
			List<Row> data = new ArrayList<>();
			for (Row l : s.all("lessons", l -> t ? l.s("tid").equals(u.s("id")) : l.s("cid").equals(u.s("cls"))))
				data.add(m("section", l.i("section"), "day", l.i("day"), "name", t ? className(l.s("cid")) : s.name(l.s("tid")),
						"subject", l.s("subject")));
			return ok("result", m("date", s.school.s("timetableDate"), "data", data));
		});
		// a student's lessons on a date
		api.on("/schedule/sday", r -> {
			Row u = who(r, "userid");
			if (u == null) return fail(3);
			int day = weekday(r.s("date"));
			List<Row> data = new ArrayList<>();
			for (Row l : s.all("lessons", l -> l.s("cid").equals(u.s("cls")) && l.i("day") == day))
				data.add(m("section", l.i("section"), "subject", l.s("subject")));
			return ok("data", data);
		});
		// a teacher's periods on a date, for taking attendance: pid = class-day-section
		api.on("/att/teach", r -> {
			int day = weekday(r.s("date"));
			List<Row> data = new ArrayList<>();
			for (Row l : s.all("lessons", l -> l.s("tid").equals(r.s("userid")) && l.i("day") == day))
				data.add(m("pid", l.s("cid") + "-" + day + "-" + l.i("section"), "pno", String.valueOf(l.i("section")),
						"teachname", className(l.s("cid")), "teachid", l.s("cid")));
			return ok("data", data);
		});
	}

	private void attendance(SchoolServer.Router api) {
		// status 0 normal, 1 late, 2 left early, 3 leave, 4 truant, 5 sick
		api.on("/att/exe", r -> {
			Row st = who(r, "studentid");
			int status = r.i("status", -1);
			if (st == null || status < 0 || status > 5 || !r.has("attdate")) return fail(0);
			if (!st.s("cls").equals(r.s("teachid"))) return fail(2);
			String[] pid = r.s("pid").split("-");
			int section = pid.length == 3 ? Integer.parseInt(pid[2]) : r.i("pid", 0);
			String date = r.s("attdate");
			// a replaced mark moves the delete marker, so the lists drop their cached copies
			if (s.t("attendance").removeIf(a -> a.s("sid").equals(st.s("id")) && a.s("date").equals(date) && a.i("section") == section))
				s.school.put("attDeldate", Store.now());
			s.add("attendance", m("id", s.newId(), "sid", st.s("id"), "cid", r.s("teachid"), "pid", r.s("pid"), "section", section,
					"date", date, "status", status, "tid", r.s("teacherid"), "created", Store.now()));
			return ok();
		});
		api.on("/att/attday", r -> {
			List<Row> data = new ArrayList<>();
			for (Row a : s.all("attendance", a -> a.s("cid").equals(r.s("teachid")) && a.s("date").equals(r.s("attdate"))
					&& String.valueOf(a.i("section")).equals(r.s("periodno")) && a.i("status") != 0))
				data.add(m("studentid", a.s("sid"), "status", a.i("status")));
			return ok("data", data);
		});
		// sign-in (arrived/exe): one record per account and day
		api.on("/arrived/exe", r -> {
			Row u = who(r, "userid");
			if (u == null) return fail(3);
			String today = Store.today();
			if (s.find("signins", x -> x.s("uid").equals(u.s("id")) && x.s("date").equals(today)) == null)
				s.add("signins", m("uid", u.s("id"), "date", today, "time", Store.now()));
			return ok();
		});
		api.on("/att/teacher", r -> attList(s.all("attendance", a -> a.s("tid").equals(r.s("userid")) && a.i("status") != 0), r, true));
		api.on("/att/student", r -> attList(s.all("attendance", a -> a.s("sid").equals(r.s("userid")) && a.i("status") != 0), r, false));
	}

	private Row attList(List<Row> list, Http.Req r, boolean teacher) {
		Store.newest(list, "date");
		List<Row> data = new ArrayList<>();
		for (Row a : Store.page(list, r.i("page", 1), PAGE)) {
			Row o = m("attid", a.s("id"), "attdate", a.s("date"), "status", a.i("status"), "section", a.i("section"),
					"teachname", className(a.s("cid")));
			if (teacher) o.put("studentname", s.name(a.s("sid")));
			else o.put("subjectname", subjectAt(a));
			data.add(o);
		}
		String del = s.school.s("attDeldate");
		return ok("result", m("timestamp", Store.latest(list, "created"), "deldate", del.isEmpty() ? Store.EPOCH : del, "data", data));
	}

	private String subjectAt(Row a) {
		int day = weekday(a.s("date"));
		Row l = s.find("lessons", x -> x.s("cid").equals(a.s("cid")) && x.i("day") == day && x.i("section") == a.i("section"));
		return l == null ? "" : l.s("subject");
	}

	private void exams(SchoolServer.Router api) {
		api.on("/exam/elist", r -> {
			List<Row> data = new ArrayList<>();
			for (Row e : s.t("exams")) data.add(m("exid", e.s("id"), "examname", e.s("name"), "activate", e.i("active")));
			return ok("data", data);
		});
		// a class's results in one exam: mark = total, no = rank in class
		api.on("/exam/clist", r -> {
			if (s.byId("exams", r.s("exid")) == null || s.cls(r.s("cid")) == null) return fail(0);
			List<Row> data = new ArrayList<>();
			for (Row st : s.students(r.s("cid"))) {
				List<Row> marks = s.all("marks", x -> x.s("exam").equals(r.s("exid")) && x.s("sid").equals(st.s("id")));
				if (marks.isEmpty()) continue;
				double total = 0;
				for (Row x : marks) total += parse(x.s("score"));
				data.add(m("code", st.s("code"), "name", st.s("name"), "mark", fmt(total), "id", st.s("id"), "total", total));
			}
			data.sort((a, b) -> Double.compare((Double) b.get("total"), (Double) a.get("total")));
			for (int n = 0; n < data.size(); n++) data.get(n).with("no", String.valueOf(n + 1)).remove("total");
			return ok("data", data);
		});
		api.on("/exam/year", r -> {
			List<Row> data = new ArrayList<>();
			for (Row t : s.t("terms")) data.add(m("id", t.s("id"), "name", t.s("name"), "isactive", t.i("active")));
			return ok("data", data);
		});
		api.on("/exam/emlist", r -> {
			List<Row> data = new ArrayList<>();
			for (Row e : s.all("exams", e -> e.s("term").equals(r.s("yid")))) {
				List<Row> mark = new ArrayList<>();
				for (Row x : s.all("marks", x -> x.s("exam").equals(e.s("id")) && x.s("sid").equals(r.s("sid"))))
					mark.add(m("subject", x.s("subject"), "score", x.s("score")));
				if (!mark.isEmpty()) data.add(m("ename", e.s("name"), "mark", mark));
			}
			return ok("data", data);
		});
	}

	static double parse(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String fmt(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private void notes(SchoolServer.Router api) {
		// performance notes: one note for picked students of a class
		api.on("/per/exe", r -> {
			Row t = who(r, "userid");
			List<String> sids = new ArrayList<>();
			for (String id : r.ids("sid")) if (s.classOf(id).equals(r.s("teachid"))) sids.add(id);
			if (t == null || !Store.teacher(t) || sids.isEmpty() || !r.has("content")) return fail(0);
			s.add("perfs", m("id", s.newId(), "tid", t.s("id"), "cid", r.s("teachid"), "sids", String.join(",", sids),
					"content", r.s("content"), "date", Store.now()));
			return ok();
		});
		api.on("/per/clist", r -> {
			List<Row> data = new ArrayList<>();
			for (Row p : Store.newest(s.all("perfs", p -> p.s("tid").equals(r.s("userid"))), "date"))
				for (String sid : p.ids("sids"))
					data.add(m("id", p.s("id"), "cname", className(p.s("cid")), "date", p.s("date"), "content", p.s("content"),
							"sname", s.name(sid)));
			return ok("data", Store.page(data, r.i("page", 1), PAGE));
		});
		api.on("/per/stulist", r -> {
			List<Row> data = new ArrayList<>();
			for (Row p : Store.page(Store.newest(s.all("perfs", p -> p.ids("sids").contains(r.s("sid"))), "date"), r.i("page", 1), PAGE))
				data.add(m("id", p.s("id"), "date", p.s("date"), "content", p.s("content"), "tname", s.name(p.s("tid")),
						"subject", s.subjectOf(p.s("tid"), p.s("cid"))));
			return ok("data", data);
		});
		// end-of-term comments, one per student and term
		api.on("/comment/exe", r -> {
			Row t = who(r, "userid");
			if (t == null || !Store.teacher(t) || !r.has("content")) return fail(0);
			List<String> sids = r.ids("sid");
			if (sids.isEmpty()) return fail(0);
			String term = s.term().s("id");
			for (String sid : sids) {
				if (s.user(sid) == null) return fail(0);
				if (s.find("comments", c -> c.s("tid").equals(t.s("id")) && c.s("sid").equals(sid) && c.s("term").equals(term)) != null)
					return fail(2);
			}
			for (String sid : sids)
				s.add("comments", m("id", s.newId(), "tid", t.s("id"), "cid", s.classOf(sid), "sid", sid, "term", term,
						"content", r.s("content"), "date", Store.now()));
			return ok();
		});
		api.on("/comment/tlist", r -> {
			List<Row> data = new ArrayList<>();
			for (Row c : Store.page(Store.newest(s.all("comments", c -> c.s("tid").equals(r.s("userid"))), "date"), r.i("page", 1), PAGE))
				data.add(m("id", c.s("id"), "yname", termName(c), "cname", className(c.s("cid")), "sname", s.name(c.s("sid")),
						"content", c.s("content"), "date", c.s("date")));
			return ok("data", data);
		});
		api.on("/comment/slist", r -> {
			List<Row> data = new ArrayList<>();
			for (Row c : Store.page(Store.newest(s.all("comments", c -> c.s("sid").equals(r.s("userid"))), "date"), r.i("page", 1), PAGE))
				data.add(m("id", c.s("id"), "yname", termName(c), "tname", s.name(c.s("tid")), "content", c.s("content"),
						"date", c.s("date")));
			return ok("data", data);
		});
		api.on("/comment/elist", r -> {
			String term = s.term().s("id");
			List<Row> data = new ArrayList<>();
			for (Row c : s.all("comments", c -> c.s("tid").equals(r.s("userid")) && c.s("cid").equals(r.s("cid")) && c.s("term").equals(term)))
				data.add(m("sid", c.s("sid")));
			return ok("data", data);
		});
		// salary slips
		api.on("/wage/month", r -> {
			List<Row> data = new ArrayList<>();
			for (Row w : s.all("wages", w -> w.s("tid").equals(r.s("userid")))) data.add(m("id", w.s("id"), "name", w.s("name")));
			return ok("data", data);
		});
		api.on("/wage/detail", r -> {
			Row w = s.find("wages", x -> x.s("id").equals(r.s("month")) && x.s("tid").equals(r.s("userid")));
			if (w == null) return fail(0);
			List<Row> data = new ArrayList<>();
			for (Row i : ContactApi.rows(w.get("items"))) data.add(m("name", i.s("name"), "value", i.s("value")));
			return ok("data", data);
		});
	}

	private String termName(Row c) {
		Row t = s.byId("terms", c.s("term"));
		return t == null ? "" : t.s("name");
	}

	// ---- votes: type 1 single choice, 0 multiple; status 1 open, 0 ended

	private void options(Row vote, String texts) {
		int no = 1;
		for (String t : texts.split(","))
			if (!t.trim().isEmpty()) s.add("voteOptions", m("id", s.newId(), "vote", vote.s("id"), "text", t.trim(), "no", no++));
	}

	/** Whether an account may see and answer a vote: its author, or a member of one of its classes. */
	static boolean sees(Store s, Row v, Row u) {
		if (v.s("uid").equals(u.s("id"))) return true;
		for (String c : v.ids("cids")) {
			if (!Store.teacher(u) && u.s("cls").equals(c)) return true;
			if (Store.teacher(u) && s.classesOf(u.s("id")).stream().anyMatch(x -> x.s("id").equals(c))) return true;
		}
		return false;
	}

	private static int status(Row v) {
		String today = Store.today();
		String from = v.s("fdate"), to = v.s("tdate");
		boolean started = from.isEmpty() || from.substring(0, Math.min(10, from.length())).compareTo(today) <= 0;
		boolean open = to.isEmpty() || to.substring(0, Math.min(10, to.length())).compareTo(today) >= 0;
		return started && open ? 1 : 0;
	}

	private boolean voted(Row v, String uid) {
		return s.find("ballots", b -> b.s("vote").equals(v.s("id")) && b.s("uid").equals(uid)) != null;
	}

	private void votes(SchoolServer.Router api) {
		api.on("/vote/add", r -> {
			Row t = who(r, "userid");
			List<String> cids = new ArrayList<>();
			for (String c : r.ids("tid")) if (s.cls(c) != null) cids.add(c);
			List<String> opts = r.ids("option");
			if (t == null || !Store.teacher(t) || cids.isEmpty() || !r.has("title") || opts.size() < 2) return fail(0);
			Row v = s.add("votes", m("id", s.newNo(), "uid", t.s("id"), "title", r.s("title"),
					"fdate", r.has("fdate") ? r.s("fdate") : Store.today(), "tdate", r.has("tdate") ? r.s("tdate") : "2100-01-01",
					"type", r.s("type").equals("0") ? 0 : 1, "cids", String.join(",", cids), "date", Store.now()));
			options(v, r.s("option"));
			return ok();
		});
		api.on("/vote/list", r -> {
			if (!r.has("userid")) return legacyList(r);
			Row u = who(r, "userid");
			if (u == null) return fail(3);
			List<Row> data = new ArrayList<>();
			for (Row v : Store.page(Store.newest(s.all("votes", v -> sees(s, v, u)), "date"), r.i("page", 1), PAGE))
				data.add(m("id", v.s("id"), "title", v.s("title"), "username", s.name(v.s("uid")), "fdate", v.s("fdate"),
						"tdate", v.s("tdate"), "type", v.i("type"), "isexist", voted(v, u.s("id")) ? "1" : "0",
						"status", String.valueOf(status(v))));
			return ok("data", data);
		});
		// the votes I published: {code, rows}
		api.on("/vote/getuservote", r -> {
			List<Row> rows = new ArrayList<>();
			for (Row v : Store.page(Store.newest(s.all("votes", v -> v.s("uid").equals(r.s("userid"))), "date"), r.i("page", 1), PAGE))
				rows.add(m("id", v.s("id"), "votename", v.s("title"), "fromdate", v.s("fdate"), "todate", v.s("tdate"),
						"type", v.i("type"), "status", String.valueOf(status(v))));
			return m("code", 1, "rows", rows);
		});
		api.on("/vote/deluservote", r -> {
			Row v = s.byId("votes", r.s("voteid"));
			if (v == null || !v.s("uid").equals(r.s("userid"))) return m("code", 0);
			s.t("votes").remove(v);
			s.t("voteOptions").removeIf(o -> o.s("vote").equals(v.s("id")));
			s.t("ballots").removeIf(b -> b.s("vote").equals(v.s("id")));
			return m("code", 1);
		});
		// count = voters so far; per option: total votes and the asking user's picks
		api.on("/vote/detail", r -> {
			Row v = s.byId("votes", r.s("voteid"));
			if (v == null) return fail(0);
			List<Row> ballots = s.all("ballots", b -> b.s("vote").equals(v.s("id")));
			Map<String, Boolean> voters = new LinkedHashMap<>();
			List<String> mine = new ArrayList<>();
			for (Row b : ballots) {
				voters.put(b.s("uid"), true);
				if (b.s("uid").equals(r.s("userid"))) mine.add(b.s("option"));
			}
			List<Row> data = new ArrayList<>();
			for (Row o : s.all("voteOptions", o -> o.s("vote").equals(v.s("id"))))
				data.add(m("id", o.s("id"), "option", o.s("text"), "optionids", String.join(",", mine), "type", v.i("type"),
						"no", o.i("no"), "total", (int) ballots.stream().filter(b -> b.s("option").equals(o.s("id"))).count()));
			return ok("count", voters.size(), "data", data);
		});
		// msg 1 counted, 0 already voted, 2 vote closed, 3 bad choice
		api.on("/vote/exe", r -> {
			Row v = s.byId("votes", r.s("voteid"));
			Row u = who(r, "userid");
			if (v == null || u == null || !sees(s, v, u)) return fail(3);
			if (voted(v, u.s("id"))) return fail(0);
			if (status(v) == 0) return fail(2);
			List<String> picks = r.ids("option");
			if (picks.isEmpty() || (v.i("type") == 1 && picks.size() > 1)) return fail(3);
			for (String p : picks) if (s.find("voteOptions", o -> o.s("id").equals(p) && o.s("vote").equals(v.s("id"))) == null) return fail(3);
			for (String p : picks) s.add("ballots", m("vote", v.s("id"), "uid", u.s("id"), "option", p, "date", Store.now()));
			return ok();
		});
	}

	/** The older vote list screen (code only): {msg:"s", data[{…, Status}]} over the school's votes. */
	private Row legacyList(Http.Req r) {
		if (!r.s("code").equals(schoolCode())) return m("msg", "0");
		List<Row> data = new ArrayList<>();
		for (Row v : Store.newest(new ArrayList<>(s.t("votes")), "date"))
			data.add(m("id", v.s("id"), "title", v.s("title"), "fdate", v.s("fdate"), "tdate", v.s("tdate"),
					"username", s.name(v.s("uid")), "Status", status(v), "isexist", "0", "type", v.i("type")));
		return m("msg", "s", "data", data);
	}
}
