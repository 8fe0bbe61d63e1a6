// Stand-in for a Jenkins server: the REST endpoints JenkinsAPI calls, on jobs kept in memory.
package jenkins.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain HTTP/1.1 on a server socket (one request per connection): the JDK's HTTP server answers 400
 * to the crumb request, whose query holds raw double quotes. Each queued build starts after one step
 * and writes one console line per step, from the user and the parameters it was started with.
 */
public class JenkinsServer implements Closeable {

	static class Build {
		final int number;
		final StringBuilder log = new StringBuilder();
		boolean building = true;
		String result;

		Build(int number) {
			this.number = number;
		}
	}

	static class Job {
		String name;
		byte[] config;
		boolean enabled = true;
		int nextBuildNumber = 1;
		final List<Build> builds = new ArrayList<>(); // newest first

		Job(String name, byte[] config) {
			this.name = name;
			this.config = config;
		}
	}

	static class Response {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Response(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}
	}

	private final ServerSocket socket;
	private final long stepMillis;
	private final String crumb = UUID.randomUUID().toString().replace("-", "");
	private final Map<String, Job> jobs = new LinkedHashMap<>();
	private final List<Build> queue = new ArrayList<>(); // item id - 1 -> its build, null while waiting

	public JenkinsServer(int port, long stepMillis) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.stepMillis = stepMillis;
		Thread acceptor = new Thread(this::accept, "jenkins-stand-in");
		acceptor.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public synchronized void addJob(String name) {
		jobs.put(name, new Job(name, ("<project>\n  <description>" + name + "</description>\n</project>\n")
				.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				new Thread(() -> serve(s)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			Response r = handle(requestLine[0], requestLine[1], headers, body);
			OutputStream out = c.getOutputStream();
			// The reason phrase is only "OK" below 400 and "Error" from 400 up, so a 201 or a 404
			// carries one of these two words rather than the standard phrase Jenkins's server
			// sends.
			StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status + " " + (r.status < 400 ? "OK" : "Error")
					+ "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n");
			r.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(r.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private synchronized Response handle(String method, String target, Map<String, String> headers, byte[] body) {
		String auth = headers.get("authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return new Response(401, "text/plain", "Authentication required\n");
		}
		// Any Basic credentials are accepted, and only the user name before the first colon is
		// kept; Jenkins checks the password or API token and answers 401 when it is wrong.
		String user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":")[0];
		int q = target.indexOf('?');
		Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
		List<String> path = new ArrayList<>();
		for (String segment : (q < 0 ? target : target.substring(0, q)).split("/")) {
			if (!segment.isEmpty()) {
				path.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
			}
		}
		String at = String.join("/", path);
		boolean get = method.equals("GET");
		if (get && at.equals("crumbIssuer/api/xml")) {
			return new Response(200, "text/plain", "Jenkins-Crumb:" + crumb);
		}
		// The xpath in the query is never evaluated here: the job names are returned whatever it
		// asks for, while Jenkins applies the xpath to its full API tree.
		if (get && at.equals("api/xml")) {
			// the job names, as asked by xpath=/hudson/job/name, under the wrapper element
			String wrapper = query.getOrDefault("wrapper", "list");
			StringBuilder xml = new StringBuilder("<" + wrapper + ">");
			jobs.keySet().forEach(n -> xml.append("<name>").append(escape(n)).append("</name>"));
			return xml(xml + "</" + wrapper + ">");
		}
		// No POST is checked against the crumb that the crumb issuer hands out, unlike Jenkins
		// with CSRF protection on, which answers 403 to a POST without a valid crumb header.
		if (!get && at.equals("createItem")) {
			String name = query.get("name");
			if (name == null || jobs.containsKey(name)) {
				return new Response(400, "text/plain", "A job already exists with the name '" + name + "'\n");
			}
			jobs.put(name, new Job(name, body));
			return new Response(200, "text/plain", "");
		}
		if (path.size() < 2 || !path.get(0).equals("job")) {
			if (get && path.size() == 5 && at.matches("queue/item/[^/]+/api/xml")) {
				return queueItem(path.get(2));
			}
			return new Response(404, "text/plain", "Not found: " + at + "\n");
		}
		Job job = jobs.get(path.get(1));
		if (job == null) {
			return new Response(404, "text/plain", "No job '" + path.get(1) + "'\n");
		}
		String action = path.size() > 2 ? String.join("/", path.subList(2, path.size())) : "";
		if (get) {
			switch (action) {
			case "":
				return new Response(200, "text/html", "<html><body>Job " + escape(job.name) + "</body></html>");
			case "api/xml":
				StringBuilder xml = new StringBuilder("<freeStyleProject><name>" + escape(job.name) + "</name><buildable>"
						+ job.enabled + "</buildable>");
				job.builds.forEach(b -> xml.append("<build><number>" + b.number + "</number><url>" + getUrl() + "/job/"
						+ escape(job.name) + "/" + b.number + "/</url></build>"));
				return xml(xml + "<nextBuildNumber>" + job.nextBuildNumber + "</nextBuildNumber></freeStyleProject>");
			case "config.xml":
				return new Response(200, "application/xml", new String(job.config, StandardCharsets.UTF_8));
			}
			Build build = path.size() > 3 ? findBuild(job, path.get(2)) : null;
			String rest = build == null ? "" : String.join("/", path.subList(3, path.size()));
			if (rest.equals("api/xml")) {
				return xml("<freeStyleBuild><building>" + build.building + "</building><number>" + build.number
						+ "</number>" + (build.result == null ? "" : "<result>" + build.result + "</result>")
						+ "</freeStyleBuild>");
			}
			if (rest.equals("logText/progressiveText")) {
				byte[] log = build.log.toString().getBytes(StandardCharsets.UTF_8);
				int start = Math.max(0, Math.min(log.length, Integer.parseInt(query.getOrDefault("start", "0"))));
				Response r = new Response(200, "text/plain", new String(log, start, log.length - start,
						StandardCharsets.UTF_8));
				r.headers.put("X-Text-Size", Integer.toString(log.length));
				if (build.building) {
					r.headers.put("X-More-Data", "true");
				}
				return r;
			}
			return new Response(404, "text/plain", "Not found: " + at + "\n");
		}
		switch (action) {
		case "buildWithParameters":
			return startBuild(job, user, headers.getOrDefault("content-type", ""), body);
		case "doDelete":
			jobs.remove(job.name);
			return new Response(200, "text/plain", "");
		case "enable":
		case "disable":
			job.enabled = action.equals("enable");
			return new Response(200, "text/plain", "");
		case "doRename":
			String newName = query.get("newName");
			if (newName == null || jobs.containsKey(newName)) {
				return new Response(400, "text/plain", "Cannot rename to '" + newName + "'\n");
			}
			jobs.remove(job.name);
			job.name = newName;
			jobs.put(newName, job);
			return new Response(200, "text/plain", "");
		case "config.xml":
			// The posted body replaces the job's configuration as it stands, without being parsed,
			// whereas Jenkins rejects a configuration that is not well-formed XML.
			job.config = body;
			return new Response(200, "text/plain", "");
		}
		Build build = path.size() == 4 && path.get(3).equals("stop") ? findBuild(job, path.get(2)) : null;
		if (build != null) {
			if (build.building) {
				finish(build, "Aborted by " + user, "ABORTED");
			}
			return new Response(200, "text/plain", "");
		}
		return new Response(405, "text/plain", "Method not allowed: " + method + " " + at + "\n");
	}

	private Response startBuild(Job job, String user, String contentType, byte[] body) {
		if (!job.enabled) {
			return new Response(409, "text/plain", "Job '" + job.name + "' is disabled\n");
		}
		List<String> lines = new ArrayList<>();
		lines.add("Started by user " + user);
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (boundary.find()) {
			// form-data parts, read byte for byte as ISO-8859-1
			String form = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : form.split(Pattern.quote("--" + boundary.group(1)))) {
				int end = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (end < 0 || !name.find()) {
					continue;
				}
				byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
				lines.add("Parameter " + name.group(1) + " = " + (file.find() ? file.group(1) + " (" + value.length
						+ " bytes)" : new String(value, StandardCharsets.UTF_8)));
			}
		}
		Build build = new Build(job.nextBuildNumber++);
		queue.add(null);
		int item = queue.size();
		Thread runner = new Thread(() -> run(job, build, item, lines), "build " + job.name + " #" + build.number);
		runner.setDaemon(true);
		runner.start();
		Response r = new Response(201, "text/plain", "");
		r.headers.put("Location", getUrl() + "/queue/item/" + item + "/");
		return r;
	}

	private void run(Job job, Build build, int item, List<String> lines) {
		try {
			Thread.sleep(stepMillis); // quiet period
			synchronized (this) {
				job.builds.add(0, build);
				queue.set(item - 1, build);
			}
			for (String line : lines) {
				Thread.sleep(stepMillis);
				synchronized (this) {
					if (!build.building) {
						return;
					}
					build.log.append(line).append('\n');
				}
			}
			Thread.sleep(stepMillis);
			synchronized (this) {
				if (build.building) {
					finish(build, null, "SUCCESS");
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void finish(Build build, String line, String result) {
		if (line != null) {
			build.log.append(line).append('\n');
		}
		build.log.append("Finished: ").append(result).append('\n');
		build.result = result;
		build.building = false;
	}

	private Response queueItem(String id) {
		int item;
		try {
			item = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			item = 0;
		}
		if (item < 1 || item > queue.size()) {
			return new Response(404, "text/plain", "No queue item " + id + "\n");
		}
		Build build = queue.get(item - 1);
		if (build == null) {
			return xml("<waitingItem><id>" + item + "</id><why>In the quiet period</why></waitingItem>");
		}
		return xml("<leftItem><id>" + item + "</id><executable><number>" + build.number + "</number></executable></leftItem>");
	}

	private static Build findBuild(Job job, String number) {
		for (Build b : job.builds) {
			if (Integer.toString(b.number).equals(number)) {
				return b;
			}
		}
		return null;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> values = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static Response xml(String xml) {
		return new Response(200, "application/xml", xml);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Arguments: [port [job ...]]. Port 18080 by default; each named job is created empty.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		JenkinsServer server = new JenkinsServer(port, 500);
		for (int i = 1; i < args.length; i++) {
			server.addJob(args[i]);
		}
		System.out.println("Jenkins stand-in listening on " + server.getUrl() + " with jobs " + server.jobs.keySet()
				+ " (Ctrl-C to stop)");
	}
}
