/*
 * Builds the list of point purchase options from the bundled points XML resource, skipping options
 * whose type appears in a version-specific online filter list. getPoints walks the pull parser
 * event by event and, for each start tag whose name ends with "option", reads its money, point and
 * type attributes into a PointData.
 */
package net.cybelia.guess.movie.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.data.PointData;

import org.xmlpull.v1.XmlPullParserException;

public class PointsUtils {

    private static final String MONEY = "money";
    private static final String POINT = "point";
    private static final String TYPE = "type";
    public static final String ONLINE_CONFIG_FILTER_GET_POINT = "filter_get_point";
    private static final String OPTION = "option";

    public static final String RES_TYPE_STRING = "string";
    public static final String RES_TYPE_DRAWABLE = "drawable";

    public static ArrayList<PointData> getPoints(Context context) {
        ArrayList<PointData> pointsList = null;
        Resources resources = context.getResources();
        XmlResourceParser xrp = resources.getXml(R.xml.points);
        try {
            pointsList = new ArrayList<>();
            // The filter key joins the prefix with the app version code, e.g.
            // "filter_get_point_12" for version code 12, so each release can hide its own options;
            // a null list disables filtering.
            String onlineConfig = ONLINE_CONFIG_FILTER_GET_POINT + "_" + NormalUtils.getAppVersionCode(context);
            List<String> filterList = NormalUtils.getConfigParams(onlineConfig);
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if(xrp.getEventType()==XmlResourceParser.START_TAG){
                    String name = xrp.getName();
                    if (name.endsWith(OPTION)) {
                        double money = 0D;
                        int point = 0;
                        String moneyStr = xrp.getAttributeValue(null, MONEY);
                        if (!TextUtils.isEmpty(moneyStr)) {
                            money = Double.parseDouble(moneyStr);
                        }
                        String pointStr = xrp.getAttributeValue(null, POINT);
                        // Only a plain digit string is parsed, so a value like "-5" or "1.5"
                        // leaves point at 0; an absent money attribute likewise leaves money at 0.
                        if (!TextUtils.isEmpty(pointStr) && TextUtils.isDigitsOnly(pointStr)) {
                            point = Integer.parseInt(pointStr);
                        }

                        String type = xrp.getAttributeValue(null, TYPE);
                        // If type names a string resource, that resource's text replaces it and
                        // the filter is matched against the text; an unknown name keeps the raw
                        // attribute value.
                        int typeResId = resources.getIdentifier(type, RES_TYPE_STRING, context.getPackageName());
                        if (typeResId != 0) {
                            type = resources.getString(typeResId);
                        }
                        if (filterList == null || !filterList.contains(type)) {
                            PointData pointData = new PointData(money, point, type);
                            pointsList.add(pointData);
                        }
                    }
                }
                // The parser advances on every event, so tags that are not options, and end tags,
                // are simply passed over.
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }

        // After a parse or IO error the list holds the options read so far rather than null; the
        // parser is closed in every case.
        return pointsList;
    }

}
