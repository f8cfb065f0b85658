// Stand-in for the Sesame library's SesameShortcut: one app, deep link or contact result sent by the companion app.
package ninja.sesame.lib.bridge.v1;

import android.os.Parcel;
import android.os.Parcelable;

public class SesameShortcut implements Parcelable {
    public String id;
    public String type;
    public String label;

    public SesameShortcut(String id, String type, String label) {
        this.id = id;
        this.type = type;
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(label);
    }

    public static final Creator<SesameShortcut> CREATOR = new Creator<SesameShortcut>() {
        @Override
        public SesameShortcut createFromParcel(Parcel in) {
            return new SesameShortcut(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SesameShortcut[] newArray(int size) {
            return new SesameShortcut[size];
        }
    };
}
