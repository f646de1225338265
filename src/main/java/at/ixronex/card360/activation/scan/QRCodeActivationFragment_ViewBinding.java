/*
 * Connects QRCodeActivationFragment to its layout. The constructor looks up the progress and
 * preview views in the inflated source, fails if one is missing, and routes clicks on the back
 * button to onClickedBack through a debouncing listener. unbind clears the two fields and the
 * click listener, and a second call throws.
 */
package at.ixronex.card360.activation.scan;

import android.view.View;

import androidx.annotation.UiThread;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvitra.android.library.CameraSourcePreview;

public class QRCodeActivationFragment_ViewBinding implements Unbinder {
    private QRCodeActivationFragment target;

    private View actionBackView;

    @UiThread
    public QRCodeActivationFragment_ViewBinding(final QRCodeActivationFragment target, View source) {
        this.target = target;

        // The description strings name the field or method used in the error when a view is
        // missing.
        target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", CameraSourcePreview.class);
        View view;
        view = Utils.findRequiredView(source, R.id.action_back, "method 'onClickedBack'");
        actionBackView = view;
        // Repeated taps in quick succession are dropped by the debouncing listener before
        // onClickedBack runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedBack(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        QRCodeActivationFragment target = this.target;
        // target is set to null on the first unbind, so a second call ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progress = null;
        target.preview = null;

        actionBackView.setOnClickListener(null);
        actionBackView = null;
    }
}
