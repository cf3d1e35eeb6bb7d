/*
 * A Parcelable value for one cgroup entry of the form "hierarchy:subsystems:path". The string
 * constructor splits the entry into its three fields and toString rebuilds the same form. Parcel
 * reading and writing use the fixed order id, subsystems, path, and the two must stay in step.
 */
package com.ss.arison.plugins.imp.terminal2.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlGroup implements Parcelable {
    public static final Parcelable.Creator<ControlGroup> CREATOR = new Parcelable.Creator<ControlGroup>() {
        @Override
        public ControlGroup createFromParcel(Parcel parcel) {
            return new ControlGroup(parcel);
        }

        @Override
        public ControlGroup[] newArray(int i) {
            return new ControlGroup[i];
        }
    };
    public final String cgroupPath;
    public final int hierarchyId;
    public final String subsystems;

    protected ControlGroup(Parcel parcel) {
        // Read order has to mirror writeToParcel exactly or the fields are read back swapped.
        hierarchyId = parcel.readInt();
        subsystems = parcel.readString();
        cgroupPath = parcel.readString();

    }

    protected ControlGroup(String str) {
        // "2:cpu:/apps" gives id 2, subsystems "cpu" and path "/apps"; fewer than three parts
        // throws ArrayIndexOutOfBoundsException, a non-numeric id throws NumberFormatException,
        // and anything after a third ':' is dropped from the path.
        String[] split = str.split(":");
        hierarchyId = Integer.parseInt(split[0]);
        subsystems = split[1];
        cgroupPath = split[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format("%d:%s:%s", hierarchyId, subsystems, cgroupPath);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(hierarchyId);
        parcel.writeString(subsystems);
        parcel.writeString(cgroupPath);
    }
}
