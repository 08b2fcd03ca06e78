/*
 * Talks to the master server with XML-wrapped POSTs. The usual order is requestUpload, then
 * uploadData, then uploadCommit. requestUpload sends the file's name, modification time, SHA-1,
 * overwrite flag, token, parent id and block infos, and gets back a stub and the upload info.
 * uploadData pushes the file through an HttpClientUpload and collects its commit info.
 * uploadCommit sends that commit info back with the same token and stub. requestDownload follows
 * the same XML post pattern. Every reply is parsed by XmlResponseParser into a KssXmlHandler: its
 * xLiveResult decides the outcome, and its kssBuilder carries the KSS payload.
 */
package cn.sybedor.android.kss.appmaster;

import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssDef.NetState;
import cn.sybedor.android.kss.KssDef.OnUpDownload;
import cn.sybedor.android.kss.KssDownload.RequestDownloadInfo;
import cn.sybedor.android.kss.KssUpload;
import cn.sybedor.android.kss.KssUpload.RequestUploadInfo;
import cn.sybedor.android.kss.KssUpload.UploadResult;
import cn.sybedor.android.kss.implement.HttpClientUpload;
import cn.sybedor.android.kss.utils.ApiUtil;
import cn.sybedor.android.kss.utils.KssUtility;
import cn.sybedor.android.kss.utils.XmlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SybeDorMaster { 
	public static enum KPMasterResult
	{
		OK,
		Error,
		SpaceError,
	}
	
	/**
	 * Starts out as Error with no info, so any failure before a successful upload reports Error.
	 */
	public static class UploadResultPack  {
		public KssAPIResult KssResult;
		public UploadResult UploadInfo;
		public UploadResultPack() {
			KssResult = KssAPIResult.Error;
			UploadInfo = null;
		}
	}
	
	/**
	 * Stub comes from the server's reply to requestUpload and must be passed unchanged to
	 * uploadCommit.
	 */
	public static class RequestUploadResultPack {
		public String Stub;
		public RequestUploadInfo RequestInfo;
		public RequestUploadResultPack() {
			Stub = null;
			RequestInfo = null;
		}
	}
	
	/**
	 * Both server addresses are read from system properties once, when the class loads. Later
	 * property changes have no effect, but the public fields can be reassigned.
	 */
	public static String ServerURL = System.getProperty("sybedor.xsvr", "api.files.example/xsvr");
	public static String ServerUrlForOpenApi = System.getProperty("sybedor.openapi", "openapi.files.example/open");
	public static String OPENAPI_URI_METHOD_REQUESTUPLOADKSS = "requestUploadKss";
	public static String OPENAPI_URI_METHOD_COMMITKSS = "commitKss";
	public static String OPENAPI_URI_METHOD_REQUESTDOWNLOADKSS = "requestDownloadKss";
	
	public static final String URI_METHOD_REQUESTUPLOADKSSBYNAME = "/requestUploadKssByName";
	public static final String URI_METHOD_COMMITKSS = "/commitKss";
	public static final String URI_METHOD_REQUESTDOWNLOADKSS = "/requestDownloadKss";
	
	static final String URI_PARAMNAME_FILEID = "fileId";
	static final String URI_PARAMNAME_FILEVER = "fileVer";
	
	static final String URI_PARAMNAME_STUB = "stub";
	static final String URI_PARAMNAME_OVERWRITE = "overWrite";
	static final String URI_PARAMNAME_MODTIME = "modTime";
	
	static final String URI_PARAMNAME_BLOCKINFOS = "blockInfos";
	static final String URI_PARAMNAME_SHA1 = "sha1";
	static final String URI_PARAMNAME_NAME = "name";
	static final String URI_PARAMNAME_TOKEN = "token";
	static final String URI_PARAMNAME_PARENTID = "parentId";

	static final String URI_PARAMNAME_METAS = "metas";
	
	static final String URI_PARAMNAME_FILE_META = "file_meta";
	static final String URI_PARAMNAME_COMMIT_META_JSON = "commit_meta"; //注意和下面的名字不同（复数）
	static final String URI_PARAMNAME_COMMIT_META_JSONS = "commit_metas"; //注意和上面的名字不同（复数）
	
	/**
	 * Always uses http. ServerURL is passed as the URI's authority and method as the path. The XML
	 * body is encoded as UTF-8.
	 */
	private static HttpPost _genSybedorAPIPost(String method, String xmlBody) throws URISyntaxException, UnsupportedEncodingException {
		URI uri = URIUtils.createURI("http",
				ServerURL, -1, method,
				null,
				null);
		HttpPost post = new HttpPost(uri);
		StringEntity entity = new StringEntity(xmlBody, "UTF-8");
		post.setEntity(entity);
		return post;
	}
	
	private static String _genRequestUploadBodyXml(File file, String parentId, String token) {
		Map<String, String> params = new HashMap<String, String>(); 
		
		// The modification time is formatted in the JVM's default time zone.
		params.put(URI_PARAMNAME_MODTIME, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(file.lastModified())));
		params.put(URI_PARAMNAME_NAME, file.getName());
		params.put(URI_PARAMNAME_OVERWRITE, Boolean.toString(true));
		// The SHA-1 reads the whole file, and the block infos below read it a second time through
		// a separate stream.
		params.put(URI_PARAMNAME_SHA1, ApiUtil.calSha1(file));
		params.put(URI_PARAMNAME_TOKEN, token);
		params.put(URI_PARAMNAME_PARENTID, parentId);

		BufferedInputStream blockInfoStream = null;
		try {
			blockInfoStream = new BufferedInputStream(new FileInputStream(file));
			String blockInfos = MasterHelper.genRequestUploadJson(blockInfoStream).toString();
			params.put(URI_PARAMNAME_BLOCKINFOS, blockInfos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			KssUtility.closeInputStream(blockInfoStream);
		}

		String xmlBody = XmlUtil.convert(params);
		return xmlBody;
	}
	
	private static String _genRequestDownloadBodyXml(String token, String fileId) {
		Map<String, String> params = new HashMap<String, String>(); 
		
		params.put(URI_PARAMNAME_FILEID, fileId);
		// Always asks for file version "0".
		params.put(URI_PARAMNAME_FILEVER, "0");
		params.put(URI_PARAMNAME_TOKEN, token);

		String xmlBody = XmlUtil.convert(params);
		return xmlBody;
	}
	
	private static String _genCommitUploadBodyXml(String token, String stub, UploadResult result) {
		JSONObject commits = MasterHelper.genCommitUploadJson(result);
		Map<String, String> params = new HashMap<String, String>(); 
		// The commit JSON built from the upload result goes under the "metas" parameter.
		params.put(URI_PARAMNAME_METAS, commits.toString());
		params.put(URI_PARAMNAME_TOKEN, token);
		params.put(URI_PARAMNAME_STUB, stub);

		String xmlBody = XmlUtil.convert(params);
		return xmlBody;
	}
	
	public static RequestDownloadInfo requestDownload(HttpClient httpClient, String token, String fileId) {
		HttpPost post = null;
		try {
			post = _genSybedorAPIPost(URI_METHOD_REQUESTDOWNLOADKSS, _genRequestDownloadBodyXml(token, fileId));
			HttpResponse response = httpClient.execute(post);
			
			String strResponse = null;
			// The KSS payload is used only when xLiveResult is "ok". In any other case strResponse
			// stays null and that null is what gets passed to the parser.
			KssXmlHandler handler = XmlResponseParser.parse(KssUtility.getResponseStringBody(response));
			if (handler.xLiveResult.equals("ok"))
				strResponse = handler.kssBuilder.toString();
			
			RequestDownloadParse downInfo = new RequestDownloadParse();
			downInfo.parseRequestDownloadInfo(strResponse);
			return downInfo;
		} catch (Exception e) {
			e.printStackTrace();
			post.abort();
		}
		return null;
	}
	
	public static RequestUploadResultPack requestUpload(HttpClient httpClient, File file, String parentId, String token) {
		HttpPost post = null;
		String strResponse = null;
		
		try {
			post = _genSybedorAPIPost(URI_METHOD_REQUESTUPLOADKSSBYNAME, _genRequestUploadBodyXml(file, parentId, token));
			HttpResponse response = httpClient.execute(post);
			// When the request or the read fails, strResponse stays null and is still handed to
			// the parser below.
			strResponse = KssUtility.getResponseStringBody(response);
		} catch (IOException e) {
			if(post != null)
				post.abort();
			e.printStackTrace();
		} catch (Exception e) {
			post.abort();
			e.printStackTrace();
		}
		
		// stays null when the returned upload info cannot be parsed
		RequestUploadResultPack retPack = null;
		RequestUploadResultPack resultPack = new RequestUploadResultPack();
		KssXmlHandler handler = XmlResponseParser.parse(strResponse);
		// A reply that cannot be parsed at all gives null, the same as a reply with no usable
		// upload info.
		if (handler == null)
			return null;
		resultPack.Stub = handler.sValue;
		// An "autoCommit" result skips parsing and returns the preset file-exists request info.
		// Otherwise the KSS payload must parse for anything but null to be returned.
		if ("autoCommit".equals(handler.xLiveResult)) {
			resultPack.RequestInfo = RequestUploadParse.getFileExistRequestInfo();
			retPack = resultPack;
		} else if (handler.kssBuilder != null) {
			RequestUploadParse requestUploadParse = new RequestUploadParse();
			if (requestUploadParse.parseRequestUploadInfo(handler.kssBuilder.toString())) {
				resultPack.RequestInfo = requestUploadParse;
				retPack = resultPack;
			}
		}
		return retPack;
	}
	
	/**
	 * Maps the server's result: "ok" gives OK, "overSpace" gives SpaceError, and anything else
	 * gives Error. A failure while building or sending the request also gives Error.
	 */
	public static KPMasterResult uploadCommit(HttpClient httpClient, String token, String stub, UploadResult uploadInfo) {
		HttpPost post = null;
		HttpResponse response = null;
		try {
			post = _genSybedorAPIPost(URI_METHOD_COMMITKSS, _genCommitUploadBodyXml(token, stub, uploadInfo));
			response = httpClient.execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			post.abort();
			return KPMasterResult.Error;
		}
		
		KPMasterResult retResult = KPMasterResult.Error;
		KssXmlHandler handler = XmlResponseParser.parse(KssUtility.getResponseStringBody(response));
		if(handler.xLiveResult.equals("ok"))
			retResult = KPMasterResult.OK;
		else if (handler.xLiveResult.equals("overSpace"))
			retResult = KPMasterResult.SpaceError;
		return retResult;
	}
	
	public static UploadResultPack uploadData(HttpClient pHttpClient, File file, RequestUploadInfo requestUploadInfo, OnUpDownload onAction) {	
		// A new uploader is made for each call, and init's return value is not checked. The
		// network state is always MN3G.
		KssUpload kssUpload = new HttpClientUpload(pHttpClient, null);
		kssUpload.init(requestUploadInfo, onAction, NetState.MN3G);
		
		UploadResultPack ret = new UploadResultPack();
		BufferedInputStream inStream = null;
		try {
			inStream = new BufferedInputStream(new FileInputStream(file));
			ret.KssResult = kssUpload.upload(inStream);
			
			// Commit info is fetched only after a successful upload. Otherwise UploadInfo stays
			// null.
			if (ret.KssResult == KssAPIResult.OK)
				ret.UploadInfo = kssUpload.getCommitInfo();
		} catch (Exception e) {
			e.printStackTrace();
			ret.KssResult = KssAPIResult.Error;
		} finally {
			// The uploader is terminated and the file stream closed whether the upload succeeds or
			// throws.
			kssUpload.terminal();
			KssUtility.closeInputStream(inStream);
		}
		
		return ret;
	}
}
