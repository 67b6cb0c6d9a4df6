/*
 * Measures download speed. onCreate fetches a server list through ApiClient, shows the location of
 * the first server element in the XML, then starts SpeedTestTask, which downloads a fixed file
 * with SpeedTestSocket. Progress and completion reports reach the UI through showSpeedResult,
 * which converts bits per second into KBPS or MBPS. The restart button relaunches the activity
 * with its own intent, and onDestroy stops the socket held in the shared speedTestSocket field.
 */
package org.dordevex.dark;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SpeedTestActivity extends AppCompatActivity {

    /**
     * Built from attributes 3 and 4 of the first server element and shown in the location view.
     */
    private String serverLocation;
    /**
     * Created by SpeedTestTask on its background thread and read by onDestroy; it stays null if
     * the server list never loads.
     */
    private SpeedTestSocket speedTestSocket;

    /**
     * Called from the socket listener's threads, so all view changes are posted to the UI thread.
     * showTitle is true only for the completion report, which also reveals the restart button.
     */
    public void showSpeedResult(final SpeedTestReport speed, final boolean showTitle)
    {
        runOnUiThread(new Runnable() {
            public void run() {

                if(showTitle){
                    ((TextView) findViewById(R.id.title)).setText("Your internet speed is");
                    ((ImageView) findViewById(R.id.re)).setVisibility(View.VISIBLE);
                }

                TextView resultBox =  findViewById(R.id.result);
                TextView unit =  findViewById(R.id.unit);
                // The rate in bits per second is divided by 1000 and truncated: 54,321,000 bit/s
                // gives 54321.
                String rate = speed.getTransferRateBit().divide(new BigDecimal(1000)).toBigInteger().toString();
                String unitLabel = "KBPS";
                // Values above 1000 KBPS are shown in MBPS using integer division, so 54321
                // becomes 54 MBPS; 1000 or less stays in KBPS.
                if(Integer.valueOf(rate)> 1000)
                {
                     unitLabel ="MBPS";
                     rate = String.valueOf(Integer.valueOf(rate) / 1000);

                }
                unit.setText(unitLabel);
                unit.setVisibility(View.VISIBLE);
                resultBox.setText(rate);
            }
        });

    }

    /**
     * Async Task to make HTTP download request to test the download speed
     */
    public class SpeedTestTask extends AsyncTask<SpeedTestActivity, Void, String> {


        @Override
        protected String doInBackground(final SpeedTestActivity... activities) {
            speedTestSocket = new SpeedTestSocket();

            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onProgress(float percent, SpeedTestReport report)
                {
                    activities[0].showSpeedResult(report, false);
                    Log.v("speedtest", "[PROGRESS] progress : " + percent + "%");
                    Log.v("speedtest", "[PROGRESS] rate in octet/s : " + report.getTransferRateOctet());
                    Log.v("speedtest", "[PROGRESS] rate in bit/s   : " + report.getTransferRateBit());
                }

                @Override
                public void onCompletion(SpeedTestReport report) {
                    activities[0].showSpeedResult(report, true);
                    Log.v("speedtest", "[COMPLETED] rate in octet/s : " + report.getTransferRateOctet());
                    Log.v("speedtest", "[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());
                }

                @Override
                public void onError(SpeedTestError socketError, String errorMessage) {
                    // Errors are only logged, and the screen keeps the last value it showed.
                    Log.e("ss", errorMessage);
                }
            });

                speedTestSocket.startDownload("http://speedtest.tele2.net/100MB.zip");



            return null;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speed_test);
        ApiClient apiClient = new ApiClient(getApplication());
        apiClient.setUseProxy(true);
        Log.e("sss", "getiing list");
        apiClient.request("http://c.speedtest.net/speedtest-servers-static.php", new ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {
                ((TextView) findViewById(R.id.title)).setText("Could not load the server list");
            }

            @Override
            public void onResponse(String response) {
                try {

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(new StringReader(response));
                    // Each pass reads one tag and stops if it is an end tag, then reads another
                    // and checks whether that one is a server element. nextTag throws
                    // XmlPullParserException on non-whitespace text, which is caught below.
                    while (true) {

                        if(parser.nextTag() == XmlPullParser.END_TAG)
                           break;
                        parser.nextTag();
                        if(parser.getName().equals("server")){
                            // Attributes are read by position, so the attribute order in the
                            // server XML decides which values are used.
                            uploadUrl = parser.getAttributeValue(0) ;
                            uploadUrl = uploadUrl.replace("upload.php", "random2000x2000.jpg");
                            serverLocation = parser.getAttributeValue(3)+", "+parser.getAttributeValue(4);
                            TextView locationView =  findViewById(R.id.location);
                            locationView.setText("Server Location: "+ serverLocation);
                            Log.e("dsfs", serverLocation);
                            // Only the first server found starts a task; the break below prevents
                            // a second one.
                            new SpeedTestTask().execute(SpeedTestActivity.this);
                            Log.e("dsfs", "location");
                            break;
                        }


                    }


                }
                catch (org.xmlpull.v1.XmlPullParserException e){
                    Log.e("response", e.getMessage());
                    e.printStackTrace();
                }
                catch (IOException e){
                    Log.e("response", e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        // Restart finishes this instance and starts a new one with the same intent, which runs
        // onDestroy and so stops any running download.
        final ImageView restartButton = findViewById(R.id.re);
        TextView title = findViewById(R.id.title);
        title.requestFocus();
        restartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });

    }
    /**
     * Set only in the server-list response handler.
     */
    public String uploadUrl;

    @Override
    protected void onDestroy() {
        // Ends the running download, so a restart or leaving the screen does not keep it going.
        if (speedTestSocket != null)
            speedTestSocket.forceStopTask();
        super.onDestroy();
    }
}
