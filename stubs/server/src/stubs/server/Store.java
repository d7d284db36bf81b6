/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): the in-memory state, seeded
 * from stubs/server/seed.json, with the lookups the endpoint groups share.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

final class Store {
	/** One record: a map with string/int readers. */
	static final class Row extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		String s(String k) {
			return Json.str(get(k));
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		Row with(Object... kv) {
			for (int n = 0; n + 1 < kv.length; n += 2) put((String) kv[n], kv[n + 1]);
			return this;
		}

		/** A comma-separated field as a list. */
		List<String> ids(String k) {
			List<String> out = new ArrayList<>();
			for (String x : s(k).split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
			return out;
		}
	}

	/** A stored file: uploaded bytes, or a generated seed picture. */
	static final class StoredFile {
		final String name, type;
		final byte[] bytes;

		StoredFile(String name, String type, byte[] bytes) {
			this.name = name;
			this.type = type;
			this.bytes = bytes;
		}
	}

	static final String EPOCH = "1900-01-01";

	final Map<String, List<Row>> tables = new HashMap<>();
	final Map<String, StoredFile> files = new HashMap<>();
	Row school = new Row(), app = new Row(), about = new Row();
	/** Host put into the absolute URLs the lists carry. */
	final String host;
	private long seq = System.currentTimeMillis() % 100000;

	Store(String host) {
		this.host = host;
	}

	// ---- tables and rows

	List<Row> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	Row find(String table, Predicate<Row> p) {
		for (Row r : t(table)) if (p.test(r)) return r;
		return null;
	}

	Row byId(String table, String id) {
		return find(table, r -> r.s("id").equals(id));
	}

	List<Row> all(String table, Predicate<Row> p) {
		return t(table).stream().filter(p).collect(Collectors.toList());
	}

	Row add(String table, Row r) {
		t(table).add(r);
		return r;
	}

	String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	synchronized String newNo() {
		return Long.toString(++seq);
	}

	static Row row(Object... kv) {
		return new Row().with(kv);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The rows of one page (1-based), newest first when the table is ordered by date. */
	static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		if (from >= list.size()) return new ArrayList<>();
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** Newest first by the given date field. */
	static List<Row> newest(List<Row> rows, String field) {
		rows.sort((a, b) -> b.s(field).compareTo(a.s(field)));
		return rows;
	}

	/** The newest value of a date field, or the epoch for an empty list. */
	static String latest(List<Row> rows, String field) {
		String d = EPOCH + " 00:00:00";
		for (Row r : rows) if (r.s(field).compareTo(d) > 0) d = r.s(field);
		return d;
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- school lookups

	Row user(String id) {
		return byId("users", id);
	}

	String name(String uid) {
		Row u = user(uid);
		return u == null ? "" : u.s("name");
	}

	static boolean teacher(Row u) {
		return u != null && u.i("type") == 0;
	}

	Row cls(String id) {
		return byId("classes", id);
	}

	/** The class of a student account ("" for a teacher). */
	String classOf(String uid) {
		Row u = user(uid);
		return u == null ? "" : u.s("cls");
	}

	List<Row> students(String cid) {
		return all("users", u -> !teacher(u) && u.s("cls").equals(cid));
	}

	/** Classes a teacher teaches or leads, in class order. */
	List<Row> classesOf(String tid) {
		List<Row> out = new ArrayList<>();
		for (Row c : t("classes")) {
			boolean teaches = find("teaching", x -> x.s("tid").equals(tid) && x.s("cid").equals(c.s("id"))) != null;
			if (teaches || c.s("leader").equals(tid)) out.add(c);
		}
		return out;
	}

	/** The subject a teacher teaches in a class (or any class). */
	String subjectOf(String tid, String cid) {
		Row x = find("teaching", r -> r.s("tid").equals(tid) && (cid == null || r.s("cid").equals(cid)));
		if (x == null) x = find("teaching", r -> r.s("tid").equals(tid));
		return x == null ? "" : x.s("subject");
	}

	/** The teacher of a subject in a class. */
	String teacherOf(String cid, String subject) {
		Row x = find("teaching", r -> r.s("cid").equals(cid) && r.s("subject").equals(subject));
		return x == null ? "" : x.s("tid");
	}

	/** Teachers of a class: its head teacher and every subject teacher. */
	List<Row> teachersOf(String cid) {
		List<Row> out = new ArrayList<>();
		for (Row u : t("users")) {
			if (!teacher(u)) continue;
			Row c = cls(cid);
			boolean teaches = find("teaching", x -> x.s("tid").equals(u.s("id")) && x.s("cid").equals(cid)) != null;
			if (teaches || (c != null && c.s("leader").equals(u.s("id")))) out.add(u);
		}
		return out;
	}

	Row term() {
		Row t = find("terms", r -> r.i("active") == 1);
		return t != null ? t : t("terms").isEmpty() ? row("id", "", "name", "") : t("terms").get(0);
	}

	// ---- files

	String fileBase() {
		return "http://" + host + ":8080/xd";
	}

	String fileUrl(String fileid) {
		StoredFile f = files.get(fileid);
		String ext = f == null ? "" : ext(f.name);
		return fileBase() + "/fileRead/" + fileid + (ext.isEmpty() ? "" : "." + ext);
	}

	static String ext(String name) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	String saveFile(String name, String type, byte[] bytes) {
		String id = newId();
		files.put(id, new StoredFile(name, type, bytes));
		return id;
	}

	/** Looks a file up by id, with or without an extension or an image-size suffix ("!thumb120"). */
	StoredFile file(String idPart) {
		String id = idPart;
		int bang = id.indexOf('!');
		if (bang >= 0) id = id.substring(0, bang);
		StoredFile f = files.get(id);
		if (f == null && id.contains(".")) f = files.get(id.substring(0, id.lastIndexOf('.')));
		return f;
	}

	/** A plain coloured picture standing for a seeded image (gift, banner, icon). */
	String seedImage(String key, String color) {
		String id = "seed" + key.replaceAll("[^A-Za-z0-9]", "");
		if (!files.containsKey(id)) {
			BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			Color c;
			try {
				c = Color.decode(color.isEmpty() ? "#4a90d9" : color);
			} catch (NumberFormatException e) {
				c = new Color(0x4a90d9);
			}
			g.setColor(c);
			g.fillRect(0, 0, 200, 200);
			g.setColor(Color.WHITE);
			g.fillOval(60, 60, 80, 80);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			files.put(id, new StoredFile(id + ".png", "image/png", out.toByteArray()));
		}
		return id;
	}

	// ---- seed

	@SuppressWarnings("unchecked")
	void load(Path seed) throws IOException {
		String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8).replace("{host}", host);
		Map<String, Object> m = (Map<String, Object>) Json.parse(text);
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (e.getValue() instanceof Map) {
				Row r = new Row();
				r.putAll((Map<String, Object>) e.getValue());
				if (e.getKey().equals("school")) school = r;
				else if (e.getKey().equals("app")) app = r;
				else if (e.getKey().equals("about")) about = r;
			} else if (e.getValue() instanceof List) {
				for (Object o : (List<Object>) e.getValue()) {
					Row r = new Row();
					r.putAll((Map<String, Object>) o);
					t(e.getKey()).add(r);
				}
			}
		}
		for (Row u : t("users")) u.put("pwd", md5(u.s("password")));
		// timetable rows {cid, day, subjects:"a,b,…"} → one lesson per section
		for (Row d : t("timetable")) {
			String[] subs = d.s("subjects").split(",");
			for (int n = 0; n < subs.length; n++) {
				if (subs[n].trim().isEmpty()) continue;
				add("lessons", row("cid", d.s("cid"), "day", d.i("day"), "section", n + 1, "subject", subs[n].trim(),
						"tid", teacherOf(d.s("cid"), subs[n].trim())));
			}
		}
		// score rows {exam, sid, marks:"subject:score,…"} → one mark per subject
		for (Row s : t("scores")) {
			for (String kv : s.s("marks").split(",")) {
				String[] p = kv.split(":");
				if (p.length == 2) add("marks", row("exam", s.s("exam"), "sid", s.s("sid"), "subject", p[0].trim(), "score", p[1].trim()));
			}
		}
		// gift types with their gifts → one gift table
		for (Row gt : t("gifttypes")) {
			for (Object o : (List<Object>) gt.getOrDefault("gifts", new ArrayList<>())) {
				Row g = new Row();
				g.putAll((Map<String, Object>) o);
				g.with("type", gt.s("id"), "url", fileUrl(seedImage("gift" + g.s("id"), g.s("color"))));
				add("gifts", g);
			}
		}
		for (Row b : t("banners")) b.put("imgurl", fileUrl(seedImage("banner" + b.s("title").hashCode(), b.s("color"))));
		for (Row a : t("articles")) a.put("icon", "/upload/" + seedImage("art" + a.s("id"), a.s("color")) + ".png");
		about.put("codeurl", fileUrl(seedImage("qrcode", about.s("color"))));
		// seeded posts carry file descriptors like the app's uploads: make their pictures
		for (String table : new String[] {"works", "shares", "spaces"})
			for (Row r : t(table)) {
				List<Object> fl = new ArrayList<>();
				for (String color : r.ids("pictures")) {
					String id = seedImage(table + r.s("id") + color, color);
					fl.add(row("name", id + ".png", "gfsname", id, "ext", "png", "type", "3", "length", files.get(id).bytes.length + ""));
				}
				r.remove("pictures");
				r.put("files", fl);
			}
	}
}
