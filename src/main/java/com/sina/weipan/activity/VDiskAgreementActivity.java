package com.sina.weipan.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.VDisk.R;
import com.ixsalix.net.RESTUtility;

/**
 * The user agreement, opened from the version screen: the user service page in a web view.
 */
public class VDiskAgreementActivity extends BaseActivity {

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.agreement_title));

		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(RESTUtility.localUrl(getString(R.string.user_service_url)));
		setContentView(webView);
		return super._onCreate(savedInstanceState);
	}
}
