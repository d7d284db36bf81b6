/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): a minimal JSON reader and
 * writer, so the stand-in needs nothing beyond the JDK.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses a JSON text into Map (objects), List, String, Long, Double, Boolean or null. */
	static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) throw p.err("trailing text");
		return v;
	}

	/** Parses when the text looks like JSON, else returns null. */
	static Object tryParse(String text) {
		if (text == null) return null;
		String t = text.trim();
		if (!(t.startsWith("{") || t.startsWith("["))) return null;
		try {
			return parse(t);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private RuntimeException err(String what) {
		return new IllegalArgumentException("JSON " + what + " at " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private Object value() {
		if (i >= s.length()) throw err("end");
		char c = s.charAt(i);
		switch (c) {
		case '{': {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			ws();
			if (s.charAt(i) == '}') { i++; return m; }
			while (true) {
				ws();
				String k = string();
				ws();
				if (s.charAt(i++) != ':') throw err("colon");
				ws();
				m.put(k, value());
				ws();
				char d = s.charAt(i++);
				if (d == '}') return m;
				if (d != ',') throw err("comma");
			}
		}
		case '[': {
			List<Object> l = new ArrayList<>();
			i++;
			ws();
			if (s.charAt(i) == ']') { i++; return l; }
			while (true) {
				ws();
				l.add(value());
				ws();
				char d = s.charAt(i++);
				if (d == ']') return l;
				if (d != ',') throw err("comma");
			}
		}
		case '"':
			return string();
		case 't': return lit("true", Boolean.TRUE);
		case 'f': return lit("false", Boolean.FALSE);
		case 'n': return lit("null", null);
		default:
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String num = s.substring(st, i);
			if (num.isEmpty()) throw err("value");
			if (num.matches("-?\\d{1,18}")) return Long.parseLong(num);
			return Double.parseDouble(num);
		}
	}

	private Object lit(String w, Object v) {
		if (!s.startsWith(w, i)) throw err("literal");
		i += w.length();
		return v;
	}

	private String string() {
		if (s.charAt(i++) != '"') throw err("string");
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c != '\\') { b.append(c); continue; }
			char e = s.charAt(i++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
			default: b.append(e);
			}
		}
	}

	/** Writes Map, List, arrays of those, String, Number, Boolean and null as JSON text. */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) b.append(',');
				first = false;
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof Iterable) {
			b.append('[');
			boolean first = true;
			for (Object o : (Iterable<?>) v) {
				if (!first) b.append(',');
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(str(v));
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		b.append('"');
	}

	/** A scalar as the text a form field would carry: 1.0 → "1", null → "". */
	static String str(Object v) {
		if (v == null) return "";
		if (v instanceof Double) {
			double d = (Double) v;
			if (d == Math.rint(d) && !Double.isInfinite(d)) return Long.toString((long) d);
		}
		if (v instanceof Map || v instanceof List) return write(v);
		return v.toString();
	}
}
