package com.caltavel.dispatcherstrong

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.common.Entitlements
import app.dispatch.ActivationAction
import app.dispatch.ActivityDpConverter
import app.dispatch.AssetWebViewClient
import app.dispatch.BackPressHandler
import app.dispatch.BridgeHost
import app.dispatch.ClickDelegate
import app.dispatch.EncryptedStore
import app.dispatch.InstallCodeCard
import app.dispatch.LicenseState
import app.dispatch.LicenseStatus
import app.dispatch.PasteAction
import app.dispatch.PresetSaveAction
import app.dispatch.PriceCardBuilder
import app.dispatch.Product
import app.dispatch.ProductChoiceHandler
import app.dispatch.ReminderPresets
import app.dispatch.ReminderScheduler
import app.dispatch.ShellLaunchAction
import app.webview.AssetLoader
import matching.RouteMatch
import matching.RouteRule
import routing.RouteTable

/** Starts the store, then shows the edition picker, the paywall or the page shell. */
class MainActivity : Activity(), BridgeHost {

    companion object {
        const val REQUEST_EXPORT = 41
        const val SHELL_URL = "https://appassets.androidplatform.net/assets/index.html"
        private const val BACKGROUND = -0xeee9e4
        private const val CARD = -0xe3dcd5
    }

    @JvmField var webView: WebView? = null
    // When the last page-finished flush was posted (elapsedRealtime).
    @JvmField var lastTimestamp = 0L
    // The export waiting for the user to pick its document, and the WebView a print lays out in.
    @JvmField var pendingExport: ByteArray? = null
    @JvmField var printView: WebView? = null
    private var paywallShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EncryptedStore.start(this)
        if (Entitlements.getSelectedProduct() == null) {
            showProductPicker(ProductChoiceHandler(this, true))
        } else {
            checkEntitlement()
        }
    }

    override fun onResume() {
        super.onResume()
        // Back on the paywall: a licence activated meanwhile opens the shell.
        if (paywallShown) ShellLaunchAction(this, 2).invoke()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView != null) BackPressHandler(this).handleBack() else super.onBackPressed()
    }

    fun checkEntitlement() {
        val status = licensing.Entitlements.status(this)
        if (status.state == LicenseState.ACTIVE || status.state == LicenseState.TRIAL) loadShell() else showPaywall(status)
    }

    /** One row per edition; a tap hands the product to handler. */
    fun showProductPicker(handler: ProductChoiceHandler) {
        paywallShown = false
        val dp = ActivityDpConverter(this)
        val list = column(dp)
        list.addView(text("Choose your edition", -1382436, 22f, true))
        for (preset in ReminderPresets.presets) {
            val product = preset as Product
            val row = LinearLayout(this)
            row.orientation = LinearLayout.VERTICAL
            val pad = px(dp, 16)
            row.setPadding(pad, pad, pad, pad)
            row.setBackgroundColor(CARD)
            row.addView(text(product.name, product.accent, 18f, true))
            row.addView(text(product.who, -5786948, 14f, false))
            row.setOnClickListener(ClickDelegate(PresetSaveAction(handler, product), 2))
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.topMargin = px(dp, 12)
            list.addView(row, params)
        }
        show(list)
    }

    private fun showPaywall(status: LicenseStatus) {
        paywallShown = true
        val dp = ActivityDpConverter(this)
        val root = column(dp)
        val line = when (status.state) {
            LicenseState.TRIAL_ENDED -> "Your free trial has ended."
            LicenseState.EXPIRED -> "Your licence has expired."
            else -> "${status.daysRemaining} days left in your free trial."
        }
        root.addView(text(line, -1382436, 20f, true))
        root.addView(card(dp, PriceCardBuilder(this)))
        root.addView(card(dp, InstallCodeCard(this, status)))
        val field = EditText(this)
        field.hint = "Licence key"
        field.setSingleLine()
        field.setTextColor(-1382436)
        field.setHintTextColor(-5786948)
        root.addView(field)
        val error = text("", -1754827, 14f, false)
        error.visibility = View.GONE
        root.addView(button("Paste", PasteAction(getSystemService(ClipboardManager::class.java), this, field, 0)))
        root.addView(button("Activate", ActivationAction(this, field, ShellLaunchAction(this, 1), error)))
        root.addView(error)
        root.addView(button("Continue read-only", ShellLaunchAction(this, 0)))
        show(root)
    }

    /** A card layout filled by one of the card builders. */
    @Suppress("UNCHECKED_CAST")
    private fun card(dp: ActivityDpConverter, fill: Any): LinearLayout {
        val card = LinearLayout(this)
        card.orientation = LinearLayout.VERTICAL
        val pad = px(dp, 16)
        card.setPadding(pad, pad, pad, pad)
        card.setBackgroundColor(CARD)
        (fill as (LinearLayout) -> Any?).invoke(card)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = px(dp, 12)
        card.layoutParams = params
        return card
    }

    fun loadShell() {
        paywallShown = false
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.setBackgroundColor(BACKGROUND)
        // Faded in when the page has finished.
        web.alpha = 0f
        web.addJavascriptInterface(NativeBridge(this, this), NativeBridge.NAME)
        val rule = RouteRule("appassets.androidplatform.net", "/assets/", false, RouteMatch(AssetLoader(this)))
        web.webViewClient = AssetWebViewClient(this, RouteTable(listOf(rule)))
        webView = web
        setContentView(web)
        web.loadUrl(SHELL_URL)
    }

    fun openFeedbackEmail(to: String, subject: String, body: String): Boolean {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    fun cancelReminder(id: String) {
        ReminderScheduler.cancel(this, id)
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_EXPORT) return
        val bytes = pendingExport
        pendingExport = null
        val uri = data?.data
        if (resultCode != RESULT_OK || bytes == null || uri == null) return
        try {
            contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        } catch (e: Exception) {
            showToast("Couldn't save that file.")
        }
    }

    private fun px(dp: ActivityDpConverter, value: Int): Int = dp.invoke(value) as Int

    private fun column(dp: ActivityDpConverter): LinearLayout {
        val column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        val pad = px(dp, 20)
        column.setPadding(pad, pad, pad, pad)
        return column
    }

    private fun text(value: String, color: Int, size: Float, bold: Boolean): TextView {
        val view = TextView(this)
        view.text = value
        view.setTextColor(color)
        view.textSize = size
        if (bold) view.setTypeface(view.typeface, Typeface.BOLD)
        return view
    }

    private fun button(label: String, action: Any): Button {
        val button = Button(this)
        button.text = label
        button.isAllCaps = false
        button.setOnClickListener(ClickDelegate(action as Function0<*>, 0))
        return button
    }

    private fun show(content: View) {
        val scroll = ScrollView(this)
        scroll.setBackgroundColor(BACKGROUND)
        scroll.addView(content)
        setContentView(scroll)
    }
}
