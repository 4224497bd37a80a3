/*
 * Runs a capture flow on one camera: onResume opens it once the CAMERA permission is granted, the
 * preview starts when both the camera and the TextureView's surface exist, and onPause releases
 * it. A capture decodes the JPEG into a mutable bitmap shown in BlurImageView, and
 * setPreviewing(false) locks the pager and takes over the back button until returnToPreview undoes
 * it. The send button writes the blurred bitmap to a Moment file and starts UploadMomentActivity
 * with the repeat and seconds settings, and a cancelled upload brings the preview back. The camera
 * field is the shared state; it is set only between openCamera and onPause, and most callers check
 * it for null.
 */
package com.brasavo.blurry;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import java.io.File;
import java.io.IOException;

/**
 * Page 1 of the main pager: previews the camera, captures a photo to blur by touch, then saves it
 * and hands it to UploadMomentActivity.
 */
public class CameraPreviewFragment extends Fragment implements TextureView.SurfaceTextureListener {

    /**
     * Arguments key for the camera id, which openCamera reads on each open.
     */
    private static final String ARG_CAMERA_ID = "CAMERA_ID";
    /**
     * Request codes that tell the permission result and the upload result apart in their
     * callbacks.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 2;
    private static final int UPLOAD_MOMENT_REQUEST = 3;

    private AutoFitTextureView textureView;
    private BlurImageView blurView;
    private View captureButton;
    private View momentControls;
    private CheckBox repeatableBox;
    private NumberPicker secondsPicker;
    /**
     * Null whenever the camera is not held: set by openCamera, cleared in onPause.
     */
    private Camera camera;

    /**
     * @param cameraId The id of the camera to open.
     */
    public static CameraPreviewFragment newInstance(final int cameraId) {
        // The id goes into the arguments bundle rather than a field, because the framework
        // recreates fragments with the no-argument constructor and restores only their arguments.
        final CameraPreviewFragment fragment = new CameraPreviewFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_CAMERA_ID, cameraId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.camera_preview, container, false);
        textureView = (AutoFitTextureView) view.findViewById(R.id.texture);
        blurView = (BlurImageView) view.findViewById(R.id.blur_view);
        captureButton = view.findViewById(R.id.capture_button);
        momentControls = view.findViewById(R.id.moment_controls);
        repeatableBox = (CheckBox) view.findViewById(R.id.repeatable);
        secondsPicker = (NumberPicker) view.findViewById(R.id.display_seconds);
        // The picker allows 1 to 10 seconds and starts at 5; saveMoment sends its value as the
        // display time.
        secondsPicker.setMinValue(1);
        secondsPicker.setMaxValue(10);
        secondsPicker.setValue(5);

        // The listener lets the preview start when the surface appears after the camera has
        // already been opened.
        textureView.setSurfaceTextureListener(this);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMoment();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a permission revoked while paused is asked for again; the
        // answer arrives in onRequestPermissionsResult.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // A denied or empty result leaves the camera closed until the next resume asks again. The
        // isResumed check keeps the camera from being opened after onPause has already run, when
        // nothing would release it.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // The camera is shared with other apps, so it is held only while this page runs.
        if (camera != null) {
            // Clearing the field lets openCamera open the camera again on the next resume and
            // makes the other methods see that no camera is held.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void openCamera() {
        // Resume and a permission result can both call this, so an already open camera is kept
        // rather than opened twice.
        if (camera == null) {
            camera = Camera.open(getArguments().getInt(ARG_CAMERA_ID));
            // The camera reports its size in landscape; the page is shown upright.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            // For example, a 1920x1080 preview is passed as 1080 and 1920.
            textureView.setAspectRatio(size.height, size.width);
            // If the surface is not ready yet, onSurfaceTextureAvailable starts the preview later,
            // so either order of camera open and surface creation ends with a running preview.
            if (textureView.isAvailable()) {
                startPreview(textureView.getSurfaceTexture());
            }
        }
    }

    private void startPreview(final SurfaceTexture texture) {
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException ioe) {
            // A failure is only logged; the page shows no preview and no alert.
            AppUtils.logException("Failed to start the camera preview.", ioe);
        }
    }

    private void takePicture() {
        if (camera != null) {
            // Only the JPEG callback is given, with no shutter or raw callback. The camera stops
            // its preview when it takes a picture, which leaves the live view frozen while the
            // capture is shown.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, final Camera cam) {
                    showCapture(data);
                }
            });
        }
    }

    /**
     * Shows the captured JPEG for blurring; swipes are off and back returns to the preview.
     */
    private void showCapture(final byte[] data) {
        Bitmap bitmap = null;
        // Null or empty data skips decoding and falls through to the error path below.
        if (data != null && data.length > 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // BlurImageView draws the blur into the bitmap itself.
            options.inMutable = true;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        // The picture stopped the preview, so it is restarted here; setPreviewing was not called,
        // so swiping and back still work as in preview.
        if (bitmap == null) {
            AppUtils.showAlert(getActivity(), getString(R.string.capture_error), null, null);
            startPreview(textureView.getSurfaceTexture());
            return;
        }

        blurView.setBitmap(bitmap);
        blurView.setBlurEnabled(true);
        blurView.setForceDraw(true);
        blurView.setVisibility(View.VISIBLE);
        momentControls.setVisibility(View.VISIBLE);
        // Hiding the capture button keeps a second capture from starting while the photo is being
        // blurred.
        captureButton.setVisibility(View.GONE);
        blurView.invalidate();

        setPreviewing(false);
    }

    /**
     * Leaves the captured photo and goes back to the live preview.
     */
    private void returnToPreview() {
        // Undoes showCapture step by step. When this runs from onActivityResult, the camera has
        // been released by onPause and that result arrives before onResume, so the null check
        // skips the restart and openCamera starts the preview later.
        blurView.setBlurEnabled(false);
        blurView.setVisibility(View.GONE);
        momentControls.setVisibility(View.GONE);
        captureButton.setVisibility(View.VISIBLE);
        setPreviewing(true);
        if (camera != null) {
            startPreview(textureView.getSurfaceTexture());
        }
    }

    private void setPreviewing(final boolean previewing) {
        // Assumes the host is MainActivity and its layout has a CustomSwipeableViewPager with the
        // pager id.
        final MainActivity activity = (MainActivity) getActivity();
        ((CustomSwipeableViewPager) activity.findViewById(R.id.pager)).setSwipeEnabled(previewing);
        // A null listener gives back its usual behaviour; while a photo is shown, back instead
        // calls returnToPreview.
        activity.setBackPressListener(previewing ? null : new ActionCallback() {
            @Override
            public void onCompleted() {
                returnToPreview();
            }
        });
    }

    /**
     * Saves the blurred photo as a JPEG Moment file and starts its upload.
     */
    private void saveMoment() {
        // A null file means no storage was available; the captured photo stays on screen.
        final File file = AppUtils.createMomentFile(getActivity(), false);
        if (file == null) {
            AppUtils.showAlert(getActivity(), getString(R.string.storage_error), null, null);
            return;
        }
        try {
            // The bitmap already holds the blur, so the JPEG written is the blurred photo. On
            // failure the photo stays on screen and send can be pressed again.
            AppUtils.writeFile(file, AppUtils.bitmapToJpegBytes(blurView.getBitmap()));
        } catch (IOException ioe) {
            AppUtils.logException("Failed to save the Moment.", ioe);
            AppUtils.showAlert(getActivity(), getString(R.string.save_error), null, null);
            return;
        }

        // The photo is passed by file path rather than as bytes, and the checkbox and picker are
        // read only now, at send time.
        final Intent intent = new Intent(getActivity(), UploadMomentActivity.class);
        intent.putExtra("UPLOAD_MOMENT_TYPE", false);
        intent.putExtra("UPLOAD_MOMENT_FILE_PATH", file.getAbsolutePath());
        intent.putExtra("UPLOAD_MOMENT_IS_REPEATABLE", repeatableBox.isChecked());
        intent.putExtra("UPLOAD_MOMENT_TIME_DISPLAYED", secondsPicker.getValue());
        // The result comes back in onActivityResult under this request code.
        startActivityForResult(intent, UPLOAD_MOMENT_REQUEST);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The upload page was left without uploading: back to the preview.
        if (requestCode == UPLOAD_MOMENT_REQUEST && resultCode == Activity.RESULT_CANCELED) {
            returnToPreview();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture texture, final int width, final int height) {
        // The camera is still null when the surface appears before the permission is granted;
        // openCamera then starts the preview itself.
        if (camera != null) {
            startPreview(texture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture texture, final int width, final int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture texture) {
        // Returning true hands the release of the SurfaceTexture to the TextureView.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture texture) {
    }
}
