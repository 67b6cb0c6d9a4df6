package org.dordevex.dark.tv;

import android.app.job.JobParameters;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.android.media.tv.companionlibrary.sync.EpgSyncJobService;

import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.ResponseCallback;

/**
 * Job that refreshes channels through ChannelLoader and then starts the base class's sync from
 * ChannelDataStore.
 */
public class SampleJobService extends EpgSyncJobService {

    private ChannelDataStore store;

    /**
     * Wrapper so the anonymous callback can reach the superclass onStartJob.
     */
    private void runStartJob(JobParameters params){
        super.onStartJob(params);

    }

    @Override
    public List<Channel> getChannels() {
        List<Channel> channels=store.getChannels();



        return channels;
    }

    @Override
    public List<Program> getProgramsForChannel(Uri uri, Channel channel, long startTimeMs, long endTimeMs) {


        List<Program> programs = new ArrayList<>();
        // A store with no entry for this channel gives null, and that becomes an empty program
        // list.
        List<Program> tracks=store.getChannelsFor(channel);
        if(tracks==null){
            return new ArrayList<>();
        }

            programs=tracks;



        return programs;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
  ChannelLoader loader=new ChannelLoader(this.getApplicationContext());


  loader.setListener(new ResponseCallback(){

      @Override
      public void onError(VolleyError error) {


      }

      @Override
      public void onStart() {
          // Both onStart and onResponse reset the store and start the sync, so it can run twice
          // for one refresh.
          store=new ChannelDataStore();
          store.setChannels(new ArrayList<Channel>());
          runStartJob(params);
      }
      @Override
      public void onResponse(String response) {
     store=new ChannelDataStore();
    store.setChannels(new ArrayList<Channel>());
    runStartJob(params);

      }
  });
  loader.refreshAll();




        return true;
    }
}
