/*
 * Subclass with no fields of its own; the VastElement constructor reads the element from the
 * parser.
 */
package ad.vast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastMediaFile extends VastElement {
    public VastMediaFile(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        super(xmlPullParser);
    }
}
