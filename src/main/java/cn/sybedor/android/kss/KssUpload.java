/*
 * Declares the upload contract. init must come first and takes the server's upload request info, a
 * progress callback and the network state. Then upload sends the content as a byte array or a
 * stream. After that, getCommitInfo gives the file meta and per-block commit meta to report back,
 * and terminal ends the session.
 */
package cn.sybedor.android.kss;

import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssDef.NetState;
import cn.sybedor.android.kss.KssDef.OnUpDownload;

import java.io.IOException;
import java.io.InputStream;

public interface KssUpload {
	KssAPIResult upload(byte [] bytes) throws IOException;
	KssAPIResult upload(InputStream inStream) throws IOException;
	
	// The KssUpload subclass MUST call it at last. 
	// If it does not return null, other function can work well
	UploadResult getCommitInfo();
	
	void terminal();
	
	/**
	 * MUST CALL Before all !
	 * @return false -- Failed or Unsupport, dont do anything
	 */
	boolean init(RequestUploadInfo requestResult, OnUpDownload onAction, NetState netState);
		
	interface UploadTransControl{
	}
	
	interface RequestUploadInfo {
		enum RequestUploadState {
			NeedUpload,
			FileExisted,
		}
		
		KssAPIResult getResult();
		RequestUploadState getRequestUploadState();	

		String getProtocol();
		String getFileStoreID();
		String getFileMeta();
		
		int getNodeIPCount();
		String getNodeIP(int position);
		
		int getBlockCount();
		/**
		 * Per-block queries take an index that pairs with getBlockCount.
		 */
		boolean getBlockIsExist(int position);
		String getBlockMeta(int position);

		/**
		 * The secure key is raw bytes here, while the download side returns it as a String.
		 */
		byte [] getSecureKey();
		
		int getFileSize();
	}
	
	
	interface UploadResult {
		KssAPIResult getResult();
		String getFileMeta();
		int getBlockCount();
		String getBlockCommitMeta(int position);
	}
}
