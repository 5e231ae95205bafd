/*
 * Shows one page of the start flow, built from arguments: an image, a title, a description and up
 * to two buttons. newInstance packs the values into a Bundle, onCreate reads them back into
 * fields, and onViewCreated fills the layout from those fields. A button whose label is null is
 * hidden, and a tap on either visible button sends the choice to the host StartActivity through
 * nextIndex.
 */
package fr.calnofen.allexi.main.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import fr.alloangerstaxi.android.R

class StartInfoFragment: Fragment(), View.OnClickListener {

    private var image: Int? = null
    private var textTitle: String? = null
    private var textDesc: String? = null
    private var textAcceptBtn: String? = null
    private var textDeclineBtn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt gives 0 for a missing key, so once arguments exist image is never null, and
            // the launcher icon fallback below applies only when there are no arguments.
            image = it.getInt("image")
            textTitle = it.getString("textTitle")
            textDesc = it.getString("textDesc")
            textAcceptBtn = it.getString("textAcceptBtn")
            textDeclineBtn = it.getString("textDeclineBtn")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val infoImg = view.findViewById<ImageView>(R.id.info_img)
        val infoTitle = view.findViewById<TextView>(R.id.info_title)
        val infoDesc = view.findViewById<TextView>(R.id.info_desc)
        val infoAccept = view.findViewById<TextView>(R.id.info_accept_btn)
        val infoDecline = view.findViewById<TextView>(R.id.info_decline_btn)

        infoImg.setImageResource(image?:R.mipmap.ic_launcher)
        infoTitle.text = textTitle
        infoDesc.text = textDesc

        // A null label hides the button entirely; passing null for the decline text, for example,
        // leaves only the accept button on the page.
        if(textAcceptBtn!=null){
            infoAccept.isActivated = true
            infoAccept.visibility = View.VISIBLE
            infoAccept.setOnClickListener(this)
            infoAccept.text = textAcceptBtn
        }else{
            infoAccept.visibility = View.GONE
        }

        if(textDeclineBtn!=null){
            infoDecline.visibility = View.VISIBLE
            infoDecline.setOnClickListener(this)
            infoDecline.text = textDeclineBtn
        }else{
            infoDecline.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {

        when(v?.id){
            // The cast assumes the host is StartActivity; any other host throws ClassCastException
            // here.
            R.id.info_accept_btn -> { (activity as StartActivity).nextIndex(true) }
            R.id.info_decline_btn -> { (activity as StartActivity).nextIndex(false) }
        }
    }

    companion object {

        /**
         * Both button labels may be null, while image, title and description are required.
         */
        @JvmStatic
        fun newInstance(
                image:Int,
                textTitle:String,
                textDesc:String,
                textAcceptBtn:String?,
                textDeclineBtn:String?) =
                StartInfoFragment().apply {
                    arguments = Bundle().apply {
                        putInt("image",image)
                        putString("textTitle",textTitle)
                        putString("textDesc",textDesc)
                        putString("textAcceptBtn",textAcceptBtn)
                        putString("textDeclineBtn",textDeclineBtn)
                    }
                }
    }
}
