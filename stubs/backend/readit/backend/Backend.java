/*
 * Replacement for the app's backend, which can't be had here: a small HTTP server on this machine
 * that answers the endpoints the app calls (see shared/NOTES.md) from data.json beside it, doing
 * the filtering, paging and grouping itself. Started by the tests and the start, never by the app;
 * NetUtils.BACKEND is pointed at start()'s address.
 */
package readit.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

	static final int PAGE = 10;
	static final int EDITION_PAGE = 5;

	private static String address;

	private final JSONObject data;
	private final Map<String, JSONObject> libraries = new HashMap<>();
	private final Map<String, JSONObject> editions = new HashMap<>();
	private final Map<String, JSONObject> copies = new HashMap<>();
	private String base;

	Backend(JSONObject data) throws JSONException {
		this.data = data;
		for (JSONObject library : objects(data.getJSONArray("libraries"))) {
			libraries.put(library.getString("id"), library);
		}
		for (JSONObject book : objects(data.getJSONArray("books"))) {
			for (JSONObject edition : objects(book.getJSONArray("editions"))) {
				editions.put(edition.getString("id"), edition.put("title", book.getString("title")));
				for (JSONObject copy : objects(edition.getJSONArray("copies"))) {
					copies.put(copy.getString("id"), copy);
				}
			}
		}
	}

	/** Starts the server once per JVM and returns its address, ending with "/". */
	public static synchronized String start() throws IOException, JSONException {
		if (address == null) {
			Backend backend = new Backend(new JSONObject(read("data.json")));
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			backend.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			server.createContext("/", backend::handle);
			server.start();
			address = backend.base;
		}
		return address;
	}

	private static String read(String name) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/covers/")) {
				try (InputStream in = Backend.class.getResourceAsStream("cover.png")) {
					body = in.readAllBytes();
				}
				type = "image/png";
			} else {
				body = answer(path, query).getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String answer(String path, Map<String, List<String>> query) throws JSONException {
		String[] parts = path.substring(1).split("/");
		if (path.equals("/library")) {
			JSONArray res = new JSONArray();
			for (JSONObject library : objects(data.getJSONArray("libraries"))) {
				res.put(library(library));
			}
			return res.toString();
		} else if (path.equals("/library/province")) {
			return data.getJSONArray("provinces").toString();
		} else if (path.equals("/books/search")) {
			List<JSONObject> found = books(first(query, "author"), first(query, "title"));
			int start = Integer.parseInt(first(query, "startIndex").isEmpty() ? "0" : first(query, "startIndex"));
			JSONArray items = new JSONArray();
			for (int i = start; i < Math.min(found.size(), start + PAGE); i++) {
				items.put(volume(found.get(i)));
			}
			return new JSONObject().put("totalItems", found.size()).put("items", items).toString();
		} else if (path.equals("/books/search/isbn")) {
			for (JSONObject book : objects(data.getJSONArray("books"))) {
				if (book.getString("isbn").equals(first(query, "value"))) {
					return volume(book).toString();
				}
			}
			return "null";
		} else if (path.equals("/books/search/library")) {
			return editionPage(0, first(query, "author"), first(query, "title"));
		} else if (path.equals("/books/search/library/pagination")) {
			String[] token = first(query, "q").split("\\|", 3);
			return editionPage(Integer.parseInt(token[0]), token[1], token[2]);
		} else if (parts.length == 3 && parts[0].equals("book") && parts[2].equals("status")) {
			JSONObject status = copies.get(parts[1]).optJSONObject("status");
			return (status == null ? new JSONObject() : status).toString();
		} else if (parts.length == 2 && parts[0].equals("book")) {
			return loans(editions.get(parts[1]), query).toString();
		}
		throw new JSONException("Unknown path " + path);
	}

	private List<JSONObject> books(String author, String title) throws JSONException {
		List<JSONObject> res = new ArrayList<>();
		for (JSONObject book : objects(data.getJSONArray("books"))) {
			boolean byAuthor = author.isEmpty();
			for (int i = 0; i < book.getJSONArray("authors").length(); i++) {
				byAuthor |= contains(book.getJSONArray("authors").getString(i), author);
			}
			if (byAuthor && contains(book.getString("title"), title)) {
				res.add(book);
			}
		}
		return res;
	}

	private static boolean contains(String text, String part) {
		return text.toLowerCase(Locale.ITALIAN).contains(part.toLowerCase(Locale.ITALIAN));
	}

	private JSONObject volume(JSONObject book) throws JSONException {
		String cover = base + "covers/" + book.getString("id") + ".png";
		JSONObject info = new JSONObject().put("title", book.getString("title"))
				.put("authors", book.getJSONArray("authors")).put("pageCount", book.getInt("pageCount"))
				.put("industryIdentifiers", new JSONArray().put(new JSONObject().put("identifier", book.getString("isbn"))))
				.put("imageLinks", new JSONObject().put("smallThumbnail", cover).put("thumbnail", cover));
		JSONObject res = new JSONObject().put("id", book.getString("id")).put("volumeInfo", info);
		if (book.has("saleability")) {
			res.put("saleInfo", new JSONObject().put("saleability", book.getString("saleability")));
		}
		return res;
	}

	private String editionPage(int start, String author, String title) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject book : books(author, title)) {
			found.addAll(objects(book.getJSONArray("editions")));
		}
		JSONArray items = new JSONArray();
		for (int i = start; i < Math.min(found.size(), start + EDITION_PAGE); i++) {
			JSONObject edition = found.get(i);
			items.put(new JSONObject().put("id", edition.getString("id")).put("volumeInfo", new JSONObject()
					.put("title", edition.getString("title")).put("publishedDate", edition.opt("publishedDate"))
					.put("publisher", edition.opt("publisher"))));
		}
		Object next = start + EDITION_PAGE < found.size() ? (start + EDITION_PAGE) + "|" + author + "|" + title : JSONObject.NULL;
		return new JSONObject().put("success", true).put("totalResults", found.size())
				.put("volumes", new JSONObject().put("items", items)).put("paginationLink", next).toString();
	}

	/** Copies at a favourite library, in a favourite's province, and elsewhere. */
	private JSONObject loans(JSONObject edition, Map<String, List<String>> query) throws JSONException {
		List<String> favorites = query.getOrDefault("favoriteLibrary", new ArrayList<>());
		List<String> provinces = query.getOrDefault("province", new ArrayList<>());
		JSONArray inFavorites = new JSONArray(), related = new JSONArray(), others = new JSONArray();
		for (JSONObject copy : objects(edition.getJSONArray("copies"))) {
			JSONObject library = libraries.get(copy.getString("library"));
			JSONObject loan = new JSONObject().put("id", copy.getString("id")).put("library", library(library))
					.put("loanAllowed", copy.getBoolean("loanAllowed"))
					.put("loanCondition", copy.getBoolean("loanAllowed") ? "Ammesso al prestito" : "Escluso dal prestito");
			for (String key : new String[] { "collocation", "serieInventory" }) {
				loan.putOpt(key, copy.opt(key));
			}
			for (String key : new String[] { "building", "address", "cap", "city", "phone", "email", "url",
					"latitude", "longitude", "openings" }) {
				loan.putOpt(key, library.opt(key));
			}
			if (favorites.contains(library.getString("id"))) {
				inFavorites.put(loan);
			} else if (provinces.contains(library.getString("province"))) {
				related.put(loan);
			} else {
				others.put(loan);
			}
		}
		return new JSONObject().put("success", true).put("favorites", inFavorites).put("related", related)
				.put("others", others);
	}

	private static JSONObject library(JSONObject library) throws JSONException {
		return new JSONObject().put("id", library.getString("id")).put("name", library.getString("name"))
				.put("section", library.optString("section", "null")).put("province", library.getString("province"));
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> res = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			res.add(array.getJSONObject(i));
		}
		return res;
	}

	private static String first(Map<String, List<String>> query, String key) {
		List<String> values = query.get(key);
		return values == null ? "" : values.get(0);
	}

	private static Map<String, List<String>> parse(String rawQuery) {
		Map<String, List<String>> res = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				res.computeIfAbsent(kv[0], k -> new ArrayList<>())
						.add(kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return res;
	}
}
