/*
 * The more-games screen ShowMoreGames opens: the publisher's page, whose address is the
 * configuration value "moregames_url", shown in a WebView.
 */
package com.engine;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wedo1.Ad;

public class EngineMoreGames extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView view = new WebView(this);
		// keep the page's own links inside this screen
		view.setWebViewClient(new WebViewClient());
		setContentView(view);
		view.loadUrl(Ad.GetCfgValue("moregames_url"));
	}
}
