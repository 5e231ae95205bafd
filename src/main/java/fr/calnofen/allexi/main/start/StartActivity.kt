/*
 * Hosts a flow of pages in a pager with swiping turned off, so the page changes only through
 * selectIndex, nextIndex and the back key. The page fragments call nextIndex with their accept or
 * decline choice. On the last page, accepting launches IntroductionActivity before closing,
 * declining just closes, and both report RESULT_OK.
 */
package fr.calnofen.allexi.main.start

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.welremex.tessa.demo.databinding.ActivityStartBinding
import fr.calnofen.allexi.adapter.StartAdapter
import fr.calnofen.allexi.main.IntroductionActivity

class StartActivity:AppCompatActivity(){

    private lateinit var binding: ActivityStartBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStartBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val startAdapter = StartAdapter(this,5)
        binding.startViewpager.adapter = startAdapter
        binding.startViewpager.isUserInputEnabled = false
    }

    fun selectIndex(newIndex:Int){
        binding.startViewpager.currentItem = newIndex
    }

    fun nextIndex(accept:Boolean){
        //pages before the last one
        if(binding.startViewpager.currentItem<4){
            if(accept) {
                binding.startViewpager.currentItem = binding.startViewpager.currentItem + 1
            }else{
                // Declining before the last page goes back one page, or does nothing on the first
                // page.
                onBackPressed()
            }
            return
        }else{
            //if accept, start the introduction
            if(accept){ startActivity(Intent(this, IntroductionActivity::class.java)) }

            setResult(RESULT_OK)
            finish()
        }
    }



    /**
     * Back steps to the previous page and never closes the activity, because super is not called;
     * on the first page it does nothing.
     */
    override fun onBackPressed() {
        if(binding.startViewpager.currentItem>0){
            binding.startViewpager.currentItem = binding.startViewpager.currentItem - 1
        }
    }

}
