/*
 * Shows one web page in a WebView, chosen from the launching intent's extras. The title bar back
 * button closes the screen, while the back key first steps back through the page history.
 */
package com.briratro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页浏览：打开"url"，或显示"content"（HTML文本）；"title"为标题，"support_zoom"为是否可缩放（默认可以）
 */
public class BrowserLinkActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_other_layout);
		setTitleContent(R.drawable.back_btn, 0, getIntent().getStringExtra("title"));
		mLeftBtn.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		// One flag drives both zoom gesture support and the built-in zoom controls, so turning
		// zoom off also hides the controls.
		boolean supportZoom = getIntent().getBooleanExtra("support_zoom", true);
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(supportZoom);
		settings.setBuiltInZoomControls(supportZoom);
		// 链接在本界面内打开
		mWebView.setWebViewClient(new WebViewClient());

		// A non-empty url takes priority. Otherwise content is loaded as HTML, and a null content
		// shows an empty page.
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		} else {
			String content = getIntent().getStringExtra("content");
			mWebView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through pages visited inside the WebView before leaving. For example, after
		// following two links it takes three presses to close.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
