/*
 * Declares the download contract. The server's answer to a download request (RequestDownloadInfo,
 * with each block's index, size, SHA-1 and download URLs) goes into init, together with a progress
 * callback and the network state. After that, one download call moves the data. It either writes
 * into an OutputStream through a buffer of the given size, or passes the bytes to a
 * DownloadTransControl, which gets addData calls and then one setEndState. terminal ends the
 * transfer.
 */
package cn.sybedor.android.kss;

import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssDef.NetState;
import cn.sybedor.android.kss.KssDef.OnUpDownload;

import java.io.OutputStream;

public interface KssDownload {
	
	KssAPIResult download(OutputStream outStream, int bufferSize);
	KssAPIResult download(DownloadTransControl trans);
	
	void terminal();
	boolean init(RequestDownloadInfo info, OnUpDownload onAction, NetState netState);
	
	interface DownloadTransControl {
		
		public enum EndState {
			Completed,
			Interrupt,
			Transing,    // Transporting
			DataCorrupted,// checksum failure
		}
		
		/**
		 * <b>INFO:</b>
		 * The DownloadTransControl will give some get transported buffer, The upper layer
		 * MUST WRITE THE BUFFER TO DISK FILE. It will call by <b>KssDownload</b>. <br>
		 * <b> 注意:</b><br>
		 * 1.这个函数将在保证数据完整性后调用, <br>
		 * 2.这个函数被保证顺序调用，数据范围从0到总大小, 并且每一块都会调用
		 * 
		 * @param dataBuffer -- Data
		 * @param actualLength -- Actual available buffer size informed by previous function
		 */
		int addData(byte [] dataBuffer, int actualLength);
		int getStartPos();
		/**
		 * <b>INFO:</b><br>
		 * The DownloadTransControl will tell you the End State, call always, call at last<br>
		 * <b>注意:</b><br>
		 * 他在下载结束的时候被调用，如果返回值不是Completed, 建议在这里删除临时文件
		 * 
		 * @param stat
		 */
		void setEndState (EndState stat);
	}
	
	interface RequestDownloadInfo {
		KssAPIResult getResult();
		BlockDownloadInfo getBlockInfos(int position);
		int getBlockCount();
		String getSecureKey();
		int getFileSize();
	}
	
	interface BlockDownloadInfo {
		int getBlockIndex();
		byte[] getBlockSHA1();
		
		/**
		 * position indexes the block's alternative URLs and pairs with getDownloadURLCount.
		 */
		String getBlockDownload_FullURL(int position);
		int getDownloadURLCount();
		int getBlockSize();
	}
}
