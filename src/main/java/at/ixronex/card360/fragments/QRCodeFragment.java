/*
 * newInstance stores the card as a Parcelable argument. onCreateView reads it back, builds the QR
 * content and renders it through createQRCode into the image view. It then raises the stored
 * counter by one. Without a card argument the image stays empty and the counter is unchanged.
 */
package at.ixronex.card360.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.Card;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the QR code of a card for a control: the card type's QR prefix followed by the card id,
 * for example "360" and "12345" give "36012345". Each showing is counted.
 */
public class QRCodeFragment extends Fragment {

    private static final String TAG = "QRCodeFragment";
    private static final String KEY_CARD = "card";
    /**
     * This is the requested edge length in pixels. The bitmap size is read from the returned
     * matrix rather than from this constant.
     */
    private static final int QR_CODE_SIZE = 512;

    public static QRCodeFragment newInstance(Card card) {
        QRCodeFragment fragment = new QRCodeFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_CARD, card);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code, container, false);
        Card card = getArguments() != null ? getArguments().getParcelable(KEY_CARD) : null;
        if (card != null) {
            ImageView qrCode = view.findViewById(R.id.iv_qr_code);
            qrCode.setImageBitmap(createQRCode(CardType.toQRCode(card.getType()) + card.getCardId()));
            // The count rises each time the view is created with a card, so a recreated view
            // counts as another showing.
            SharedPreferencesHelper.updateQRCodeCounter(SharedPreferencesHelper.getQRCodeCounter() + 1);
        }
        return view;
    }

    private static Bitmap createQRCode(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Holds one ARGB colour per pixel, row by row at index y * width + x. For a 512 by 512
            // matrix that is 262144 ints.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            Log.e(TAG, "[createQRCode] " + e.getMessage());
            // With a null bitmap, setImageBitmap leaves the image view empty, but the showing is
            // still counted.
            return null;
        }
    }
}
