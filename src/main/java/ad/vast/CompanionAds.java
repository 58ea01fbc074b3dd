/*
 * Reads a CompanionAds element from an XmlPullParser that must sit on its start tag, building a
 * Companion from each Companion child and passing every other child element to skip.
 */
package ad.vast;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CompanionAds extends VastContainer {

    private ArrayList<Companion> companions = new ArrayList<Companion>();

    public CompanionAds(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "CompanionAds");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("Companion")) {
                parser.require(XmlPullParser.START_TAG, null, "Companion");
                companions.add(new Companion(parser));
                // Checks that the Companion constructor stopped on its own end tag, so the loop's
                // next END_TAG test meets the one closing CompanionAds.
                parser.require(XmlPullParser.END_TAG, null, "Companion");
            } else {
                skip(parser);
            }
        }
    }

    public ArrayList<Companion> getCompanions() {
        return companions;
    }
}
