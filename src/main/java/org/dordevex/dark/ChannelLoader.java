/*
 * Fetches the live, guide, movie and series catalogs from the server through ApiClient, parses
 * each reply and replaces the matching tables via MediaDao. It also rebuilds a per-category
 * programme guide from the stored rows. Every load chain sends its next request only from the
 * previous onResponse, so data is stored in a fixed order and the first error ends the chain with
 * listener.onError. The listener's onStart serves as the completion signal after the last reply is
 * stored, and loaded is set at that point. loadGuide reads only what earlier loads saved, plus the
 * time shift held by the application object.
 */
package org.dordevex.dark;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.VolleyError;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.Channel;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.EpgProgramme;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.MyDatabase;
import org.dordevex.dark.database.ProgramRecord;
import org.dordevex.dark.database.SeriesEntry;
import org.dordevex.dark.database.VodRecord;

import se.melravel.tvepg.epg.model.Program;

public class ChannelLoader {
    private Context context;
    private boolean loaded = false;
    /**
     * An optional receiver of results. Every callback checks it for null, and it is read when a
     * reply arrives, not when the request is sent.
     */
    private ResponseCallback listener = null;

    public ChannelLoader(Context c) {
        Lists.newArrayList();
        Maps.newHashMap();
        context = c;
    }

    /**
     * Returns this, so it can be chained on the constructor or on the result of refreshAll.
     */
    public ChannelLoader setListener(ResponseCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * True when the "er" preference holds any value, including an empty string.
     */
    public boolean hasStoredValue() {
        String pref = new PrefsHelper(context).getPref("er");
        return (pref != null);
    }

    /**
     * The result maps a category id to that category's channels, each with its programme list. Key
     * -1 also holds every favorite channel. Channel order inside a category follows the SQL sort,
     * which the LinkedHashMap keeps.
     */
    public HashMap<Integer, HashMap<se.melravel.tvepg.epg.model.Channel, List<Program>>> loadGuide() {
        // 30 * 60 * 1000 = 1,800,000 ms, so oneDayAgo is half an hour before now; programme starts
        // earlier than that are clamped to it.
        long shift = 30 * 60 * 1000;
        long oneDayAgo = System.currentTimeMillis() - shift;
        MyDatabase database = DatabaseFactory.getDatabase(context);
        MediaDao dao = database.getDao();
        PrefsHelper prefsHelper = new PrefsHelper(context);
        String order = "";
        // "0", "1" and "2" select sorting by views, name or number. Any other stored text is used
        // unchanged as the ORDER BY clause. A missing preference (getPref can return null, as
        // hasStoredValue shows) throws on equals, which falls back to views descending.
        try {
            order = prefsHelper.getPref("order_by");
            if (order.equals("0")) {
                order = "views desc";
            } else if (order.equals("1")) {
                order = "name asc ";
            } else if (order.equals("2")) {
                order = "num asc";
            }
        } catch (Exception e) {
            order = "views desc ";
        }

        // Each channel row is joined to its view count and, if one exists, its favorite row.
        // Columns are read by position below, so any change to these tables' columns shifts those
        // indexes.
        Cursor res = database.getOpenHelper().getWritableDatabase().query("select * from channels left join channels_views on num = channel_num  left join channel_favs on channel_favs.channel_id = channels.stream_id order by " + order, null);
        res.moveToFirst();
        List<Channel> channels = new ArrayList<>();
        while (!res.isAfterLast()) {
            Channel channel = new Channel();
            int catId = 0;
            int catN = 0;
            int epgId = 0;
            // One try covers all three parses, so a failure on column 3 also leaves catN and epgId
            // at 0. For example, a null category text makes parseInt throw, and the channel lands
            // in category 0.
            try {
                catId = Integer.parseInt(res.getString(3));
                catN = Integer.parseInt(res.getString(6));
                epgId = Integer.valueOf(res.getString(10));
            } catch (Exception e) {

            }
            boolean isFav = false;
            // Any value above zero in column 13 marks a favorite; a read failure leaves it false.
            try {
                isFav = res.getInt(13) > 0;
            } catch (Exception e) {

            }
            // Column 0 is parsed without a guard, so a non-numeric stream id throws out of
            // loadGuide.
            channel.populate(Integer.parseInt(res.getString(0)), res.getString(2), catId, res.getString(4), catN, res.getString(8), epgId, isFav);
            channels.add(channel);
            res.moveToNext();
        }
        res.close();

        // The stored programmes are grouped into guide2 by their channel id.
        List<EpgProgramme> programmes = dao.getAllProgrammes();
        Maps.newHashMap();
        HashMap<Integer, HashMap<se.melravel.tvepg.epg.model.Channel, List<Program>>> guide = Maps.newHashMap();
        HashMap guide2 = Maps.newHashMap();
        long timeShift = ((DemoApplication) context.getApplicationContext()).getTimeShiftMillis();
        for (EpgProgramme programme : programmes) {
            List<Program> programs = (List<Program>) guide2.get(programme.getChannelId());
            if (programs == null) programs = new ArrayList<>();
            // Both ends are moved back by timeShift: with a shift of 3,600,000 ms, a programme
            // stored as ending at 22:00 ends at 21:00 here. Only programmes whose shifted stop is
            // still in the future are kept.
            long stop = programme.getStop() - timeShift;
            if (stop > System.currentTimeMillis()) {
                long start = programme.getStart() - timeShift;
                start = start < oneDayAgo ? oneDayAgo : start;
                programs.add(new Program(start, stop, programme.getTitle(), programme.getDescription(), ""));
            }
            // The list is stored even when nothing was added. A channel whose programmes have all
            // ended therefore maps to an empty list rather than null, and gets no placeholder
            // below.
            guide2.put(programme.getChannelId(), programs);
        }

        // The placeholder range runs from 60 * 1,000,000 = 60,000,000 ms (about 16.7 hours) before
        // now to 500,000 * 1000 = 500,000,000 ms (about 5.8 days) after now.
        long startX = System.currentTimeMillis() - (60l * 1000000);
        long endY = System.currentTimeMillis() + (500000l * 1000);

        for (Channel c : channels) {
            se.melravel.tvepg.epg.model.Channel programmeChannel = new se.melravel.tvepg.epg.model.Channel(c.getStreamIcon(), c.getName(), c.getEpgChannelId(), c.getStreamId(), c.getNumber());
            // A category's map is created the first time one of its channels is seen and then
            // reused for the rest.
            HashMap<se.melravel.tvepg.epg.model.Channel, List<Program>> chans = guide.get(c.getCategoryId());
            if (chans == null) {
                chans = Maps.newLinkedHashMap();
            }
            List<Program> prgs = (List<Program>) guide2.get(c.getEpgChannelId());
            if (prgs == null) {
                // Channels without guide data get a single placeholder event spanning the visible range
                Program nochannel = new Program(startX, endY, programmeChannel.getName(), "", "");
                nochannel.setChannel(programmeChannel);
                prgs = new ArrayList<>();
                prgs.add(nochannel);
            }
            // Every programme, including a placeholder that already had it, is tied to the guide
            // channel built for this row.
            for (Program p : prgs) p.setChannel(programmeChannel);
            chans.put(programmeChannel, prgs);
            guide.put(c.getCategoryId(), chans);

            // Favorites are also stored under key -1, sharing the same list object, so a change to
            // one of these programmes shows in both places.
            if (c.isFavorite()) {
                HashMap<se.melravel.tvepg.epg.model.Channel, List<Program>> chans2 = guide.get(-1);
                if (chans2 == null) {
                    chans2 = Maps.newLinkedHashMap();
                }
                chans2.put(programmeChannel, prgs);
                guide.put(-1, chans2);
            }
        }
        database.close();
        return guide;
    }

    /**
     * Stores live categories, then requests and stores live streams. The listener's onStart fires
     * only after both are saved; guide, movie and series data are left as they were.
     */
    public void loadLiveData() {
        final ApiClient api = new ApiClient(context);
        api.request("player_api.php?action=get_live_categories&", new ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onResponse(String response) {
                // Categories are replaced before the stream request goes out, so channels are
                // written after the categories they refer to.
                List<Category> cats = new Category().parseCategories(response);
                MyDatabase database = DatabaseFactory.getDatabase(context);
                MediaDao dao = database.getDao();
                dao.replaceCategories(cats);
                database.close();

                api.request("player_api.php?action=get_live_streams&", new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // refreshChannels, not a replace call, is used for the stream list, the
                        // same as in refreshAll.
                        List<Channel> cats = new Channel().parseChannels(response);
                        MyDatabase database = DatabaseFactory.getDatabase(context);
                        MediaDao dao = database.getDao();
                        dao.refreshChannels(cats);
                        database.close();
                        if (listener != null) {
                            listener.onStart();
                        }
                        loaded = true;
                    }
                });
            }
        });
    }

    /**
     * Sends a single guide request. The parsed programmes replace the stored ones before the
     * listener is told through onStart.
     */
    public void loadEpg() {
        ApiClient api = new ApiClient(context);
        api.request("xmltv.php?", new ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onResponse(String response) {
                List<EpgProgramme> cats = new EpgProgramme().getProgrammes(response);
                MyDatabase database = DatabaseFactory.getDatabase(context);
                MediaDao dao = database.getDao();
                dao.replaceEpgProgrammes(cats);
                database.close();
                if (listener != null) {
                    listener.onStart();
                }
                loaded = true;
            }
        });
    }

    /**
     * Runs seven requests one after another: live categories, guide, live streams, movie
     * categories, movies, series categories, then series. Each reply replaces its table before the
     * next request is sent, so an error leaves earlier tables updated and later ones as they were.
     * Returns this at once, before any reply arrives.
     */
    public ChannelLoader refreshAll() {
        final ApiClient api = new ApiClient(context);
        final PrefsHelper prefsHelper = new PrefsHelper(context);
        if (prefsHelper.getPref("last_update") != null) {
            long last_update = Long.valueOf(prefsHelper.getPref("last_update"));
            long now = System.currentTimeMillis();
        }

        api.request("player_api.php?action=get_live_categories&", new ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onResponse(String response) {
                List<Category> cats = new Category().parseCategories(response);
                MyDatabase database = DatabaseFactory.getDatabase(context);
                MediaDao dao = database.getDao();
                dao.replaceCategories(cats);
                database.close();

                // The guide is stored between the live categories and the live streams.
                api.request("xmltv.php?", new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        List<EpgProgramme> progs = new EpgProgramme().getProgrammes(response);
                        final MyDatabase database1 = DatabaseFactory.getDatabase(context);
                        MediaDao dao1 = database1.getDao();
                        dao1.replaceEpgProgrammes(progs);
                        database1.close();

                        api.request("player_api.php?action=get_live_streams&", new ResponseCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                List<Channel> cats = new Channel().parseChannels(response);
                                MyDatabase database = DatabaseFactory.getDatabase(context);
                                MediaDao dao = database.getDao();
                                dao.refreshChannels(cats);
                                database.close();
                                // Logs the number of parsed channels, not the number of rows the
                                // DAO changed.
                                Log.e("inserted", String.valueOf(cats.size()) + " channels");

                                api.request("player_api.php?action=get_vod_categories&", new ResponseCallback() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        if (listener != null) {
                                            listener.onError(error);
                                        }
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        // Movie categories and series categories share the
                                        // ProgramRecord parser but go to separate tables.
                                        List<ProgramRecord> vodCats = new ProgramRecord().parseRecords(response);
                                        MyDatabase database = DatabaseFactory.getDatabase(context);
                                        database.getDao().replaceVodCategories(vodCats);
                                        database.close();

                                        api.request("player_api.php?action=get_vod_streams&", new ResponseCallback() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                if (listener != null) {
                                                    listener.onError(error);
                                                }
                                            }

                                            @Override
                                            public void onResponse(String response) {
                                                List<VodRecord> vods = new VodRecord().parseVods(response);
                                                MyDatabase database = DatabaseFactory.getDatabase(context);
                                                database.getDao().replaceVods(vods);
                                                database.close();

                                                api.request("player_api.php?action=get_series_categories&", new ResponseCallback() {
                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onError(VolleyError error) {
                                                        if (listener != null) {
                                                            listener.onError(error);
                                                        }
                                                    }

                                                    @Override
                                                    public void onResponse(String response) {
                                                        List<ProgramRecord> seriesCats = new ProgramRecord().parseRecords(response);
                                                        MyDatabase database = DatabaseFactory.getDatabase(context);
                                                        database.getDao().replaceSeriesCategories(seriesCats);
                                                        database.close();

                                                        api.request("player_api.php?action=get_series&", new ResponseCallback() {
                                                            @Override
                                                            public void onStart() {

                                                            }

                                                            @Override
                                                            public void onError(VolleyError error) {
                                                                if (listener != null) {
                                                                    listener.onError(error);
                                                                }
                                                            }

                                                            @Override
                                                            public void onResponse(String response) {
                                                                // Series is the last request of the chain, so only
                                                                // its success reports completion.
                                                                List<SeriesEntry> series = new SeriesEntry().parseSeries(response);
                                                                MyDatabase database = DatabaseFactory.getDatabase(context);
                                                                database.getDao().replaceSeries(series);
                                                                database.close();
                                                                if (listener != null) {
                                                                    listener.onStart();
                                                                }
                                                                // Set only here at the end of the chain; a failure
                                                                // at any earlier step leaves loaded unchanged.
                                                                loaded = true;
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });

            }
        });

        return this;
    }
}
