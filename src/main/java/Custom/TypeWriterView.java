/*
 * Reveals a string one prefix at a time by posting one timed task per letter to a main-looper
 * handler.
 */
package Custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.TextView;

/**
 * Types its text one letter per delay, with a click sound per letter when withMusic is set.
 */
public class TypeWriterView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long delay = 100;
    private boolean withMusic;

    public TypeWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setWithMusic(boolean withMusic) {
        this.withMusic = withMusic;
    }

    public void typeText(final String text) {
        // Cancels letters still pending from an earlier call, so two texts never interleave.
        handler.removeCallbacksAndMessages(null);
        setText("");
        // Letter i shows at delay*i ms. With delay 100, "abc" shows a, ab and abc at 100, 200 and
        // 300 ms. An empty text posts nothing, and a null text throws.
        for (int i = 1; i <= text.length(); i++) {
            final int length = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setText(text.substring(0, length));
                    // Read when each letter runs, so a change reaches letters still pending.
                    if (withMusic)
                        playSoundEffect(SoundEffectConstants.CLICK);
                }
            }, delay * i);
        }
    }
}
