/*
 * Shows the online user manual in a WebView, choosing a language subfolder of the manual site from
 * the default locale.
 */
package com.zenrilor.gui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenrilor.R;

import java.util.Locale;

public class ManualActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_layout);
		
		String baseUrl = "http://wiki.manual.example/";
		
		WebView webView = (WebView) findViewById(R.id.previewer);
		if (webView != null){
			webView.setWebViewClient(new PreviewWebViewClient());
			
			// pick the localized manual section
			Locale current = Locale.getDefault();
			String fileName = current.getLanguage()+"_"+current.getCountry();
			
			// zh_CN adds cn/ and zh_TW adds tw/. Any Japanese locale adds ja/, and any other
			// locale, including zh_HK, keeps the site root.
			if(fileName.compareToIgnoreCase("zh_CN") == 0)
				baseUrl += "cn/";
			else if(fileName.compareToIgnoreCase("zh_TW") == 0)
				baseUrl += "tw/";
			else if(current.getLanguage().compareToIgnoreCase("ja") == 0)
				baseUrl += "ja/";
			
			webView.loadUrl(baseUrl);
		}
	}

}
