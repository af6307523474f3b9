// Stand-in for Google Places 2.x (not served here): a typed query; with no service behind it, nothing reads its filters.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setQuery(String query) {
            return this;
        }

        public Builder setCountry(String country) {
            return this;
        }

        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest();
        }
    }
}
