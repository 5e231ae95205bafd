/*
 * Supplies the pages of an onboarding ViewPager2. They are a welcome page titled with the
 * application name, two pages showing web content with an acceptance label, a permissions page,
 * and a tutorial offer with yes and no-thanks choices. The page count comes from the caller, not
 * from the number of cases.
 */
package fr.calnofen.allexi.adapter

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.start.PermissionsFragment
import fr.calnofen.allexi.main.start.StartInfoFragment
import fr.calnofen.allexi.main.start.StartWebViewFragment
import fr.calnofen.allexi.utils.Utils

/**
 * itemsCount is returned unchanged, so any position from 5 up falls to the else branch.
 */
class StartAdapter(val activity: AppCompatActivity, val itemsCount: Int) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return itemsCount
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                // The welcome string is formatted with the application name.
                val title = activity.getString(
                    R.string.welcome,
                    Utils.getApplicationName(activity)
                )
                // Passes null where the tutorial page passes a second label.
                StartInfoFragment.newInstance(
                    R.mipmap.ic_launcher_round,
                    title,
                    activity.getString(R.string.welcome_desc),
                    activity.getString(R.string.continue_txt),
                    null
                )
            }

            1 -> {
                StartWebViewFragment.newInstance(
                    activity.getString(R.string.accept_cgu_txt),
                    "https://reservation.taxi-booking.example/cgu"
                )
            }

            2 -> {
                StartWebViewFragment.newInstance(
                    activity.getString(R.string.accept_privacy_policy_txt),
                    "https://reservation.taxi-booking.example/politique-de-confidentialite"
                )
            }

            3 -> {
                PermissionsFragment()
            }

            4 -> {
                StartInfoFragment.newInstance(
                    R.drawable.ic_help_72,
                    activity.getString(R.string.tutorial_title),
                    activity.getString(R.string.tutorial_desc),
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no_thanks)
                )
            }

            else -> {
                // Identical to position 4, so a count above 5 repeats the tutorial offer on every
                // extra page.
                StartInfoFragment.newInstance(
                    R.drawable.ic_help_72,
                    activity.getString(R.string.tutorial_title),
                    activity.getString(R.string.tutorial_desc),
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no_thanks)
                )
            }
        }
    }
}
