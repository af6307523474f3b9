// Stand-in for Google Places 2.x (not served here): one suggestion for a typed query.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.util.List;

public final class AutocompletePrediction {
    private final String placeId, primaryText, fullText;
    private final List<String> placeTypes;

    AutocompletePrediction(String placeId, String primaryText, String fullText, List<String> placeTypes) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
        this.placeTypes = placeTypes;
    }

    public String getPlaceId() {
        return placeId;
    }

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
