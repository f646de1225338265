package at.ixronex.card360.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the regular weight of the app's text, beside the bold CustomTextViewBloggerSansBold.
 */
public class CustomTextViewRegular extends AppCompatTextView {

    public CustomTextViewRegular(Context context) {
        this(context, null);
    }

    public CustomTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }
}
