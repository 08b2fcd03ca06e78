/*
 * Helpers that close a reader or stream while printing and swallowing any close error, and read an
 * HTTP response body as text.
 */
package cn.sybedor.android.kss.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class KssUtility
{
	public static void closeBufferedReader(BufferedReader reader)
	{
		if(null != reader)
		{
			try
			{
				reader.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static void closeInputStream(InputStream is)
	{
		if(null != is)
		{
			try
			{
				is.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static String getResponseStringBody(HttpResponse response)
	{
		BufferedReader reader = null;
		StringBuffer buf = new StringBuffer();
		String line = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// separators; on any exception the trace is printed and null is returned.
			while((line = reader.readLine()) != null)
			{
				buf.append(line);
			}
			return buf.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			KssUtility.closeBufferedReader(reader);
		}
		return null;
	}
}
