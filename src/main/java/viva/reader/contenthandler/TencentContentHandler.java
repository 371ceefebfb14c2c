package viva.reader.contenthandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reply of the Tencent bind and share requests: <card result="code">message</card> and
 * <tencent access_token expires_in refresh_token openid openkey/>.
 */
public class TencentContentHandler extends BaseContentHandler {

	private String accessToken;

	private String expiresIn;

	private String refreshToken;

	private String openid;

	private String openkey;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals("tencent")) {
			accessToken = atts.getValue("access_token");
			expiresIn = atts.getValue("expires_in");
			refreshToken = atts.getValue("refresh_token");
			openid = atts.getValue("openid");
			openkey = atts.getValue("openkey");
		} else {
			super.startElement(uri, localName, name, atts);
		}
	}

	/** The card's result as a number; -1 when missing or not numeric. */
	public int getResultCode() {
		try {
			return Integer.parseInt(result);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getOpeninid() {
		return openid;
	}

	public String getOpenkey() {
		return openkey;
	}
}
