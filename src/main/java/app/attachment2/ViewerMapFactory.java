/*
 * Builds the filter-to-handler map for AttachmentOpener as a Kotlin no-argument function object
 * that the lazy holder invokes once. It creates three pairs in a fixed order: HTML, then
 * pass-through, then image. It copies them into a LinkedHashMap so that this order survives for
 * the opener's first-match lookup. The HTML handler gets an interactor that is given the IO
 * scheduler for its work and the Android main-thread scheduler for its results.
 */
package app.attachment2;

import app.attachment.AccessAppAttachmentHandler;
import app.attachment.AttachmentHandler;
import app.attachment.ImageAttachmentHandler;
import app.attachment.ViewAccessAttachmentInteractor;
import app.artifex.AttachmentViewerLauncher;
import app.artifex.PassThroughAttachmentFilter;
import app.attachment3.AttachmentFilter;
import app.attachment3.HtmlAttachmentFilter;
import app.attachment3.ImageAttachmentFilter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewerMapFactory extends Lambda<Map<AttachmentFilter, ? extends AttachmentHandler>> implements Function0<Map<AttachmentFilter, ? extends AttachmentHandler>> {
    public static final ViewerMapFactory INSTANCE = new ViewerMapFactory();

    @Override
    public Map<AttachmentFilter, ? extends AttachmentHandler> invoke() {
        Pair[] tmp = new Pair[3];
        Scheduler scheduleOn = Schedulers.io();
        Scheduler observeUsing = AndroidSchedulers.mainThread();
        // The first scheduler argument is used for subscribing and the second for observing.
        ViewAccessAttachmentInteractor interactor = new ViewAccessAttachmentInteractor(scheduleOn, observeUsing);
        AccessAppAttachmentHandler launcher = new AccessAppAttachmentHandler(interactor, null, 2);
        Pair htmlViewerPair = new Pair(new HtmlAttachmentFilter(), launcher);
        tmp[0] = htmlViewerPair;
        Pair attachmentViewerPair = new Pair(new PassThroughAttachmentFilter(), new AttachmentViewerLauncher());
        tmp[1] = attachmentViewerPair;
        Pair imageViewerPair = new Pair(new ImageAttachmentFilter(), new ImageAttachmentHandler());
        tmp[2] = imageViewerPair;
        // mapCapacity sizes the map for three entries, so filling it causes no rehash.
        int resultMapCapacity = MapsKt.mapCapacity(tmp.length);
        LinkedHashMap resultMap = new LinkedHashMap(resultMapCapacity);
        // Entries are put in array order, and the LinkedHashMap keeps that order for iteration.
        for (Pair pair : tmp) {
            resultMap.put(pair.getFirst(), pair.getSecond());
        }
        return resultMap;
    }

    public ViewerMapFactory() {
        // The 0 passed to Lambda is the function's arity, matching Function0.
        super(0);
    }
}
