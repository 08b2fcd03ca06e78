/*
 * Client calls against the master server, all marked deprecated. Each call builds an http URI on
 * SybeDorMaster.ServerURL and runs it on the caller's HttpClient, which the caller owns. The reply
 * body is read into one string by _getResponseStr. The commit and upload-request bodies are JSON
 * built by MasterHelper. requestDownload goes further and parses its reply into a
 * RequestDownloadParse.
 */
package cn.sybedor.android.kss.appmaster;

import cn.sybedor.android.kss.KssDownload.RequestDownloadInfo;
import cn.sybedor.android.kss.KssUpload.UploadResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class KssMasterExample {

	@Deprecated
	public static String getProxies(HttpClient httpClient) throws URISyntaxException, IOException {
		// An empty parameter list is formatted, so the query carries no parameters.
		URI uri = URIUtils.createURI("http",
				SybeDorMaster.ServerURL, -1, "/get_proxies",
				URLEncodedUtils.format(
						new ArrayList<NameValuePair>(), "UTF-8"),
						null);
		return _getResponseStr(httpClient.execute(new HttpGet(uri)));
	}
	
	@Deprecated
	public static String commitUpload(HttpClient httpClient, UploadResult info) throws URISyntaxException, IOException {
		URI uri = URIUtils.createURI("http",
				SybeDorMaster.ServerURL, -1, "/upload_commit",
				null,
				null);
		// The commit JSON built from the UploadResult is sent as the POST body.
		JSONObject commitInfo = MasterHelper.genCommitUploadJson(info);
		StringEntity entity = new StringEntity(commitInfo.toString());
		
		HttpPost post = new HttpPost(uri);
		post.setEntity(entity);
		
		return _getResponseStr(httpClient.execute(post));
	}
	
	@Deprecated
	public static RequestDownloadInfo requestDownload(HttpClient httpClient, String secureKey) throws URISyntaxException, IOException {
		List <NameValuePair> params = new ArrayList <NameValuePair> ();
		params.add(new BasicNameValuePair("secure_key", secureKey));
		// The only query parameter is secure_key.
		URI uri = URIUtils.createURI("http",
				SybeDorMaster.ServerURL, -1, "/request_download",
				URLEncodedUtils.format(params, "UTF-8"),
				null);
		
		String strResponse = _getResponseStr(httpClient.execute(new HttpGet(uri)));
		// The raw reply is parsed here, and the parser is returned as the RequestDownloadInfo, so
		// the caller reads the parsed block data through that interface.
		RequestDownloadParse downInfo = new RequestDownloadParse();
		downInfo.parseRequestDownloadInfo(strResponse);
		return downInfo;
	}
	
	@Deprecated
	public static String requestUpload(HttpClient httpClient, InputStream inStream) throws URISyntaxException, IOException {
		HttpPost post = new HttpPost(_genUploadURI());
		
		// Building the JSON reads from inStream, so the stream's position afterwards depends on
		// MasterHelper.
		JSONObject uploadInfo = MasterHelper.genRequestUploadJson(inStream);
		StringEntity entity = new StringEntity(uploadInfo.toString());
		post.setEntity(entity);
		
		HttpResponse response = null;
		try {
			response = httpClient.execute(post);
		} catch (Exception e) {
			// Aborting releases the request's connection before the exception is passed on to the
			// caller.
			post.abort();
			throw e;
		}
		
		return _getResponseStr(response);
	}

	@Deprecated
	public static String requestUpload(HttpClient httpClient, byte [] content) throws URISyntaxException, IOException {
		// Same flow as the stream overload, but the upload JSON is built from the byte array.
		HttpPost post = new HttpPost(_genUploadURI());
		JSONObject uploadInfo = MasterHelper.genRequestUploadJson(content);
		StringEntity entity = new StringEntity(uploadInfo.toString());
		post.setEntity(entity);
		
		HttpResponse response = null;
		try {
			response = httpClient.execute(post);
		} catch (Exception e) {
			post.abort();
			throw e;
		}
		
		return _getResponseStr(response);
	}

	
	/**
	 * Both requestUpload overloads use this URI, so they share the same customer_id and client_ip
	 * query values.
	 */
	private static URI _genUploadURI() throws URISyntaxException {
		List <NameValuePair> params = new ArrayList <NameValuePair> ();
		params.add(new BasicNameValuePair("customer_id", "YOUR_CUSTOMER_ID"));
		params.add(new BasicNameValuePair("client_ip", "127.0.0.1"));

		URI uri = URIUtils.createURI("http",
				SybeDorMaster.ServerURL, -1, "/request_upload",
				URLEncodedUtils.format(params, "UTF-8"),
				null);
		return uri;
	}
	
	/**
	 * Joins the reply's lines with no separator, so "a\nb" comes back as "ab". The reader uses the
	 * platform default charset. If close fails, the error is only printed and the text is still
	 * returned.
	 */
	private static String _getResponseStr(HttpResponse response) throws IOException {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));	
			String line=null;
			
			while((line=reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return sb.toString();
	}
}
