/*
 * Adds nothing to VastElement: the parser goes straight to its constructor, which does all the
 * reading.
 */
package ad.vast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastClickThrough extends VastElement {
    public VastClickThrough(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        super(xmlPullParser);
    }
}
