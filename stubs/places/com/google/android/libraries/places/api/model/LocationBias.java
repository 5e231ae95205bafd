// Small replacement of the Places SDK location bias for this build (the served Places 6.x lacks
// the API the app calls): the area whose places come first.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
