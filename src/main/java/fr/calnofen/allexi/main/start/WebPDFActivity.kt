/*
 * Shows a remote document in a WebView: onCreate inflates the layout, makes the toolbar's
 * navigation button close the activity, turns on JavaScript and zoom for the WebView, then calls
 * pdfOpen. pdfOpen does not load the document address directly but passes it as a parameter to a
 * viewer page, which renders it.
 */
package fr.calnofen.allexi.main.start

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import com.welremex.tessa.demo.databinding.ActivityWebViewBinding
import fr.calnofen.allexi.utils.Utils

class WebPDFActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWebViewBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.title = "CGU"

        val webSettings: WebSettings? = binding.webview.settings
        // These settings are applied before pdfOpen is called, so the viewer page is loaded with
        // JavaScript and zoom already on.
        webSettings?.javaScriptEnabled = true
        webSettings?.setSupportZoom(true)
        pdfOpen("https://reservation.taxi-booking.example/cgu")
    }

    private fun pdfOpen(fileUrl: String) {
        Utils.logw(TAG, "Chargement de l'URL $fileUrl...")
        // The page is displayed through the Google Docs viewer
        binding.webview.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=$fileUrl")
    }

    companion object {
        private const val TAG = "CGUActivity"
    }

}
