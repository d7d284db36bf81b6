/*
 * Stand-in for the school's HTTP/JSON server, its file servers and its push plugin (not part of
 * the app). One router per port; each endpoint group (the *Api classes) registers its paths and
 * works on the in-memory Store seeded from stubs/server/seed.json.
 *
 * Ports are the app's own: API :81 (with /cms, /sms/, /bank, /jxm/; :80 too for the CMS icons the
 * app loads without a port), files :8080 (/xd, /gfs), push plugin :9090 (/plugins/dalvedor).
 * Bound to the host in the system property fspackage.host (default 127.0.0.1).
 *
 * Run: java -cp <classes> stubs.server.SchoolServer [seed.json]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SchoolServer implements AutoCloseable {
	public static final int API_PORT = 81, CMS_ICON_PORT = 80, FILE_PORT = 8080, PUSH_PORT = 9090;

	/** One endpoint: returns a JSON value (Map/List) or an Http.Raw. */
	interface Handler {
		Object handle(Http.Req r) throws Exception;
	}

	/** The paths of one port: exact paths, plus prefixes for paths that carry an id. */
	static final class Router {
		final String name;
		final Map<String, Handler> exact = new HashMap<>();
		final List<Map.Entry<String, Handler>> prefixes = new ArrayList<>();

		Router(String name) {
			this.name = name;
		}

		void on(String path, Handler h) {
			exact.put(path, h);
		}

		void prefix(String prefix, Handler h) {
			prefixes.add(Map.entry(prefix, h));
			prefixes.sort((a, b) -> b.getKey().length() - a.getKey().length());
		}

		Handler find(String path) {
			Handler h = exact.get(path);
			if (h != null) return h;
			for (Map.Entry<String, Handler> e : prefixes) if (path.startsWith(e.getKey())) return e.getValue();
			return null;
		}
	}

	private final Store store;
	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "school-server");
		t.setDaemon(true);
		return t;
	});
	private final boolean log = Boolean.getBoolean("schoolserver.log");

	private SchoolServer(Store store) {
		this.store = store;
	}

	/** Starts every port on the given host with the seed found by {@link #seedPath()}. */
	public static SchoolServer start(String host) throws IOException {
		return start(host, seedPath());
	}

	public static SchoolServer start(String host, Path seed) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Store st = new Store(host);
		st.load(seed);
		SchoolServer srv = new SchoolServer(st);
		Router api = new Router("api"), file = new Router("file"), push = new Router("push");
		for (Api a : new Api[] {new AccountApi(st), new ContactApi(st), new NoticeApi(st), new WorkApi(st),
				new RecordApi(st), new CommunityApi(st), new CmsApi(st), new ServiceApi(st)})
			a.routes(api, file, push);
		try {
			srv.listen(host, API_PORT, api, true);
			srv.listen(host, CMS_ICON_PORT, api, false);
			srv.listen(host, FILE_PORT, file, true);
			srv.listen(host, PUSH_PORT, push, true);
		} catch (IOException e) {
			srv.close();
			throw e;
		}
		return srv;
	}

	private void listen(String host, int port, Router router, boolean required) throws IOException {
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(host, port), 50);
		} catch (IOException e) {
			if (required) throw new IOException("cannot bind " + host + ":" + port + ": " + e.getMessage(), e);
			System.err.println("school server: optional port " + port + " not bound (" + e.getMessage() + ")");
			return;
		}
		s.createContext("/", ex -> dispatch(router, ex));
		s.setExecutor(pool);
		s.start();
		servers.add(s);
	}

	/** Collapses doubled slashes, drops a trailing one and mends "/cmsx" into "/cms/x". */
	static String normalise(String raw) {
		String p = raw.replaceAll("/{2,}", "/");
		if (p.startsWith("/cms") && p.length() > 4 && p.charAt(4) != '/') p = "/cms/" + p.substring(4);
		if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	private void dispatch(Router router, HttpExchange ex) throws IOException {
		// the raw target: URI would read "//message/x" as host "message" and path "/x"
		String target = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
		int q = target.indexOf('?');
		String path = normalise(Http.dec(q < 0 ? target : target.substring(0, q)));
		Object reply;
		try {
			Handler h = router.find(path);
			if (h == null) {
				reply = Http.Raw.notFound();
			} else {
				Http.Req r = Http.read(ex, path, q < 0 ? null : target.substring(q + 1));
				synchronized (store) {
					reply = h.handle(r);
				}
				if (log) System.out.println(router.name + " " + ex.getRequestMethod() + " " + path + " " + r.p.keySet());
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Http.Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes());
		}
		try {
			Http.send(ex, reply);
		} finally {
			ex.close();
		}
	}

	@Override
	public void close() {
		for (HttpServer s : servers) s.stop(0);
		servers.clear();
		pool.shutdownNow();
	}

	/** The seed: property schoolserver.seed, else stubs/server/seed.json from here or a parent. */
	static Path seedPath() {
		String prop = System.getProperty("schoolserver.seed");
		if (prop != null) return Paths.get(prop);
		for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
			for (Path c : new Path[] {d.resolve("stubs/server/seed.json"), d.resolve("seed.json")})
				if (Files.isRegularFile(c)) return c;
		}
		throw new IllegalStateException("seed.json not found: set -Dschoolserver.seed=PATH");
	}

	public static void main(String[] args) throws Exception {
		if (System.getProperty("schoolserver.log") == null) System.setProperty("schoolserver.log", "true");
		String host = System.getProperty("fspackage.host", "127.0.0.1");
		Path seed = args.length > 0 ? Paths.get(args[0]) : seedPath();
		SchoolServer srv = start(host, seed);
		Runtime.getRuntime().addShutdownHook(new Thread(srv::close));
		System.out.println("school server on " + host + " (seed " + seed + ")");
		System.out.println("  API    http://" + host + ":" + API_PORT + "/  (/cms /sms/ /bank /jxm/; CMS icons also on :" + CMS_ICON_PORT + ")");
		System.out.println("  files  http://" + host + ":" + FILE_PORT + "/xd/fileUpload, /xd/fileRead/{id}, /gfs/fileUpload");
		System.out.println("  push   http://" + host + ":" + PUSH_PORT + "/plugins/dalvedor/{token,logout,setting,groupchat,check}");
		Thread.currentThread().join();
	}
}
