package org.dordevex.dark.database;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An events row: one XMLTV programme. start and stop are epoch milliseconds as the guide gives
 * them; the user's time shift is applied when the guide is read.
 */
public class EpgProgramme {
    int id;
    long start, stop;
    String channelId, title, description;

    public long getStart() {
        return start;
    }

    public long getStop() {
        return stop;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Reads the programme elements of an xmltv.php document. It runs in a response callback, so a
     * malformed document gives the programmes read before the fault.
     */
    public List<EpgProgramme> getProgrammes(String xmltv) {
        List<EpgProgramme> programmes = new ArrayList<>();
        // XMLTV times are 14 digits then an offset such as +0100, which the parse applies.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        // current stays null until the first programme, so a title or desc before it is skipped.
        EpgProgramme current = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmltv));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("programme")) {
                    current = new EpgProgramme();
                    // A missing or unparsable start or stop throws, ending the read with the
                    // programmes before it.
                    current.start = format.parse(parser.getAttributeValue(null, "start")).getTime();
                    current.stop = format.parse(parser.getAttributeValue(null, "stop")).getTime();
                    current.channelId = parser.getAttributeValue(null, "channel");
                    // Added before its title and desc are read; those are set on the same object
                    // afterwards.
                    programmes.add(current);
                } else if (current != null && parser.getName().equals("title")) {
                    // nextText reads the element's text and leaves the parser on its end tag.
                    current.title = parser.nextText();
                } else if (current != null && parser.getName().equals("desc")) {
                    current.description = parser.nextText();
                }
            }
        } catch (Exception e) {
            // keep what was read
        }
        return programmes;
    }
}
