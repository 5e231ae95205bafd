/*
 * Offers a bottom sheet of photo actions for one account document: pick from the gallery or take a
 * photo, and, when the file exists, view or delete it. Each choice hands off to the owning
 * AccountActivity through its result launchers, its content view for snackbars, or a confirmation
 * dialog, and the sheet then closes. Camera capture creates a file, hands its content URI to the
 * camera and records the file path in shared Variables state.
 */
package fr.calnofen.allexi.components

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.welremex.tessa.demo.databinding.BottomSheetActionsDocumentBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.AccountActivity
import fr.calnofen.allexi.main.SettingsDocumentActivity
import fr.calnofen.allexi.main.dialog.CustomDialog
import fr.calnofen.allexi.model.Document
import fr.calnofen.allexi.utils.ExternalStorageUtil
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import fr.calnofen.allexi.utils.snack
import java.io.File
import java.io.IOException

/**
 * Both values are nullable. onViewCreated closes the sheet at once when either is null, so the
 * action handlers run only with both set.
 */
class BottomSheetActionsDocument(
    private val mActivity: AccountActivity? = null,
    private val document: Document?
) : BottomSheetDialogFragment() {

    private var _binding: BottomSheetActionsDocumentBinding? = null
    /**
     * This is a non-null view of _binding and throws if it is read before onCreateView has
     * inflated the layout.
     */
    private val binding get() = _binding!!

    private var confirmDeleteDialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)
        _binding = BottomSheetActionsDocumentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (mActivity == null || document == null) {
            dismiss()
            return
        }

        // Row order fixes the click positions: 0 picks, 1 captures, 2 shows and 3 deletes. When
        // the file is missing the list has only two rows, so positions 2 and 3 cannot be tapped.
        val adapter = ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1)
        adapter.add("Choisir une photo")
        adapter.add("Prendre une photo")
        if (document.exists()) {
            adapter.add("Afficher")
            adapter.add("Supprimer")
        }
        binding.dialogListView.adapter = adapter
        binding.dialogListView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                when (position) {
                    0 -> {
                        // Choisir une photo
                        pickPicture()
                    }
                    1 -> {
                        // Prendre une photo
                        dispatchTakePictureIntent()
                    }
                    2 -> {
                        // afficher
                        if (document.exists()) {
                            showPicture(document.absolutePath)
                        }
                    }
                    3 -> {
                        // supprimer
                        if (document.exists()) {
                            showConfirmDeleteDialog(document.absolutePath)
                        }
                    }
                }
                // Every tap closes the sheet after its action has started. Allowing state loss
                // keeps the dismissal from throwing once state has been saved.
                dismissAllowingStateLoss()
            }
    }

    override fun onPause() {
        super.onPause()
        // Pausing, for example when the camera or gallery opens, also closes the sheet.
        dismissAllowingStateLoss()
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no app handles image capture, and then nothing
        // happens.
        takePictureIntent.resolveActivity(mActivity!!.packageManager)?.also {
            var photoFile: java.io.File? = null
            try {
                val folderName = "test"
                // An IOException leaves photoFile null, so no camera is launched and no path is
                // stored.
                photoFile = ExternalStorageUtil.createImageFile(folderName, mActivity)
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            photoFile?.also { file ->
                val photoURI: Uri = FileProvider.getUriForFile(
                    mActivity,
                    "fr.alloangerstaxi.android.receipt",
                    file
                )
                // EXTRA_OUTPUT makes the camera write the full image into the created file through
                // the FileProvider URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                Utils.logd("TripDialog", "tackPicture")
                mActivity.imageCaptureResultLauncher.launch(takePictureIntent)

                // Only the three identity document types record the new path, each in its own
                // Variables.AKOSCB.DOCUMENTS slot. Any other type stores nothing.
                when (document?.type) {
                    AccountActivity.DocumentType.CNI_RECTO -> {
                        Variables.AKOSCB.DOCUMENTS.cniRecto.tempAbsolutePath = photoFile.absolutePath
                    }
                    AccountActivity.DocumentType.CNI_VERSO -> {
                        Variables.AKOSCB.DOCUMENTS.cniVerso.tempAbsolutePath = photoFile.absolutePath
                    }
                    AccountActivity.DocumentType.PASSPORT -> {
                        Variables.AKOSCB.DOCUMENTS.passeport.tempAbsolutePath = photoFile.absolutePath
                    }
                    else -> {}
                }
            }
        }
    }

    private fun pickPicture() {
        Utils.logd("TripDialog", "pickPicture")
        Intent(Intent.ACTION_PICK).also {
            it.type = "image/*"
            // The chosen image comes back through the activity's imagePickResultLauncher. Nothing
            // launches when the activity or the launcher is null.
            mActivity?.imagePickResultLauncher?.launch(it)
        }
    }

    private fun showPicture(path: String) {
        val sdIntent = Intent(context, SettingsDocumentActivity::class.java)
        // The viewer activity receives the file path under the photoPath extra.
        sdIntent.putExtra("photoPath", path)
        mActivity?.imageShowResultLauncher?.launch(sdIntent)
    }

    private fun deletePicture(path: String) {
        // File.delete returns false instead of throwing, which selects the error snackbar.
        val isDeleted = File(path).delete()
        if (isDeleted) {
            mActivity?.binding?.content?.snack("La photo a été supprimée avec succès")
        } else {
            mActivity?.binding?.content?.snack("Une erreur est survenue lors de la suppression de la photo")
        }
    }

    private fun showConfirmDeleteDialog(path: String) {
        // The dialog is built on the first call only. Later calls show the same dialog, whose OK
        // action keeps the path captured at that first build.
        if (confirmDeleteDialog == null) {
            val builder = CustomDialog(requireContext())
            builder.cancelable = true
            builder.message.text = getString(R.string.confirm_delete_desc)

            builder.header.setImageResource(R.drawable.ic_error)
            builder.header.setBackgroundColor(
                ContextCompat.getColor(mActivity!!, R.color.red)
            )
            builder.backButtonClickListener(getString(R.string.cancel))
            builder.okButtonClickListener(getString(R.string.delete)) {
                deletePicture(path)
            }
            confirmDeleteDialog = builder.create()
        }

        // The dialog is not shown while the activity is finishing.
        if (!mActivity!!.isFinishing) {
            confirmDeleteDialog?.show()
        }
    }

    companion object {
        /**
         * Logs and returns null when there is no activity. A null document still produces a sheet,
         * which then closes itself on view creation.
         */
        fun newInstance(mActivity: AccountActivity?, document: Document?): BottomSheetActionsDocument? {
            if (mActivity == null) {
                Utils.loge("TripDialog", "Impossible d'afficher le bottomSheet actions document")
                return null
            }
            return BottomSheetActionsDocument(mActivity, document)
        }
    }
}
