/*
 * A text view whose two constructors both apply the bold font from the app's assets, so views
 * inflated from layouts and views made in code look the same.
 */
package at.ixronex.card360.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's bold font, fonts/BloggerSans-Bold.ttf from the assets.
 */
public class CustomTextViewBloggerSansBold extends AppCompatTextView {

    private static final String FONT = "fonts/BloggerSans-Bold.ttf";

    public CustomTextViewBloggerSansBold(Context context) {
        this(context, null);
    }

    public CustomTextViewBloggerSansBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each new view reads the font file from the assets again, since no Typeface is kept
        // between views.
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
    }
}
