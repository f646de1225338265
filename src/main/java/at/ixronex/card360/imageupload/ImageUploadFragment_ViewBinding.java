/*
 * Wires ImageUploadFragment's annotated fields and click methods to the views of an inflated
 * layout. The constructor looks up each view by id, stores it in the fragment's fields and sets
 * click listeners that call the fragment's handlers. unbind reverses this, so the fragment and its
 * views can be released.
 */
package at.ixronex.card360.imageupload;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ImageUploadFragment_ViewBinding implements Unbinder {
  private ImageUploadFragment target;

  private View viewBtnUseImage;
  private View viewBtnCamera;
  private View viewBtnGallery;

  @UiThread
  public ImageUploadFragment_ViewBinding(final ImageUploadFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the layout lacks the id, so the layout must contain every one
    // of these views.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    View view;
    // The use-image button is both a field and a click target, so it is looked up once as a plain
    // view and then cast to Button.
    view = Utils.findRequiredView(source, R.id.btn_use_image, "field 'useImageBtn' and method 'onClickedUseImage'");
    target.useImageBtn = Utils.castView(view, R.id.btn_use_image, "field 'useImageBtn'", Button.class);
    viewBtnUseImage = view;
    // The debouncing listener ignores a click that follows right after another, so a fast double
    // tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedUseImage();
      }
    });
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    view = Utils.findRequiredView(source, R.id.btn_camera, "method 'onClickedCamera'");
    viewBtnCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery, "method 'onClickedGallery'");
    viewBtnGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedGallery();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageUploadFragment target = this.target;
    // A second unbind throws, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imageView = null;
    target.useImageBtn = null;
    target.progress = null;

    viewBtnUseImage.setOnClickListener(null);
    viewBtnUseImage = null;
    viewBtnCamera.setOnClickListener(null);
    viewBtnCamera = null;
    viewBtnGallery.setOnClickListener(null);
    viewBtnGallery = null;
  }
}
