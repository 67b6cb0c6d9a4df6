/*
 * Runs the EPG sync as a job. It first refreshes channel data through ChannelLoader and only then
 * hands control to EpgSyncJobService's own onStartJob, which reads channels and programmes back
 * through the two getters. The data lives in a ChannelDataStore built inside a loader callback, so
 * both getters depend on that callback having run first. Each guide channel becomes a
 * companion-library Channel keyed by its number as a string, and the same string keys its
 * programme list.
 */
package org.dordevex.dark.tv;

import android.app.job.JobParameters;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.InternalProviderData;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.android.media.tv.companionlibrary.sync.EpgSyncJobService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.ResponseCallback;
import org.json.JSONObject;

public class SampleJobService extends EpgSyncJobService {

    /**
     * Null until a loader callback builds it, so getChannels and getProgramsForChannel must not be
     * reached before then.
     */
    private ChannelDataStore store;

    /**
     * Lets the anonymous callback run the base class's job logic. Calling onStartJob from there
     * would reach this class's override and start a new refresh instead.
     */
    private void runStartJob(JobParameters params){
        super.onStartJob(params);

    }

    @Override
    public List<Channel> getChannels() {
        return store.getChannels();
    }

    /**
     * Programmes are looked up by the channel's stored id. The whole stored list is returned
     * whatever the requested window, and an unknown id gives an empty list.
     */
    @Override
    public List<Program> getProgramsForChannel(Uri uri, Channel channel, long startTimeMs, long endTimeMs) {


        List<Program> programs = new ArrayList<>();
        List<Program> channelPrograms=store.getProgramsFor(channel);
        if(channelPrograms==null){
            return new ArrayList<>();
        }

            programs=channelPrograms;



        return programs;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
  final ChannelLoader loader=new ChannelLoader(this.getApplicationContext());


  loader.setListener(new ResponseCallback(){

      @Override
      public void onError(VolleyError error) {
          // The refresh failed: the job ends and the system runs it again later.
          jobFinished(params, true);
      }

      @Override
      public void onStart() {
          // ChannelLoader reports the end of the refresh through onStart (it never calls
          // onResponse); the store takes the refreshed channels and their programmes from the guide.
          store=new ChannelDataStore();
          List<Channel> channels=new ArrayList<>();
          HashMap<String,List<Program>> programs=new HashMap<>();
          for (Map.Entry<Integer, HashMap<se.melravel.tvepg.epg.model.Channel, List<se.melravel.tvepg.epg.model.Program>>> group : loader.loadGuide().entrySet()) {
              if (group.getKey() == -1) continue; // the favourites repeat channels of the other groups
              for (Map.Entry<se.melravel.tvepg.epg.model.Channel, List<se.melravel.tvepg.epg.model.Program>> entry : group.getValue().entrySet()) {
                  se.melravel.tvepg.epg.model.Channel c=entry.getKey();
                  // For channel number 5, id is "5". It is written as channelId in the provider
                  // data and used as the programme map key, which is how
                  // ChannelDataStore.getProgramsFor finds the list again.
                  String id=String.valueOf(c.getNumber());
                  // JSONObject.quote escapes the values so quotes or backslashes in the id or
                  // stream URL keep the JSON valid. videoUrl is the entry HlsTvService plays.
                  channels.add(new Channel(c.getName(), id, new InternalProviderData("{\"channelId\":" + JSONObject.quote(id)
                          + ",\"videoUrl\":" + JSONObject.quote(c.buildStreamUrl(getApplicationContext())) + "}")));
                  List<Program> list=new ArrayList<>();
                  // Only the title and the start and end times are carried over to each programme.
                  for (se.melravel.tvepg.epg.model.Program p : entry.getValue()) list.add(new Program(p.getTitle(), p.getStartTime(), p.getEndTime()));
                  programs.put(id, list);
              }
          }
          store.setChannels(channels);
          store.setPrograms(programs);
          // The base job starts only after the store holds both channels and programmes.
          runStartJob(params);
      }
      @Override
      public void onResponse(String response) {
     // This path gives the sync an empty channel list and no programmes.
     store=new ChannelDataStore();
    store.setChannels(new ArrayList<Channel>());
    runStartJob(params);

      }
  });
  // refreshAll starts the load, and the callback decides how the job continues.
  loader.refreshAll();




        // Returning true tells the scheduler the work goes on after this method returns, until
        // jobFinished is called.
        return true;
    }
}
