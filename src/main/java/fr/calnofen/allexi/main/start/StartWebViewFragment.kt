/*
 * Shows terms of use in an ObservableWebview and turns the accept button on only after the page
 * has been scrolled to the bottom. newInstance stores the title and URL as arguments,
 * onViewCreated loads the URL and registers the scroll listener, and bottomReached sets the
 * activated state that onClick checks before advancing StartActivity. A blank URL leaves nothing
 * to read, so the button starts on.
 */
package fr.calnofen.allexi.main.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.ObservableWebview
import fr.calnofen.allexi.components.WebViewScrollInterface
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.snack

class StartWebViewFragment : Fragment(), View.OnClickListener, WebViewScrollInterface {

    private var url: String? = null
    private var title: String? = null
    /**
     * Kept as a field so the bottomReached callback and onClick reach the same view that
     * onViewCreated found.
     */
    private var acceptBtn: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("web_title")
            url = it.getString("web_url")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_start_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webview: ObservableWebview? = view.findViewById(R.id.webview)
        webview?.setScrollListener(this)

        val titleTxt = view.findViewById<TextView>(R.id.accept_txt)
        acceptBtn = view.findViewById(R.id.accept_btn)

        titleTxt.text = title

        var fullUrl = url

        if(fullUrl.isNullOrBlank()){
            acceptBtn?.isActivated = true
        }else{
            acceptBtn?.isActivated = false
            // A URL ending in .pdf is passed as the url parameter of an embedded online viewer
            // page, and that page is loaded in place of the file itself.
            if(fullUrl.endsWith(".pdf")){
                fullUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=$fullUrl"
            }

            Utils.loge(TAG,"CGU final URL : "+fullUrl)
            webview?.loadUrl(fullUrl)
        }

        acceptBtn?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.accept_btn -> {
                if(acceptBtn?.isActivated == true){
                    (activity as StartActivity).nextIndex(true)
                }else{
                    // The content layout is looked up on each tap; if the view or the layout is
                    // absent, no warning is shown.
                    val content = view?.findViewById<ConstraintLayout>(R.id.content)
                    if(content!=null) {
                        content.snack(getString(R.string.accept_warning))
                    }
                }

            }
        }
    }

    override fun bottomReached() {
        acceptBtn?.isActivated = true
    }

    companion object {

        private const val TAG = "StartWebViewFragment"

        @JvmStatic
        fun newInstance(title: String,url: String) =
                StartWebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString("web_title",title)
                        putString("web_url",url)
                    }
                }
    }
}
