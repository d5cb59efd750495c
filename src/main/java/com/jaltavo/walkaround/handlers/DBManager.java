package com.jaltavo.walkaround.handlers;

import android.content.Context;

import com.jaltavo.walkaround.configuration.Parameters;
import com.jaltavo.walkaround.table.WalkaroundChecklistItems;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Client of the fleet's query server and of the registration server, and owner of the local
 * database. A query is sent as GET engine?query=SQL and answered with
 * &lt;result&gt;&lt;row&gt;&lt;col name="COLUMN"&gt;value&lt;/col&gt;...&lt;/row&gt;...&lt;/result&gt;
 * (a NULL column is left out); any status but 200 is an error. Files and images are POSTed as the
 * request body.
 */
public class DBManager {

	private SQLiteHandler sqlite;

	public DBManager(Context context) {
		this.sqlite = new SQLiteHandler(context);
	}

	public SQLiteHandler sqlite() {
		return sqlite;
	}

	/**
	 * Runs the SQL on the query server of the settings. Null when it can't be reached or answers
	 * an error.
	 */
	public Document query(String sql) {
		return getSerialNo(sql, Parameters.getQueryEngine());
	}

	/**
	 * Runs the SQL on the server whose URL, ending in "query=", is given.
	 */
	public Document getSerialNo(String sql, String url) {
		try {
			HttpURLConnection con = open(url + URLEncoder.encode(sql, "UTF-8"));
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = con.getInputStream()) {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The value's text for use inside a single-quoted SQL string, as MySQL reads one: the query
	 * server takes no parameters, so backslashes and single quotes are escaped, e.g. O'B becomes
	 * O''B. A null value gives "null", as when it is joined to a string.
	 */
	public static String escape(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * One map a row, column name to value, in the order the server sent them.
	 */
	public ArrayList<HashMap<String, String>> getList(Document doc) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		NodeList rows = doc.getElementsByTagName("row");
		for (int i = 0; i < rows.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			NodeList cols = ((Element) rows.item(i)).getElementsByTagName("col");
			for (int j = 0; j < cols.getLength(); j++) {
				Element col = (Element) cols.item(j);
				map.put(col.getAttribute("name"), col.getTextContent());
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * 0 for a null or non-numeric value.
	 */
	public int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The next free value of the key column of the server's WALKAROUND table, 0 when the server
	 * can't be asked.
	 */
	public int getNextID(String key) {
		Document doc = query("SELECT IFNULL(MAX(" + key + "), 0) + 1 AS NEXTID FROM WALKAROUND");
		ArrayList<HashMap<String, String>> rows = doc == null ? new ArrayList<HashMap<String, String>>() : getList(doc);
		return rows.isEmpty() ? 0 : parseInt(rows.get(0).get("NEXTID"));
	}

	/**
	 * Sends the file to the server, which keeps it under the company.
	 */
	public boolean uploadSettings(String path, String company) {
		try {
			File file = new File(path);
			return post(Parameters.getJaltavoEngine() + "?company=" + URLEncoder.encode(company, "UTF-8")
					+ "&name=" + URLEncoder.encode(file.getName(), "UTF-8"), Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The item's photo, when it has one, to WALKITEMS.IMAGE of its WALKID and ITEMID.
	 */
	public boolean sendItemPhoto(WalkaroundChecklistItems item) {
		return item.getItemImage() != null && post(Parameters.getQueryEngine() + "&image=photo&walkid=" + item.getWalkid()
				+ "&itemid=" + item.getItemid(), item.getItemImage());
	}

	/**
	 * The driver's signature to WALKAROUND.DSIG of the walkaround; the server keeps no csig.
	 */
	public boolean sendCsigDsig(int walkid, byte[] csig, byte[] dsig) {
		return dsig != null && post(Parameters.getQueryEngine() + "&image=dsig&walkid=" + walkid, dsig);
	}

	private boolean post(String url, byte[] body) {
		try {
			HttpURLConnection con = open(url);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body);
			}
			return con.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		return con;
	}
}
