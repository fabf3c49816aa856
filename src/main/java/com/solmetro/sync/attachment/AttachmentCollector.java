/*
 * Sorts attachment URIs with their display names into four insertion-ordered maps (included,
 * excluded, failed, skipped) plus a ResizeResult dialog type, and parcels all of it. addAttachment
 * sends each URI to the included or the excluded map by its allowed flag. getAttachmentUris and
 * hasAttachments read only the included map. writeToParcel writes the four maps and then the
 * dialog name, and the creator reads them back in that same order, so the two sides must change
 * together.
 */
package com.solmetro.sync.attachment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.attachment4.ResizeResult;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AttachmentCollector implements Parcelable {

    /**
     * LinkedHashMap keeps insertion order, so the URI list and the parcel follow the order in
     * which attachments were added. Re-adding a URI replaces its name but keeps its first
     * position.
     */
    public Map<Uri, String> includedAttachments = new LinkedHashMap<Uri, String>();

    public final Map<Uri, String> excludedAttachments = new LinkedHashMap<Uri, String>();

    public final Map<Uri, String> failedAttachments = new LinkedHashMap<Uri, String>();

    public final Map<Uri, String> skippedAttachments = new LinkedHashMap<Uri, String>();

    public ResizeResult dialogType = ResizeResult.NONE;

    /**
     * Returns a snapshot of the included keys, never a live view. With 0 keys it returns the
     * shared empty list, with 1 an immutable single-item list, and with more a new mutable copy.
     * For example, two added URIs give a two-element list in the order they were added.
     */
    public final List<Uri> getAttachmentUris() {
        final Set keySet = this.includedAttachments.keySet();
        final List emptyList = EmptyList.INSTANCE;

        // Copies the keys like Kotlin's toList(): empty, single-element or full copy
        int size = keySet.size();
        if (size == 0) {
            return emptyList;
        }
        if (size == 1) {
            // A map's key set is a Set rather than a List, so here the iterator branch supplies
            // the single element.
            return CollectionsKt.listOf((Uri) (keySet instanceof List ? ((List) keySet).get(0) : keySet.iterator().next()));
        }
        return CollectionsKt.toMutableList(keySet);
    }

    /**
     * Nothing is removed from the other map, so a URI added first as allowed and later as not
     * allowed sits in both the included and the excluded maps.
     */
    public final void addAttachment(Uri uri, boolean allowed, String name) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(name, "name");
        if (allowed) {
            this.includedAttachments.put(uri, name);
        } else {
            this.excludedAttachments.put(uri, name);
        }
    }

    public final boolean hasAttachments() {
        Map attachmentMap = this.includedAttachments;
        boolean bool = !attachmentMap.isEmpty();
        return bool;
    }

    public final void setDialogType(ResizeResult dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        this.dialogType = dialog;
    }

    /**
     * Wire format: the entry count, then for each entry the URI as a string followed by its name.
     * readAttachmentMap parses the URI back with Uri.parse.
     */
    public final void writeAttachmentMap(Parcel parcel, Map<Uri, String> map) {
        parcel.writeInt(map.size());

        for (Map.Entry<Uri, String> stringEntry : map.entrySet()) {
            parcel.writeString(((Uri) stringEntry.getKey()).toString());
            parcel.writeString((String) stringEntry.getValue());
        }
    }

    public final void readAttachmentMap(Parcel parcel,
                                        Map<Uri, String> map) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        Intrinsics.checkNotNullParameter(map, "map");
        int count = parcel.readInt();

        // Runs exactly count times, so a count of 0 reads nothing. A name read back as null is
        // stored as an empty string, so the maps never hold null names.
        for (int i = 1; i <= count; ++i) {
            Uri uri = Uri.parse(parcel.readString());
            String name = parcel.readString();
            map.put(uri, name != null ? name : "");
        }

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The four maps are written in this fixed order, and the creator must read them in the
        // same order because the parcel carries no labels.
        this.writeAttachmentMap(parcel, this.includedAttachments);
        this.writeAttachmentMap(parcel, this.excludedAttachments);
        this.writeAttachmentMap(parcel, this.failedAttachments);
        this.writeAttachmentMap(parcel, this.skippedAttachments);
        // The reading side passes this string to ResizeResult.valueOf, so it has to be a constant
        // name of that type.
        parcel.writeString(this.dialogType.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class AttachmentCollectorCreator implements Parcelable.Creator<AttachmentCollector> {

        public AttachmentCollector createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // A new collector starts with empty maps, so the reads fill each map with exactly the
            // parcelled entries.
            AttachmentCollector collector = new AttachmentCollector();
            collector.readAttachmentMap(parcel, collector.includedAttachments);
            collector.readAttachmentMap(parcel, collector.excludedAttachments);
            collector.readAttachmentMap(parcel, collector.failedAttachments);
            collector.readAttachmentMap(parcel, collector.skippedAttachments);
            String string = parcel.readString();
            // A missing dialog string falls back to NONE, the same default a new collector gets.
            string = string != null ? string : ResizeResult.NONE.toString();
            collector.dialogType = ResizeResult.valueOf(string);
            return collector;
        }

        @Override
        public AttachmentCollector[] newArray(int size) {
            return new AttachmentCollector[size];
        }

        public AttachmentCollectorCreator(DefaultConstructorMarker marker) {

        }
    }

    public static final AttachmentCollectorCreator CREATOR = new AttachmentCollectorCreator(null);

}
