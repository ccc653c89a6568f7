/*
 * A dialog that loads a promotional image into its top view and offers a close button and a
 * purchase button. The purchase button starts the billing flow with the host activity and then
 * dismisses the dialog. The image URL comes from the constructor.
 */
package app.ui.main

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.services.PremiumBillingService
import app.settings.AppSettings
import app.ui.ClickHandler
import com.bumptech.glide.Glide
import com.ixvivo.memeinstants.R
import javax.inject.Inject

class PremiumAdDialog(
    // The default gives the no-argument constructor the FragmentManager uses to restore the dialog.
    private val imageUrl: String = AppSettings.premiumAdImageUrl,
) : BaseDialogFragment() {
    @Inject
    lateinit var iapService: PremiumBillingService

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_premium_ad_dialog, container, false)

        val topImageView: ImageView = view.findViewById(R.id.premium_ad_image)
        val closeButton: ImageView = view.findViewById(R.id.close_button)

        // Glide loads the URL resized to 800×1200, center-cropped, and ties the request to this
        // fragment's lifecycle.
        Glide.with(this).load(imageUrl)
            .override(800, 1200)
            .centerCrop()
            .into(topImageView)

        closeButton.setOnClickListener(
            ClickHandler(
                this,
                1,
            ),
        )

        val bottomButton: View = view.findViewById(R.id.premiumButton)
        bottomButton.setOnClickListener {
            // `requireActivity` throws if the dialog is no longer attached. The purchase flow is
            // launched before `dismiss`, while the activity is still known.
            val activity: FragmentActivity = requireActivity()
            iapService.launchPurchaseFlow(activity)
            dismiss()
        }

        // The transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return view
    }
}
