/*
 * Shows QRCodeFragment for one card in a bare activity and reads its QR image back with ZXing. The
 * bitmap's pixels are binarised and decoded, so the test checks the encoded text and not the image
 * itself. It also checks the counter of showings that the fragment stores.
 */
package at.ixronex.card360.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import at.ixronex.card360.R;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.Card;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeFragmentTest {

    @Test
    public void showsTheCardAsQRCodeAndCountsTheShowing() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A card of type card360 with the number 12345.
        QRCodeFragment fragment = QRCodeFragment.newInstance(new Card("card360", "12345"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ImageView image = fragment.getView().findViewById(R.id.iv_qr_code);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, the layout that
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));

        // The text is the type's QR prefix followed by the number: toQRCode turns card360 into
        // 360, which gives 36012345.
        assertEquals("36012345", new QRCodeReader().decode(binary).getText());
        // Showing the code once raises the stored counter to 1.
        assertEquals(1, SharedPreferencesHelper.getQRCodeCounter());
    }
}
