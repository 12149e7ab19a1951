/*
 * Runs the passport chip-reading screen. It takes the document and its key fields from the
 * launching intent, turns on NFC foreground dispatch while resumed, and reads any IsoDep tag on an
 * IO coroutine, lighting five progress bars as steps complete. The dg1, dg2 and sod bytes are
 * wrapped and passed to NfcPassportReader, then PostDataCoroutine runs on the main thread. A
 * failure is traced or logged and then shown as either a data-mismatch dialog or a short-lived
 * error view. An optional PassportReadTimer is paused during a read and resumed after a transient
 * error, and the one dialog field tracks whichever dialog is current.
 */
package io.talbevo.sdk.reader.passport.view

import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import io.talbevo.sdk.ActivityNfcBinding
import io.talbevo.sdk.BaseActivity
import io.talbevo.sdk.DataGroupSource
import io.talbevo.sdk.DimenUtils
import io.talbevo.sdk.ErrorLogger
import io.talbevo.sdk.ErrorResponseCode
import io.talbevo.sdk.Logger
import io.talbevo.sdk.NfcActivityRefresher
import io.talbevo.sdk.NfcPassportReader
import io.talbevo.sdk.NfcSessionHolder
import io.talbevo.sdk.NfcTagReader
import io.talbevo.sdk.PassportData
import io.talbevo.sdk.PassportReadTimer
import io.talbevo.sdk.PostDataCoroutine
import io.talbevo.sdk.PreferenceStore
import io.talbevo.sdk.R
import io.talbevo.sdk.ShowErrorTask
import io.talbevo.sdk.TracingExecutor
import io.talbevo.sdk.core.TalbevoSDK
import io.talbevo.sdk.core.analytics.Trace
import io.talbevo.sdk.core.analytics.TraceCategory
import io.talbevo.sdk.core.analytics.TraceEvent
import io.talbevo.sdk.core.analytics.TracePage
import io.talbevo.sdk.core.analytics.TraceStatus
import io.talbevo.sdk.core.analytics.TraceStatusCode
import io.talbevo.sdk.core.domain.model.Document
import io.talbevo.sdk.core.domain.model.DocumentType
import io.talbevo.sdk.core.exceptions.BACAuthenticationException
import io.talbevo.sdk.reader.passport.PassportReadHelpFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException

/**
 * Results sent back are 1 for skip, NFC_MANDATORY when NFC is required but refused,
 * RESULT_CANCELED on confirmed back, or whatever DimenUtils.finishWithResult sets.
 */
class NFCActivity : BaseActivity() {
    /**
     * Internal rather than private, so other classes in the same module can reach the views.
     */
    internal lateinit var binding: ActivityNfcBinding
    private lateinit var nfcSettingsLauncher: ActivityResultLauncher<Intent>
    internal lateinit var document: Document
    /**
     * Holds the latest dialog shown by onResume, the error paths, the timeout prompt or the back
     * confirmation. Button handlers reset it to null, and onBackPressed and onDestroy read it.
     */
    private var dialog: Dialog? = null
    /**
     * Last step reported by the tag reader. It is 1-based, because updateProgress indexes the bar
     * array with step minus one.
     */
    internal var progressStep: Int = 0
    private lateinit var nfcReaderPassport: NfcPassportReader

    private lateinit var errorLogger: ErrorLogger
    private lateinit var sharedPreferences: PreferenceStore
    private lateinit var progressBars: Array<ImageView>
    /**
     * Stays null unless onCreate starts a timer, and showTimeoutDialog sets it back to null, so
     * the later pause, resume and cancel calls may do nothing.
     */
    private var progressTimer: PassportReadTimer? = null

    /**
     * The three chip access fields are filled by initHelpLayout from the "data" extra and default
     * to an empty string when a key is absent.
     */
    private var documentNumber:String=""
    private var dateOfBirth:String=""
    private var dateOfExpiry:String=""


    fun getSessionPreferences(): PreferenceStore {
        return sharedPreferences
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPreferences = TalbevoSDK.appContainer.preferenceStore
        errorLogger = TalbevoSDK.appContainer.errorLogger
        nfcReaderPassport = NfcPassportReader(
            nfcSessionHolder = NfcSessionHolder(
                sslClient = TalbevoSDK.appContainer.sslClient
            )
        )
        // Registration has to happen here, before the activity is started; the ActivityResult API
        // rejects launchers registered later.
        nfcSettingsLauncher = registerForActivityResult(StartActivityForResult(), ::onNfcSettingsResult)

        // Records that the read page was viewed, using the stored session id or an empty string
        // when none is stored.
        TracingExecutor.instance
            .trace(
                trace = Trace(
                    sessionId = getSessionPreferences().getString(key = "key_session_id").orEmpty(),
                    category = TraceCategory.ENROLLMENT,
                    event = TraceEvent.VIEW,
                    status = TraceStatus.SUCCESS,
                    page = TracePage.READ,
                    documentType = DocumentType.PASSPORT
                )
            )

        binding = ActivityNfcBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Array order matters: bar1 is lit for step 1 and bar5 for step 5.
        progressBars = arrayOf(
            binding.bar1,
            binding.bar2,
            binding.bar3,
            binding.bar4,
            binding.bar5,
        )

        // Precondition: the intent must carry a Document under key_document, otherwise the
        // non-null cast throws.
        document = intent?.extras?.getParcelable<Document>("key_document") as Document
        // Must run after binding and document are set, because it touches binding.helpLayout and
        // reads document.readingConfiguration.
        initHelpLayout()

        val readingTimeout = document.readingConfiguration?.timeout
        val showForceDialogEnabled = document.readingConfiguration?.showForceDialog == true
            || document.readingConfiguration?.shouldShowForceDialog == true
        // A timer starts only when all three hold. For example, timeout 30 with showForceDialog
        // true starts one, while timeout 0 or both flags false leaves progressTimer null.
        if (readingTimeout != null && readingTimeout > 0 && showForceDialogEnabled) {
            val callback = NfcActivityRefresher(activity = this)
            progressTimer = PassportReadTimer(
                defaultTime = readingTimeout,
                callback = callback
            ).also { timer ->
                timer.start()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val mAdapter = NfcAdapter.getDefaultAdapter(applicationContext)

        // A null default adapter means the device has no NFC hardware, so the screen closes at
        // once with result 1.
        if (mAdapter == null) {
            Logger.warn(this::class.java.name, "nfc is not available")
            setResult(1)
            finish()
        } else {
            // Here the adapter is known to exist, so this asks only whether the user has switched
            // NFC off.
            val notEnabled = NfcAdapter.getDefaultAdapter(applicationContext)?.isEnabled?.not() ?: true
            if (notEnabled) {
                // NFC can be skipped unless either force flag is set; when it is forced, the
                // negative button quits instead.
                var isSkippable = true
                if (document.readingConfiguration?.showForceDialog == true || document.readingConfiguration?.shouldShowForceDialog == true) {
                    isSkippable = false
                }
                AlertDialog.Builder(this)
                    .setMessage(R.string.uq_read_passport_error_nfc_disabled)
                    .setPositiveButton(getString(android.R.string.ok)) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // Opens the system NFC settings; onResume runs again on return and checks
                        // the state anew.
                        nfcSettingsLauncher.launch(Intent(Settings.ACTION_NFC_SETTINGS))
                    }
                    .setNegativeButton(
                        if (isSkippable)
                    R.string.uq_read_passport_skip
                        else
                    R.string.uq_quit
                    ) { dialog, _ ->
                        dialog.dismiss()
                        if (isSkippable)
                        {
                            setResult(1)
                        }else{
                            // NFC_MANDATORY is 0, the same value as RESULT_CANCELED, so the caller
                            // sees an ordinary cancel code.
                            setResult(NFC_MANDATORY)
                        }

                        finish()
                    }
                    .setCancelable(false)
                    .create()
                    .also {
                        dialog = it
                    }
                    .show()
            } else {
                NfcAdapter.getDefaultAdapter(this)?.let {
                    // SINGLE_TOP makes a discovered tag reach this running instance through
                    // onNewIntent rather than starting a new one. From Android 12 (S) on, a
                    // PendingIntent must state its mutability, and MUTABLE lets the system add the
                    // tag extras.
                    val pendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        Intent(applicationContext, NFCActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                        else
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    // A null intent-filter array with an IsoDep tech list limits dispatch to
                    // ACTION_TECH_DISCOVERED for ISO-DEP tags.
                    it.enableForegroundDispatch(
                        this,
                        pendingIntent,
                        null,
                        arrayOf(arrayOf<String>(IsoDep::class.java.name))
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callback cannot reach a destroyed activity, and dismisses a
        // showing dialog so its window does not leak.
        progressTimer?.cancel()
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with enableForegroundDispatch in onResume; Android requires dispatch to be turned
        // off before the activity leaves the foreground.
        NfcAdapter.getDefaultAdapter(this)?.disableForegroundDispatch(this)
    }

    // Nothing to do when returning from the NFC settings
    private fun onNfcSettingsResult(result: ActivityResult) {}

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Foreground dispatch here only uses a tech list, so tags arrive with this action and
        // other intents are ignored.
        if (NfcAdapter.ACTION_TECH_DISCOVERED == intent.action) {
            val tag = intent.extras!!.getParcelable<Tag>(NfcAdapter.EXTRA_TAG)!!
            val techList = tag.techList
            if (IsoDep::class.java.name in techList) {
                // These run on the main thread before the coroutine starts: the bars go back to
                // gray from any earlier attempt, and the timer stops counting during the read.
                resetProgressBars()
                progressTimer?.pause()

                binding.successView.visibility = View.GONE
                binding.errorView.visibility = View.GONE
                binding.progressView.visibility = View.VISIBLE
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        TracingExecutor.instance
                            .trace(
                                trace = Trace(
                                    sessionId = getSessionPreferences().getString(key = "key_session_id").orEmpty(),
                                    category = TraceCategory.ENROLLMENT,
                                    event = TraceEvent.START,
                                    status = TraceStatus.SUCCESS,
                                    page = TracePage.READ,
                                    documentType = DocumentType.PASSPORT
                                )
                            )

                        val tagReader = NfcTagReader()

                        // The reader gets the document number, date of birth and date of expiry in
                        // that order as its keys. Its update callback may run off the main thread,
                        // which is why updateProgress posts to the UI thread.
                        val readData = tagReader.read(tag,
                            arrayOf(
                                documentNumber,
                                dateOfBirth,
                                dateOfExpiry
                            ),
                            update = {
                                progressStep = it
                                updateProgress(it)
                            })


                        readNfcData(readData)
                    } catch (e: Exception) {
                        // The catch runs on Dispatchers.IO, so view changes are posted to the UI
                        // thread.
                        runOnUiThread { binding.progressView.visibility = View.GONE }
                        Logger.error("NFCActivity", e)

                        // Walk down to the root cause of the failure
                        var throwable: Throwable = e
                        // Follows the cause chain to the innermost throwable. The self-reference
                        // check stops a loop when an exception is its own cause.
                        while (throwable.cause != null && throwable.cause != throwable) {
                            throwable = throwable.cause!!
                        }

                        // The root cause is tested, so a RuntimeException that wraps an
                        // IOException is still recorded as a disconnection trace, not sent to the
                        // error logger.
                        if (
                            throwable is IOException
                            || throwable is TagLostException
                        ) {
                            TracingExecutor.instance
                                .trace(
                                    trace = Trace(
                                        getSessionPreferences().getString(key = "key_session_id").orEmpty(),
                                        TraceCategory.ENROLLMENT,
                                        TraceEvent.COMPLETE,
                                        TraceStatus.FAILURE,
                                        TracePage.READ,
                                        TraceStatusCode.READ_DOCUMENT_DISCONNECTED,
                                        null,
                                        DocumentType.PASSPORT
                                    )
                                )

                        } else {
                            errorLogger.logError(
                                token,
                                Log.getStackTraceString(e),
                                "Passport reader: error while fetching nfc data"
                            )
                        }

                        // Unlike the check above, this tests the caught exception itself, not its
                        // root cause.
                        if (e is BACAuthenticationException) {
                            runOnUiThread {
                                // A wrong document number or date shows up as a BAC failure. The
                                // dialog offers only OK, which ends the screen with result 1.
                                val v = layoutInflater.inflate(R.layout.uq_core_alert_scan, null)
                                val dialogTitle: TextView = v.findViewById(R.id.title)
                                val dialogDescription: TextView = v.findViewById(R.id.description)
                                val btnContinue: Button = v.findViewById(R.id.btnContinue)


                                dialogTitle.text = getString(R.string.uq_read_passport_error_data_mismatch_title)
                                dialogDescription.text = getString(R.string.uq_read_passport_error_data_mismatch)

                                btnContinue.setOnClickListener {
                                    dialog?.dismiss()
                                    dialog = null
                                    setResult(1, Intent())
                                    finish()
                                }
                                btnContinue.text = getString(R.string.uq_ok)

                                dialog = Dialog(this@NFCActivity, R.style.uq_dialog_theme).apply {
                                    setContentView(v)
                                    setCancelable(false)
                                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                }

                                dialog!!.show()

                            }
                        } else {
                            // Other failures show the error view for 2500 ms. The timer resumes
                            // only if no new read has made progressView visible and no success
                            // view is showing.
                            runOnUiThread {
                                binding.errorView.visibility = View.VISIBLE
                                Handler(Looper.getMainLooper()).postDelayed({
                                    binding.errorView.visibility = View.GONE
                                    if (binding.progressView.visibility == View.GONE
                                        && binding.successView.visibility == View.GONE
                                    ) {
                                        progressTimer?.resume()
                                    }
                                }, 2500L)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the IO coroutine launched by onNewIntent. The three data groups are keyed by the
     * same identifier and documentId strings and tagged with the session id.
     */
    private suspend fun readNfcData(passportData: PassportData) {
        try {
            val dataGroupSources =  NfcPassportReader.SourcesWrapper(
                getSessionPreferences().getString("key_session_id").orEmpty(),
                DataGroupSource(
                    identifier = "dg1",
                    documentId = "dg1",
                    bytes = passportData.dg1,
                    mimeType = "*/*"
                ),
                DataGroupSource(
                    identifier = "dg2",
                    documentId = "dg2",
                    bytes = passportData.dg2,
                    mimeType = "*/*"
                ),
                DataGroupSource(
                    identifier = "sod",
                    documentId = "sod",
                    bytes = passportData.sod,
                    mimeType = "*/*"
                ),
            )

            // PostDataCoroutine runs only after process returns without throwing, and it runs on
            // Main because it is handed the activity.
            nfcReaderPassport.process(dataGroupSources)
            withContext(Dispatchers.Main) {
                PostDataCoroutine(
                    activity = this@NFCActivity,
                ).invokeSuspend()
            }

        } catch (e: Exception) {
            // Failures from either process or PostDataCoroutine land here. The ShowErrorTask built
            // on Main receives the exception as it is.
            Logger.error(javaClass.name, e)
            withContext(Dispatchers.Main) {
                ShowErrorTask(
                    context = this@NFCActivity,
                    e = e,
                )
            }
        }
    }

    /**
     * Expects steps 1 to 5; step 3, for example, turns progressBars[2] green. A value outside that
     * range would index past the array.
     */
    internal fun updateProgress(progressStep: Int) {
        runOnUiThread {
            progressBars[progressStep - 1].setImageResource(R.drawable.uq_core_progress_green)
        }
    }

    /**
     * Called on the main thread from onNewIntent, so it updates the views directly without
     * posting.
     */
    internal fun resetProgressBars() {
        val grayProgressBarDrawableId = R.drawable.uq_core_progress_gray
        progressBars.forEach {
            it.setImageResource(grayProgressBarDrawableId)
        }
    }

    /**
     * Without a force flag the user gets a dialog to skip (result 1) or cancel. With either flag
     * set, the screen finishes at once with the given code.
     */
    internal fun showReadError(title: String, description: String,code: ErrorResponseCode) {
        if(document.readingConfiguration?.showForceDialog != true && document.readingConfiguration?.shouldShowForceDialog != true) {
            runOnUiThread {

                val v = layoutInflater.inflate(R.layout.uq_core_alert_scan, null)
                val dialogTitle: TextView = v.findViewById(R.id.title)
                val dialogDescription: TextView = v.findViewById(R.id.description)
                val btnContinue: Button = v.findViewById(R.id.btnContinue)
                val btnCancel: Button = v.findViewById(R.id.btnCancel)


                dialogTitle.text = title
                dialogDescription.text = description

                btnContinue.text = getString(R.string.uq_read_passport_skip)
                btnContinue.setOnClickListener {
                    dialog?.dismiss()
                    dialog = null
                    setResult(1)
                    finish()
                }

                btnCancel.text = getString(R.string.uq_cancel)
                btnCancel.visibility = View.VISIBLE
                btnCancel.setOnClickListener {
                    dialog?.dismiss()
                    dialog = null
                    DimenUtils.finishWithResult(this, false, ErrorResponseCode.USER_CANCELLED)
                }

                dialog = Dialog(this, R.style.uq_dialog_theme).apply {
                    setContentView(v)
                    setCancelable(false)
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }

                dialog!!.show()
            }
        }
        else{
            DimenUtils.finishWithResult(this, false, code)
        }

    }

    /**
     * Clearing progressTimer makes later pause, resume and cancel calls do nothing. The skip
     * button hidden by initHelpLayout is shown again, so a forced read can still be skipped.
     */
    internal fun showTimeoutDialog() {
        progressTimer = null
        binding.toolbar.btnRight.visibility = View.VISIBLE

        dialog = android.app.AlertDialog.Builder(this)
            .setMessage(R.string.uq_read_passport_force_reading_timeout)
            .setCancelable(false)
            .setPositiveButton(R.string.uq_read_passport_force_reading_timeout_try_again) {
                    dialogInterface, _ ->

                dialog = null
                dialogInterface.dismiss()

            }
            .setNegativeButton(R.string.uq_read_passport_force_reading_timeout_skip) { _, _ ->
                dialog = null
                // Reuses the btnRight click listener set in initHelpLayout, which sets result 1
                // and finishes.
                binding.toolbar.btnRight.callOnClick()
            }
            .show()
    }

    private fun initHelpLayout() {

        // Precondition: the intent must carry a "data" map; the non-null assertion throws when it
        // is missing or of another type.
        val data = (intent.extras?.getSerializable("data") as? HashMap<String, String>)!!
        documentNumber = data["documentNumber"]?:""
        dateOfBirth = data["dateOfBirth"]?:""
        dateOfExpiry = data["dateOfExpiry"]?:""
        with(binding.helpLayout) {
            tvTitle.apply {
                text = getString(R.string.uq_read_passport_help_page_title)
                isAllCaps = false
            }

            tvDescription.apply {
                // The string resource marks line breaks with the literal "/n", which is turned
                // into <br> before HTML parsing.
                text = HtmlCompat.fromHtml(getString(R.string.uq_read_passport_help_page_description).replace("/n", "<br>"), 63)
                gravity = Gravity.CENTER_HORIZONTAL
            }

            ivAnimation.setImageResource(R.drawable.uq_animation_read_passport_nfc)

            btnHelp.apply {
                visibility = View.VISIBLE
                text = Html.fromHtml(getString(R.string.uq_read_passport_help))
                setOnClickListener {
                    supportFragmentManager.beginTransaction().apply {
                        // The fragment is added under a tag so onBackPressed can find and remove
                        // it.
                        add(R.id.helpContainer, PassportReadHelpFragment(), "help_fragment")
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    }.also { it.commit() }
                }
            }
        }
        val btnRight = findViewById<TextView>(R.id.btnRight)
        btnRight.apply {
            text = getString(R.string.uq_read_passport_skip_nfc)
            setOnClickListener {
                setResult(1)
                finish()
            }
        }
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { onBackPressed() }
        // Under either force flag the toolbar skip is hidden until showTimeoutDialog shows it
        // again.
        if(document.readingConfiguration?.showForceDialog == true || document.readingConfiguration?.shouldShowForceDialog == true)
        {
            btnRight.visibility=View.GONE
        }



    }

    /**
     * Back first closes the help fragment when one is open. If a dialog is showing, the default
     * back action runs; otherwise the user is asked to confirm quitting.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentByTag("help_fragment"))?.also { fragment ->
            supportFragmentManager.beginTransaction().apply {
                remove(fragment)
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            }.also { it.commit() }
            return
        }
        // A stored dialog that has already been dismissed counts as not showing, so the quit
        // confirmation still appears.
        if (dialog?.isShowing == true) {
            super.onBackPressed()
        } else {
            dialog = AlertDialog.Builder(this)
                .setMessage(R.string.uq_error_quit_message)
                .setCancelable(false)
                .setPositiveButton(R.string.uq_yes) { _, _ ->
                    dialog = null
                    setResult(RESULT_CANCELED)
                    finish()
                }
                .setNegativeButton(R.string.uq_no) { dialogInterface, _ ->
                    dialog = null
                    dialogInterface.dismiss()
                }
                .show()
        }
    }

    companion object {
        /**
         * Returned from onResume when NFC is off, must not be skipped, and the user quits.
         */
        const val NFC_MANDATORY = 0
    }

}
