// Stand-in for Google Places 2.x (not served here): one suggestion for a typed query.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.util.List;

public final class AutocompletePrediction {
    private String placeId, primaryText, fullText;
    private List<String> placeTypes;

    public String getPlaceId() {
        return placeId;
    }

    /**
     * matchStyle is ignored here; the library applies it to the parts of the text that match the
     * query.
     */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }

    public List<String> getPlaceTypes() {
        return placeTypes;
    }
}
