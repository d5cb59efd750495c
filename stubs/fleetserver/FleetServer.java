/*
 * Stand-in for the fleet's query server and the registration server, outside programs that can't
 * be had here. It serves any host and path on its port, so the app reaches it either by a URL
 * that names this machine or through the JVM's http.proxyHost/http.proxyPort set to it.
 *
 * Requests and answers:
 *   GET  ...?query=SQL                        runs the SQL (several ';'-separated statements too)
 *                                             against the database and answers 200 with
 *                                             <result><row><col name="COLUMN">value</col>...</row>...</result>,
 *                                             one row element a row of every result set, a NULL
 *                                             column left out; a failing statement answers 500
 *                                             with <error>message</error>.
 *   POST ...?company=C&name=N                 keeps the body as the file UPLOADS/C/N.
 *   POST ...?image=photo&walkid=W&itemid=I    the body to WALKITEMS.IMAGE, IMAGE_NAME W_I.jpg.
 *   POST ...?image=dsig&walkid=W              the body to WALKAROUND.DSIG, and UPDATED to 1.
 *
 * Start: java -cp CLASSPATH fleetserver.FleetServer PORT JDBC_URL USER PASSWORD UPLOADS
 */
package fleetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class FleetServer {

	private final String jdbcUrl;
	private final String user;
	private final String password;
	private final File uploads;

	private FleetServer(String jdbcUrl, String user, String password, File uploads) {
		this.jdbcUrl = jdbcUrl + (jdbcUrl.contains("?") ? "&" : "?") + "allowMultiQueries=true";
		this.user = user;
		this.password = password;
		this.uploads = uploads;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1], args[2], args[3], new File(args[4]));
		System.out.println("fleet server stand-in on port " + args[0]);
	}

	public static HttpServer start(int port, String jdbcUrl, String user, String password, File uploads) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		FleetServer server = new FleetServer(jdbcUrl, user, password, uploads);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", server::handle);
		http.start();
		return http;
	}

	private void handle(HttpExchange exchange) {
		int status = 200;
		String answer;
		try (InputStream in = exchange.getRequestBody(); Connection con = DriverManager.getConnection(jdbcUrl, user, password)) {
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			byte[] body = in.readAllBytes();
			if (params.containsKey("company")) {
				File folder = new File(uploads, new File(params.get("company")).getName());
				folder.mkdirs();
				Files.write(new File(folder, new File(params.get("name")).getName()).toPath(), body);
				answer = "<result/>";
			} else if ("photo".equals(params.get("image"))) {
				answer = update(con, "UPDATE WALKITEMS SET IMAGE = ?, IMAGE_NAME = ? WHERE WALKID = ? AND ITEMID = ?", body,
						params.get("walkid") + "_" + params.get("itemid") + ".jpg", params.get("walkid"), params.get("itemid"));
			} else if ("dsig".equals(params.get("image"))) {
				answer = update(con, "UPDATE WALKAROUND SET DSIG = ?, UPDATED = 1 WHERE WALKID = ?", body, params.get("walkid"));
			} else {
				answer = query(con, params.get("query"));
			}
		} catch (Exception e) {
			status = 500;
			answer = "<error>" + escape(String.valueOf(e.getMessage())) + "</error>";
		}
		try (OutputStream out = exchange.getResponseBody()) {
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			out.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String query(Connection con, String sql) throws Exception {
		StringBuilder xml = new StringBuilder("<result>");
		try (Statement st = con.createStatement()) {
			boolean isResultSet = st.execute(sql);
			while (isResultSet || st.getUpdateCount() != -1) {
				if (isResultSet) {
					try (ResultSet rs = st.getResultSet()) {
						ResultSetMetaData meta = rs.getMetaData();
						while (rs.next()) {
							xml.append("<row>");
							for (int i = 1; i <= meta.getColumnCount(); i++) {
								String value = rs.getString(i);
								if (value != null) {
									xml.append("<col name=\"").append(escape(meta.getColumnLabel(i))).append("\">")
											.append(escape(value)).append("</col>");
								}
							}
							xml.append("</row>");
						}
					}
				}
				isResultSet = st.getMoreResults();
			}
		}
		return xml.append("</result>").toString();
	}

	private static String update(Connection con, String sql, byte[] image, String... values) throws Exception {
		try (PreparedStatement st = con.prepareStatement(sql)) {
			st.setBytes(1, image);
			for (int i = 0; i < values.length; i++) {
				st.setString(i + 2, values[i]);
			}
			return "<result updated=\"" + st.executeUpdate() + "\"/>";
		}
	}

	private static Map<String, String> params(String rawQuery) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		return params;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
