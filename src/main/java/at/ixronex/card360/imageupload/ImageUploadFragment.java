/*
 * Shows the image upload screen: a cancel action, an image preview, camera and gallery buttons, a
 * use-image button and a progress indicator. Clicks and forwarded results go to the shared
 * ImageUploadPresenter, which calls back through the view methods. The presenter is attached on
 * resume and detached on pause, so its callbacks reach this fragment only while it is resumed.
 * Both cancelling and a confirmed upload finish the activity with the card number in the result
 * intent.
 */
package at.ixronex.card360.imageupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.crop.CropFragment;
import at.ixronex.card360.dialog.AhaDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageUploadFragment extends Fragment implements ImageUploadContract.View {

  @BindView(R.id.toolbar)
  protected Toolbar toolbar;

  @BindView(R.id.image)
  protected ImageView imageView;

  @BindView(R.id.btn_use_image)
  protected Button useImageBtn;

  @BindView(R.id.progress)
  protected View progress;

  /**
   * Taken once, from the shared instance, when the fragment is built; after onDestroy resets that
   * instance, the next fragment gets a fresh presenter.
   */
  private final ImageUploadContract.Presenter presenter = ImageUploadPresenter.getInstance();
  private String cardNumber;

  /**
   * The card number goes to this fragment for the result intent and to the presenter for the
   * upload.
   */
  public static ImageUploadFragment newInstance(String cardNumber) {

    ImageUploadFragment mFragment = new ImageUploadFragment();
    mFragment.cardNumber = cardNumber;
    mFragment.presenter.setCardNumber(cardNumber);
    return mFragment;

  }

  @Override
  public void onResume() {
    super.onResume();
    // Attaching first lets takeView size the preview and replay any image; the picker is then
    // rebuilt for the current activity.
    presenter.takeView(this);
    presenter.createImagePicker(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Results that arrive while the camera, gallery or crop screen covers this fragment find no
    // view in the presenter.
    presenter.dropView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenter.destroyMe();
  }


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_image_upload, container, false);
    ButterKnife.bind(this, view);

    setupToolbar();

    // Without this, onCreateOptionsMenu is not called and the cancel action does not appear.
    setHasOptionsMenu(true);

    return view;
  }

  private void setupToolbar() {
    if (getActivity() instanceof AppCompatActivity) {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.image_upload_title);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_image_upload, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_cancel) {
      String yes = getString(R.string.image_upload_cancel_yes);
      String no = getString(R.string.image_upload_cancel_no);
      List<String> buttonTitles = new ArrayList<>();
      buttonTitles.add(yes);
      buttonTitles.add(no);
      AhaDialog.createDialog(
        getString(R.string.image_upload_cancel_title),
        getString(R.string.image_upload_cancel_description),
        buttonTitles, true,
        button -> {
          // Buttons are matched by title, so the yes and no strings must differ; any other button
          // does nothing here.
          if (button.equals(yes)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(ImageUploadActivity.CARD_NUMBER_ID, cardNumber);
            // The fragment may be detached by the time the dialog answers, and finishing is then
            // skipped.
            if (getActivity() != null) {
              getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
              getActivity().finish();
            }
          }
        })
        .show(getChildFragmentManager(), "CancelDialog");
      return true;
    }


    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setImage(Uri uri) {
    Picasso.get().load(uri).into(imageView);
    useImageBtn.setEnabled(true);
  }

  @Override
  public void setImage(Bitmap bitmap) {
    imageView.setImageBitmap(bitmap);
    useImageBtn.setEnabled(true);
  }

  /**
   * Example: a screen 1080 pixels wide with ratio 2:3 gives width 1080 / 2 = 540 and height (540 /
   * 2) * 3 = 810. Integer division drops remainders at each step, and a ratioX of zero throws.
   */
  @Override
  public void changeSizeOfImageView(int ratioX, int ratioY) {
    android.view.ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    layoutParams.width = displayMetrics.widthPixels / ratioX;
    layoutParams.height = (layoutParams.width / ratioX) * ratioY;
    imageView.setLayoutParams(layoutParams);
  }

  @Override
  public void openCrop(Uri uri, CropFragment.CropImageCallback callback) {
    // Only ImageUploadActivity can host the crop screen; in any other host the request is ignored.
    if (getActivity() instanceof ImageUploadActivity) {
      ((ImageUploadActivity) getActivity()).addCropFragment(uri, callback);
    }
  }

  @Override
  public void showInformationToImageControl() {
    // After a successful upload the user must confirm, and the button closes the screen with
    // RESULT_OK and the card number.
    AhaDialog.createDialog(
      getString(R.string.image_upload_control_title),
      getString(R.string.image_upload_control_description),
      getString(R.string.image_upload_ok), true, null, button -> {

        Intent returnIntent = new Intent();
        returnIntent.putExtra(ImageUploadActivity.CARD_NUMBER_ID, cardNumber);
        if (getActivity() != null) {
          getActivity().setResult(Activity.RESULT_OK, returnIntent);
          getActivity().finish();
        }
      })
      .show(getChildFragmentManager(), "SuccessDialog");
  }

  @Override
  public void showImageUploadFailed(Integer errorCode) {
    Toast.makeText(getContext(), getString(R.string.vvv_image_upload_failed, errorCode), Toast.LENGTH_LONG).show();
  }

  @Override
  public void showProgress() {
    progress.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgress() {
    progress.setVisibility(View.GONE);
  }

  @OnClick(R.id.btn_camera)
  void onClickedCamera() {
    // come back in open camera if permissions are ok
    presenter.openCamera();
  }


  @OnClick(R.id.btn_gallery)
  void onClickedGallery() {
    // come back in open gallery if permissions are ok
    presenter.openGallery();
  }

  @OnClick(R.id.btn_use_image)
  void onClickedUseImage() {
    Toast.makeText(this.getContext(), "Upload image", Toast.LENGTH_SHORT).show();
    presenter.useImage();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    presenter.onResult(requestCode, resultCode, data);
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The dispatcher reruns a camera or gallery click whose permission was just granted, and the
    // presenter's image picker also receives the answer to its own requests.
    ImageUploadFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    presenter.onRequestPermissionResult(requestCode, permissions, grantResults);
  }

}
