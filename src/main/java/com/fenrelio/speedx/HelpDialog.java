/*
 * Shows the bundled English help page in a black WebView inside the base dialog, with the dialog's
 * button hidden.
 */
package com.fenrelio.speedx;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A dialog to show the help documentation.
 */
public final class HelpDialog extends BaseDialog {

	public HelpDialog(Context context) {
		super(context);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while inflating or loading is swallowed, so the dialog opens without help
		// content instead of crashing.
		try {
			addContentView(getLayoutInflater().inflate(R.layout.help_dialog, null));
			setTitle(R.string.menu_help);
			hideButton();

			WebView view = (WebView) findViewById(R.id.help_webview);
			view.setBackgroundColor(Color.BLACK);
			view.loadUrl("file:///android_asset/help/en.html");
		} catch (Throwable e) {}
	}
}
