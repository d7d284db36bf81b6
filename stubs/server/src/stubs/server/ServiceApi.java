/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): the file servers (:8080 /xd
 * and /gfs), the push plugin (:9090 /plugins/dalvedor, key checked the way PushKeyUtils makes it)
 * and payments under /bank — billing: no payment channel here, so every order stays unpaid.
 */
package stubs.server;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import stubs.server.Store.Row;

final class ServiceApi extends Api {
	static final String PUSH = "/plugins/dalvedor";

	ServiceApi(Store s) {
		super(s);
	}

	@Override
	void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push) {
		files(file);
		push(push);
		bank(api);
	}

	private void files(SchoolServer.Router file) {
		SchoolServer.Handler upload = r -> {
			Http.Part f = r.file("byteFile");
			if (f == null) f = r.file(null);
			if (f == null) return Http.Raw.notFound();
			return m("fileid", s.saveFile(f.filename, f.type, f.bytes));
		};
		file.on("/xd/fileUpload", upload);
		file.on("/gfs/fileUpload", upload);
		file.prefix("/xd/fileRead/", r -> {
			Store.StoredFile f = s.file(r.path.substring("/xd/fileRead/".length()));
			if (f == null) return Http.Raw.notFound();
			String type = f.type;
			if (type.isEmpty() || type.startsWith("application/octet-stream")) type = URLConnection.guessContentTypeFromName(f.name);
			return new Http.Raw(200, type == null ? "application/octet-stream" : type, f.bytes);
		});
	}

	/** PushKeyUtils: md5 of the characters at len-2, len-4, len-5, len-1 of "00000000"+user, then "xd". */
	static String pushKey(String user) {
		String id = "00000000" + user;
		StringBuilder b = new StringBuilder();
		for (int k : new int[] {2, 4, 5, 1}) b.append(id.charAt(id.length() - k));
		return Store.md5(b + "xd");
	}

	/** null when the key and user are good, else the {response} to send back. */
	private Row denied(Http.Req r) {
		if (!pushKey(r.s("user")).equalsIgnoreCase(r.s("key"))) return m("response", 0);
		if (s.user(r.s("user")) == null) return m("response", 3);
		return null;
	}

	private Row pushUser(String uid) {
		Row p = s.find("pushUsers", x -> x.s("user").equals(uid));
		return p != null ? p : s.add("pushUsers", m("user", uid, "token", "", "offline", "1"));
	}

	private void push(SchoolServer.Router push) {
		push.on(PUSH + "/token", r -> {
			Row d = denied(r);
			if (d != null) return d;
			pushUser(r.s("user")).with("token", r.s("token"), "type", r.s("type"), "date", Store.now());
			return m("response", 1);
		});
		push.on(PUSH + "/logout", r -> {
			Row d = denied(r);
			if (d != null) return d;
			pushUser(r.s("user")).put("token", "");
			return m("response", 1);
		});
		// status "1"/"0": offline pushes on/off
		push.on(PUSH + "/setting", r -> {
			Row d = denied(r);
			if (d != null) return d;
			if (!r.s("status").matches("[01]")) return m("response", 2);
			pushUser(r.s("user")).put("offline", r.s("status"));
			return m("response", 1);
		});
		// per room notification switch: POST sets, GET reads (default on)
		push.on(PUSH + "/groupchat", r -> {
			Row d = denied(r);
			if (d != null) return d;
			if (!r.has("room")) return m("response", 2);
			Row g = s.find("roomSettings", x -> x.s("user").equals(r.s("user")) && x.s("room").equals(r.s("room")));
			if (r.method.equals("GET")) return m("response", 1, "status", g == null ? 1 : g.i("status"));
			if (!r.s("status").matches("[01]")) return m("response", 2);
			if (g == null) g = s.add("roomSettings", m("user", r.s("user"), "room", r.s("room")));
			g.put("status", r.i("status", 1));
			return m("response", 1);
		});
		push.on(PUSH + "/check", r -> {
			Row d = denied(r);
			return d != null ? d : m("response", 1);
		});
	}

	private void bank(SchoolServer.Router api) {
		api.on("/bank/orlist", r -> {
			List<Row> data = new ArrayList<>();
			for (Row o : Store.page(Store.newest(s.all("orders", o -> o.s("uid").equals(r.s("userid"))), "inputdate"), r.i("page", 1), 20))
				data.add(m("id", o.s("id"), "inputdate", o.s("inputdate"), "pay_type", o.i("pay_type"), "servicecode", o.i("servicecode"),
						"status", o.i("status"), "description", o.s("description"), "total_fee", o.s("total_fee")));
			return ok("data", data);
		});
		api.on("/bank/msaccount", r -> {
			Row a = s.find("smsaccounts", x -> x.s("cid").equals(r.s("classid")));
			return a == null ? fail(0) : ok("data", m("id", a.s("cid"), "smscount", a.i("smscount"), "status", a.i("status")));
		});
		api.on("/bank/bamodel", r -> {
			Row u = who(r, "userid");
			return u == null ? fail(3) : ok("data", m("id", u.s("id"), "beantotal", u.i("beans"), "createtime", "", "lastusebean", 0,
					"lastusetime", "", "status", 1));
		});
		// the payment page: the order is recorded and stays unpaid (status 0)
		api.on("/bank/index.html", r -> {
			Row u = who(r, "userid", "uid");
			String what = r.s("type").equals("2") ? "班级短信捐赠" : "购买豆币";
			if (u != null)
				s.add("orders", m("id", s.newNo(), "uid", u.s("id"), "inputdate", Store.now(), "pay_type", r.i("paytype", 1),
						"servicecode", r.i("type", 1), "status", 0, "description", what + (r.has("classid") ? " " + r.s("classid") : ""),
						"total_fee", r.has("money") ? r.s("money") : "0.00"));
			return page(what, para("订单未支付：此环境没有支付通道，订单保持未支付状态。"));
		});
	}
}
