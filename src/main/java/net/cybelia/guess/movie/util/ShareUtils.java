/*
 * Reads the app's shares XML resource into a list of ShareItem objects by walking the pull parser
 * event by event, turning each matching start tag into one item with an id, a display name and an
 * icon.
 */
package net.cybelia.guess.movie.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.data.ShareItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareUtils {

    public static ArrayList<ShareItem> getShares(Context ctx) {
        Resources resources = ctx.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.shares);
        ArrayList<ShareItem> items = null;
        try {
            items = new ArrayList<ShareItem>();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                // Matching is by suffix, so a tag named "share" or "appshare" both count.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().endsWith("share")) {
                    int id = 0;
                    String strId = parser.getAttributeValue(null, "id");
                    // A missing, empty or non-numeric id leaves id at 0.
                    if (!TextUtils.isEmpty(strId) && TextUtils.isDigitsOnly(strId)) id = Integer.parseInt(strId);

                    String name = parser.getAttributeValue(null, "name");
                    // getIdentifier returns 0 when no string resource has this name, so the raw
                    // attribute text stays as the name.
                    int nameResId = resources.getIdentifier(name, "string", ctx.getPackageName());
                    if (nameResId != 0) name = resources.getString(nameResId);

                    String icon = parser.getAttributeValue(null, "icon");
                    items.add(new ShareItem(id, name, icon));
                }

                // Advancing on every pass keeps the loop moving toward END_DOCUMENT.
                parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            parser.close();
        }

        // After a parse or read error the list keeps only items gathered before it; the parser is
        // closed either way.
        return items;
    }

}
