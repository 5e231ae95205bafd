/*
 * Shows a legal text from a raw resource and keeps the user on the page until the text has been
 * scrolled to the end. The accept button's activated state works as the gate: it starts off, turns
 * on when the scroll view calls bottomReached, and also turns on when the text can't be loaded, so
 * the user is not blocked. A tap while it is on advances StartActivity; otherwise the
 * accept_warning snackbar is shown.
 */
package fr.calnofen.allexi.main.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welremex.tessa.demo.databinding.FragmentStartLegalBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.ScrollViewListener
import fr.calnofen.allexi.utils.snack
import java.io.InputStream

class StartLegalFragment : Fragment(), View.OnClickListener, ScrollViewListener {

    private var _binding: FragmentStartLegalBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; _binding is cleared in onDestroyView so
     * the view tree is not held after it is gone.
     */
    private val binding get() = _binding!!

    private var textRes: Int? = null
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("web_title")
            // getInt yields 0 for a missing key, so textRes is null only when there are no
            // arguments.
            textRes = it.getInt("web_url")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentStartLegalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.acceptTxt.text = title

        binding.legalScroll.setScrollViewListener(this)

        if(textRes==null){
            binding.acceptBtn.isActivated = true
            binding.legalTxt.text = getString(R.string.error_loading)
        }else{
            binding.acceptBtn.isActivated = false
            try {
                // The stream is read into a buffer sized by available() and decoded as UTF-8; an
                // exception anywhere in this block falls back to the error text and turns the
                // button on.
                val inputStream: InputStream = resources.openRawResource(textRes!!)
                val b = ByteArray(inputStream.available())
                inputStream.read(b)
                binding.legalTxt.text = String(b, Charsets.UTF_8)
            } catch (e: Exception) {
                binding.legalTxt.text = getString(R.string.error_loading)
                binding.acceptBtn.isActivated = true
            }
        }

        binding.acceptBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.accept_btn -> {
                if(binding.acceptBtn.isActivated){
                    (activity as StartActivity).nextIndex(true)
                }else{
                    binding.content.snack(getString(R.string.accept_warning))
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun bottomReached() {
        binding.acceptBtn.isActivated = true
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, textRes: Int) =
            StartLegalFragment().apply {
                arguments = Bundle().apply {
                    putString("web_title",title)
                    // The key is named web_url but holds a raw resource id, which onCreate reads
                    // back with getInt.
                    putInt("web_url",textRes)
                }
            }
    }
}
