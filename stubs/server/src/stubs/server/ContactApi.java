/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): address books — colleagues,
 * a student's teachers, departments and classes with their members, class rosters, student details.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import stubs.server.Store.Row;

final class ContactApi extends Api {
	ContactApi(Store s) {
		super(s);
	}

	@Override
	void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push) {
		// colleagues: result{timestamp, deldate, data[{id, name, dept, phone, email}]}
		api.on("/contact/teacher", r -> {
			List<Row> data = new ArrayList<>();
			for (Row t : s.all("users", Store::teacher)) {
				Row d = s.byId("depts", t.s("dept"));
				data.add(m("id", t.s("id"), "name", t.s("name"), "dept", d == null ? "" : d.s("name"), "phone", t.s("mobile"),
						"email", t.s("email")));
			}
			return synced(data, Store.latest(s.t("users"), "date"));
		});
		// a student's teachers: result{…, data[{id, name, role, phone, email}]}
		api.on("/contact/student", r -> {
			Row u = who(r, "id");
			if (u == null) return fail(3);
			List<Row> data = new ArrayList<>();
			Row c = s.cls(u.s("cls"));
			for (Row t : s.teachersOf(u.s("cls"))) {
				String role = s.subjectOf(t.s("id"), u.s("cls")) + "老师";
				if (c != null && c.s("leader").equals(t.s("id"))) role = "班主任 " + role;
				data.add(m("id", t.s("id"), "name", t.s("name"), "role", role, "phone", t.s("mobile"), "email", t.s("email")));
			}
			return synced(data, Store.latest(s.t("users"), "date"));
		});
		api.on("/t/contact/deptlist", r -> ok("date", Store.latest(s.t("users"), "date"), "data", depts(s.all("users", Store::teacher))));
		// a student's teachers in the department shape
		api.on("/contact/tlist", r -> {
			Row u = who(r, "sid");
			if (u == null) return fail(3);
			return ok("date", Store.latest(s.t("users"), "date"), "data", depts(s.teachersOf(u.s("cls"))));
		});
		// classes of a teacher (every class for a school leader, role 1) with their students
		api.on("/t/contact/classlist", r -> {
			Row t = who(r, "tid");
			if (t == null) return fail(3);
			List<Row> classes = t.ids("roles").contains("1") ? s.t("classes") : s.classesOf(t.s("id"));
			List<Row> data = new ArrayList<>();
			for (Row c : classes) {
				List<Row> sl = new ArrayList<>();
				for (Row st : s.students(c.s("id")))
					sl.add(m("studentno", st.i("no"), "studentid", st.s("id"), "studentname", st.s("name"), "phone", st.s("mobile")));
				data.add(m("classid", c.s("id"), "classname", c.s("name"), "classno", c.i("no"), "slist", sl));
			}
			return ok("date", Store.latest(s.t("users"), "date"), "data", data);
		});
		api.on("/contact/sdetail", r -> {
			Row u = who(r, "sid");
			if (u == null || Store.teacher(u)) return fail(3);
			List<Row> parents = new ArrayList<>();
			for (Row p : rows(u.get("parents"))) parents.add(m("relation", p.s("relation"), "name", p.s("name"), "fphone", p.s("fphone")));
			return ok("data", m("name", u.s("name"), "address", u.s("address"), "phone", u.s("mobile"), "email", u.s("email"),
					"code", u.s("code"), "parents", parents));
		});
		api.on("/common/getclassbyteacher", r -> {
			List<Row> data = new ArrayList<>();
			for (Row c : s.classesOf(r.s("tid")))
				data.add(m("id", c.s("id"), "name", c.s("name"), "isleader", c.s("leader").equals(r.s("tid")) ? 1 : 0));
			return data.isEmpty() ? fail(0) : ok("data", data);
		});
		api.on("/common/nstu", r -> {
			if (s.cls(r.s("id")) == null) return fail(0);
			List<Row> data = new ArrayList<>();
			for (Row st : s.students(r.s("id"))) data.add(m("id", st.s("id"), "name", st.s("name"), "code", st.s("code")));
			return synced(data, Store.latest(s.t("users"), "date"));
		});
		api.on("/common/cslist", r -> {
			if (s.cls(r.s("id")) == null) return fail(0);
			List<Row> data = new ArrayList<>();
			for (Row st : s.students(r.s("id"))) data.add(m("id", st.s("id"), "name", st.s("name")));
			return ok("data", data);
		});
		api.on("/common/dept", r -> {
			List<Row> data = new ArrayList<>();
			for (Row d : s.t("depts")) data.add(m("id", d.s("id"), "name", d.s("name"), "no", d.i("no")));
			return ok("data", data);
		});
	}

	/** Departments holding the given teachers: [{deptid, deptname, deptno, tlist[{teacherno, teacherid, teachername, phone}]}]. */
	private List<Row> depts(List<Row> teachers) {
		List<Row> data = new ArrayList<>();
		for (Row d : s.t("depts")) {
			List<Row> tl = new ArrayList<>();
			for (Row t : teachers)
				if (t.s("dept").equals(d.s("id")))
					tl.add(m("teacherno", t.i("no"), "teacherid", t.s("id"), "teachername", t.s("name"), "phone", t.s("mobile")));
			if (!tl.isEmpty()) data.add(m("deptid", d.s("id"), "deptname", d.s("name"), "deptno", d.i("no"), "tlist", tl));
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	static List<Row> rows(Object v) {
		List<Row> out = new ArrayList<>();
		if (v instanceof List)
			for (Object o : (List<Object>) v) {
				Row r = new Row();
				r.putAll((java.util.Map<String, Object>) o);
				out.add(r);
			}
		return out;
	}
}
