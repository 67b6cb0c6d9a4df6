package org.dordevex.dark;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.VolleyError;

import d.c.f.b.d_2;
import d.c.f.b.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.Channel;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.EpgProgramme;
import org.dordevex.dark.database.MediaDao;
import org.dordevex.dark.database.MyDatabase;

import se.melravel.tvepg.epg.model.EpgChannel;
import se.melravel.tvepg.epg.model.EpgEvent;

public class ChannelLoader {
    private Context context;
    private boolean loaded = false;
    private ResponseCallback listener = null;

    public ChannelLoader(Context c) {
        d_2.a();
        e_2.b();
        context = c;
    }

    public ChannelLoader setListener(ResponseCallback listener) {
        this.listener = listener;
        return this;
    }

    public boolean hasStoredValue() {
        String pref = new PrefsHelper(context).getPref("er");
        return (pref != null);
    }

    public HashMap<Integer, HashMap<EpgChannel, List<EpgEvent>>> loadGuide() {
        long shift = 30 * 60 * 1000;
        long oneDayAgo = System.currentTimeMillis() - shift;
        MyDatabase database = DatabaseFactory.getDatabase(context);
        MediaDao dao = database.getDao();
        PrefsHelper prefsHelper = new PrefsHelper(context);
        String order = "";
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

        Cursor res = database.g().a().a("select * from channels left join channels_views on num = channel_num  left join channel_favs on channel_favs.channel_id = channels.stream_id order by " + order, null);
        res.moveToFirst();
        List<Channel> channels = new ArrayList<>();
        while (!res.isAfterLast()) {
            Channel channel = new Channel();
            int catId = 0;
            int catN = 0;
            int epgId = 0;
            try {
                catId = Integer.parseInt(res.getString(3));
                catN = Integer.parseInt(res.getString(6));
                epgId = Integer.valueOf(res.getString(10));
            } catch (Exception e) {

            }
            boolean isFav = false;
            try {
                isFav = res.getInt(13) > 0;
            } catch (Exception e) {

            }
            channel.populate(Integer.parseInt(res.getString(0)), res.getString(2), catId, res.getString(4), catN, res.getString(8), epgId, isFav);
            channels.add(channel);
            res.moveToNext();
        }

        List<EpgProgramme> programmes = dao.getAllProgrammes();
        e_2.b();
        HashMap<Integer, HashMap<EpgChannel, List<EpgEvent>>> guide = e_2.b();
        HashMap guide2 = e_2.b();
        long timeShift = ((DemoApplication) context.getApplicationContext()).getTimeShiftMillis();
        for (EpgProgramme programme : programmes) {
            List<EpgEvent> programs = (List<EpgEvent>) guide2.get(programme.getChannelId());
            if (programs == null) programs = new ArrayList<>();
            long stop = programme.getStop() - timeShift;
            if (stop > System.currentTimeMillis()) {
                long start = programme.getStart() - timeShift;
                start = start < oneDayAgo ? oneDayAgo : start;
                programs.add(new EpgEvent(start, stop, programme.getTitle(), programme.getChannelId(), programme.getDescription()));
            }
            guide2.put(programme.getChannelId(), programs);
        }

        long startX = System.currentTimeMillis() - (60l * 1000000);
        long endY = System.currentTimeMillis() + (500000l * 1000);

        for (Channel c : channels) {
            EpgChannel programmeChannel = new EpgChannel(c.getStreamIcon(), c.getName(), c.getEpgChannelId(), c.getStreamId(), c.getNumber());
            HashMap<EpgChannel, List<EpgEvent>> chans = guide.get(c.getCategoryId());
            if (chans == null) {
                chans = e_2.b();
            }
            List<EpgEvent> prgs = (List<EpgEvent>) guide2.get(c.getEpgChannelId());
            if (prgs == null) {
                // Channels without guide data get a single placeholder event spanning the visible range
                EpgEvent nochannel = new EpgEvent(startX, endY, programmeChannel.getName(), programmeChannel.getChannelId(), "");
                nochannel.setChannel(programmeChannel);
                prgs = new ArrayList<>();
                prgs.add(nochannel);
            }
            chans.put(programmeChannel, prgs);
            guide.put(c.getCategoryId(), chans);

            if (c.isFavorite()) {
                HashMap<EpgChannel, List<EpgEvent>> chans2 = guide.get(-1);
                if (chans2 == null) {
                    chans2 = e_2.b();
                }
                chans2.put(programmeChannel, prgs);
                guide.put(-1, chans2);
            }
        }
        database.c();
        return guide;
    }

    public void loadLiveData() {
        final ApiClient api = new ApiClient(context);
        api.request("player_api.php?action=get_live_categories&", new ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {
                List<Category> cats = new Category().parseCategories(response);
                MyDatabase database = DatabaseFactory.getDatabase(context);
                MediaDao dao = database.getDao();
                dao.replaceCategories(cats);
                database.c();

                api.request("player_api.php?action=get_live_streams&", new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onResponse(String response) {
                        List<Channel> cats = new Channel().parseChannels(response);
                        MyDatabase database = DatabaseFactory.getDatabase(context);
                        MediaDao dao = database.getDao();
                        dao.refreshChannels(cats);
                        database.c();
                        if (listener != null) {
                            listener.onStart();
                        }
                        loaded = true;
                    }
                });
            }
        });
    }

    public void loadEpg() {
        ApiClient api = new ApiClient(context);
        api.request("xmltv.php?", new ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {
                List<EpgProgramme> cats = new EpgProgramme().getProgrammes(response);
                MyDatabase database = DatabaseFactory.getDatabase(context);
                MediaDao dao = database.getDao();
                dao.replaceEpgProgrammes(cats);
                database.c();
                if (listener != null) {
                    listener.onStart();
                }
                loaded = true;
            }
        });
    }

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

            }

            @Override
            public void onResponse(String response) {
                List<Category> cats = new Category().parseCategories(response);
                MyDatabase database = DatabaseFactory.getDatabase(context);
                MediaDao dao = database.getDao();
                dao.replaceCategories(cats);
                database.c();

                api.request("xmltv.php?", new ResponseCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onResponse(String response) {
                        List<EpgProgramme> progs = new EpgProgramme().getProgrammes(response);
                        final MyDatabase database1 = DatabaseFactory.getDatabase(context);
                        MediaDao dao1 = database1.getDao();
                        dao1.replaceEpgProgrammes(progs);
                        database1.c();

                        api.request("player_api.php?action=get_live_streams&", new ResponseCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(VolleyError error) {

                            }

                            @Override
                            public void onResponse(String response) {
                                List<Channel> cats = new Channel().parseChannels(response);
                                MyDatabase database = DatabaseFactory.getDatabase(context);
                                MediaDao dao = database.getDao();
                                dao.refreshChannels(cats);
                                database.c();
                                Log.e("inserted", String.valueOf(cats.size()) + " channels");
                                if (listener != null) {
                                    listener.onStart();
                                }
                                loaded = true;
                            }
                        });
                    }
                });

            }
        });

        return this;
    }
}
