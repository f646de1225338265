package at.ixronex.card360.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of buttons on the control screen. ControlFragment turns it by 90 degrees, so it runs
 * down the right screen edge as a column.
 */
public class RotatedButtons extends LinearLayout {

    public RotatedButtons(Context context) {
        super(context);
    }

    public RotatedButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
