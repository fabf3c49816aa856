/*
 * A snapshot of the editor's formatting and selection that can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order with the same types. The CREATOR field lets Android rebuild instances from a
 * parcel.
 */
package com.garrobex.librichtexteditor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class State implements Parcelable
{
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean bulleted;
    public boolean numbered;
    public boolean alignLeft;
    public boolean alignCenter;
    public boolean alignRight;
    public boolean justified;
    public String fontFamily;
    public int fontSize;
    public int foregroundColor;
    public int backgroundColor;
    public String linkUrl;
    public boolean strikethrough;
    public int selectionStart;
    public int selectionEnd;
    public ArrayList<Integer> startPositions;
    public ArrayList<Integer> endPositions;

    public State()
    {
        // Both selection ends start at -1, which differs from any offset of 0 or more.
        selectionStart = -1;
        selectionEnd = -1;
        startPositions = new ArrayList<Integer>();
        endPositions = new ArrayList<Integer>();
    }

    @Override
    public int describeContents()
    {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each boolean is written as one byte, 1 or 0. The Parcel constructor reads them back in
        // this exact order, so a field added here must be added there at the same position.
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeByte((byte) (underline ? 1 : 0));
        dest.writeByte((byte) (bulleted ? 1 : 0));
        dest.writeByte((byte) (numbered ? 1 : 0));
        dest.writeByte((byte) (alignLeft ? 1 : 0));
        dest.writeByte((byte) (alignCenter ? 1 : 0));
        dest.writeByte((byte) (alignRight ? 1 : 0));
        dest.writeByte((byte) (justified ? 1 : 0));
        // writeString accepts null, so a null fontFamily or linkUrl comes back as null.
        dest.writeString(fontFamily);
        dest.writeInt(fontSize);
        dest.writeInt(foregroundColor);
        dest.writeInt(backgroundColor);
        dest.writeString(linkUrl);
        // strikethrough is written after the link rather than with the other flags, and the reader
        // matches that position.
        dest.writeByte((byte) (strikethrough ? 1 : 0));
        dest.writeInt(selectionStart);
        dest.writeInt(selectionEnd);
    }

    /**
     * Android looks up this public static field by name to rebuild State objects from a parcel.
     */
    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>()
    {
        public State createFromParcel(Parcel in)
        {
            return new State(in);
        }

        public State[] newArray(int size)
        {
            return new State[size];
        }
    };

    /**
     * Any nonzero byte reads back as true.
     */
    public State(Parcel in)
    {
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        underline = in.readByte() != 0;
        bulleted = in.readByte() != 0;
        numbered = in.readByte() != 0;
        alignLeft = in.readByte() != 0;
        alignCenter = in.readByte() != 0;
        alignRight = in.readByte() != 0;
        justified = in.readByte() != 0;
        fontFamily = in.readString();
        fontSize = in.readInt();
        foregroundColor = in.readInt();
        backgroundColor = in.readInt();
        linkUrl = in.readString();
        strikethrough = in.readByte() != 0;
        selectionStart = in.readInt();
        selectionEnd = in.readInt();
    }
}
