/*
 * Checks the rules under the guide: how a stored time-shift index turns into milliseconds, how
 * ChannelLoader.loadGuide orders channels, trims programmes to the present and fills channels that
 * lack data, and how EpgDataManager picks a group, looks up programmes and searches. The first two
 * tests read and write the app's preferences through PrefsHelper. The last test builds its groups
 * by hand and changes that same map while the manager holds it.
 */
package org.dordevex.dark.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.dordevex.dark.AppTestBase;
import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.DemoApplication;
import org.dordevex.dark.PrefsHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.melravel.tvepg.epg.impl.EpgDataManager;
import se.melravel.tvepg.epg.model.Channel;
import se.melravel.tvepg.epg.model.Program;

/** The rules the live guide rests on: ChannelLoader.loadGuide, the time shift and EpgDataManager. */
@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest extends AppTestBase {
    /**
     * One hour in milliseconds; every shift and programme offset here is built from it.
     */
    private static final long HOUR = 3600000L;
    private final DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
    private final PrefsHelper prefs = new PrefsHelper(app);

    /**
     * Returns the channel names in the map's iteration order, so the order checks only mean
     * something when the map keeps its insertion order.
     */
    private List<String> names(HashMap<Channel, List<Program>> group) {
        List<String> out = new ArrayList<>();
        for (Channel c : group.keySet()) out.add(c.getName());
        return out;
    }

    @Test
    public void timeShiftDecodesTheDialogIndex() {
        assertEquals(0, app.getTimeShiftMillis()); // never set
        // Each pair is {stored index, expected hours}: index i gives i − 12 hours, so 0 gives −12
        // h and 29 gives +17 h, while index 30 gives zero.
        long[][] cases = {{0, -12}, {11, -1}, {12, 0}, {13, 1}, {29, 17}, {30, 0}};
        for (long[] c : cases) {
            prefs.setPref("time_shift", String.valueOf(c[0]));
            assertEquals("index " + c[0], c[1] * HOUR, app.getTimeShiftMillis());
        }
    }

    @Test
    public void loadGuideOrdersChannelsShiftsAndClampsProgrammesAndFillsGaps() {
        refreshed();
        ChannelLoader loader = new ChannelLoader(app);
        // Recording one watch of City News makes it the most viewed channel, which the default
        // order puts first.
        new Channel("", "City News", "citynews.example", 102, 2).recordWatch(app);
        assertEquals(List.of("City News", "World News"), names(loader.loadGuide().get(1))); // most viewed first
        // Order "2" puts World News first; setting "1" afterwards restores the watch-count order
        // for the rest of the test.
        prefs.setPref("order_by", "2");
        assertEquals(List.of("World News", "City News"), names(loader.loadGuide().get(1)));
        prefs.setPref("order_by", "1");
        HashMap<Integer, HashMap<Channel, List<Program>>> guide = loader.loadGuide();
        assertEquals(List.of("City News", "World News"), names(guide.get(1)));

        long now = System.currentTimeMillis();
        List<Program> news = guide.get(1).values().iterator().next();
        // The first programme may start up to half an hour before now; the extra second allows for
        // the time that passed since loadGuide ran.
        assertTrue(news.get(0).getStartTime() >= now - HOUR / 2 - 1000);
        // No programme that has already ended is kept.
        for (Program p : news) assertTrue(p.getEndTime() > now - 1000);
        Program gap = guide.get(3).values().iterator().next().get(0); // Cartoon Time has no guide data
        assertEquals("Cartoon Time", gap.getTitle());
        assertTrue(gap.isAiring());

        // Index 13 is +1 h; the assertion below shows that the last programme then ends one hour
        // earlier than it does without a shift.
        prefs.setPref("time_shift", "13"); // +1 h
        List<Program> shifted = loader.loadGuide().get(1).values().iterator().next();
        assertEquals(HOUR, news.get(news.size() - 1).getEndTime() - shifted.get(shifted.size() - 1).getEndTime());
    }

    @Test
    public void dataManagerGroupsLooksUpAndSearches() {
        long now = System.currentTimeMillis();
        // The last constructor argument is the number that the number lookups match: 1, 12 and 9
        // here.
        Channel news = new Channel("", "World News", "a", 101, 1), sport = new Channel("", "Sport One", "b", 201, 12),
                late = new Channel("", "Late Club", "c", 901, 9);
        Program past = new Program(now - 2 * HOUR, now - HOUR, "Past", "", ""), onAir = new Program(now - HOUR, now + HOUR, "On Air", "", ""),
                next = new Program(now + HOUR, now + 2 * HOUR, "Next", "", "");
        HashMap<Integer, HashMap<Channel, List<Program>>> groups = new HashMap<>();
        groups.put(1, new LinkedHashMap<>());
        groups.get(1).put(news, List.of(past, onAir));
        groups.put(2, new LinkedHashMap<>());
        groups.get(2).put(sport, List.of(past, next));
        EpgDataManager data = new EpgDataManager(groups);

        assertFalse(data.hasChannels()); // nothing until a group is chosen
        // An unknown key such as 7 gives zero channels rather than an error.
        data.setGroupKey(7);
        assertEquals(0, data.getChannelCount());
        data.setGroupKey(1);
        assertSame(news, data.getChannel(0));
        assertSame(onAir, data.getPrograms(0).get(1));
        // Sport One's programmes are one in the past and one in the future, so none covers now and
        // the lookup gives null.
        assertNull(data.getCurrentProgram(sport));
        data.setGroupKey(2);
        assertEquals(List.of(next), data.getUpcomingPrograms(0)); // nothing on air: the later ones
        data.setGroupKey(1);
        // without favourites no group is dropped
        assertEquals(List.of(sport), data.searchChannels("SPORT"));
        // Search ignores case, as "SPORT" finds Sport One; prefix "1" matches numbers 1 and 12 but
        // not 9, in group order.
        assertEquals(List.of(news, sport), data.findChannelsByNumberPrefix("1"));

        // The group is added after the manager was built; the assertions below pass only because
        // the manager reads this same map.
        groups.put(366, new LinkedHashMap<>());
        groups.get(366).put(late, List.of(onAir));
        assertSame(onAir, data.getCurrentProgram(late)); // looked up in every group
        // "9" is an exact number match; "3" matches no channel and gives null.
        assertSame(late, data.findChannelByNumber("9"));
        assertNull(data.findChannelByNumber("3"));
        assertEquals(List.of(), data.searchChannels("club")); // the adult group never shows
        data.setFavorite(sport, true);
        // Key -1 selects the favourites, which now hold only Sport One.
        data.setGroupKey(-1);
        assertEquals(List.of(sport), data.getChannels());
        assertEquals(List.of(sport), data.searchChannels("sport")); // listed once
        assertEquals(List.of(sport), data.findChannelsByNumberPrefix("12"));
        // After unfavouriting, the key is set again before the count is checked, and the
        // favourites group is then empty.
        data.setFavorite(sport, false);
        data.setGroupKey(-1);
        assertEquals(0, data.getChannelCount());
    }
}
