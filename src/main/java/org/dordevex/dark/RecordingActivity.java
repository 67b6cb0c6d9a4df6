package org.dordevex.dark;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dordevex.dark.menu.FileListAdapter;

/**
 * Lists the files in the recording directory ("Recording Directory" setting, else the public
 * Downloads folder); a click plays the file.
 */
public class RecordingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = new PrefsHelper(this).getPref("download_path");
        if (path == null)
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

        final List<File> files = new ArrayList<>();
        File[] found = new File(path).listFiles();
        if (found != null)
            for (File file : found)
                if (file.isFile())
                    files.add(file);

        ListView list = new ListView(this);
        list.setAdapter(new FileListAdapter(this, files));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                playVideo(FileProvider.getUriForFile(RecordingActivity.this, getPackageName() + ".provider", file).toString(), file.getName());
            }
        });
        setContentView(list);
    }
}
