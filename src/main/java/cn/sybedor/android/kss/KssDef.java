/*
 * Constants, result codes and the transfer callback shared by the upload and download interfaces.
 * All sizes are in bytes.
 */
package cn.sybedor.android.kss;

public class KssDef {
	public static final String FuncName_Upload = "upload_block_chunk";
	public static String SHA1 = "sha1";
	public static String MD5 = "md5";
	public static String SIZE = "size";
	
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes. These size fields are public and not final, so a change
	 * anywhere affects every user.
	 */
	public static int BLOCKSIZE = 4 * 1024 * 1024;
	public static int CHUNKSIZE_MIN = 64 * 1024;
	public static int NET_RETRY_TIMES = 3;
	public static int DOWNLOAD_BUFFER = 8 * 1024;
	
	public enum NetState {
		Wifi,
		MN3G,
		MN2G,
	}
		
	public enum KssAPIResult
	{
		OK,
		Error,
		Cancel,
		NetTimeout,
		NeedRequest,		
		DataCorrupted,
	}
	
	public interface OnUpDownload {
		
		// true: continue transport, false: stop
		boolean OnTransData(long currentPos, long blockTotalSize);
		
		boolean OnTransFail(int ret);
	}
}
