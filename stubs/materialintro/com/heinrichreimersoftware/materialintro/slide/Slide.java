// A small replacement of the intro slide type (com.heinrichreimersoftware.materialintro) for this
// build: what IntroActivity needs to show a slide.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.View;

public interface Slide {
    /** Colour resource of the slide's background. */
    int getBackground();

    /** Colour resource of the status bar while the slide shows. */
    int getBackgroundDark();

    /** The slide's content, without its background. */
    View createView(Context context);
}
