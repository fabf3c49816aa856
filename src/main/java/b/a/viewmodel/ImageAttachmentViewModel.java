/*
 * Starts a single image-attachment load and exposes it as LiveData holding an ImageTarget. On the
 * first call, loadAttachment reads the attachment's local id and name from the presenter's intent,
 * so the presenter must be a ViewRequestIntent. It builds an ImageViewModel over the attachment
 * table and file storage, executes it with the target's callback and publishes the target. Later
 * calls return the same LiveData without reloading. When the ViewModel is cleared, the held
 * value's perform() runs.
 */
package b.a.viewmodel;

import android.content.Intent;

import androidx.lifecycle.LiveData;

import app.gcs2.ServiceLocator;
import app.attachment.db.AttachmentTable;
import app.imageviewer.FileStreamSource;
import app.imageviewer.ImageTarget;
import app.imageviewer.ImageViewModel;
import app.imageviewer.ViewRequestIntent;
import app.io.FileStorage;
import app.viewmodel.Holder;
import app.viewmodel.Presenter;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ImageAttachmentViewModel<P extends Holder> extends ViewModel {

  public Presenter<P> presenter;
  public MutableLiveData<P> liveData;

  public ImageAttachmentViewModel(Presenter<P> presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onCleared() {
    P holder = liveData.getValue();
    if (holder != null) {
      holder.perform();
    }
  }

  public LiveData<P> loadAttachment() {
    if (liveData == null) {
      liveData = new MutableLiveData<>();

      ViewRequestIntent request = (ViewRequestIntent) this.presenter;
      Intent intent = request.intent;
      // A missing id defaults to -1, and a missing name gives null.
      long localId = intent.getLongExtra("IMAGE_ATTACHMENT_LOCAL_ID_KEY", -1);
      String attachmentName = intent.getStringExtra("IMAGE_ATTACHMENT_NAME_KEY");
      ImageTarget.FileInfo info = new ImageTarget.FileInfo(localId, attachmentName);

      AttachmentTable attachmentTable = ServiceLocator.get(AttachmentTable.class);
      FileStorage fileStorage = ServiceLocator.get(FileStorage.class);

      ImageViewModel imageViewModel = new ImageViewModel(
          attachmentTable,
          new FileStreamSource<>(fileStorage));

      ImageTarget imageTarget = new ImageTarget(info, imageViewModel);

      // Inner-class callback bound to imageTarget, constructed with null.
      ImageTarget.ImageCallback callback = imageTarget.new ImageCallback(null);

      // The target is published to liveData only after execute has been called with its callback.
      imageViewModel
          .execute(callback, new ImageViewModel.FileId(imageTarget.info.fileId));

      ((MutableLiveData) liveData).setValue(imageTarget);
    }

    return liveData;
  }

}
