package com.zenrilor.gui.widget;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrilor.note.core.Note;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class NoteWebViewClient extends WebViewClient {
	
	private PageLoadCallback	callback = null;
	
	public NoteWebViewClient(PageLoadCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
        view.loadUrl("javascript:void(document.body.contentEditable='true');");
        super.onPageFinished(view, url);
        view.requestFocus();
        if (this.callback != null)
        	this.callback.onLoaded();
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Null or empty URLs fall back to default loading.
		if (url == null || url.isEmpty()) {
			return super.shouldInterceptRequest(view, url);
		}
		
		String streamName;
    	InputStream pngStream = null;
    	int idx;
    	
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
    	if (scheme != null && scheme.compareToIgnoreCase("note") == 0) {
	    	String path = uri.getPath();
	    	if (path == null || path.isEmpty()) {
	    		return super.shouldInterceptRequest(view, url);
	    	}
	    	if (path.startsWith("/")) {
	    		path = path.substring(1);
	    	}
		    if (path.startsWith("notes")) {
			    Object tagObj = view.getTag();
			    // Without a Note in the view tag, the request falls through to default handling.
			    if (tagObj instanceof Note) {
			    	Note note = (Note) tagObj;
					// The archive is always <root>/notes/<id>.ynf of the tagged note; the rest of
					// the URL only chooses the entry.
					StringBuilder sb = new StringBuilder();
					sb.append(note.getStorage().getRootPath());
					sb.append("/");
					sb.append("notes");
					sb.append("/");
					sb.append(note.getId());
					sb.append(".ynf");
					path = sb.toString();
								
					idx = url.lastIndexOf("/");
					
					if (idx > 0) {
						streamName = url.substring(idx+1);
					} else {
						streamName = url;
					}
		    		
					// extract the resource from file
					File ynoteFile = new File(path);
					if (ynoteFile.exists()) {
						// A null result means the entry is missing, and then the request falls
						// through to default handling.
						byte[] buffer = org.zeroturnaround.zip.ZipUtil.unpackEntry(ynoteFile, streamName);
						if (buffer != null) {
							try {
								ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
								// Entries are served as image/png whatever their actual content.
								return new WebResourceResponse("image/png", "UTF-8", bais);
							} catch (Exception e) {
							}
						}
					}
				}
	        } else if (path.startsWith("emoticon")) {
	        	try {
					pngStream = view.getContext().getAssets().open(path);
					return new WebResourceResponse("image/gif", "UTF-8", pngStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
	        } else if (path.startsWith("attachments")) {
				try {
					Object tagObj = view.getTag();
					if (tagObj instanceof Note) {
					    Note note = (Note) tagObj;
			
						File webFile = new File(note.getStorage().getRootPath() + "/" + path);
						// Anything whose canonical path is not under <root>/attachments, e.g.
						// "attachments/../notes/1.ynf", gets default handling.
						if (!isInside(new File(note.getStorage().getRootPath() + "/attachments"), webFile)) {
							return super.shouldInterceptRequest(view, url);
						}
						
						// If the file cannot be opened, the assets are tried with the root and the
						// path joined directly; if both fail, the response carries a null stream.
						InputStream fis = null;
						
						try {
							fis = new FileInputStream(webFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (fis == null) {
							try {
								fis = view.getContext().getAssets().open(note.getStorage().getRootPath() + path);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return new WebResourceResponse("image/png", "UTF-8", fis);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	} else if (scheme == null || scheme.compareToIgnoreCase("file") == 0) {
			idx = url.lastIndexOf(".ynf/");
			
    		// the url is the path of a .ynf file followed by the name of a resource inside it
    		
	    	if (idx > 0) {
				String path = url.substring(0, idx + 4);
				streamName = url.substring(idx + 5);
				if (path.startsWith("file://")) {
					path = path.substring(7);
				}
	    		
				// extract the resource from file
				File ynoteFile = new File(path);
				if (ynoteFile.exists()) {
					byte[] buffer = org.zeroturnaround.zip.ZipUtil.unpackEntry(ynoteFile, streamName);
					if (buffer != null) {
						try {
							ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
							return new WebResourceResponse("image/png", "UTF-8", bais);
						} catch (Exception e) {
						}
					}
				}
			}
		}
        return super.shouldInterceptRequest(view, url);
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The base
	 * gets a trailing separator, so a sibling such as attachments2 does not count as inside, and
	 * neither does the base itself.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

   /**
    * Delegates to the default behavior, which lets the WebView load the URL itself.
    */
   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
    }
}
