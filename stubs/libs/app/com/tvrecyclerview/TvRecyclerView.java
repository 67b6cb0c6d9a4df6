/*
 * Stand-in for the TvRecyclerView library (no registry here serves it): a RecyclerView for remote
 * control navigation with the members the two galleries call. The focused item is the selected
 * one: it is scaled by the selected scale and reported to the OnItemStateListener, and the
 * centre/enter key on it is reported as an item click.
 */
package app.com.tvrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TvRecyclerView extends RecyclerView {

    public interface OnItemStateListener {
        void onItemViewClick(View itemView, int position);

        void onItemViewFocusChanged(boolean gainFocus, View itemView, int position);
    }

    private float selectedScale = 1f;
    private int selectedPosition;
    private View nextFocusView;
    private OnItemStateListener itemStateListener;

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedScale(float scale) {
        selectedScale = scale;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The item that the key being handled moves the focus to inside the grid, or null at an edge. */
    public View getNextFocusView() {
        return nextFocusView;
    }

    /** Selects the item at the position and gives it the focus when it is laid out. */
    public void setItemSelected(int position) {
        selectedPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null) holder.itemView.requestFocus();
    }

    public void setOnItemStateListener(OnItemStateListener listener) {
        itemStateListener = listener;
    }

    /** Room around the items, left unclipped so the scaled selected item is shown whole. */
    public void setSelectPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        setClipToPadding(false);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                int position = getChildAdapterPosition(view);
                float scale = hasFocus ? selectedScale : 1f;
                view.setScaleX(scale);
                view.setScaleY(scale);
                if (hasFocus) selectedPosition = position;
                if (itemStateListener != null) itemStateListener.onItemViewFocusChanged(hasFocus, view, position);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focused = getFocusedChild();
        int direction = 0;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = FOCUS_RIGHT; break;
            case KeyEvent.KEYCODE_DPAD_UP: direction = FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (focused != null && itemStateListener != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        itemStateListener.onItemViewClick(focused, getChildAdapterPosition(focused));
                    }
                    return true;
                }
                break;
        }
        nextFocusView = direction == 0 || focused == null ? null
                : FocusFinder.getInstance().findNextFocus(this, findFocus(), direction);
        return super.dispatchKeyEvent(event);
    }
}
