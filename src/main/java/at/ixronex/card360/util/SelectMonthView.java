package at.ixronex.card360.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import at.ixronex.card360.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month picker: the month and year between a back arrow on the left and a forward arrow on the
 * right. It starts at the current month. A tap on the left quarter goes one month back, a tap on
 * the right quarter one month on, and each step is reported to the OnDateChangeCallback.
 */
public class SelectMonthView extends View {

    private final Calendar month = Calendar.getInstance();
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDateChangeCallback onDateChangeCallback;

    public SelectMonthView(Context context) {
        this(context, null);
    }

    public SelectMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.dark_grey));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        setClickable(true);
    }

    public void setOnDateChangeCallback(OnDateChangeCallback onDateChangeCallback) {
        this.onDateChangeCallback = onDateChangeCallback;
    }

    /**
     * The shown month, as in Calendar.MONTH (0 = January).
     */
    public int getMonth() {
        return month.get(Calendar.MONTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText("\u2039", getWidth() / 8f, baseline, paint);
        canvas.drawText(labelFormat.format(month.getTime()), getWidth() / 2f, baseline, paint);
        canvas.drawText("\u203A", getWidth() * 7 / 8f, baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() < getWidth() / 4f) {
                changeMonth(-1);
            } else if (event.getX() > getWidth() * 3 / 4f) {
                changeMonth(1);
            }
        }
        return super.onTouchEvent(event);
    }

    private void changeMonth(int step) {
        month.add(Calendar.MONTH, step);
        invalidate();
        if (onDateChangeCallback == null) {
            return;
        }
        if (step < 0) {
            onDateChangeCallback.onPreviousMonthClick();
        } else {
            onDateChangeCallback.onNextMonthClick();
        }
    }

    public interface OnDateChangeCallback {
        void onPreviousMonthClick();

        void onNextMonthClick();
    }
}
