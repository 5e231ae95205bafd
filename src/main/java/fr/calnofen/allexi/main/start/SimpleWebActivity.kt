/*
 * Shows a web page full screen: the toolbar title comes from the "web_title" extra, the back arrow
 * finishes the activity, and the "web_url" extra is loaded with JavaScript on, zoom support on and
 * text drawn at 70 percent.
 */
package fr.calnofen.allexi.main.start

import android.os.Bundle
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import com.welremex.tessa.demo.databinding.ActivityWebViewBinding

class SimpleWebActivity:AppCompatActivity(){

    private lateinit var binding: ActivityWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        binding.toolbar.title = intent.getStringExtra("web_title")

        // A missing extra becomes an empty string, so loadUrl always receives a non-null value.
        val url = intent.getStringExtra("web_url")?:""

        val webSettings: WebSettings = binding.webview.settings

        webSettings.javaScriptEnabled = true

        webSettings.setSupportZoom(true)
        webSettings.textZoom = 70

        binding.webview.loadUrl(url)
    }

}
