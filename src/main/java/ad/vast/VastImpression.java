/*
 * All parsing of the element happens in the VastElement constructor, which receives the parser
 * unchanged.
 */
package ad.vast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastImpression extends VastElement {
    public VastImpression(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        super(xmlPullParser);
    }
}
