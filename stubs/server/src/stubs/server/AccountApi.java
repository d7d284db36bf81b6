/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): login, profile, passwords,
 * phone binding and SMS codes, linked accounts, devices, avatar, app update, module panels,
 * about, feedback, banner, server date and the message counters (mt).
 *
 * Login codes as the app reads them (Constant): 3 = the school does not exist (the account's school is closed), 4 = no such user name, 5 = wrong password.
 * bind/add codes: 3 = no such account, 5 = wrong password, 6 = own account; adding a link again renews its password.
 * bind/mobile code 2 = number already bound to another account; updatepwd code 4 = old password wrong.
 * mt counters: v = the module code (the tile the badge goes on), t = new items since the last call.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import stubs.server.Store.Row;

final class AccountApi extends Api {
	private final SecureRandom random = new SecureRandom();

	AccountApi(Store s) {
		super(s);
	}

	@Override
	void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push) {
		api.on("/login/new", this::login);
		api.on("/login/outlogin", r -> {
			Row u = who(r, "userid");
			if (u == null) return fail(3);
			u.put("online", 0);
			return ok();
		});
		api.on("/teacher", this::profile);
		api.on("/updatepwd", r -> {
			Row u = who(r, "userid");
			if (u == null) return fail(3);
			if (!u.s("pwd").equalsIgnoreCase(r.s("opwd"))) return fail(4);
			if (!r.has("npwd")) return fail(0);
			u.put("pwd", r.s("npwd").toLowerCase());
			return ok();
		});
		api.on("/account/resetpwd", r -> {
			Row u = who(r, "userid");
			if (u == null) return fail(3);
			if (!r.has("pwd")) return fail(0);
			u.put("pwd", r.s("pwd").toLowerCase());
			return ok();
		});
		api.on("/account/exist", r -> {
			Row u = r.has("account") ? s.find("users", x -> x.s("mobile").equals(r.s("account"))) : null;
			return u == null ? fail(0) : ok("data", m("code", schoolCode(), "userid", u.s("id")));
		});
		api.on("/sms/smsport/sendverify", r -> {
			String mobile = r.s("mobile");
			if (!mobile.matches("1\\d{10}")) return fail(2);
			String code = String.format("%06d", random.nextInt(1000000));
			s.add("sms", m("mobile", mobile, "code", code, "date", Store.now()));
			System.out.println("school server: SMS to " + mobile + ": verification code " + code);
			return ok("data", m("verifycode", code));
		});
		api.on("/bind/mobile", r -> {
			Row u = who(r, "userid");
			if (u == null) return fail(3);
			String mobile = r.s("mobile");
			if (s.find("users", x -> x.s("mobile").equals(mobile) && x != u) != null) return fail(2);
			u.put("mobile", mobile);
			return ok();
		});
		api.on("/bind/list", this::bindList);
		api.on("/bind/add", this::bindAdd);
		api.on("/bind/remove", r -> {
			boolean removed = s.t("binds").removeIf(b -> b.s("a").equals(r.s("userid")) && b.s("b").equals(r.s("aid")));
			return removed ? ok() : fail(0);
		});
		api.on("/account/updatedevice", r -> {
			Row u = who(r, "uid");
			if (u == null) return fail(3);
			device(u.s("id"), r.s("token"), r.s("type"));
			return ok();
		});
		api.on("/account/upload", r -> {
			Row u = who(r, "id", "uid", "userid");
			Http.Part f = r.files.isEmpty() ? null : r.files.get(0);
			if (u == null || f == null || f.bytes.length == 0) return fail(0);
			u.put("avatar", s.saveFile(u.s("id") + ".png", "image/png", f.bytes));
			return ok();
		});
		// no avatar: an empty picture, which the app drops (size 0) for its default head
		api.on("/account/photo", r -> {
			Row u = who(r, "uid");
			Store.StoredFile f = u == null ? null : s.files.get(u.s("avatar"));
			return f == null ? new Http.Raw(200, "image/png", new byte[0]) : new Http.Raw(200, f.type, f.bytes);
		});
		api.on("/common/getdate", r -> ok("date", Store.today()));
		api.on("/jxm/version/check", r -> {
			int vcode = r.i("vcode", 0);
			if (s.app.i("versionCode") <= vcode) return fail(0);
			return ok("data", m("url", s.app.s("url"), "content", s.app.s("content"), "filelenght", s.app.s("size"),
					"isenforce", s.app.i("enforce")));
		});
		api.on("/jxm/panel/list", r -> modules(r, "modules"));
		api.on("/teacher/module", r -> modules(r, "usermodules"));
		api.on("/jxm/panel/about", r -> ok("lastdate", s.about.s("date"),
				"data", m("codeurl", s.about.s("codeurl"), "shareurl", "http://" + s.host + ":81/jxm/download")));
		api.on("/jxm/download", r -> page(s.school.s("name"), para(s.app.s("download"))));
		api.on("/feedback/index", r -> {
			if (!r.has("content")) return fail(0);
			s.add("feedback", m("uid", r.s("uid"), "uname", r.s("uname"), "contact", r.s("contact"), "content", r.s("content"),
					"vos", r.s("vos"), "screen", r.s("screen"), "vcode", r.s("vcode"), "date", Store.now()));
			return ok();
		});
		api.on("/v1/common/getdynamic", r -> {
			List<Row> rows = new ArrayList<>();
			for (Row b : s.t("banners")) rows.add(m("title", b.s("title"), "imgurl", b.s("imgurl"), "httpurl", b.s("httpurl")));
			return m("code", 1, "rows", rows);
		});
		api.on("/mt", this::counters);
	}

	private Object login(Http.Req r) {
		Row u = s.find("users", x -> x.s("login").equals(r.s("username")));
		// the app's codes (Constant): 3 the school does not exist (an account whose school is closed), 4 no such
		// user name, 5 wrong password
		if (u == null) return fail(4);
		if (u.i("disabled") == 1) return fail(3);
		if (!u.s("pwd").equalsIgnoreCase(r.s("password"))) return fail(5);
		if (r.has("token")) device(u.s("id"), r.s("token"), r.s("type"));
		u.put("online", 1);
		return ok("data", m("code", schoolCode(), "userid", u.s("id"), "username", u.s("name"),
				"schoolname", s.school.s("name"), "usertype", u.i("type"), "logincode", u.s("login"), "rolelist", u.s("roles")));
	}

	private void device(String uid, String token, String type) {
		if (token.isEmpty()) return;
		s.t("devices").removeIf(d -> d.s("token").equals(token) || d.s("uid").equals(uid));
		s.add("devices", m("uid", uid, "token", token, "type", type, "date", Store.now()));
	}

	private Object profile(Http.Req r) {
		Row u = who(r, "userid");
		if (u == null) return fail(3);
		List<Row> classes = new ArrayList<>();
		if (Store.teacher(u)) {
			for (Row c : s.classesOf(u.s("id"))) classes.add(m("classid", c.s("id"), "classname", c.s("name")));
		} else if (s.cls(u.s("cls")) != null) {
			classes.add(m("classid", u.s("cls"), "classname", s.cls(u.s("cls")).s("name")));
		}
		return ok("data", m("username", u.s("name"), "sex", u.s("sex"), "logincode", u.s("login"), "mobile", u.s("mobile"),
				"usertype", u.i("type"), "classlist", classes));
	}

	/** Accounts I linked (status 1, with the link's password) and accounts that linked me without my confirming (status 0). */
	private Object bindList(Http.Req r) {
		String me = r.s("userid");
		if (s.user(me) == null) return fail(3);
		List<Row> data = new ArrayList<>();
		for (Row b : s.t("binds")) {
			String other;
			int status;
			if (b.s("a").equals(me)) {
				other = b.s("b");
				status = 1;
			} else if (b.s("b").equals(me) && s.find("binds", x -> x.s("a").equals(me) && x.s("b").equals(b.s("a"))) == null) {
				other = b.s("a");
				status = 0;
			} else {
				continue;
			}
			Row o = s.user(other);
			if (o == null) continue;
			data.add(m("userid", o.s("id"), "schoolcode", schoolCode(), "logincode", o.s("login"),
					"pwd", status == 1 ? b.s("pwd") : "", "usertype", o.i("type"), "username", o.s("name"), "status", status));
		}
		return ok("data", data);
	}

	private Object bindAdd(Http.Req r) {
		String me = r.s("userid"), aid = r.s("aid");
		Row o = s.user(aid);
		if (s.user(me) == null || o == null) return fail(3);
		if (me.equals(aid)) return fail(6);
		if (!o.s("pwd").equalsIgnoreCase(r.s("pwd"))) return fail(5);
		// the link keeps the password it was made with (bind/list hands it back for switching)
		Row link = s.find("binds", b -> b.s("a").equals(me) && b.s("b").equals(aid));
		if (link == null) link = s.add("binds", m("a", me, "b", aid));
		link.with("pwd", r.s("pwd").toLowerCase(), "date", Store.now());
		return ok();
	}

	/** Panel modules for the account's role: {lastdate, data[{name, code, no}]}. */
	private Object modules(Http.Req r, String table) {
		boolean teacher = r.s("type").equals("0");
		List<Row> data = new ArrayList<>();
		List<Row> mods = s.all(table, x -> x.s("role").equals("all") || x.s("role").equals(teacher ? "teacher" : "parent"));
		for (Row x : mods) data.add(m("name", x.s("name"), "code", x.s("code"), "no", x.i("no")));
		return ok("lastdate", Store.latest(mods, "date"), "data", data);
	}

	/** New items for the account since its previous call, under each module's code (its "counts" in the seed). */
	private Object counters(Http.Req r) {
		Row u = who(r, "uid");
		if (u == null) return fail(3);
		String uid = u.s("id"), since = u.s("mtSince").isEmpty() ? Store.EPOCH : u.s("mtSince");
		List<Row> data = new ArrayList<>();
		for (Row mod : s.t("modules")) {
			int n = 0;
			switch (mod.s("counts")) {
			case "notices":
				n = s.all("notices", x -> x.ids("to").contains(uid) && x.s("date").compareTo(since) > 0).size();
				break;
			case "works":
				n = s.all("works", x -> WorkApi.receives(s, x, uid) && x.s("date").compareTo(since) > 0).size();
				break;
			case "attendance":
				n = s.all("attendance", x -> x.s("sid").equals(uid) && x.i("status") != 0 && x.s("created").compareTo(since) > 0).size();
				break;
			case "perfs":
				n = s.all("perfs", x -> x.ids("sids").contains(uid) && x.s("date").compareTo(since) > 0).size();
				break;
			case "comments":
				n = s.all("comments", x -> x.s("sid").equals(uid) && x.s("date").compareTo(since) > 0).size();
				break;
			case "votes":
				n = s.all("votes", x -> !x.s("uid").equals(uid) && RecordApi.sees(s, x, u) && x.s("date").compareTo(since) > 0).size();
				break;
			default:
			}
			if (n > 0) data.add(m("v", mod.i("code"), "t", n));
		}
		u.put("mtSince", Store.now());
		return ok("data", data);
	}
}
