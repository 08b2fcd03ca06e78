/*
 * Fetches an image with HTTP GET and decodes it into a Drawable, reporting the outcome to the
 * listener. load() runs the request on the calling thread and closes the stream itself.
 */
package cn.sybedor.android.sdk.net;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgLoader {
	
	public interface ImgLoadListener {

		void onSuccess(Drawable drawable);
		
		void onFail(Exception e);
	}
	
	private String url;
	private ImgLoadListener listener;
	
	public ImgLoader(String url,ImgLoadListener listener){
		this.url = url;
		this.listener=listener;
	}
	
	private InputStream doGet(){
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();
			// A non-200 status becomes an exception whose message is the code, e.g. "404", which
			// load() passes to onFail.
			if(responseCode!=HttpURLConnection.HTTP_OK){
				conn.disconnect();
				throw new Exception(""+responseCode);
			}
			return conn.getInputStream();
		} catch (Throwable e) {
			// Checked errors such as IOException are rethrown unwrapped, so load() still catches
			// them as Exception.
			throw sneakyThrow(e);
		}
	}
	
	public void load(){
		Drawable drawable;
		InputStream in = null;
		try {
			in = doGet();
			drawable = Drawable.createFromStream(in,"imgCode");
			// An exception thrown by onSuccess is caught below, so onFail is called after
			// onSuccess in that case.
			listener.onSuccess(drawable);
		} catch (Exception e) {
			listener.onFail(e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t; 
	}
}
