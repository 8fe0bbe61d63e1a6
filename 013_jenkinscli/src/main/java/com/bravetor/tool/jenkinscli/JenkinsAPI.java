/*
 * Drives a Jenkins server's remote API for a command-line tool. The constructor reads the server
 * URL, user and token from system properties and fetches a CSRF crumb; calls built by
 * newHttpURLConnection or get then carry that crumb and a Basic authorization header. Job actions
 * such as enable, delete, rename and stop go through post, while listing, existence checks, build
 * status and config reads use GET and parse XML with DOCTYPE declarations refused. A typical run
 * calls startJob to get a queue item location, getBuildNumber to poll that item until a build
 * number appears, then monitorJob to stream the console log.
 */
package com.bravetor.tool.jenkinscli;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JenkinsAPI {

	/**
	 * Milliseconds monitorJob sleeps before each progressive log request.
	 */
	private static final int MONITOR_REFRESH_RATE = 1000;
	/**
	 * Milliseconds getBuildNumber waits between polls of a queue item that has no build number
	 * yet.
	 */
	private static final int GET_BUILD_NUMBER_RETRY_RATE = 500;
	private static final String ENCODING = "UTF-8";

	private String jenkinsUrl;
	private String user;
	private String token;
	/**
	 * Crumb issuer answer in the form "field:value"; requests split it on ':' and send the first
	 * part as header name and the second as value. Stays null when initialize returns early
	 * because an option is missing.
	 */
	private String crumb;

	/**
	 * Used only by httpPostWithParameter; every other request opens its own HttpURLConnection.
	 */
	private final CloseableHttpClient client;

	/**
	 * Any failure while reading options or fetching the crumb, such as a network or authorization
	 * error, is rethrown unchecked, so no half-initialized instance is returned.
	 */
	public JenkinsAPI() {
		this.client = HttpClients.createDefault();
		try {
			this.initialize();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same initialization as the no-argument constructor, but build triggering goes through the
	 * supplied client.
	 */
	public JenkinsAPI(CloseableHttpClient client) {
		this.client = client;
		try {
			this.initialize();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wraps the pattern so it can match anywhere in a name, because String.matches needs the whole
	 * name to match: "foo" becomes ".*foo.*", "^foo" becomes "^foo.*", and "bar$" becomes
	 * ".*bar$".
	 */
	public String[] getAllJobs(String text) {
		// Modify input regex
		if (!text.startsWith("^") && !text.startsWith(".*"))
			text = ".*" + text;
		if (!text.endsWith("$") && !text.endsWith(".*"))
			text = text + ".*";

		System.out.println("Select jobs using regular expression: '" + text + "'");
		
		// The xpath and wrapper=list query return only job names, as <name> elements under one
		// root, so the loop below reads nothing else.
		try (InputStream is = get("/api/xml?xpath=/hudson/job/name&wrapper=list");) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xml = builder.parse(is);
			Element root = xml.getDocumentElement();
			NodeList jobNamesList = root.getElementsByTagName("name");
			int nbJobs = jobNamesList.getLength();
			ArrayList<String> resultVect = new ArrayList<>();
			for (int i = 0; i < nbJobs; i++) {
				String jobName = jobNamesList.item(i).getTextContent();
				if (jobName.matches(text))
					resultVect.add(jobName);
			}
			
			// Returns an empty array when no name matches; parse or connection failures are
			// rethrown unchecked.
			return resultVect.toArray(new String[resultVect.size()]);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public boolean jobExists(String jobName) {
		// Opening the stream is the whole test: a 404 makes HttpURLConnection throw
		// FileNotFoundException, which get wraps, so that case and any network error both count as
		// a missing job.
		try (InputStream is = get("/job/" + toURLEncode(jobName))) {
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Start a Jenkins job.
	 * 
	 * @param jobName
	 * @param parameters
	 * @return Jenkins URL to get the job's build number. Example:
	 *         http://server:8080/queue/item/9/
	 */
	public String startJob(String jobName, List<Parameter> parameters) {

		// build the job only if it exists
		if (this.jobExists(jobName)) {
			final String content = "Starting job '" + jobName + "'";
			this.info(content);
			// Returns the Location header of the trigger response, which getBuildNumber takes as
			// input, or null when posting failed.
			return httpPostWithParameter("/job/" + toURLEncode(jobName), parameters);
		} else {
			final String content = "The job '" + jobName + "'does not exist";
			this.error(content);
			return null;
		}
	}
	
	/**
	 * With parameters, posts a multipart body to buildWithParameters, where FileParameter becomes
	 * a binary part, StringParameter a text part, and other subclasses are skipped. Without
	 * parameters, posts to the path unchanged. The Authorization header is set here, but no crumb
	 * header is added. Any exception, including a response without a Location header, prints a
	 * trace and yields null.
	 */
	private String httpPostWithParameter(String path, List<Parameter> parameters) {
		String location = null;
		try {
			HttpPost request = null;
			if(parameters != null && !parameters.isEmpty()) {
				request = new HttpPost(new URI(this.jenkinsUrl + path + "/buildWithParameters"));
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.LEGACY);
				for(Parameter parameter : parameters) {
					if(parameter instanceof FileParameter) {
						builder.addBinaryBody(parameter.getName(), ((FileParameter)parameter).getFile());
					}else if(parameter instanceof StringParameter) {
						builder.addTextBody(parameter.getName(), ((StringParameter)parameter).getString());
					}
				}
				HttpEntity entity = builder.build();
				request.setEntity(entity);
			}else {
				request = new HttpPost(new URI(this.jenkinsUrl + path));
			}

			final String authStr = this.user + ":" + this.token;
			final String encoding = Base64.getEncoder().encodeToString(authStr.getBytes(ENCODING));
			final String authHeader = "Basic " + encoding;
			request.setHeader("Authorization", authHeader);		
			// Prints a progress line every 15 seconds while the request runs; it is stopped in
			// finally, so it ends even when execute throws.
			LogThread logThread = new LogThread("Uploading application file...");
			logThread.start();
			CloseableHttpResponse response;
			try {
				response = client.execute(request);
			} finally {
				logThread.stopLog();
			}
			// The response is closed even when reading the Location header throws.
			try {
				location = response.getHeader("Location").getValue();
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}

	/**
	 * Display Jenkins job output until its end.
	 * 
	 * @param jobName
	 * @param buildNumber
	 */
	public void monitorJob(String jobName, int buildNumber) {
		// Streams the build log incrementally. Each request asks for text from offset start, and
		// the server answers with X-Text-Size as the next offset and sends X-More-Data while the
		// build is still producing output. Example: the first call with start=0 prints 1200 bytes
		// and gets size 1200, so the next call asks for start=1200 and prints only new text. The
		// loop ends when X-More-Data is absent.
		boolean moreData = true;
		int start = 0;
		while (moreData) {
			try {
				// The sleep also runs before the first request, so the first output appears after
				// about one second.
				Thread.sleep(MONITOR_REFRESH_RATE); // wait some time before refreshing
				HttpURLConnection connection = newHttpURLConnectionGET("/job/" + toURLEncode(jobName) + "/" + buildNumber
						+ "/logText/progressiveText?start=" + start);
				try (InputStream is = connection.getInputStream();) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line = null;
					while ((line = br.readLine()) != null)
						System.out.println(line);

				} catch (FileNotFoundException e) {
					// A missing log prints a trace and polling continues; other read errors are
					// ignored, and the headers are still read below.
					e.printStackTrace();
				} catch (IOException e) {
				}

				// When the header is absent, getHeaderFieldInt returns the default, so start
				// becomes -1.
				start = connection.getHeaderFieldInt("X-Text-Size", -1);
				moreData = connection.getHeaderField("X-More-Data") != null;
			} catch (InterruptedException | IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get job build number.
	 * 
	 * @param location Job callback location.
	 * @return the job build number
	 */
	public int getBuildNumber(String location) {
		String[] urlStrings = location.split("/");
		StringBuilder query = new StringBuilder();
		query.append("/queue/item/");
		if (urlStrings.length >= 6)
			query.append(urlStrings[urlStrings.length - 1]);
		else {
			this.error("Could not get build number");
			return -1;
		}
		query.append("/api/xml");
		Node node = null;
		// Polls every 500 ms until the queue item shows a <number> element or is cancelled, with no
		// retry limit.
		while (node == null) {
			try {
				HttpURLConnection connection = newHttpURLConnectionGET(query.toString());
				try (InputStream is = connection.getInputStream();) {
					Document xml = this.getXmlDocument(is);

					// The queue item XML gains a <number> element once a build has been assigned;
					// until then node stays null and the loop repeats.
					node = xml.getElementsByTagName("number").item(0);

					Node cancelled = xml.getElementsByTagName("cancelled").item(0);
					// A cancelled item never gets a number, so this is the only exit with -1
					// inside the loop.
					if (node == null && cancelled != null && "true".equals(cancelled.getTextContent())) {
						this.error("Could not get build number");
						return -1;
					}
				} catch (Exception e) {
					// Parse errors, including a null document from getXmlDocument, print a trace,
					// and the item is polled again after the delay.
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (node == null) {
				try {
					Thread.sleep(GET_BUILD_NUMBER_RETRY_RATE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return Integer.parseInt(node.getTextContent());
	}

	/**
	 * Returns null after printing the trace when parsing or parser setup fails; a document
	 * declaring a DOCTYPE is rejected by the feature set below.
	 */
	protected Document getXmlDocument(InputStream is) {
		Document xml = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			xml = builder.parse(is);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * Get the list of running builds.
	 * 
	 * @param jobName
	 * @return the numbers of the running builds
	 */
	public List<Integer> getRunningBuildNumbers(final String jobName) {
		// Reads the job XML and checks <number> elements in document order, at most 100, with one
		// extra request per build. Collecting stops at the first build that is not running.
		// Missing elements or parse errors end the loop through the catch, returning the numbers
		// gathered so far.
		List<Integer> buildNumbers = new ArrayList<>();

		StringBuilder query = new StringBuilder();
		query.append("/job/");
		query.append(toURLEncode(jobName));
		query.append("/api/xml");

		try {
			HttpURLConnection connection = newHttpURLConnectionGET(query.toString());
			// Get the number of the last 100 builds
			try (InputStream is = connection.getInputStream();) {
				Document xml = this.getXmlDocument(is);
				for (int i = 0; i < 100; i++) {
					int number = Integer.parseInt(xml.getElementsByTagName("number").item(i).getTextContent());
					if (isBuildRunning(jobName, number))
						buildNumbers.add(number);
					else
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buildNumbers;
	}

	/**
	 * Returns true only when the first <building> element reads exactly "true"; any request or
	 * parse error yields false.
	 */
	private boolean isBuildRunning(String jobName, int buildNumber) {
		boolean isRunning = false;
		StringBuilder query = new StringBuilder();
		query.append("/job/");
		query.append(toURLEncode(jobName));
		query.append("/");
		query.append(buildNumber);
		query.append("/api/xml");
		try {
			HttpURLConnection connection = newHttpURLConnectionGET(query.toString());
			try (InputStream is = connection.getInputStream();) {
				Document xml = this.getXmlDocument(is);
				if (xml.getElementsByTagName("building").item(0).getTextContent().equals("true")) {
					isRunning = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isRunning;
	}

	/**
	 * Stop the running builds of a Jenkins job.
	 * 
	 * @param jobName
	 */
	public void stopRunningBuild(String jobName) {
		// Each stop is sent through post, whose status code is not checked, so the messages are
		// printed once per build found, whatever the server answers.
		List<Integer> buildNumbers = getRunningBuildNumbers(jobName);
		int numberStopped = 0;
		for (Integer number : buildNumbers) {
			post("/job/" + toURLEncode(jobName) + "/" + number + "/stop");
			info("Job '" + jobName + "' build " + number + " successfully stopped");
			numberStopped++;
		}

		info("Job '" + jobName + "' : " + numberStopped + " builds stopped");
	}

	/**
	 * Delete a Jenkins job.
	 * 
	 * @param jobName
	 */
	public void deleteJob(String jobName) {
		// The status code returned by post is ignored here; only an IOException stops the success
		// message, since post rethrows it unchecked.
		post("/job/" + toURLEncode(jobName) + "/doDelete");
		info("Job '" + jobName + "' successfully deleted");
	}

	/**
	 * Enable a Jenkins job.
	 * 
	 * @param jobName
	 */
	public void enableJob(String jobName) {
		post("/job/" + toURLEncode(jobName) + "/enable");
		info("Job '" + jobName + "' successfully enabled");
	}

	/**
	 * Disable a Jenkins job.
	 * 
	 * @param jobName
	 */
	public void disableJob(String jobName) {
		post("/job/" + toURLEncode(jobName) + "/disable");
		info("Job '" + jobName + "' successfully disabled");
	}

	/**
	 * Rename a Jenkins job.
	 * 
	 * @param jobName
	 * @param jobNewName
	 */
	public void renameJob(String jobName, String jobNewName) {
		// Both names are percent-encoded; the new name travels as the newName query parameter.
		post("/job/" + toURLEncode(jobName) + "/doRename?newName=" + toURLEncode(jobNewName));
		info("Job '" + jobName + "' successfully renamed to " + jobNewName);
	}

	/**
	 * Return the Jenkins job configuration.
	 * 
	 * @see #newJob(String,
	 *      byte[])
	 * @param jobName
	 * @return job configuration in XML format
	 */
	public byte[] getJobConfigXML(String jobName) {
		// Copies the body in 4 KB chunks and disconnects even when reading fails. An IOException,
		// such as the 404 for an unknown job, is rethrown unchecked.
		try {
			HttpURLConnection con = newHttpURLConnectionGET("/job/" + toURLEncode(jobName) + "/config.xml");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (InputStream is = con.getInputStream()) {
				byte[] bytes = new byte[4096];
				int i;
				while ((i = is.read(bytes)) != -1) {
					bos.write(bytes, 0, i);
				}
			} finally {
				con.disconnect();
			}

			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Update a Jenkins job with a new configuration.
	 * 
	 * @param jobName
	 * @param configXML The configuration in XML format.
	 * 
	 * @see #getJobConfigXML(String)
	 * @see #newJob(String, byte[])
	 */
	public void storeJobConfigXML(String jobName, byte[] configXML) {
		try {
			// Posts the raw XML bytes as the new config of an existing job.
			HttpURLConnection con = this.newHttpURLConnectionPOST("/job/" + toURLEncode(jobName) + "/config.xml");
			con.addRequestProperty("Content-Type", "application/xml");

			OutputStream stream = con.getOutputStream();
			stream.write(configXML);
			stream.flush();

			// getResponseCode completes the exchange; its value is not checked, so the success
			// message below does not depend on it.
			con.getResponseCode();
			con.disconnect();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		info("Job '" + jobName + "' configuration successfully updated");
	}

	/**
	 * Create a new Jenkins job
	 * 
	 * @param jobName
	 * @param configXML The configuration in XML format.
	 * 
	 * @see #getJobConfigXML(String)
	 * @see #storeJobConfigXML(String, byte[])
	 */
	public void newJob(String jobName, byte[] configXML) {
		try {

			// Creates the job from the posted XML; the name goes in the query string.
			HttpURLConnection con = newHttpURLConnectionPOST("/createItem?name=" + toURLEncode(jobName));
			con.addRequestProperty("Content-Type", "application/xml");

			OutputStream stream = con.getOutputStream();
			stream.write(configXML);
			stream.flush();

			// Any status other than 200 is reported as the job already existing.
			int response = con.getResponseCode();
			con.disconnect();
			if (response != 200)
				throw new RuntimeException("Job '" + jobName + "' already exists");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		info("Job '" + jobName + "' successfully created");
	}

	/**
	 * Reads the three options; if any is missing, getOption has already logged an error and this
	 * returns without a crumb.
	 */
	private void initialize() throws IOException {
		this.jenkinsUrl = this.getOption("jenkins.url");
		this.user = this.getOption("user.name");
		this.token = this.getOption("user.token");

		if ((this.user == null) || (this.token == null) || (this.jenkinsUrl == null))
			return;

		// The setting is static, so it affects every HttpURLConnection created afterwards in the
		// JVM, not only this instance's.
		HttpURLConnection.setFollowRedirects(false);

		// The xpath concat makes the crumb issuer return one text line, "field:value".
		URL url = new URL(this.jenkinsUrl + "/crumbIssuer/api/xml?xpath=concat(//crumbRequestField,\":\",//crumb)");
		final String authStr = this.user + ":" + this.token;
		final String encoding = Base64.getEncoder().encodeToString(authStr.getBytes(ENCODING));

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.setDoOutput(true);

		connection.setRequestProperty("Authorization", "Basic " + encoding);

		// Only the first line is kept as the crumb.
		InputStream content = connection.getInputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(content, ENCODING));
		this.crumb = in.readLine();
		connection.disconnect();

		final String content2 = "Jenkins '" + this.jenkinsUrl + "' successfully connected with user '" + this.user
				+ "'";
		this.info(content2);
	}

	private String getOption(String key) {
		return getOption(key, null);
	}

	/**
	 * Returns the system property. When it is absent, a non-null default is logged and returned;
	 * with a null default, an error is logged and null is returned.
	 */
	private String getOption(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			if (defaultValue != null) {
				final String content = "Option '" + key + "' set to default value '" + defaultValue + "'";
				this.info(content);
				return defaultValue;
			} else {
				final String content = "Option '" + key + "' not set";
				this.error(content);
			}
		}
		return value;
	}

	/**
	 * POST request on Jenkins.
	 * 
	 * @param path
	 * @return the HTTP response code
	 */
	private int post(String path) {
		// getResponseCode sends the empty POST and waits for the status. HTTP error codes come
		// back as the return value, and only an IOException is rethrown.
		int response = -1;
		try {
			HttpURLConnection connection = newHttpURLConnectionPOST(path);

			response = connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return response;
	}

	private HttpURLConnection newHttpURLConnectionPOST(String path) throws IOException {
		return newHttpURLConnection(path, "POST");
	}

	private HttpURLConnection newHttpURLConnectionGET(String path) throws IOException {
		return newHttpURLConnection(path, "GET");
	}

	/**
	 * The URL is jenkinsUrl with path appended, so path must begin with '/' and already be
	 * encoded.
	 */
	protected HttpURLConnection newHttpURLConnection(String path, String action) throws IOException {
		URL url = new URL(this.jenkinsUrl + path);

		final String authStr = this.user + ":" + this.token;
		final String encoding = Base64.getEncoder().encodeToString(authStr.getBytes(ENCODING));

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(action);
		connection.setDoOutput(true);
		connection.addRequestProperty("Authorization", "Basic " + encoding);

		// Throws NullPointerException when crumb is null, which is the case after initialize
		// returned early.
		String[] crumbField = this.crumb.split(":");
		connection.addRequestProperty(crumbField[0], crumbField[1]);
		return connection;
	}

	/**
	 * GET request on Jenkins.
	 * 
	 * @param path
	 * @return the response stream
	 */
	private InputStream get(String path) {
		// Sends the same headers as newHttpURLConnection but opens the stream at once; the caller
		// owns the stream and must close it. An IOException, including the FileNotFoundException
		// for a 404, is rethrown wrapped.
		try {
			URL url = new URL(this.jenkinsUrl + path);

			final String authStr = this.user + ":" + this.token;
			final String encoding = Base64.getEncoder().encodeToString(authStr.getBytes(ENCODING));

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.addRequestProperty("Authorization", "Basic " + encoding);

			String[] crumbField = this.crumb.split(":");
			connection.addRequestProperty(crumbField[0], crumbField[1]);

			return connection.getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void error(String message) {
		System.out.println("[ERROR] " + message);
	}

	private void info(String message) {
		System.out.println("[INFO] " + message);
	}

	@SuppressWarnings("unused")
	private void warn(String message) {
		System.out.println("[INFO] " + message);
	}

	/**
	 * URLEncoder produces form encoding with '+' for spaces; turning '+' into %20 keeps path
	 * segments and query values readable by the server. Example: "my job" becomes "my%20job". A
	 * literal '+' in a name is already encoded as %2B, so the replacement does not touch it. UTF-8
	 * is always supported, so the catch is unreachable.
	 */
	private static String toURLEncode(String str) {
		try {
			return URLEncoder.encode(str, ENCODING).replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The name becomes the multipart field name in httpPostWithParameter.
	 */
	public static abstract class Parameter{
		String name;
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
	}
	
	public static class StringParameter extends Parameter{
		String string;

		public String getString() {
			return string;
		}

		public void setString(String string) {
			this.string = string;
		}
		
	}
	
	/**
	 * The file is sent as a binary part; setFile wraps the path string without checking that the
	 * file exists.
	 */
	public static class FileParameter extends Parameter{
		File file;
		
		public File getFile() {
			return file;
		}

		public void setFile(String file) {
			this.file = new File(file);
		}
		
	}
	
	/**
	 * Prints its message after each interval until stopped. Because stop is checked only after the
	 * sleep, a thread stopped mid-sleep wakes up, prints one more line and then exits.
	 */
	public class LogThread extends Thread{
		private final String log;
		/**
		 * Volatile so that a stopLog call from the request thread is seen by the loop.
		 */
		private volatile boolean stop;
		/**
		 * Seconds between messages.
		 */
		private int interval;

		public LogThread(String log) {
		    this.log = log;
		    this.stop = false;
		    this.interval = 15;
		} 
		
		@Override
		public void run() {
			while(!this.stop) {
				try {
					Thread.sleep(1000 * interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("[INFO] " + this.log);
			}
		}
		
		/**
		 * A new value takes effect at the next sleep, not the one in progress.
		 */
		public void setInterval(int interval) {
			this.interval = interval;
		}
		
		public void stopLog() {
			this.stop = true;
		}
	}
}
