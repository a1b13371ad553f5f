/*
 * Checks Utility.openUrl at the HTTP level, without Android. A port with nothing listening must
 * raise ThinkchatException. A local com.sun HttpServer records each request so that GET, form POST
 * and multipart POST can be compared byte for byte.
 */
package com.briratro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briratro.entity.MorePicture;
import com.briratro.global.Common;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class UtilityTest {

	@Test
	public void unreachableServerThrowsThinkchatException() throws Exception {
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening on it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Parameters params = new Parameters();
		params.add("phone", "13800000000");
		try {
			Utility.openUrl("http://127.0.0.1:" + port + "/index.php/user/login", "POST", params, 0, null);
			fail("no ThinkchatException");
		} catch (ThinkchatException e) {
			// expected
		}
	}

	/**
	 * GET carries the fields in the query, POST as a form, and POST with a picture as multipart
	 * with the picture's key as the field; loginType 1 sends the token after the OAuth2 prefix.
	 */
	@Test
	public void requestsCarryFieldsFilesAndToken() throws Exception {
		// Per request: method and query, Authorization, Content-Type, body.
		final List<String[]> seen = new ArrayList<String[]>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets the same success envelope. Entries in seen follow the order of the
		// requests, so index 0, 1 and 2 match the three calls below.
		server.createContext("/", exchange -> {
			seen.add(new String[] {
					exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery(),
					exchange.getRequestHeaders().getFirst("Authorization"),
					exchange.getRequestHeaders().getFirst("Content-Type"),
					new String(exchange.getRequestBody().readAllBytes(), "UTF-8") });
			byte[] answer = "{\"state\":{\"code\":0,\"errorMsg\":\"成功\"}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		File picture = File.createTempFile("licence", ".jpg");
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php/";
			Parameters get = new Parameters();
			get.add("city", "上海");
			get.add("page", "2");
			assertEquals("{\"state\":{\"code\":0,\"errorMsg\":\"成功\"}}",
					Utility.openUrl(base + "bond/buy", "GET", get, 2, null));
			// The query is percent-encoded as UTF-8, and the fields keep the order they were added
			// in.
			assertEquals("GET city=%E4%B8%8A%E6%B5%B7&page=2", seen.get(0)[0]);
			assertNull(seen.get(0)[1]);

			Parameters form = new Parameters();
			form.add("phone", "13800000000");
			form.add("pw", "a b&c");
			Utility.openUrl(base + "user/login", "POST", form, 0, null);
			// A POST has no query string, so getRawQuery() returns null and shows as "null".
			assertEquals("POST null", seen.get(1)[0]);
			assertTrue(seen.get(1)[2].startsWith("application/x-www-form-urlencoded"));
			// Form encoding turns the space into "+" and the "&" into "%26", so the password
			// cannot split into two fields.
			assertEquals("phone=13800000000&pw=a+b%26c", seen.get(1)[3]);

			FileOutputStream out = new FileOutputStream(picture);
			out.write("JPEGDATA".getBytes("UTF-8"));
			out.close();
			List<MorePicture> files = new ArrayList<MorePicture>();
			files.add(new MorePicture("licence", picture.getPath()));
			Parameters multipart = new Parameters();
			multipart.add("company_name", "票据公司");
			multipart.addPicture("fileList", files);
			// The token is set only for the loginType 1 call. The finally block clears it so that
			// later tests start with none.
			Common.setToken("tok1");
			Utility.openUrl(base + "user/accreditation", "POST", multipart, 1, null);
			String[] request = seen.get(2);
			assertEquals("OAuth2 tok1", request[1]);
			assertTrue(request[2].startsWith("multipart/form-data; boundary="));
			assertTrue(request[3].contains("name=\"company_name\"\r\n\r\n票据公司\r\n"));
			assertTrue(request[3].contains("name=\"licence\"; filename=\"" + picture.getName() + "\""));
			assertTrue(request[3].contains("JPEGDATA"));
		} finally {
			Common.setToken(null);
			picture.delete();
			server.stop(0);
		}
	}
}
