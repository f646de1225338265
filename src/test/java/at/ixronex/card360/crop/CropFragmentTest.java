/*
 * Shows the crop screen in a bare activity on a 600 by 600 picture written to the cache, then
 * confirms the default frame. It checks that both callbacks are fed: the bitmap comes back 400
 * wide and 600 high, a 2:3 portrait cut from the full height, and the URI points to a non-empty
 * file. It also checks that the fragment pops its own back stack entry.
 */
package at.ixronex.card360.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import at.ixronex.card360.R;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    /**
     * Filled by the callbacks and read only after the main looper has run idle.
     */
    private Uri croppedUri;
    private Bitmap croppedBitmap;

    @Test
    public void confirmHandsTheFramedPartInCardPhotoShapeToTheCallbackAndCloses() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "picked.png");
        // A black square is enough, since only the output size and file are checked.
        ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "png", photo);

        // As ImageUploadActivity.addCropFragment shows it.
        CropFragment fragment = CropFragment.newInstance(Uri.fromFile(photo), new CropFragment.CropImageCallback() {
            @Override
            public void setCroppedImage(Uri imageUri) {
                croppedUri = imageUri;
            }

            @Override
            public void setCroppedImage(Bitmap bitmap) {
                croppedBitmap = bitmap;
            }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack("ImageUploadBackstack")
                .commit();
        // Runs the pending commit so the fragment's view exists before the click.
        shadowOf(Looper.getMainLooper()).idle();

        fragment.requireView().findViewById(R.id.btn_crop_confirm).performClick();
        // Runs anything the confirm left on the main looper, such as the back stack pop, before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(croppedBitmap);
        assertEquals(400, croppedBitmap.getWidth());
        assertEquals(600, croppedBitmap.getHeight());
        assertTrue(new File(croppedUri.getPath()).length() > 0);
        // 0 entries: the fragment removed the transaction that was added above.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
