/*
 * Collects the outcome of an upload: one file-level meta string and an ordered list of per-block
 * commit metas, read back through the UploadResult interface. Blocks are indexed in the order
 * addBlockCommitMeta was called, and the result field starts as OK with no setter here.
 */
package cn.sybedor.android.kss.implement;

import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssUpload.UploadResult;

import java.util.ArrayList;
import java.util.List;

final class UploadResultImpl implements UploadResult {

	private KssAPIResult result = KssAPIResult.OK;
	private String fileMeta = null;
	private List<String> blockCommitMetas = new ArrayList<String>();

	public UploadResultImpl()
	{
		
	}

	public final void setFileMeta(String fileMeta) {
		this.fileMeta = fileMeta;
	}
	
	public final void addBlockCommitMeta(String meta) {
		this.blockCommitMetas.add(meta);
	}

	/* (non-Javadoc)
	 * @see cn.sybedor.android.kss.KssUpload.UploadResult#getBlockCommitMeta(int)
	 */
	public String getBlockCommitMeta(int id) {
		// Out-of-range ids, negatives included, give null instead of throwing; with three blocks
		// stored, id 3 or -1 returns null.
		if(id >= 0 && id < this.blockCommitMetas.size())
			return this.blockCommitMetas.get(id);
		
		return null;
	}

	/* (non-Javadoc)
	 * @see cn.sybedor.android.kss.KssUpload.UploadResult#getBlockCount()
	 */
	public int getBlockCount() {
		return this.blockCommitMetas.size();
	}

	/* (non-Javadoc)
	 * @see cn.sybedor.android.kss.KssUpload.UploadResult#getFileMeta()
	 */
	public String getFileMeta() {
		return this.fileMeta;
	}

	/* (non-Javadoc)
	 * @see cn.sybedor.android.kss.KssUpload.UploadResult#getResult()
	 */
	public KssAPIResult getResult() {
		return this.result;
	}
	

}
