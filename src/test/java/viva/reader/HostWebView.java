package viva.reader;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import android.webkit.WebView;

/**
 * The web engine's part that the host lacks: a web view's title is the title of the page file it loaded, as a phone's
 * WebView reports it (Robolectric's reports its last URL, scripts included). Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	private String page;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		if (!url.startsWith("javascript:"))
			page = url;
		super.loadUrl(url, headers);
	}

	@Implementation
	@Override
	protected String getTitle() {
		try {
			Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL)
					.matcher(new String(Files.readAllBytes(Paths.get(new URI(page).getPath())), "UTF-8"));
			return title.find() ? title.group(1) : page;
		} catch (Exception e) {
			return page;
		}
	}
}
