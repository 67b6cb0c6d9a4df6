package org.dordevex.dark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.dordevex.dark.database.Category;
import org.dordevex.dark.database.Channel;
import org.dordevex.dark.database.DatabaseFactory;
import org.dordevex.dark.database.MediaDao;

/**
 * Superclass of the app's screens. Subclasses set up their window and layout before calling
 * super.onCreate, so this class adds no content of its own.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the "Time Format" setting to the screen's clock, if it has one.
        TimeFormatHelper.applyTimeFormat(this);
    }

    /**
     * Plays a URL in the player chosen in the "Player" setting: "1" is VLC, anything else the
     * system's video player.
     */
    public void playVideo(String url, String title) {
        if ("1".equals(new PrefsHelper(this).getPref("default_player"))) {
            playExternal(url, title);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    public void playExternal(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("org.videolan.vlc");
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Shows the logo of the channel of that name, or no_image when there is none.
     */
    public void loadPoster(String title, ImageView target) {
        String logo = null;
        MediaDao dao = DatabaseFactory.getMediaDao(getApplicationContext());
        for (Category category : dao.getCategoryList())
            for (Channel channel : dao.getChannelsByCategory(category.getCategoryId()))
                if (channel.getName().equals(title))
                    logo = channel.getStreamIcon();
        if (logo == null || logo.isEmpty())
            Picasso.with(getApplicationContext()).load(R.drawable.no_image).into(target);
        else
            Picasso.with(getApplicationContext()).load(logo).error(R.drawable.no_image).into(target);
    }
}
