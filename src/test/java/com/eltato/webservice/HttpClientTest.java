/*
 * Runs HttpClient against a local HttpServer. "/tables" serves two tables written by FormatRS,
 * "/echo" returns the request body, and any other path returns the unfinished text "<table". The
 * tests check that an AXIS2 client and postAsTables parse the tables, that a plain "http" get
 * returns a String, how post encodes a form, and that an unparsable body raises
 * WebServiceException.
 */
package com.eltato.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.FormatRS;
import com.st.Row;
import com.st.Table;
import com.st.Tables;
import com.st.WebServiceException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {
	private HttpServer server;
	private String base;

	/**
	 * Each row is keyed by its first value, the id column.
	 */
	private static Table table(String name, String uk, Object[]... rows) {
		Table tb = new Table();
		tb.setTableName(name);
		tb.setUk(uk);
		for (Object[] r : rows) {
			tb.put(r[0], new Row().getRow(r, "id,name"));
		}
		return tb;
	}

	@Before
	public void setUp() throws Exception {
		FormatRS format = new FormatRS();
		// plan has no uk and is therefore read back under "1" and "2", and "a<b&c" checks that
		// escaping survives the round trip. The two getFormat outputs are simply concatenated.
		String tables = format.getFormat(table("plan", "", new Object[] { "1", "a<b&c" }, new Object[] { "2", "钢材" }))
				+ format.getFormat(table("cars", "id", new Object[] { "C1", "敞车" }));
		// Port 0 lets the system choose a free port, which is then read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] in = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			// The response to any other path is not well-formed XML.
			byte[] out = (path.equals("/tables") ? tables : path.equals("/echo") ? new String(in) : "<table").getBytes(StandardCharsets.UTF_8);
			// Sending the exact length lets the client read the body to its end.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once.
		server.stop(0);
	}

	private static void assertTables(Tables tables) {
		assertEquals(2, tables.size());
		assertEquals("a<b&c", tables.getTable("plan").getRow("1").get("name"));
		assertEquals("钢材", tables.getTable("plan").getRow("2").get("name"));
		assertEquals("id", tables.getTable("cars").getUk());
		assertEquals("敞车", tables.getTable("cars").getRow("C1").get("name"));
	}

	@Test
	public void tablesAndFormsTravelOverHttp() throws Exception {
		assertTables((Tables) new HttpClient(HttpClient.SERVICE_TYPE_AXIS2).get(base + "/tables"));
		assertTables(new HttpClient("http").postAsTables(base + "/tables", "q", "1"));
		assertTrue(new HttpClient("http").get(base + "/tables") instanceof String);
		// The names "a,b" pair with the first two values, and the extra value is dropped. A space
		// becomes "+", and 钢 is sent as its UTF-8 bytes, percent-encoded.
		assertEquals("a=x+y&b=%E9%92%A2", new HttpClient("http").post(base + "/echo", "a,b", "x y", "钢", "extra"));
	}

	@Test(expected = WebServiceException.class)
	public void bodyThatIsNotTablesIsAServiceError() throws Exception {
		new HttpClient(HttpClient.SERVICE_TYPE_AXIS2).get(base + "/broken");
	}
}
