/*
 * Shows a pre-authorization page in a WebView and reports back to the calling activity when
 * navigation reaches a redirect prefix. onCreate reads the amount, hub id and URL from the intent
 * extras and fills the info banner. It then installs a WebViewClient whose two overrides both send
 * every navigation through processRedirection. That method either finishes with RESULT_OK carrying
 * the hub id back, lets the WebView load ordinary http or https pages, or closes the screen for
 * any other scheme.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.welremex.tessa.demo.databinding.ActivityPreAuthBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

class PreAuthActivity : AppCompatActivity() {
    companion object {
        private val TAG = "PreAuthActivity"
    }

    private lateinit var binding: ActivityPreAuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.title = getString(R.string.confirm_3ds_title)

        // The info banner is shown only when the caller passed an amount, which is inserted into
        // the formatted string resource.
        val preAuthAmount = intent.getStringExtra("preAuthAmount")
        if (preAuthAmount != null) {
            binding.preAuthInfosLayout.visibility = View.VISIBLE
            binding.preAuthInfosTxt.text = getString(R.string.pre_auth_info_txt, preAuthAmount)
        } else {
            binding.preAuthInfosLayout.visibility = View.GONE
        }

        // Captured by the client below and echoed back unchanged in the result intent, so the
        // caller can tell which pre-authorization completed.
        val hubId = intent.getStringExtra("preAuthHubId")

        var preAuthUrl = "";
        // Without the extra the URL remains the empty string.
        intent.getStringExtra("preAuthUrl")?.let { preAuthUrl = it }

        val webViewClient: WebViewClient = object : WebViewClient()
        {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return processRedirection (request?.url.toString(), hubId)
            }

            // Older platform versions call this String overload instead of the WebResourceRequest
            // one, so both are overridden to make the same decision.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return processRedirection (url, hubId)
            }
        }

        binding.webview.setWebViewClient(webViewClient)
        with(binding.webview.settings)
        {
            javaScriptEnabled = true
            setSupportZoom(true)
            setTextZoom(70)
        }
        binding.webview.loadUrl(preAuthUrl)
    }

    /**
     * Returns true when the navigation has been handled here and the WebView must not load it, and
     * false to let it load. The redirect prefix is tested before the network-URL check because the
     * redirect target is normally a web address itself and would otherwise just load.
     */
    private fun processRedirection(url: String?, hubId: String?): Boolean
    {
        Utils.loge(TAG, "url de redirection = $url")
        if (url != null && shouldLeaveView(url)) {
            Utils.loge(TAG, "Quitter la webView")

            val intent = Intent()
            intent.putExtra("preAuthHubId", hubId)
            setResult(RESULT_OK, intent)
            finish()
            return true
        }
        else if (URLUtil.isNetworkUrl(url)) {
            return false
        }
        else {
            // No result is set here, so the caller receives RESULT_CANCELED.
            finish()
            return true
        }
    }

    /**
     * A plain prefix match, so a redirect carrying extra path or query text after the configured
     * value still counts.
     */
    private fun shouldLeaveView(url: String): Boolean {
        return url.startsWith (Variables.AKOSCB.PREAUTH.REDIRECT_PREAUTH_URL_VALUE)
    }
}
