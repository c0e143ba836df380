package com.sina.weipan.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.VDisk.R;
import com.ixsalix.net.RESTUtility;

/**
 * The help centre: the help page in a web view. BaseActivity shows no gesture guide here.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.help_title));

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(RESTUtility.localUrl(getString(R.string.help_url)));
		setContentView(webView);
		return super._onCreate(savedInstanceState);
	}
}
