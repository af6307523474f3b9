// Stand-in for the Baidu search SDK (not served here): place suggestions for a typed keyword.
package com.baidu.mapapi.search.sug;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo implements Parcelable {
        public String key;
        public String city;
        public String district;
        public LatLng pt;

        protected SuggestionInfo(Parcel in) {
            key = in.readString();
            city = in.readString();
            district = in.readString();
            if (in.readInt() == 1) {
                pt = new LatLng(in.readDouble(), in.readDouble());
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(city);
            dest.writeString(district);
            dest.writeInt(pt != null ? 1 : 0);
            if (pt != null) {
                dest.writeDouble(pt.latitude);
                dest.writeDouble(pt.longitude);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SuggestionInfo> CREATOR = new Creator<SuggestionInfo>() {
            @Override
            public SuggestionInfo createFromParcel(Parcel in) {
                return new SuggestionInfo(in);
            }

            @Override
            public SuggestionInfo[] newArray(int size) {
                return new SuggestionInfo[size];
            }
        };
    }
}
