/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): what every endpoint group
 * shares — the reply envelopes the app's parsers read and the file-descriptor → URL mapping.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.server.Store.Row;

abstract class Api {
	final Store s;

	Api(Store s) {
		this.s = s;
	}

	/** Registers this group's paths on the API, file and push routers. */
	abstract void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push);

	static Row m(Object... kv) {
		return Store.row(kv);
	}

	/** {msg:1, …} */
	static Row ok(Object... kv) {
		return m("msg", 1).with(kv);
	}

	/** {msg:code} */
	static Row fail(int code) {
		return m("msg", code);
	}

	/** The date/deldate sync envelope: {msg:1, result:{timestamp, deldate, data}}. */
	static Row synced(List<?> data, String timestamp) {
		return ok("result", m("timestamp", timestamp, "deldate", Store.EPOCH, "data", data));
	}

	/** The user named by the first of the given parameters that is set. */
	Row who(Http.Req r, String... keys) {
		for (String k : keys) if (r.has(k)) return s.user(r.s(k));
		return null;
	}

	String schoolCode() {
		return s.school.s("code");
	}

	/** Copies the app's file descriptors {name, gfsname, ext, type, length} from a request list. */
	static List<Object> descriptors(List<Object> in) {
		List<Object> out = new ArrayList<>();
		for (Object o : in) {
			if (!(o instanceof Map)) continue;
			Row d = new Row();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) d.put(String.valueOf(e.getKey()), Json.str(e.getValue()));
			if (!d.s("gfsname").isEmpty()) out.add(d);
		}
		return out;
	}

	/** The absolute URL of a stored file, with the descriptor's extension when the file has none. */
	String url(Row d) {
		String id = d.s("gfsname");
		Store.StoredFile f = s.files.get(id);
		String ext = f != null && !Store.ext(f.name).isEmpty() ? Store.ext(f.name) : d.s("ext").replace(".", "");
		return s.fileBase() + "/fileRead/" + id + (ext.isEmpty() ? "" : "." + ext);
	}

	@SuppressWarnings("unchecked")
	static List<Row> files(Row post) {
		List<Row> out = new ArrayList<>();
		Object v = post.get("files");
		if (v instanceof List) for (Object o : (List<Object>) v) if (o instanceof Row) out.add((Row) o);
			else if (o instanceof Map) { Row r = new Row(); r.putAll((Map<String, Object>) o); out.add(r); }
		return out;
	}

	/**
	 * Media fields of a work or share: type 3 → pic[{img}], 2 → audio, 1 → video, others →
	 * attach[{url, size, name}]; videothumb from the thumbnail's file id.
	 */
	void media(Row out, Row post) {
		List<Row> attach = new ArrayList<>(), pic = new ArrayList<>();
		String audio = "", video = "";
		for (Row d : files(post)) {
			String url = url(d);
			switch (d.s("type")) {
			case "3": pic.add(m("img", url)); break;
			case "2": audio = url; break;
			case "1": video = url; break;
			default: attach.add(m("url", url, "size", d.s("length"), "name", d.s("name")));
			}
		}
		String thumb = post.s("videothumb");
		out.with("attach", attach, "pic", pic, "audio", audio, "video", video,
				"videothumb", thumb.isEmpty() ? "" : url(m("gfsname", thumb, "ext", "png")));
	}

	/** file[{url, type}] of a submission or class-space post. */
	List<Row> fileList(Row post) {
		List<Row> out = new ArrayList<>();
		for (Row d : files(post)) out.add(m("url", url(d), "type", d.i("type")));
		return out;
	}

	/** A list of names or ids kept on a record (read marks, likes), created on first use. */
	@SuppressWarnings("unchecked")
	static List<String> names(Row r, String key) {
		Object v = r.get(key);
		if (!(v instanceof List)) {
			v = new ArrayList<String>();
			r.put(key, v);
		}
		return (List<String>) v;
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small HTML page for the app's WebViews. */
	static Http.Raw page(String title, String body) {
		return Http.Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
	}

	static String para(String text) {
		return "<p>" + esc(text).replace("\n", "<br>") + "</p>";
	}
}
