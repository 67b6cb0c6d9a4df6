package org.dordevex.dark.tv;

import android.app.job.JobParameters;
import android.net.Uri;

import d.a.a.t;

import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.ChannelLoader;
import org.dordevex.dark.ResponseCallback;

/**
 * Job that refreshes channels through ChannelLoader and then starts the base class's sync from
 * ChannelDataStore.
 */
public class SampleJobService extends d.c.c.d.a.a.d.a_2 {

    private ChannelDataStore store;

    /**
     * Wrapper so the anonymous callback can reach the superclass onStartJob.
     */
    private void runStartJob(JobParameters params){
        super.onStartJob(params);

    }

    @Override
    public List<d.c.c.d.a.a.e.b_2> a() {
        List<d.c.c.d.a.a.e.b_2> channels=store.getChannels();



        return channels;
    }

    @Override
    public List<d.c.c.d.a.a.e.e_2> b(Uri uri, d.c.c.d.a.a.e.b_2 channel, long startTimeMs, long endTimeMs) {


        List<d.c.c.d.a.a.e.e_2> programs = new ArrayList<>();
        // A store with no entry for this channel gives null, and that becomes an empty program
        // list.
        List<d.c.c.d.a.a.e.e_2> tracks=store.getChannelsFor(channel);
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
      public void onError(t error) {


      }

      @Override
      public void onStart() {
          // Both onStart and onResponse reset the store and start the sync, so it can run twice
          // for one refresh.
          store=new ChannelDataStore();
          store.setChannels(new ArrayList<d.c.c.d.a.a.e.b_2>());
          runStartJob(params);
      }
      @Override
      public void onResponse(String response) {
     store=new ChannelDataStore();
    store.setChannels(new ArrayList<d.c.c.d.a.a.e.b_2>());
    runStartJob(params);

      }
  });
  loader.refreshAll();




        return true;
    }
}
