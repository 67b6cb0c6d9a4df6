/*
 * A custom View that draws a channel grid from an EpgDataSource, with a header row of day and
 * half-hour ticks above it. Every size comes from textSize, which the epg_font_size preference
 * sets. Each refresh passes categoryId to the source as its group key, then brings focus back into
 * range. Focus moves with the D-pad or a tap, and onDraw scrolls top so the focused row stays on
 * screen. Picking a row sends its index and channel to the EpgListener. Logos are fetched through
 * Picasso and cached by URL.
 */
package se.melravel.tvepg.epg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dordevex.dark.PrefsHelper;
import org.dordevex.dark.SplashActivity;

import se.melravel.tvepg.epg.impl.EpgLoader;
import se.melravel.tvepg.epg.model.Channel;
import se.melravel.tvepg.epg.model.Program;

/**
 * Programme guide drawn on a Canvas: a row per channel of the selected group (logo, number,
 * name) with its programmes on a time axis that starts half an hour before now. The category id
 * is the data source's group key, -1 for favourites.
 */
public class EPG extends View {
    /**
     * 1,800,000 ms, the time-axis unit; one half hour spans textSize * 8 pixels.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;

    /**
     * Null until setEPGData; count() treats null as zero channels.
     */
    private EpgDataSource data;
    private EpgListener listener;
    private int categoryId;
    /**
     * Index into the source's channel list; setFocusPosition keeps it in [0, count), or at 0 when
     * the list is empty.
     */
    private int focus;
    /**
     * First visible row. Only onDraw moves it, and onTouchEvent reads taps relative to it, so a
     * tap maps to the rows from the last draw.
     */
    private int top;
    /**
     * While true, keys and taps are ignored and onDraw covers the grid with a dimmed overlay.
     */
    private boolean loading;
    private boolean dark;
    /**
     * Pixels. A row is three times this, the header twice, and the channel column twelve times.
     */
    private float textSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled by the Picasso callbacks in logo(); an entry appears only once its bitmap has loaded.
     */
    private final Map<String, Bitmap> logos = new HashMap<>();
    // Picasso holds targets weakly, so each requested logo's target is kept here.
    private final Map<String, Target> requested = new HashMap<>();

    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so D-pad events reach onKeyDown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        readFontSize();
        updateTheme();
    }

    public void setEPGData(EpgDataSource data) {
        // refresh applies the current categoryId to the new source and fits focus to that source's
        // channel count.
        this.data = data;
        refresh();
    }

    public EpgDataSource getEPGData() {
        return data;
    }

    public void setEPGClickListener(EpgListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        refresh();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getFocusPosition() {
        return focus;
    }

    /**
     * Wraps around, so -1 is the last channel and the channel count is the first.
     */
    public void setFocusPosition(int position) {
        int count = count();
        // Java's % keeps the sign, hence the + count. With 5 channels, -1 gives (-1 + 5) % 5 = 4,
        // 5 gives 0 and 7 gives 2.
        focus = count == 0 ? 0 : (position % count + count) % count;
        invalidate();
    }

    /**
     * Shows the current data again for the category set last.
     */
    public void refresh() {
        // The group key is set before the focus is fitted, so focus is checked against the new
        // group's count.
        if (data != null)
            data.setGroupKey(categoryId);
        setFocusPosition(focus);
    }

    /**
     * Shows the category set last from its first channel, then ends the loading state.
     */
    public void loadCategory() {
        // Reset before refresh so the new group opens on its first row.
        focus = 0;
        refresh();
        setLoading(false);
    }

    /**
     * Reads the font size again; the listener hears of the reload.
     */
    public void reload() {
        readFontSize();
        // The listener hears of the change before the data is shown again.
        if (listener != null)
            listener.onDataChanged();
        refresh();
    }

    /**
     * The guide is its own adapter.
     */
    public EPG getAdapter() {
        return this;
    }

    /**
     * Reads epg_mode again: "1" is dark, anything else light.
     */
    public void updateTheme() {
        // Comparing from the constant side makes a missing preference read as light.
        dark = "1".equals(new PrefsHelper(getContext()).getPref("epg_mode"));
        invalidate();
    }

    public void showOptions() {
        // Guards both a null source and an empty group before data.getChannel is called.
        if (count() > 0)
            showChannelOptions(data.getChannel(focus));
    }

    /**
     * Adds the channel to or removes it from the favourites; for a channel of the shown group it
     * also offers its schedule.
     */
    public void showChannelOptions(final Channel channel) {
        final Context context = getContext();
        final boolean favorite = channel.isFavorite(context);
        // -1 when the channel is not in the shown list; then only the toggle is offered, so which
        // is always 0 and the else branch is never reached.
        final int index = data.getChannels().indexOf(channel);
        String toggle = favorite ? "Remove from favourites" : "Add to favourites";
        String[] items = index < 0 ? new String[]{toggle} : new String[]{toggle, "Schedule"};
        new AlertDialog.Builder(context).setTitle(channel.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (favorite)
                                channel.removeFromFavorites(context);
                            else
                                channel.addToFavorites(context);
                            // The change is stored through the channel first, then set on the data
                            // source before the redraw.
                            data.setFavorite(channel, !favorite);
                            refresh();
                        } else {
                            // Focus moves to the channel's row before the event list opens; the
                            // context must be a SplashActivity or this cast throws.
                            setFocusPosition(index);
                            ((SplashActivity) context).showEventList();
                        }
                    }
                }).show();
    }

    private void readFontSize() {
        // Any parse failure, including a missing preference, keeps this default of 2, which gives
        // 15 sp.
        int index = 2;
        try {
            index = Integer.parseInt(new PrefsHelper(getContext()).getPref("epg_font_size"));
        } catch (Exception e) {
            // not set yet: the default size
        }
        // 13 + index sp, converted to pixels by the display metrics; for example, index 2 at a
        // scale of 2.0 gives 30 px.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13 + index,
                getResources().getDisplayMetrics());
        invalidate();
    }

    private int count() {
        return data == null ? 0 : data.getChannelCount();
    }

    private float rowHeight() {
        return textSize * 3;
    }

    private float headerHeight() {
        return textSize * 2;
    }

    private void click(int index) {
        // Sets focus without wrapping; every caller passes an index already inside [0, count).
        focus = index;
        invalidate();
        if (listener != null)
            listener.onChannelChanged(index, data.getChannel(index));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!loading && count() > 0) {
            // Up and down stop at the ends instead of wrapping, even though setFocusPosition would
            // wrap.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && focus > 0) {
                setFocusPosition(focus - 1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focus < count() - 1) {
                setFocusPosition(focus + 1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                click(focus);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps on the header are ignored. The method returns true in every case, so the view
        // consumes all touch events.
        if (event.getAction() == MotionEvent.ACTION_UP && !loading && event.getY() >= headerHeight()) {
            // For example, with textSize 30 the header is 60 and rows are 90; a tap at y = 250
            // with top = 3 gives 3 + 190 / 90 = 5.
            int row = top + (int) ((event.getY() - headerHeight()) / rowHeight());
            // Taps on the empty space below the last channel do nothing.
            if (row < count()) {
                requestFocus();
                click(row);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int text = dark ? Color.WHITE : Color.BLACK;
        int cell = dark ? 0xFF2B2B2B : Color.WHITE;
        int airing = dark ? 0xFF1E4470 : 0xFFBBDEFB;
        int accent = 0xFF1565C0;
        float rowH = rowHeight(), headH = headerHeight(), channelW = textSize * 12, pad = textSize / 3;
        // Pixels per millisecond; with textSize 30 a half hour spans 240 px.
        float msPx = textSize * 8 / HALF_HOUR;
        // The axis starts half an hour ago, so now sits textSize * 8 px right of the channel
        // column.
        long start = System.currentTimeMillis() - HALF_HOUR;
        canvas.drawColor(dark ? 0xFF121212 : 0xFFE8E8E8);
        paint.setTextSize(textSize);
        paint.setColor(text);
        canvas.drawText(EpgLoader.formatDayOfWeek(start), pad, headH - pad, paint);
        // The first tick is the next multiple of HALF_HOUR after start, and a start exactly on a
        // boundary is skipped by the + 1. Ticks stop before the right edge.
        for (long t = (start / HALF_HOUR + 1) * HALF_HOUR; channelW + (t - start) * msPx < getWidth(); t += HALF_HOUR) {
            float x = channelW + (t - start) * msPx;
            canvas.drawLine(x, headH - pad, x, headH, paint);
            canvas.drawText(DateFormat.format("HH:mm", t).toString(), x + pad / 2, headH - pad, paint);
        }
        // At least 1, so the scroll logic below still works when the view is shorter than one row.
        int rows = Math.max(1, (int) ((getHeight() - headH) / rowH));
        // Scrolls only as far as needed; for example, rows = 5, top = 0 and focus = 7 set top to
        // 3, showing rows 3 to 7.
        if (focus < top)
            top = focus;
        else if (focus >= top + rows)
            top = focus - rows + 1;
        for (int i = top; i < count() && i < top + rows; i++) {
            Channel channel = data.getChannel(i);
            // The logo is a square of side rowH - 2 * pad, and the text starts just past it.
            float y = headH + (i - top) * rowH, size = rowH - 2 * pad;
            paint.setColor(i == focus ? accent : cell);
            canvas.drawRect(0, y + 1, channelW - 1, y + rowH - 1, paint);
            Bitmap logo = logo(channel);
            if (logo != null)
                canvas.drawBitmap(logo, null, new RectF(pad, y + pad, pad + size, y + pad + size), paint);
            paint.setColor(i == focus ? Color.WHITE : text);
            canvas.save();
            // The clip stops long numbers or names from spilling into the programme area.
            canvas.clipRect(0, y, channelW - 1, y + rowH);
            canvas.drawText(String.valueOf(channel.getNumber()), size + 2 * pad, y + rowH / 2 - pad / 2, paint);
            canvas.drawText(String.valueOf(channel.getName()), size + 2 * pad, y + rowH / 2 + textSize, paint);
            canvas.restore();
            List<Program> programs = data.getPrograms(i);
            for (int j = 0; programs != null && j < programs.size(); j++) {
                Program program = programs.get(j);
                // Bars are clamped to the visible axis. A programme that started before the axis
                // begins at the channel column; one running past the right edge ends at the view's
                // width.
                float x0 = Math.max(channelW, channelW + (program.getStartTime() - start) * msPx);
                float x1 = Math.min(getWidth(), channelW + (program.getEndTime() - start) * msPx);
                // Skips bars under 2 px wide, including programmes wholly off-axis, where x1 is
                // below x0.
                if (x1 - x0 < 2)
                    continue;
                paint.setColor(program.isAiring() ? airing : cell);
                canvas.drawRect(x0 + 1, y + 1, x1 - 1, y + rowH - 1, paint);
                paint.setColor(text);
                canvas.save();
                canvas.clipRect(x0 + 1, y, x1 - 1, y + rowH);
                canvas.drawText(String.valueOf(program.getTitle()), x0 + pad, y + rowH / 2 + textSize / 3, paint);
                canvas.restore();
            }
            // The focus border is drawn after the bars so it stays on top. The style and width are
            // restored afterwards because the paint is shared across the whole draw.
            if (i == focus) {
                paint.setColor(accent);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(pad / 2);
                canvas.drawRect(1, y + 1, getWidth() - 1, y + rowH - 1, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0);
            }
        }
        if (loading) {
            // Drawn last, so it covers the header and every row.
            canvas.drawColor(0xAA000000);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Loading...", getWidth() / 2f, getHeight() / 2f, paint);
            // Reset because every other drawText on the shared paint assumes left alignment.
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * The channel's logo once loaded; each URL is requested once.
     */
    private Bitmap logo(Channel channel) {
        final String url;
        try {
            // A NullPointerException from getLogoUrl is treated as having no logo.
            url = channel.getLogoUrl();
        } catch (NullPointerException e) {
            return null; // a channel without a logo URL
        }
        // A URL is marked as requested even if its load later fails, so a failed logo is not
        // requested again and stays null.
        if (!requested.containsKey(url)) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Storing the bitmap and invalidating lets the next onDraw paint it.
                    logos.put(url, bitmap);
                    invalidate();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            requested.put(url, target);
            // Passes the row height for both the width and the height.
            EpgLoader.loadImage(getContext(), url, (int) rowHeight(), (int) rowHeight(), target);
        }
        return logos.get(url);
    }
}
