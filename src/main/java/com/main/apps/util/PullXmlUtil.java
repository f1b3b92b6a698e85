package com.main.apps.util;

import android.content.res.XmlResourceParser;

import com.dalrarel.apps.R;
import com.main.apps.App;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the package lists that ship with the app (res/xml/black_list.xml) with a pull parser.
 */
public class PullXmlUtil {

	/**
	 * The package names of list id (e.g. 4: apps allowed to start at boot, 5: system apps never
	 * offered for removal); empty for an unknown id.
	 */
	public static String[] getBlackList(int id) throws Exception {
		List<String> list = new ArrayList<String>();
		XmlResourceParser parser = App.getInstance().getResources().getXml(R.xml.black_list);
		try {
			boolean inList = false;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("list".equals(parser.getName())) {
						inList = String.valueOf(id).equals(parser.getAttributeValue(null, "id"));
					} else if (inList && "item".equals(parser.getName())) {
						list.add(parser.nextText().trim());
					}
				}
			}
		} finally {
			parser.close();
		}
		return list.toArray(new String[list.size()]);
	}
}
