/*
 * Shows a photo read from the file whose Uri arrives in the fragment arguments, decoded through
 * BitmapDecoder, and hands each button click to the attached context, which must implement
 * Callback. Setup happens in onCreateView, which reads the arguments, sizes the button bar and
 * wires three listeners. An OrientationEventListener then rotates the two buttons and the image as
 * the device turns, and it is enabled in onResume and disabled in onPause. onDestroy recycles
 * whichever bitmap the image view currently displays.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import kotlin.io.ByteStreamsKt;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;

import com.solmetro.gd.file.FileInputStream;
import com.solmetro.utils.R;

import java.io.IOException;

/** User interface for previewing a photo and accepting or discarding it. */
public class PreviewPhotoFragment extends Fragment {
  /**
   * Implemented by the context the fragment is attached to, and each method is called by the
   * matching click listener.
   */
  public interface Callback {
    void onAccept();
    void onDiscard();
    void onClose();
  }

  public static final int INITIAL_ROTATION = 0;

  public ImageView acceptButton;
  public ImageView discardButton;

  public ImageView previewImage;
  public Bitmap photoBitmap;

  public Callback callback;

  // Rounded screen orientation.
  public int orientation;
  /**
   * Angle the buttons were last animated to, kept within 360 by the modulo in
   * onOrientationChanged.
   */
  public int rotationAngle;

  /**
   * Inner class, so it updates the enclosing fragment's orientation, rotationAngle, buttons and
   * image directly.
   */
  public class RotationListener extends OrientationEventListener {
    public int lastOrientation;
    public RotationListener(Context context) {
      super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onOrientationChanged(int orientationEvent) {
      // Skips unknown readings and repeats of the raw value. Since lastOrientation starts at 0, a
      // first reading of exactly 0 is also skipped.
      if (orientationEvent == ORIENTATION_UNKNOWN || orientationEvent == lastOrientation) {
        return;
      }
      lastOrientation = orientationEvent;
      // Raw readings that map to the stored orientation cause no animation or redraw.
      int orientation = CameraController.roundOrientation(orientationEvent);
      int oldOrientation = PreviewPhotoFragment.this.orientation;
      if (oldOrientation != orientation) {
        // Compute the new rotation angle and animate the rotation on applicable views.
        int newDisplayAngle = AppHelpers.computeRotation(
            orientation, oldOrientation, rotationAngle);
        // Each button gets its own RotateAnimation instance rather than sharing one.
        RotateAnimation animation = AppHelpers.createRotateAnimation(
            newDisplayAngle, rotationAngle);
        acceptButton.startAnimation(animation);
        RotateAnimation discardAnimation = AppHelpers.createRotateAnimation(
            newDisplayAngle, rotationAngle);
        discardButton.startAnimation(discardAnimation);

        // Show the photo rotated against the new orientation.
        if (photoBitmap != null) {
        int previewWidth = photoBitmap.getWidth();
        int previewHeight = photoBitmap.getHeight();
        Matrix matrix = new Matrix();
        // The rotation is applied to the unrotated photoBitmap each time, so successive turns do
        // not add up on the displayed image.
        matrix.postRotate(-orientation);
        Bitmap bm = Bitmap.createBitmap(photoBitmap,
            0, 0, previewWidth, previewHeight, matrix, true);
        previewImage.setImageBitmap(bm);
        }
        // Java's remainder keeps the sign, so 450 becomes 90 while -90 stays -90.
        rotationAngle = newDisplayAngle % 360;
        PreviewPhotoFragment.this.orientation = orientation;
      }
    }
  }

  public RotationListener orientationListener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // A context that does not implement Callback gets logged and the ClassCastException is
      // rethrown, so attaching fails.
      callback = (Callback) context;
    } catch (ClassCastException e) {
      AppLog.logInfo(PreviewPhotoFragment.class, "Activity must implement PreviewPhotoFragment.Callback");
      throw e;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View fragmentView = inflater.inflate(
        R.layout.photo_preview_fragment, null);

    previewImage = fragmentView.findViewById(R.id.photo_preview_image);

    Bundle args = getArguments();
    if (args != null) {
      // The "data" argument is a Uri whose path is opened as a file, and try-with-resources closes
      // it after all bytes are read.
      Uri photoUri = args.getParcelable("data");
      if (photoUri != null) {
        byte[] bytes;
        try {
          try (FileInputStream in = new FileInputStream(photoUri.getPath())) {
            bytes = ByteStreamsKt.readBytes(in);
          }
        } catch (IOException e) {
          AppLog.logInfo(PreviewPhotoFragment.class, "Could not read the photo file");
          // An empty array cannot be decoded, so it is not passed to decodeBitmap.
          bytes = new byte[0];
        }
        // If decoding returns null, photoBitmap stays null, which the rotation listener checks
        // before redrawing.
        Bitmap bitmap = bytes.length == 0 ? null : BitmapDecoder.decodeBitmap(bytes);
        if (bitmap != null) {
          photoBitmap = bitmap;
          previewImage.setImageBitmap(bitmap);
        }
      }
    }

    // Set button bar height
    View buttonBar = fragmentView.findViewById(R.id.photo_preview_button_bar);
    if (args != null) {
      // Bundle.getInt returns 0 when the key is missing, so the bar then gets height 0.
      int height = args.getInt("button_bar_height");
      ViewGroup.LayoutParams layoutParams = buttonBar.getLayoutParams();
      layoutParams.height = height;
      buttonBar.setLayoutParams(layoutParams);
    }

    acceptButton = fragmentView.findViewById(R.id.photo_accept_button);
    acceptButton.setOnClickListener(new PreviewAcceptListener(this));

    discardButton = fragmentView.findViewById(R.id.photo_discard_button);
    discardButton.setOnClickListener(new PreviewDiscardListener(this));

    fragmentView.findViewById(R.id.close_preview_button)
        .setOnClickListener(new PreviewCloseListener(this));

    // The listener is created here but enabled only in onResume, and only if it can detect orientation.
    orientationListener = new RotationListener(getActivity());

    return fragmentView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Recycle the bitmap currently displayed in the preview image view.
    Drawable drawable = previewImage.getDrawable();
    // After any turn, the displayed bitmap is the rotated copy made by RotationListener rather
    // than photoBitmap.
    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      Bitmap bitmap = bitmapDrawable.getBitmap();
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // No rotation updates happen after this until onResume enables the listener again.
    orientationListener.disable();
  }

  @Override
  public void onResume() {
    super.onResume();
    // When the sensor cannot report orientation, the listener is never enabled and the buttons and
    // photo keep their initial rotation.
    if (orientationListener.canDetectOrientation()) {
      orientationListener.enable();
    }
  }
}
