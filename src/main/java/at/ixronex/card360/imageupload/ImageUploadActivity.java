/*
 * Hosts the image upload screen. It reads an optional card number from the starting intent and
 * places ImageUploadFragment in the container. Activity results and permission answers are
 * forwarded to that fragment, which hands them to its presenter. The crop screen later replaces
 * the fragment in the same container.
 */
package at.ixronex.card360.imageupload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import at.ixronex.card360.R;
import at.ixronex.card360.crop.CropFragment;

public class ImageUploadActivity extends AppCompatActivity {

  /**
   * Intent extra key used both to pass the card number in and to return it in the result intent.
   */
  public static String CARD_NUMBER_ID = "CardNumberId";

  private ImageUploadFragment fragment;
  private CropFragment cropFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_upload);

    // A missing extra becomes an empty string, so the fragment and presenter get no null card
    // number from here.
    String cardNumber = getIntent().getStringExtra(CARD_NUMBER_ID) == null ? "" : getIntent().getStringExtra(CARD_NUMBER_ID);

    fragment = ImageUploadFragment.newInstance(cardNumber);

    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.container, fragment)
      .commit();

  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Passed on by hand so the presenter's image picker sees results of requests started through
    // this activity.
    fragment.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The image picker asks through this activity, so its answer reaches it only through the fragment.
    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Put on the back stack, so Back pops the crop screen and restores the upload fragment.
   */
  public void addCropFragment(Uri imageUri, CropFragment.CropImageCallback callback) {
    cropFragment = CropFragment.newInstance(imageUri, callback);
    // - Switch out fragments
    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.container, cropFragment)
      .addToBackStack("ImageUploadBackstack")
      .commit();
  }
}
