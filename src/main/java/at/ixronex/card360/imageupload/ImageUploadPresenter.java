/*
 * Drives the upload from picking to sending. The image picker hands a picked URI to the crop
 * screen, and the cropped bitmap is kept as finalImage. useImage then sends it as a multipart JPEG
 * with the card number and device id through UploadPicture. All state sits in the static instance,
 * so it outlasts view detach and the camera, gallery and crop screens until destroyMe drops that
 * reference.
 */
package at.ixronex.card360.imageupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import at.ixronex.card360.crop.CropFragment;
import at.ixronex.card360.domain.vvvcard.UploadPicture;
import at.ixronex.card360.util.AppUtil;
import at.ixronex.card360.util.ImageUploadUtil;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;
import com.myhexaville.smartimagepicker.ImagePicker;

public class ImageUploadPresenter implements ImageUploadContract.Presenter {

  private String TAG = "ImageUploadPresenter";
  ImageUploadContract.View view;
  private final int RATIO_X = 2;
  private final int RATIO_Y = 3;

  private Uri image;
  private String cardNumber;

  private ImagePicker imagePicker;
  private Uri croppedImage;
  Bitmap finalImage;

  public static ImageUploadPresenter instance = null;

  /**
   * Creates the presenter lazily; after destroyMe the next call builds a new one with empty state.
   */
  public static ImageUploadPresenter getInstance() {
    if (instance == null) {
      instance = new ImageUploadPresenter();
    }

    return instance;
  }

  @Override
  public void openGallery() {
    // Progress is shown before the picker opens, and takeView hides it when the fragment returns.
    view.showProgress();
    if (imagePicker != null)
      imagePicker.choosePicture(false);
  }

  @Override
  public void openCamera() {
    view.showProgress();
    if (imagePicker != null)
      imagePicker.openCamera();

  }


  @Override
  public void createImagePicker(Activity activity) {

    // A picked image goes straight to cropping if a view is attached; otherwise its URI waits in
    // image for the next takeView.
    imagePicker = new ImagePicker(activity, null, imageUri -> {
      // open crop fragment
      if (view != null) {
        view.openCrop(imageUri, new CropFragment.CropImageCallback() {
          @Override
          public void setCroppedImage(Uri imageUri) {
          }

          @Override
          public void setCroppedImage(Bitmap bitmap) {
            // The crop screen has replaced the upload fragment, so the view may be null here;
            // takeView then shows finalImage on return.
            finalImage = bitmap;
            if (view != null) {
              view.setImage(bitmap);
            }
          }
        });
      } else {
        image = imageUri;
      }
    });


  }

  @Override
  public void useImage() {
    view.showProgress();
    UploadPicture.RequestValues values =
      new UploadPicture.RequestValues(cardNumber, AppUtil.getDeviceId(),
        ImageUploadUtil.setupFileMultipartBody(finalImage, cardNumber + "_" + System.currentTimeMillis() + ".jpeg"));

    UseCaseHandler.getInstance().execute(new UploadPicture(), values,
      new UseCase.UseCaseCallback<UploadPicture.ResponseValues>() {
        @Override
        public void onSuccess(UploadPicture.ResponseValues response) {
          // If the view detached before the answer, the outcome is not shown, and the next
          // takeView resets the progress.
          if (view == null) return;
          view.hideProgress();
          view.showInformationToImageControl();
        }

        @Override
        public void onError(UploadPicture.ResponseValues response) {
          if (view == null) return;
          view.hideProgress();
          // show toast for errors.
          view.showImageUploadFailed(response.errorCode);
        }
      });
  }


  @Override
  public void takeView(ImageUploadContract.View view) {
    this.view = view;

    // Every attach resizes the preview to 2:3 and clears any progress left from the picker or an
    // upload.
    this.view.changeSizeOfImageView(RATIO_X, RATIO_Y);
    this.view.hideProgress();

    // A waiting URI comes first; its crop result clears image, so the next attach shows finalImage
    // instead.
    if (image != null) {
      view.openCrop(image, new CropFragment.CropImageCallback() {
        @Override
        public void setCroppedImage(Uri imageUri) {
        }

        @Override
        public void setCroppedImage(Bitmap bitmap) {
          image = null;
          finalImage = bitmap;
        }
      });

    } else if (finalImage != null) {
      view.setImage(finalImage);
    } else if (croppedImage != null) {
      view.setImage(croppedImage);
    }
  }


  @Override
  public void dropView() {
    this.view = null;
  }

  @Override
  public void destroyMe() {
    // Only the static reference is cleared, so a fragment still holding this object keeps using
    // it.
    instance = null;
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {
    imagePicker.handleActivityResult(resultCode, requestCode, data);
  }

  @Override
  public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    imagePicker.handlePermission(requestCode, grantResults);
  }

  @Override
  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

}
