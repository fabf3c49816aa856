/*
 * Holds the state of one attachment-adding step: a collector type number, an AttachmentCollector,
 * a ResizeState step and an enabled flag, and carries them across Android Parcel boundaries.
 * setStepAndCollector replaces the step and the collector together. writeToParcel and the Parcel
 * constructor must use the same field order: int, parcelable, serializable, then the flag as an
 * int. Any change to one must be mirrored in the other. CREATOR is the static entry Android uses
 * to rebuild instances from a parcel.
 */
package com.solmetro.sync.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import app.attachment4.ResizeState;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AddAttachmentHolder implements Parcelable {

    public int collectorType;

    public AttachmentCollector collector;

    public ResizeState addAttachmentStep;

    public boolean collectorEnabled;

    /**
     * Both arguments are checked for null before either field is assigned, so a failed check
     * leaves the holder's step and collector unchanged.
     */
    public final void setStepAndCollector(ResizeState addAttachmentStep,
                                          AttachmentCollector collector) {
        Intrinsics.checkNotNullParameter(addAttachmentStep, "addAttachmentStep");
        Intrinsics.checkNotNullParameter(collector, "collector");
        this.addAttachmentStep = addAttachmentStep;
        this.collector = collector;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.collectorType);
        parcel.writeParcelable(this.collector, flags);
        parcel.writeSerializable(this.addAttachmentStep);
        // The flag is written as 1 or 0, and the reading side treats any nonzero int as true.
        parcel.writeInt(this.collectorEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class AddAttachmentHolderCreator implements Creator<AddAttachmentHolder> {

        @Override
        public AddAttachmentHolder createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new AddAttachmentHolder(parcel);
        }

        @Override
        public AddAttachmentHolder[] newArray(int size) {
            return new AddAttachmentHolder[size];
        }

        /**
         * The marker parameter is ignored, and the only caller shown passes null.
         */
        public AddAttachmentHolderCreator(DefaultConstructorMarker marker) {

        }
    }

    /**
     * Android finds a Parcelable's creator through this public static field named CREATOR.
     */
    public static final AddAttachmentHolder.AddAttachmentHolderCreator CREATOR = new AddAttachmentHolderCreator(null);

    public AddAttachmentHolder(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");

        this.collectorType = parcel.readInt();
        // AttachmentCollector's own class loader is passed so the nested parcelable's class can be
        // resolved when the parcel is read.
        this.collector = (AttachmentCollector) parcel.readParcelable(AttachmentCollector.class.getClassLoader());
        this.addAttachmentStep = (ResizeState) parcel.readSerializable();
        // Read last because writeToParcel writes the flag last. Reordering only one side would
        // misread every field after the change.
        this.collectorEnabled = parcel.readInt() != 0;
    }

    /**
     * The no-argument form leaves the collector and step null and the type 0 until they are
     * assigned.
     */
    public AddAttachmentHolder() {
    }
}
