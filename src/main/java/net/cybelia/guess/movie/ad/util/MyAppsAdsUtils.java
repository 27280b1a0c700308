/*
 * Loads app promotion entries from two sources. getMyAppsAds reads the bundled my_apps XML
 * resource with a pull parser and resolves its attributes against string and drawable resources,
 * building MyAppAdData items. getAdApps fetches an XML list over HTTP and hands the response
 * stream to analyzeXML, which parses it as a DOM and builds AppAdData items from each app element,
 * using getNodeValue to flatten element text. Errors are printed rather than thrown, so callers
 * get null or a partial list.
 */
package net.cybelia.guess.movie.ad.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.ad.data.AppAdData;
import net.cybelia.guess.movie.ad.data.MyAppAdData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class MyAppsAdsUtils {

	/**
	 * Resource type names passed to Resources.getIdentifier.
	 */
	public final static String RES_TYPE_STRING = "string";
	public final static String RES_TYPE_DRAWABLE = "drawable";

	/**
	 * Tag and attribute names shared by both XML formats; IMAGE is read only from the bundled
	 * resource.
	 */
	private static final String APP = "app";
	private static final String NAME = "name";
	private static final String DESC = "desc";
	private static final String ICON = "icon";
	private static final String IMAGE = "image";
	private static final String URL = "url";

	/**
	 * 関数：静的プロモーションの取得
	 */
	public static ArrayList<MyAppAdData> getMyAppsAds(Context context) {
		Resources res = context.getResources();
		XmlResourceParser xpp = res.getXml(R.xml.my_apps);

		ArrayList<MyAppAdData> ads = null;

		try {
			ads = new ArrayList<>();
			// Advances one pull event per pass through next(), so every start tag in the document
			// is seen, not only direct children of the root.
			while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				// endsWith matches any tag name ending in app, so a longer name such as myapp also
				// counts.
				if (xpp.getEventType() == XmlResourceParser.START_TAG
						&& xpp.getName().endsWith(APP)) {
					String textName = xpp.getAttributeValue(null, NAME);
					// name and desc may be string resource names; getIdentifier returns 0 when
					// none exists, and the raw attribute text is then kept. For name="app_title"
					// with a matching string resource, that resource's text is used instead.
					int resId = res.getIdentifier(textName, RES_TYPE_STRING,
							context.getPackageName());
					if (resId != 0) {
						textName = res.getString(resId);
					}
					String textDesc = xpp.getAttributeValue(null, DESC);
					resId = res.getIdentifier(textDesc, RES_TYPE_STRING,
							context.getPackageName());
					if (resId != 0) {
						textDesc = res.getString(resId);
					}
					String imageIcon = xpp.getAttributeValue(null, ICON);
					// Resolved to a drawable id, which is 0 when no drawable has that name; image
					// and url stay as raw attribute text.
					int iconRes = context.getResources().getIdentifier(
							imageIcon, RES_TYPE_DRAWABLE,
							context.getPackageName());
					String imageBmp = xpp.getAttributeValue(null, IMAGE);
					String url = xpp.getAttributeValue(null, URL);
					ads.add(new MyAppAdData(imageBmp, textName, textDesc, url,
							iconRes));
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the parser on every path, including parse errors; ads then holds the entries
			// added before the failure.
			xpp.close();
		}
		return ads;
	}

	public static ArrayList<AppAdData> getAdApps(String url) {
		// A null or empty url returns null without any network access.
		if (!TextUtils.isEmpty(url)) {

			// Only the scheme is compared without case; the address itself keeps its case.
			if (!url.toLowerCase(Locale.CHINESE).startsWith("http://")) {
				url = "http://" + url;
			}
			InputStream is = null;
			HttpURLConnection conn = null;
			try {
				URL uri = new URL(url);
				conn = (HttpURLConnection) uri
						.openConnection();
				// Connecting and each read wait up to 6000 ms before failing with an IOException,
				// which is printed and leaves the stream null.
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(6000);

				// Any status other than 200 leaves is null, so analyzeXML returns null just as it
				// does after a connection error.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parsing must finish before disconnect because the stream belongs to the connection.
			ArrayList<AppAdData> ads = analyzeXML(is);
			if (conn != null) {
				// Releases the connection and the stream that analyzeXML read.
				conn.disconnect();
			}
			return ads;
		}
		return null;
	}

	public static ArrayList<AppAdData> analyzeXML(InputStream input) {
		ArrayList<AppAdData> ads = null;
		// A null stream yields null; otherwise a list is returned even if parsing fails part way,
		// possibly empty.
		if (input != null) {
			ads = new ArrayList<AppAdData>();

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// DOCTYPE（外部エンティティ）を拒否する。未対応の実装では無視する
				try {
					factory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				} catch (ParserConfigurationException e) {
					factory.setExpandEntityReferences(false);
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(input);
				Element root = doc.getDocumentElement();

				if (root.getNodeType() == Node.ELEMENT_NODE) {

					NodeList items = root.getChildNodes();
					int itemSize = items.getLength();

					// Only direct children of the root named app in any letter case are read; the
					// expected shape is a root holding app elements, each with name, desc, icon
					// and url children.
					for (int i = 0; i < itemSize; i++) {
						Node n = items.item(i);
						if (n.getNodeType() == Node.ELEMENT_NODE
								&& n.getNodeName().equalsIgnoreCase(APP)) {

							String name = null;
							String desc = null;
							String image = null;
							String url = null;

							NodeList properties = n.getChildNodes();
							int propertyCount = properties.getLength();

							// Unknown children are skipped, a missing one leaves its field null,
							// and the last of repeated tags wins.
							for (int j = 0; j < propertyCount; j++) {
								Node tmpNode = properties.item(j);
								if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
									if (tmpNode.getNodeName().equalsIgnoreCase(
											NAME)) {
										name = getNodeValue(tmpNode);
									} else if (tmpNode.getNodeName()
											.equalsIgnoreCase(DESC)) {
										desc = getNodeValue(tmpNode);
									} else if (tmpNode.getNodeName()
											.equalsIgnoreCase(ICON)) {
										image = getNodeValue(tmpNode);
									} else if (tmpNode.getNodeName()
											.equalsIgnoreCase(URL)) {
										url = getNodeValue(tmpNode);
									}
								}
							}
							// The icon text goes into the first constructor slot, the same slot
							// getMyAppsAds fills with the image attribute.
							ads.add(new AppAdData(image, name, desc, url));
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return ads;
	}

	/**
	 * Joins the values of all direct children, then turns each whitespace character into one space
	 * and trims the ends: text "  Movie\n\tQuiz " becomes "Movie  Quiz" with two spaces, since
	 * runs are not merged.
	 */
	private static String getNodeValue(Node node) {
		StringBuffer buf = new StringBuffer();
		NodeList childNodes = node.getChildNodes();
		int length = childNodes.getLength();
		for (int i = 0; i < length; i++) {
			Node item = childNodes.item(i);
			buf.append(item.getNodeValue());
		}
		return buf.toString().replaceAll("\\s", " ").trim();
	}
}
