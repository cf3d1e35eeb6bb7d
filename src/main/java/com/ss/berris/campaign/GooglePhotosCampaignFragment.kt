/*
 * Guides the user through numbered steps, where each button reports an analytics event under the
 * GPhoto tag and enables the next button. Step 0 requests storage read and write permissions, and
 * the result callback enables step 1 only when no permission was denied. Steps 1 and 2 launch an
 * external app from a package;activity string, and step 2 first puts a text on the clipboard. Step
 * 3 opens an email draft, and step 4 only reports. start opens this fragment inside
 * TerminalActivity.
 */
package com.ss.berris.campaign

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.berries.R
import com.ss.berris.analystics.Analystics
import com.ss.berris.helper.WebsiteUtil
import com.ss.berris.terminal.TerminalActivity
import com.ss.common.base.BaseFragment
import indi.shinado.piping.pipes.system.AppManager
import kotlinx.android.synthetic.main.fragment_cp_google_photots.view.*

class GooglePhotosCampaignFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cp_google_photots, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // all returns true on an empty array, so a cancelled request, which returns empty results,
        // also enables step 1. The request code is not checked.
        if (grantResults.all {
                    it == PackageManager.PERMISSION_GRANTED
                }) {
            view!!.btn_step1.isEnabled = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        report("show")
        view.btn_step0.setOnClickListener {
            report("0")
            view.btn_step0.isEnabled = true
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }

        view.btn_step1.setOnClickListener {
            report("1")
            //open google photos
            AppManager.launch(context, "com.google.android.apps.photos;com.google.android.apps.photos.home.HomeActivity", null, false)

            view.btn_step2.isEnabled = true
        }

        view.btn_step2.setOnClickListener {
            report("2")
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("simple text", "Check this out!")
            clipboard.setPrimaryClip(clip)
            //open google photos
            AppManager.launch(context, "com.google.android.apps.photos;com.google.android.apps.photos.home.HomeActivity", null, false)
            view.btn_step3.isEnabled = true
        }

        view.btn_step3.setOnClickListener {
            WebsiteUtil.sendEmail(context, "reviews@mail.example", "Aris share app review", "")
            view.btn_step4.isEnabled = true

            // Unlike the other steps, step 3 reports after opening the email draft rather than
            // before.
            report("3")
        }

        view.btn_step4.setOnClickListener {
            report("4")
        }
    }

    private fun report(msg: String) {
        Analystics.report(context, "GPhoto", msg)
    }

    companion object {
        fun start(context: Context) {
            TerminalActivity.start(context, GooglePhotosCampaignFragment::class.java, 1048576);
        }
    }
}
