/*
 * Defines the presenter and view of the image upload screen. The view shows images, progress, the
 * crop screen and the upload outcome. The presenter opens the gallery or camera, takes activity
 * and permission results, and uploads the chosen image for the card number given through
 * setCardNumber.
 */
package at.ixronex.card360.imageupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import at.ixronex.card360.crop.CropFragment;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

public interface ImageUploadContract {

  interface View extends BaseView<Presenter> {

    void setImage(Uri uri);
    void setImage(Bitmap bitmap);

    void hideProgress();

    void showProgress();

    /**
     * Takes an aspect ratio as two whole numbers, for example 2 and 3 for a 2:3 preview.
     */
    void changeSizeOfImageView(int ratioX, int ratioY);

    void openCrop(Uri uri, CropFragment.CropImageCallback callback);

    void showInformationToImageControl();

    void showImageUploadFailed(Integer errorCode);
  }

  interface Presenter extends BasePresenter<ImageUploadContract.View> {

    void openGallery();

    void openCamera();

    void createImagePicker(Activity activity);

    void useImage();

    void destroyMe();

    void onResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void setCardNumber(String cardNumber);
  }
}
