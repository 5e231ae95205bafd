/*
 * Runs a card 3-D Secure confirmation page in a WebView and returns to the caller once navigation
 * reaches the card redirect prefix. onCreate loads the URL from the intent extras and installs a
 * WebViewClient whose two overrides send every navigation to processRedirection. That method ends
 * the screen with RESULT_OK on the redirect and lets http and https pages load normally. Any other
 * scheme is handed to an external app while this screen stays open.
 */
package fr.calnofen.allexi.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.welremex.tessa.demo.databinding.ActivityWebViewBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

class WebViewActivity : AppCompatActivity() {
    companion object {
        private val TAG = "WebViewActivity"
    }

    private lateinit var binding: ActivityWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.title = getString(R.string.confirm_3ds_title)

        var card3DSConfirmationUrl = "";
        // Without the extra the URL stays the empty string.
        intent.getStringExtra("card3DSConfirmationUrl")?.let { card3DSConfirmationUrl = it }

        val webViewClient: WebViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest? ): Boolean
            {
                return processRedirection(request?.url.toString())
            }

            // Called instead of the request overload on older platform versions, so it must make
            // the same decision.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return processRedirection (url)
            }
        }

        binding.webview.setWebViewClient(webViewClient)
        with(binding.webview.settings)
        {
            javaScriptEnabled = true
            setSupportZoom(true)
            setTextZoom(70)
        }
        binding.webview.loadUrl(card3DSConfirmationUrl)
    }

    /**
     * Returns true when the WebView must not load the URL itself. The prefix check comes first
     * because the redirect target is a web address that would otherwise simply load.
     */
    private fun processRedirection(url: String?): Boolean {
        Utils.logw(TAG, "url de redirection = $url")
        if (url != null && shouldLeaveView (url))
        {
            Utils.logw(TAG, "Quitter la webView")
            val intent = Intent()
            // The result carries a fixed marker URI rather than any data taken from the redirect
            // URL.
            intent.data = Uri.parse("ok")
            setResult(RESULT_OK, intent)
            finish()
            return true
        } else if (URLUtil.isNetworkUrl(url)) {
            return false
        } else {
            // Non-web schemes are handed over to another app
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // With the BROWSABLE category and no explicit component or selector, only activities
            // that declare they can be opened from links are matched.
            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            viewIntent.component = null
            viewIntent.selector = null
            // If no app handles the scheme, the failure is only logged and the page stays where it
            // was. True is still returned, so the WebView never tries to load that URL.
            try {
                startActivity(viewIntent)
            } catch (e: ActivityNotFoundException) {
                Utils.logw(TAG, "Aucune application pour $url")
            }
            return true
        }
    }

    /**
     * A plain prefix match against the card redirect value, whereas PreAuthActivity checks the
     * pre-authorization value.
     */
    private fun shouldLeaveView(url: String): Boolean {
        return url.startsWith(Variables.AKOSCB.CARD.REDIRECT_URL_VALUE)
    }
}
