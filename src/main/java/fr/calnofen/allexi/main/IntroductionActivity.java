/*
 * Shows a three-slide, full-screen introduction built on the material intro library's
 * IntroActivity. setFullscreen is called before super.onCreate so that the setting is in place
 * while the base activity sets itself up. Each slide pairs a title, a description and an image
 * resource with a background colour and cannot scroll. The first two slides use one colour for
 * both backgrounds, and the third uses a darker primary shade for the dark background.
 */
package fr.calnofen.allexi.main;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import fr.alloangerstaxi.android.R;

public class IntroductionActivity extends IntroActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen(true);

        super.onCreate(savedInstanceState);

        addSlide(new SimpleSlide.Builder()
                .title(R.string.tuto_1_title)
                .description(R.string.tuto_1_desc)
                .image(R.mipmap.search_intro)
                .background(R.color.indigo)
                .backgroundDark(R.color.indigo)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.tuto_2_title)
                .description(R.string.tuto_2_desc)
                .image(R.mipmap.price_intro)
                .background(R.color.colorAccent)
                .backgroundDark(R.color.colorAccent)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.tuto_3_title)
                .description(R.string.tuto_3_desc)
                .image(R.mipmap.map_intro)
                .background(R.color.colorPrimary)
                .backgroundDark(R.color.colorPrimaryDark)
                .scrollable(false)
                .build());
    }
}
