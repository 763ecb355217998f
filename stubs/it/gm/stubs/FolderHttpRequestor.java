// Stand-in for the Dropbox servers under Robolectric: answers the SDK's files/list_folder, files/download
// and files/upload requests from a local folder (system property hotmap.dropbox.dir, default
// <java.io.tmpdir>/hotmap-dropbox), which plays the app folder.
package it.gm.stubs;

import com.dropbox.core.http.HttpRequestor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FolderHttpRequestor extends HttpRequestor {

	private static final JsonFactory JSON = new JsonFactory();

	/** The folder that plays the app folder, created when missing. */
	public static File folder() {
		File dir = new File(System.getProperty("hotmap.dropbox.dir",
				new File(System.getProperty("java.io.tmpdir"), "hotmap-dropbox").getPath()));
		dir.mkdirs();
		return dir;
	}

	@Override
	public Response doGet(String url, Iterable<Header> headers) throws IOException {
		throw new IOException("not supported: GET " + url);
	}

	@Override
	public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
		throw new IOException("not supported: PUT " + url);
	}

	@Override
	public Uploader startPost(final String url, Iterable<Header> headers) {
		String a = null;
		// Only Dropbox-API-Arg is read and the Authorization header is ignored, so any token is
		// accepted, whereas Dropbox refuses an invalid one.
		for (Header h : headers)
			if (h.getKey().equalsIgnoreCase("Dropbox-API-Arg"))
				a = h.getValue();
		final String arg = a;
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		return new Uploader() {
			public OutputStream getBody() { return body; }
			public void close() {}
			public void abort() {}
			public Response finish() throws IOException { return answer(url, arg, body.toByteArray()); }
		};
	}

	private Response answer(String url, String arg, byte[] body) throws IOException {
		File dir = folder();
		StringWriter w = new StringWriter();
		JsonGenerator g = JSON.createGenerator(w);
		g.setHighestNonEscapedChar(0x7E);
		// The requested path is ignored and only plain files are listed, all in one page with
		// has_more false. Dropbox also lists folders and can split results over several pages.
		if (url.endsWith("/2/files/list_folder")) {
			g.writeStartObject();
			g.writeArrayFieldStart("entries");
			File[] files = dir.listFiles();
			if (files != null)
				for (File f : files)
					if (f.isFile())
						metadata(g, f);
			g.writeEndArray();
			g.writeStringField("cursor", "0");
			g.writeBooleanField("has_more", false);
			g.writeEndObject();
			g.close();
			return response(200, w.toString().getBytes(StandardCharsets.UTF_8), null);
		}
		File f = new File(dir, path(arg).replaceFirst("^/", ""));
		if (url.endsWith("/2/files/upload")) {
			// The file is overwritten whatever write mode the argument asks for, whereas Dropbox's
			// default add mode reports a conflict instead.
			Files.write(f.toPath(), body);
			metadata(g, f);
			g.close();
			return response(200, w.toString().getBytes(StandardCharsets.UTF_8), null);
		}
		if (url.endsWith("/2/files/download")) {
			if (!f.isFile())
				return response(409, ("{\"error_summary\": \"path/not_found/\", \"error\": "
						+ "{\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}").getBytes(StandardCharsets.UTF_8), null);
			metadata(g, f);
			g.close();
			return response(200, Files.readAllBytes(f.toPath()), w.toString());
		}
		throw new IOException("not supported: POST " + url);
	}

	private static Response response(int status, byte[] body, String result) {
		Map<String, List<String>> headers = result == null ? Collections.<String, List<String>>emptyMap()
				: Collections.singletonMap("Dropbox-API-Result", Collections.singletonList(result));
		return new Response(status, new ByteArrayInputStream(body), headers);
	}

	private static String path(String json) throws IOException {
		JsonParser p = JSON.createParser(json == null ? "{}" : json);
		p.nextToken();
		while (p.nextToken() == JsonToken.FIELD_NAME) {
			String field = p.getCurrentName();
			p.nextToken();
			if (field.equals("path"))
				return p.getText();
			p.skipChildren();
		}
		return "";
	}

	private static void metadata(JsonGenerator g, File f) throws IOException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = df.format(new Date(f.lastModified()));
		String name = f.getName();
		g.writeStartObject();
		g.writeStringField(".tag", "file");
		g.writeStringField("name", name);
		g.writeStringField("id", "id:" + name);
		g.writeStringField("client_modified", date);
		g.writeStringField("server_modified", date);
		g.writeStringField("rev", String.format("%09x", f.lastModified()));
		g.writeNumberField("size", f.length());
		g.writeStringField("path_lower", "/" + name.toLowerCase(Locale.ROOT));
		g.writeStringField("path_display", "/" + name);
		g.writeEndObject();
	}
}
