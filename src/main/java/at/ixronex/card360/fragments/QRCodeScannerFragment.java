package at.ixronex.card360.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.dialog.AhaDialog;
import at.ixronex.card360.models.Quest;
import at.ixronex.card360.requests.QRCodeVerificationRequest;

import com.google.android.gms.vision.barcode.Barcode;
import com.melvitra.android.library.CameraSourcePreview;
import com.melvitra.android.library.ScannerUtils;

import java.util.Collections;

/**
 * The scanner page of the rewards and quests tab: it reads a quest's QR code with the camera and
 * sends it for verification. A verified quest is opened like a quest from the list, through the
 * hosting tab; an error is shown in a dialog, after which scanning goes on.
 */
public class QRCodeScannerFragment extends Fragment implements QRCodeVerificationRequest.Listener {

    private static final String TAG = "QRCodeScannerFragment";

    private final ScannerUtils scannerUtils = new ScannerUtils();
    private CameraSourcePreview preview;
    private View progress;
    /**
     * The camera reports a code for as long as it stays in view, so detections are dropped while
     * one code is being verified, and a code that was verified is not sent again.
     */
    private boolean handlesCurrentlyCode;
    private String lastVerifiedCode;
    private String currentCode;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Barcode) {
                barcodeDetected((Barcode) msg.obj);
            }
        }
    };

    public static QRCodeScannerFragment newInstance() {
        return new QRCodeScannerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_scanner, container, false);
        preview = view.findViewById(R.id.preview);
        progress = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager marks only the selected page as visible to the user.
        if (getUserVisibleHint()) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scannerUtils.stopPreview();
    }

    /**
     * Starts the camera once the view exists and the camera permission is held; the hosting tab
     * asks for the permission.
     */
    public void startPreview() {
        if (preview == null || getActivity() == null
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        scannerUtils.setPreview(preview);
        scannerUtils.createCameraSource(getActivity(), handler);
        scannerUtils.startCameraSource(getActivity());
    }

    public void releasePreview() {
        scannerUtils.releasePreview();
    }

    private void barcodeDetected(Barcode barcode) {
        Log.v(TAG, "[barcodeDetected] barcode: " + barcode.rawValue);
        if (handlesCurrentlyCode || barcode.rawValue == null || barcode.rawValue.equals(lastVerifiedCode)) {
            return;
        }
        handlesCurrentlyCode = true;
        currentCode = barcode.rawValue;
        progress.setVisibility(View.VISIBLE);
        QRCodeVerificationRequest.send(this, currentCode);
    }

    /**
     * The hosting tab opens the quest's page; the code counts as the user's check-in.
     */
    @Override
    public void onQRCodeVerified(final Quest quest) {
        handler.post(() -> {
            lastVerifiedCode = currentCode;
            handlesCurrentlyCode = false;
            if (progress != null) progress.setVisibility(View.GONE);
            if (getParentFragment() instanceof QuestsFragment.OnItemButtonClickListener && quest != null) {
                ((QuestsFragment.OnItemButtonClickListener) getParentFragment()).onClickIWantItInQuest(quest.getDetailLink(), quest.getTitle(), quest.getId(), true);
            }
        });
    }

    @Override
    public void onQRVerificationError(final String errorMessage) {
        handler.post(() -> showError(errorMessage));
    }

    @Override
    public void onConnectionError() {
        handler.post(() -> showError(getContext() != null ? getString(R.string.offline_message) : null));
    }

    private void showError(String message) {
        if (progress != null) progress.setVisibility(View.GONE);
        if (getContext() == null || !isAdded()) {
            handlesCurrentlyCode = false;
            return;
        }
        // Scanning goes on once the dialog is closed.
        AhaDialog.createDialog(getString(R.string.error_dialog), message, Collections.singletonList(getString(R.string.ok)), false,
                buttonText -> handlesCurrentlyCode = false)
                .show(getChildFragmentManager(), "QRCodeVerificationError");
    }
}
