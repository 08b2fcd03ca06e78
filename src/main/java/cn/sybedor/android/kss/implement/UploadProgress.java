package cn.sybedor.android.kss.implement;

import cn.sybedor.android.kss.KssDef.OnUpDownload;
import cn.sybedor.android.kss.KssUpload.RequestUploadInfo;

final class UploadProgress
{	
	private OnUpDownload listener = null;
	
	private boolean goOn = false;
	private int totalSize = 0;
	private int transferred = 0;
	
	/**
	 * 设置上传任务，应该在开始前调用。重用不负责。
	 * @param info
	 * @param listener
	 */
	public final void setUploadInfo(RequestUploadInfo info, OnUpDownload listener)
	{
		// A null info keeps the earlier size and listener.
		if(info == null)
			return;
		
		this.totalSize = info.getFileSize();
		this.listener = listener;
	}
	
    /**
     * Sizes of zero or less are ignored. Each counted call replaces the go-on flag with the
     * listener's answer, and the flag stays false without a listener.
     */
    public final boolean addTransferred(int size) {
    	if(size > 0) {
    		this.transferred += size;
    		if(listener != null)
    			this.goOn = listener.OnTransData(transferred, this.totalSize);
    	}
    	
    	return this.goOn;
    }

}
