// Stand-in for the rounded-button library: a plain Button.
package life.sabujak.roundedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundedButton extends Button {
    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
