/*
 * Downloads and uploads files through a remote storage service, using a three-step signed HTTP
 * exchange with an open-API server plus block transfers handled by the KSS transfer classes.
 * downloadFile asks the server for download info, then streams the data into a local file.
 * uploadFile requests an upload slot, sends the file's data, then commits the upload using the
 * stub that the first step returned. Commit is skipped when the first step reports that the file
 * already exists. OpenApiMaster builds each request as an OAuth-style form body, signed with
 * HMAC-SHA1 over sorted parameters, and posts it to ServerUrlForOpenApi. OnUpDownAdapter passes
 * transfer progress on to a ProgressListener and limits retries.
 */
package cn.sybedor.client;

import cn.sybedor.android.kss.KssDef;
import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssDef.NetState;
import cn.sybedor.android.kss.KssDef.OnUpDownload;
import cn.sybedor.android.kss.KssDownload;
import cn.sybedor.android.kss.KssDownload.RequestDownloadInfo;
import cn.sybedor.android.kss.KssUpload;
import cn.sybedor.android.kss.KssUpload.RequestUploadInfo;
import cn.sybedor.android.kss.KssUpload.RequestUploadInfo.RequestUploadState;
import cn.sybedor.android.kss.KssUpload.UploadResult;
import cn.sybedor.android.kss.appmaster.KssHttpClientSetting;
import cn.sybedor.android.kss.appmaster.MasterHelper;
import cn.sybedor.android.kss.appmaster.RequestDownloadParse;
import cn.sybedor.android.kss.appmaster.RequestUploadParse;
import cn.sybedor.android.kss.implement.HttpClientDownload;
import cn.sybedor.android.kss.implement.HttpClientUpload;
import cn.sybedor.android.kss.implement.KPDownloadTransControl;
import cn.sybedor.android.kss.utils.ApiUtil;
import cn.sybedor.android.kss.utils.KssUtility;
import cn.sybedor.client.http.ProgressListener;
import cn.sybedor.client.session.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class KSSSybedorAPI extends SybedorAPI {

	@Override
	public void downloadFile(String filePath, File downLoadToFile,
			boolean overwrite, ProgressListener mListener) {
		// The adapter is handed to the transfer so it can report progress and decide whether to
		// retry after a failure.
		OnUpDownAdapter progress = new OnUpDownAdapter(this,mListener);
		KPDownloadTransControl dtc = new KPDownloadTransControl();
		// dtc owns the target file and is closed in the finally block on every path, including
		// failures.
		dtc.init(downLoadToFile, overwrite); 
		
		try {
			HttpClient client = KssHttpClientSetting.getStaticHttpClient();
			KssDownload.RequestDownloadInfo info = OpenApiMaster.requestDownloadForOpenApi(KssHttpClientSetting.getStaticHttpClient(),session, filePath);
			HttpClientDownload download = new HttpClientDownload(client,null);
			// When init fails or the transfer returns anything but OK, this throws. The catch
			// below wraps that exception, and every other one, in a further RuntimeException, so
			// callers only ever see RuntimeException.
			if (!download.init(info, progress, KssDef.NetState.MN3G) || download.download(dtc) != KssAPIResult.OK) throw new RuntimeException("download failed: " + filePath);
		} catch (Exception e) {
			throw new  RuntimeException(e);
		}finally{
			dtc.close();
		}
	}

	@Override
	public void uploadFile(String filePath, File file,
			ProgressListener mListener) {
		OnUpDownAdapter progress = new OnUpDownAdapter(this,mListener);
		HttpClient client = KssHttpClientSetting.getStaticHttpClient();
		// Overwrite is passed as false here. The request step also returns the stub that the
		// commit step needs.
		OpenApiMaster.RequestUploadResultPack ruResultPack = OpenApiMaster.requestUploadForOpenApi(client,file,session, false, filePath);
		
		if(ruResultPack==null || ruResultPack.RequestInfo==null) throw new RuntimeException();
		
		// FileExisted means the server needs no data, so both the transfer and the commit are
		// skipped and the method returns normally.
		if(ruResultPack.RequestInfo.getRequestUploadState()!=RequestUploadState.FileExisted){
			OpenApiMaster.UploadResultPack uResultPack = OpenApiMaster.uploadData(client,file,ruResultPack.RequestInfo, progress);
			if(uResultPack.KssResult!=KssDef.KssAPIResult.OK) throw new RuntimeException();
			// Commit has to follow a successful data transfer, because it sends the commit info
			// that uploadData collected. SpaceError and Error both end in the same exception.
			OpenApiMaster.KPMasterResult mResultPack = OpenApiMaster.uploadCommitForOpenApi(file,KssHttpClientSetting.getStaticHttpClient() ,session, ruResultPack.Stub, uResultPack.UploadInfo);
			if(mResultPack!=OpenApiMaster.KPMasterResult.OK)	throw new RuntimeException();
		}
	}
	
	/**
	 * Bridges the transfer callbacks to the caller's ProgressListener. A null listener is allowed.
	 */
	public class OnUpDownAdapter implements KssDef.OnUpDownload{

		final KSSSybedorAPI api;
		private ProgressListener listener;
		
		public OnUpDownAdapter(KSSSybedorAPI kpapi,ProgressListener mListener) {
			this.api = kpapi;
			this.listener = mListener;
		}
		
		@Override
		public boolean OnTransData(long current, long total) {
			// With no listener this always answers true. Otherwise the listener's own answer goes
			// back to the transfer unchanged.
			return this.listener!=null?listener.processing(current, total):true;
		}

		@Override
		public boolean OnTransFail(int failCount) {
			// Allows a retry while the failure count is within KssDef.NET_RETRY_TIMES, inclusive.
			// With a limit of 3, counts 1 to 3 return true and count 4 returns false.
			return (failCount<=KssDef.NET_RETRY_TIMES);
		}
	}
	
	public static class OpenApiMaster{
		static final String OPENAPI_URI_PARAMNAME_BLOCK_INFOS = "block_infos";
		static final String OPENAPI_URI_PARAMNAME_METAS = "metas";

		static final String OPENAPI_URI_PARAMNAME_OAUTH_CONSUMER_KEY = "oauth_consumer_key";
		static final String OPENAPI_URI_PARAMNAME_OAUTH_NONCE = "oauth_nonce";
		static final String OPENAPI_URI_PARAMNAME_OAUTH_SIGNATURE = "oauth_signature";
		static final String OPENAPI_URI_PARAMNAME_OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
		static final String OPENAPI_URI_PARAMNAME_OAUTH_TIMESTAMP = "oauth_timestamp";
		static final String OPENAPI_URI_PARAMNAME_OAUTH_TOKEN = "oauth_token";
		static final String OPENAPI_URI_PARAMNAME_OAUTH_VERSION = "oauth_version";
		static final String OPENAPI_URI_PARAMNAME_OVERWRITE="overwrite";
		static final String OPENAPI_URI_PARAMNAME_PATH = "path";
		static final String OPENAPI_URI_PARAMNAME_ROOT = "root";
		
		static final String OPENAPI_URI_PARAMNAME_STUB = "stub";
		/**
		 * Read once from the system property sybedor.openapi, with a built-in default. The value
		 * is used both as the host part of every request URI and as the host given to the
		 * signature, so the two always agree.
		 */
		public static String ServerUrlForOpenApi = System.getProperty("sybedor.openapi", "openapi.sybedor.cn/open");
		public static String OPENAPI_URI_METHOD_REQUESTUPLOADKSS = "requestUploadKss";
		public static String OPENAPI_URI_METHOD_COMMITKSS = "commitKss";
		public static String OPENAPI_URI_METHOD_REQUESTDOWNLOADKSS = "requestDownloadKss";

		static final String OPENAPI_URI_PARAMNAME_MODIFY_TIME = "modify_time";
		static final String OPENAPI_URI_PARAMNAME_SHA1="sha1";

		static final String OPENAPI_URI_PARAMNAME_FILEPATH = "path";

		static final String OPENAPI_URI_PARAMNAME_REV = "rev";

		public enum KPMasterResult {
			OK,
			Error,
			SpaceError
		}

		
		/***********************************下载部分****************************************************************/
		private static String _genRequestDownloadBodyForOpenApi(Session session,String filePath) {
			String nonce = OauthUtility.generateNonce();
			// The timestamp is in whole seconds. For example, 1700000000123 ms becomes
			// "1700000000".
			final String tmstmp = Long.toString(System.currentTimeMillis() / 1000);

			String signature = null;

			// ParamKeyComparator keeps the parameters in a fixed key order, which
			// generateSignature and encodeParameters rely on. The signature is computed over every
			// parameter except oauth_signature, which is added afterwards.
			final TreeMap<String, String> params = new TreeMap<String, String>(new ParamKeyComparator());
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_CONSUMER_KEY, session.consumer.key);
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_TOKEN, session.token.key);

			params.put(OPENAPI_URI_PARAMNAME_OAUTH_SIGNATURE_METHOD, "HMAC-SHA1");
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_NONCE, nonce);
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_TIMESTAMP, tmstmp);
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_VERSION, "1.0");
			params.put(OPENAPI_URI_PARAMNAME_ROOT, session.root);
			params.put(OPENAPI_URI_PARAMNAME_PATH, filePath);
			try {
				// The path is signed as "/" plus the method name. This matches the path that
				// URIUtils.createURI builds in _genSybedorAPIPostForOpenApi, which adds the
				// leading slash.
				signature = OauthUtility.generateSignature("POST", ServerUrlForOpenApi, "/" + OPENAPI_URI_METHOD_REQUESTDOWNLOADKSS, params, session.consumer, session.token,
						false);
			} catch (NoSuchAlgorithmException e) {
				// A crypto failure yields a null body rather than an exception.
				return null;
			} catch (InvalidKeyException e) {
				return null;
			}
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_SIGNATURE, signature);
			String body= OauthUtility.encodeParameters(params);
			return body;
		}

		
		/**
		 * 向服务器请求下载信息
		 * @param client
		 * @param session
		 * @param filePath
		 * @return 失败时返回null
		 */
		public static RequestDownloadInfo requestDownloadForOpenApi(HttpClient client,Session session,String filePath) {
			HttpPost request = null;
			try {
				String body = _genRequestDownloadBodyForOpenApi(session,filePath);
				request = _genSybedorAPIPostForOpenApi(OPENAPI_URI_METHOD_REQUESTDOWNLOADKSS, body);
				HttpResponse rawData = client.execute(request);
				String jsonBody = KssUtility.getResponseStringBody(rawData);

				JSONObject result = new JSONObject(jsonBody);
				// The JSON reply carries the download description as a string in its "kss" field.
				// The parser object itself is returned as the RequestDownloadInfo.
				String kssxml = result.getString("kss");
				RequestDownloadParse rdp = new RequestDownloadParse();
				rdp.parseRequestDownloadInfo(kssxml);
				return rdp;
			} catch (Exception e) {
				e.printStackTrace();
				// Aborting frees the connection of a request that has already been created. Any
				// failure, whether in building, sending or parsing, ends in a null result.
				if(request!=null) request.abort();
			}
			return null;
		}
		
		private static HttpPost _genSybedorAPIPostForOpenApi(final String methodUri, String body)
				throws URISyntaxException, UnsupportedEncodingException {
			// A port of -1 leaves the port out of the URI. The query and fragment are null because
			// every parameter travels in the POST body.
			URI uri = URIUtils.createURI("http", ServerUrlForOpenApi, -1, methodUri, null, null);
			HttpPost request = new HttpPost(uri);
			request.setEntity(new StringEntity(body, "UTF-8"));
			return request;
		}

		
		/***********************************上传部分****************************************************************/
		
		/**
		 * 1.执行上传第一步 requestUpload 
		 * 2.HttpPost创建 
		 * 3.解析返回结果
		 * @param ulfile 要上传的文件
		 * @param session 上传客户端中session信息
		 * @return 远程返回信息 {Stub="" RequestInfo="" }，失败时返回null
		 */
		public static RequestUploadResultPack requestUploadForOpenApi(HttpClient client, File ulfile,Session session,boolean isOverWriter,String filePath) {
			String jsonBody = null;
			HttpPost request = null;
			try {
				String body = _genRequestUploadBodyForOpenApi(ulfile,session,isOverWriter,filePath);
				request = _genSybedorAPIPostForOpenApi(OPENAPI_URI_METHOD_REQUESTUPLOADKSS,body);
				HttpResponse rawData = client.execute(request);
				jsonBody = KssUtility.getResponseStringBody(rawData);
		
			} catch (IOException e) {
				if(request!=null) request.abort();
				e.printStackTrace();
				
			} catch (Exception e) {
				if(request!=null) request.abort();
				e.printStackTrace();
			}

			// If the request failed, jsonBody is still null. Parsing a null body then throws
			// inside parseRequestUploadInfoJson, which catches it, so the caller gets null.
			return parseRequestUploadInfoJson(jsonBody);
		}
		

		
		private static String _genRequestUploadBodyForOpenApi(File ulfile, Session session,boolean isOverWriter,String filePath) {
			String sha1 ;
			BufferedInputStream input = null;
			final TreeMap<String, String> params = new TreeMap<String, String>(new ParamKeyComparator());
			String nonce = OauthUtility.generateNonce();
			final String tmstmp = Long.toString(System.currentTimeMillis() / 1000);

			String signature = null;

			params.put(OPENAPI_URI_PARAMNAME_ROOT, session.root);
			params.put(OPENAPI_URI_PARAMNAME_PATH, filePath);
			// The overwrite parameter is always sent as "true". The caller's isOverWriter reaches
			// only generateSignature, as its last argument.
			params.put(OPENAPI_URI_PARAMNAME_OVERWRITE, Boolean.toString(true));

			params.put(OPENAPI_URI_PARAMNAME_OAUTH_NONCE, nonce);
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_TIMESTAMP, tmstmp);
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_VERSION, "1.0");
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_SIGNATURE_METHOD, "HMAC-SHA1");
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_CONSUMER_KEY, session.consumer.key);
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_TOKEN, session.token.key);
			

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The modification time is formatted in the default time zone, as "yyyy-MM-dd
			// HH:mm:ss".
			params.put(OPENAPI_URI_PARAMNAME_MODIFY_TIME, sdf.format(new Date(ulfile.lastModified())));
			sha1 = ApiUtil.calSha1(ulfile);
			params.put(OPENAPI_URI_PARAMNAME_SHA1, sha1);
			
			try {
				// The file is read again here, after its SHA-1 has been computed, so that
				// MasterHelper can build the per-block description. The stream is closed in
				// finally even when building fails, and any failure makes the body null.
				input = new BufferedInputStream(new FileInputStream(ulfile));
				String result = MasterHelper.genRequestUploadJson(input).toString();
				params.put(OPENAPI_URI_PARAMNAME_BLOCK_INFOS, result);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}  finally {
				KssUtility.closeInputStream(input);
			}
			
			try {
				// Every parameter, including sha1, modify_time and block_infos, is part of the
				// signed set.
				signature = OauthUtility.generateSignature("POST", ServerUrlForOpenApi, "/" + OPENAPI_URI_METHOD_REQUESTUPLOADKSS, params, session.consumer, session.token,isOverWriter);
			} catch (NoSuchAlgorithmException e) {
				return null;
			} catch (InvalidKeyException e) {
				return null;
			}
			
			params.put(OPENAPI_URI_PARAMNAME_OAUTH_SIGNATURE, signature);
					
			String body = OauthUtility.encodeParameters(params);
			return body;
		}

		
		/**
		 * Stub is the server token that the commit step must return. RequestInfo tells the
		 * uploader what to send.
		 */
		public static class RequestUploadResultPack {
			public String Stub = null ;
			public RequestUploadInfo RequestInfo = null;
		}
		
		private static RequestUploadResultPack parseRequestUploadInfoJson(String jsonBody) {
			RequestUploadResultPack rurp = new RequestUploadResultPack();
			RequestUploadInfo rut ;
			try {
				JSONObject result = new JSONObject(jsonBody);
				String msg = result.getString("msg");
				// An "autoCommit" reply leaves Stub null and uses the file-exists request info, so
				// the caller skips the transfer and the commit.
				if ("autoCommit".equals(msg)) {
					rut = RequestUploadParse.getFileExistRequestInfo();
				} else{
					try{
						rurp.Stub = result.getString("s");
					}catch (Exception e) {
						// A reply without "s" gets an empty stub instead of failing.
						rurp.Stub = "";
					}
					RequestUploadParse rdp = new RequestUploadParse();
					if(rdp.parseRequestUploadInfo(result.getString("kss"))){
						rut = rdp;
					} else {
						// A "kss" payload that fails to parse, or a missing "msg" or "kss" field,
						// gives null rather than a partial pack.
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			rurp.RequestInfo = rut;
			return rurp;
		}

		public static KPMasterResult uploadCommitForOpenApi(File srcFile,
				HttpClient client, Session session, String Stub,
				UploadResult kpContext) {
			HttpResponse rawData;
			HttpPost request = null;
			try {
				String body = _genCommitUploadBodyForOpenApi(srcFile,session, Stub, kpContext);
				request = _genSybedorAPIPostForOpenApi(OPENAPI_URI_METHOD_COMMITKSS,body);
				rawData = client.execute(request);
			} catch (Exception e) {
				e.printStackTrace();
				if(request!=null) request.abort();
				// Network and request-building failures map to Error, as do replies that cannot be
				// read as JSON.
				return KPMasterResult.Error;
			}

			KPMasterResult masterResult;
			String jsonBody = KssUtility.getResponseStringBody(rawData);
			try {
				JSONObject result = new JSONObject(jsonBody);

				// Only "ok" counts as success and "overSpace" maps to SpaceError. A reply that
				// lacks "msg" throws JSONException and becomes Error.
				if ("ok".equals(result.getString("msg"))) {
					masterResult = KPMasterResult.OK;
				} else if ("overSpace".equals(result.getString("msg"))) {
					masterResult = KPMasterResult.SpaceError;
				} else {
					masterResult = KPMasterResult.Error;
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				masterResult = KPMasterResult.Error;
			}

			return masterResult;
		}
		
		private static String _genCommitUploadBodyForOpenApi(File srcFile, Session session, String Stub, UploadResult kpContext) {
			String signature = null;
			
			final TreeMap<String, String> parameters = new TreeMap<String, String>(new ParamKeyComparator());
			// metas carries the commit info gathered by the data transfer. Together with the stub,
			// it ties this commit to the earlier upload request.
			parameters.put(OPENAPI_URI_PARAMNAME_METAS,MasterHelper.genCommitUploadJson(kpContext).toString());
			parameters.put(OPENAPI_URI_PARAMNAME_OAUTH_CONSUMER_KEY, session.consumer.key);
			parameters.put(OPENAPI_URI_PARAMNAME_OAUTH_TOKEN, session.token.key);
			parameters.put(OPENAPI_URI_PARAMNAME_OAUTH_SIGNATURE_METHOD, "HMAC-SHA1");
			
			parameters.put(OPENAPI_URI_PARAMNAME_OAUTH_NONCE, OauthUtility.generateNonce());
			parameters.put(OPENAPI_URI_PARAMNAME_OAUTH_TIMESTAMP, Long.toString(System.currentTimeMillis() / 1000));
			parameters.put(OPENAPI_URI_PARAMNAME_OAUTH_VERSION, "1.0");
			
			parameters.put(OPENAPI_URI_PARAMNAME_STUB, Stub);
			
			try {
				signature = OauthUtility.generateSignature("POST", ServerUrlForOpenApi, "/" + OPENAPI_URI_METHOD_COMMITKSS, parameters, session.consumer, session.token,false);
			} catch (NoSuchAlgorithmException e) {
				return null;
			} catch (InvalidKeyException e) {
				return null;
			}
			parameters.put(OPENAPI_URI_PARAMNAME_OAUTH_SIGNATURE, signature);
			String body= OauthUtility.encodeParameters(parameters);
			return body;
		}
		
		
		public static class UploadResultPack {
			/**
			 * The pack starts as Error, so any path that never reaches upload() reports failure.
			 */
			public KssAPIResult KssResult = KssDef.KssAPIResult.Error;
			public UploadResult UploadInfo = null;
		}

		public static UploadResultPack uploadData(HttpClient client,File ulFile , RequestUploadInfo info , OnUpDownload dStateHandler){
			KssUpload upload = new HttpClientUpload(client,null);
			// NetState.MN3G is passed here, the same setting used for downloads.
			upload.init(info, dStateHandler, NetState.MN3G);

			UploadResultPack result = new UploadResultPack();
			BufferedInputStream ulInputStream = null;
			try {
				ulInputStream = new BufferedInputStream(new FileInputStream(ulFile));
				result.KssResult = upload.upload(ulInputStream);
				if (result.KssResult == KssDef.KssAPIResult.OK) {
					// Commit info is taken only after a successful transfer. On any other result
					// UploadInfo stays null.
					result.UploadInfo = upload.getCommitInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.KssResult = KssDef.KssAPIResult.Error;
			}finally {
				// The uploader is terminated and the stream closed on every path, whether the
				// upload succeeds, fails or throws.
				upload.terminal();
				KssUtility.closeInputStream(ulInputStream);
			}

			return result;
		}
	}
}
