/*
 * Defines an immutable media entry with title, url and two flags, whose implementation AutoValue
 * generates and which is built only through the builder that newBuilder presets.
 */
package app.media;

import android.os.Parcelable;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class MediaItem implements Parcelable {

    public static MediaItem.Builder newBuilder() {
        // Title, playable and cached are preset but url is not, so build() throws
        // IllegalStateException unless setUrl was called, and the generated setters reject null
        // strings.
        MediaItem.Builder builder = new AutoValue_MediaItem.Builder();
        builder.setTitle("");
        builder.setPlayable(false);
        builder.setCached(false);
        return builder;
    }

    /**
     * 视频标题
     */
    abstract String getTitle();

    /**
     * 视频地址
     */
    abstract String getUrl();

    /**
     * 视频是否可播放
     */
    abstract boolean isPlayable();

    /**
     * 是否已缓存
     */
    abstract boolean isCached();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setTitle(String title);

        public abstract Builder setUrl(String url);

        public abstract Builder setPlayable(final boolean isPlayable);

        public abstract Builder setCached(final boolean isCached);

        public abstract MediaItem build();
    }

}
