/*
 * Builds backend endpoint URLs and performs HTTP GET requests against them, returning the response
 * body as a string. submitHTTPRequest turns a map of parameter lists into a query string and
 * passes the full URI to invoke. invoke runs one request on a fresh client and shuts that client's
 * connection manager down afterwards. getProvinceList and getLibraryList wrap this and fall back
 * to an empty JSON array on any error. The class also returns fixed mail settings and picks the
 * device account whose name looks like an email address.
 */
package it.readit.readitclient.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetUtils {

	/**
	 * Every URL helper prefixes this mutable static, so changing it at runtime redirects all later
	 * requests.
	 */
	public static String BACKEND = "http://readit.example/";

	public static String getBookSearchUrl() {
		return BACKEND + "books/search";
	}

	public static String getReadItEmail() {
		return "reminder@readit.example";
	}

	public static String[] getReadItEmailCredentials() {
		return new String[] { "YOUR_EMAIL_USER", "YOUR_EMAIL_PASSWORD" };
	}

	public static String getReadItEmailServer() {
		return "smtp.gmail.com";
	}

	/**
	 * The flag only selects between two endpoint paths; no page number or size is added here.
	 */
	public static String getBookSearchEditionUrl(boolean pagination) {
		if (pagination) {
			return BACKEND + "books/search/library/pagination";
		} else {
			return BACKEND + "books/search/library";
		}
	}

	public static String getLoanSearchUrl(String id) {
		return BACKEND + "book/" + id;
	}

	public static String getBookStatusUrl(String id) {
		return BACKEND + "book/" + id + "/status";
	}
	
	public static String getIsbnSearchUrl() {
		return BACKEND + "books/search/isbn";
	}


	public static String getProvinceList() {
		String url = BACKEND + "library/province";
		String http_result;
		try {
			// An empty map yields no query string, so the request goes to the bare URL.
			http_result = NetUtils.submitHTTPRequest(url, new HashMap<String, List<String>>());
		} catch (Exception e) {
			e.printStackTrace();
			// On failure callers receive "[]", which parses as an empty JSON array rather than
			// signalling an error.
			http_result = "[]";
		}
		return http_result;
	}
	
	public static String getLibraryList() {
		String url = BACKEND + "library";
		String http_result;
		try {
			http_result = NetUtils.submitHTTPRequest(url, new HashMap<String, List<String>>());
		} catch (Exception e) {
			e.printStackTrace();
			http_result = "[]";
		}
		return http_result;
	}

	public static String submitHTTPRequest(String base_url, HashMap<String, List<String>> params) throws Exception {
		String encoded_params = "";
		Iterator<String> keys = params.keySet().iterator();
		// The "?" is added only when at least one key exists. Keys follow HashMap iteration order,
		// so parameter order is not fixed.
		if (keys.hasNext())
			encoded_params = "?";
		while (keys.hasNext()) {
			String key = keys.next();
			List<String> paramsList = params.get(key);
			// For example, {q: ["a b"]} gives "?q=a+b". A key with an empty list adds nothing, but
			// the "&" separator after it is still appended.
			encoded_params += encodeParamlist(key, paramsList);
			if (keys.hasNext())
				encoded_params += "&";
		}
		String uri = base_url + encoded_params;
		Log.i("NetUtils", "submitting: " + uri);
		return invoke(uri);
	}

	private static String encodeParamlist(String name, List<String> paramsList) throws Exception {
		String encodedParams = "";
		Iterator<String> iterator = paramsList.iterator();
		while (iterator.hasNext()) {
			// Each value is URL-encoded as UTF-8 and repeated under the same name, so {id: ["1",
			// "2"]} becomes "id=1&id=2". The name itself is not encoded.
			encodedParams += name + "=" + URLEncoder.encode(iterator.next(), "UTF-8");
			if (iterator.hasNext()) {
				encodedParams += "&";
			}
		}
		return encodedParams;
	}

	private static String invoke(String uri) throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		// Prepare a request object
		HttpGet requestBase = new HttpGet(uri);

		// Execute the request
		HttpResponse httpResponse;
		try {
			// A non-2xx status does not raise an exception here, so the body is returned whatever
			// the status code.
			httpResponse = httpclient.execute(requestBase);

			// Get hold of the response entity
			HttpEntity entity = httpResponse.getEntity();
			StringWriter responseString = new StringWriter();

			IOUtils.copy(entity.getContent(), responseString, "UTF-8");
			return responseString.toString();
		} finally {
			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}
	}

	public static String getGoogleEmailAccount(Context ctx) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accntManager = AccountManager.get(ctx);
		Account[] accounts = accntManager.getAccounts();
		// Returns the first account whose name matches the email pattern, in AccountManager's
		// listing order, or null if none does. The account type is not checked.
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}
}
