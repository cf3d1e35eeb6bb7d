/*
 * A File that reads its whole text when constructed and keeps it as a fixed snapshot in contents,
 * so later reads do not touch the disk. length reports the snapshot's character count rather than
 * the size the file system reports. Parcelling writes the absolute path and then the contents, and
 * the parcel constructor reads them back in that order without reading the file again.
 */
package com.ss.arison.plugins.imp.terminal2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {
    public static final Parcelable.Creator<ProcFile> CREATOR = new Parcelable.Creator<ProcFile>() {
        @Override
        public ProcFile createFromParcel(Parcel parcel) {
            return new ProcFile(parcel);
        }

        @Override
        public ProcFile[] newArray(int i) {
            return new ProcFile[i];
        }
    };
    public final String contents;

    protected ProcFile(Parcel parcel) {
        // The path has to be read first because the File superclass constructor must run before
        // contents is assigned, and this matches the write order.
        super(parcel.readString());
        contents = parcel.readString();
    }

    protected ProcFile(String str) throws IOException {
        super(str);
        contents = readFileText(str);
    }

    protected static String readFileText(String str) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new FileReader(str));

            String line = reader.readLine();
            // The separator is empty for the first line only, so lines are joined with "\n" and
            // there is no trailing newline: "a\nb\n" becomes "a\nb", and "\r\n" endings are
            // normalised as well.
            String separator = "";

            while (line != null) {
                sb.append(separator).append(line);
                line = reader.readLine();
                separator = "\n";
            }

            return sb.toString();
        } finally {
            // reader is still null when opening the file fails; otherwise it is closed even if a
            // read throws.
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long length() {
        // This is the length in characters of the snapshot, not a byte count.
        return (long) contents.length();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The absolute path is written, so a ProcFile built from a relative path comes back from a
        // parcel with an absolute one.
        parcel.writeString(getAbsolutePath());
        parcel.writeString(contents);
    }
}
