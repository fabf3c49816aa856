/*
 * Turns a local attachment id into a decoded Bitmap. It looks up the attachment row, reads the
 * bytes at its download location through FileStreamSource, and decodes them. The schedulers handed
 * to BaseUseCase are the I/O pool and the Android main thread.
 */
package app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentByIdFilter;
import app.viewmodel.BaseUseCase;

import com.garrobex.attachment.AttachmentEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/** Loads an image attachment's bitmap by its local id, off the main thread. */
public final class ImageViewModel extends BaseUseCase<Bitmap, ImageViewModel.FileId> {
    public final AttachmentTable table;
    public final FileStreamSource<?> source;

    public ImageViewModel(AttachmentTable table, FileStreamSource<?> source) {
        super(Schedulers.io(), AndroidSchedulers.mainThread());
        this.table = table;
        this.source = source;
    }

    @Override
    public Observable<Bitmap> createObservable(FileId id) {
        // fromCallable defers the query, read and decode until subscription; an empty result makes
        // rows.get(0) throw, and that exception reaches subscribers as an error.
        return Observable.fromCallable(() -> {
            List<AttachmentEntity> rows = table.query(new AttachmentByIdFilter(id.id), table.mapper);
            byte[] bytes = source.read(rows.get(0).downloadLocation);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        });
    }

    public static final class FileId {
        public final long id;

        public FileId(long id) {
            this.id = id;
        }
    }
}
