package com.dalveria.tw.utility

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dalveria.tw.R
import com.dalveria.tw.view.activity.ShowWebActivity
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.io.IOException
import java.math.RoundingMode
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.WeakHashMap
import timber.log.Timber

/**
 * Small helpers shared by the screens and the API client.
 */
object UtilityTools {
    /** The time format the server sends and reads ("current_time", "dt", "create_time" ...). */
    private const val SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    private const val W3C_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX"
    private const val DEVICE_TIME_FORMAT = "yyyy/MM/dd HH:mm"
    private const val SOFTBANK_TIME_FORMAT = "yyyyMMddHHmmss"

    private val usdPriceTextWatchers = WeakHashMap<EditText, TextWatcher>()

    /** Starts [cls] with [bundle] as its extras. */
    fun changeActivity(context: Context, cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(context, cls)
        if (bundle != null) intent.putExtras(bundle)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    fun md5(text: String): String = digest("MD5", text)

    /** Lower-case hex SHA-1 of the UTF-8 bytes. */
    fun toSha1(text: String): String = digest("SHA-1", text)

    private fun digest(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }

    /** The current time in UTC, in the server's format. */
    fun getCurrentUTC(): String = format(Date(), SERVER_TIME_FORMAT, TimeZone.getTimeZone("UTC"))

    /** The current time in Japan, as SoftBank's request_date. */
    val japanTime: String
        get() = format(Date(), SOFTBANK_TIME_FORMAT, TimeZone.getTimeZone("Asia/Tokyo"))

    /** A UTC time from the server, shown in the device's time zone; text that is no time stays as it is. */
    fun utcToLocalTime(utcTime: String): String = timeZoneToLocalTime(utcTime, "UTC")

    /** A time of the zone [timeZone] (e.g. "Asia/Tokyo"), shown in the device's time zone. */
    fun timeZoneToLocalTime(time: String, timeZone: String): String =
        convert(time, SERVER_TIME_FORMAT, TimeZone.getTimeZone(timeZone), SERVER_TIME_FORMAT)

    /** A W3C time (e.g. "2020-01-31T23:59:59+09:00"), shown in the device's time zone. */
    fun convertW3CTODeviceTimeZone(w3cTime: String): String =
        convert(w3cTime, W3C_TIME_FORMAT, TimeZone.getTimeZone("UTC"), DEVICE_TIME_FORMAT)

    private fun convert(time: String, pattern: String, zone: TimeZone, outPattern: String): String =
        try {
            val parser = SimpleDateFormat(pattern, Locale.US).apply { timeZone = zone }
            format(parser.parse(time)!!, outPattern, TimeZone.getDefault())
        } catch (e: ParseException) {
            time
        }

    private fun format(date: Date, pattern: String, zone: TimeZone): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = zone }.format(date)

    /** The device's own address (IPv4 or IPv6), or "" when it has none. */
    fun getIpAddress(useIPv4: Boolean): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()) {
                for (address in networkInterface.inetAddresses.toList()) {
                    if (address.isLoopbackAddress) continue
                    val hostAddress = address.hostAddress ?: continue
                    if (useIPv4 && address is Inet4Address) return hostAddress
                    if (!useIPv4 && address !is Inet4Address) return hostAddress.substringBefore('%').uppercase(Locale.ROOT)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return ""
    }

    /** A price with thousands separators: yen without decimals, dollars with two. */
    fun formattedPrice(price: String, isJP: Boolean): String {
        val number = price.trim().toBigDecimalOrNull() ?: return price
        val decimalFormat = DecimalFormat(if (isJP) "#,##0" else "#,##0.00", DecimalFormatSymbols(Locale.US))
        decimalFormat.roundingMode = RoundingMode.HALF_UP
        return decimalFormat.format(number)
    }

    /** The file's bytes as Base64. */
    @Throws(IOException::class)
    fun getFileStringWithBase64(filePath: String?): String {
        val file = File(filePath ?: throw IOException("No file path"))
        return Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    }

    /** Each character as a "\uXXXX" escape, for SoftBank's item names. */
    @JvmStatic
    @JvmName("StringToUnicode")
    fun stringToUnicode(text: String): String =
        text.map { String.format("\\u%04x", it.code) }.joinToString("")

    /** Slides the rows of a list in, one after another. */
    val listAnimator: LayoutAnimationController
        get() {
            val animationSet = AnimationSet(true).apply {
                addAnimation(AlphaAnimation(0f, 1f))
                addAnimation(TranslateAnimation(0f, 0f, 100f, 0f))
                duration = 300
            }
            return LayoutAnimationController(animationSet, 0.1f)
        }

    /** Shows the view when it is hidden, hides it when it is shown. */
    fun hideOrShowView(view: View) {
        view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** Shows the view. */
    fun expandView(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val windowToken = (activity.currentFocus ?: activity.window.decorView).windowToken
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /** Clears the field's error (shown on its layout, if it has one) as soon as the text changes. */
    fun setEditTextListener(editText: EditText, textInputLayout: TextInputLayout? = null) {
        editText.addTextChangedListener(afterTextChanged {
            if (textInputLayout != null) textInputLayout.error = null else editText.error = null
        })
    }

    /** Clears the button's error as soon as its text changes. */
    fun setButtonListener(button: TextView) {
        button.addTextChangedListener(afterTextChanged { button.error = null })
    }

    private fun afterTextChanged(action: (Editable) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) = action(s)
    }

    /** The one watcher of this field that keeps a dollar price to two decimals ("." becomes "0."). */
    fun getUSDPriceTextWatcher(editText: EditText): TextWatcher =
        usdPriceTextWatchers.getOrPut(editText) {
            afterTextChanged { s ->
                if (s.startsWith(".")) s.insert(0, "0")
                val dot = s.indexOf(".")
                if (dot >= 0 && s.length - dot - 1 > 2) s.delete(dot + 3, s.length)
            }
        }

    /** Marks a choice button selected or not. */
    fun setButtonBackgroundV2(context: Context?, isSelect: Boolean, button: Button) {
        if (context == null) return
        button.setBackgroundResource(
            if (isSelect) R.drawable.bg_create_order_function_button_selected else R.drawable.shape_corner_stroke_type3
        )
        button.setTextColor(ContextCompat.getColor(context, if (isSelect) android.R.color.white else R.color.colorPrimary))
    }

    /** Copies the text view's text to the clipboard. */
    fun copyText(textView: TextView, context: Context) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText(textView.text, textView.text))
        showToastMsg(context, context.getString(R.string.common_str_copied, textView.text))
    }

    fun showToastMsg(context: Context?, msg: String) {
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /** Opens the page a push names: its content is the URL, its title the page title. */
    fun setFCMAction(action: String, title: String, content: String, context: Context) {
        val bundle = Bundle()
        bundle.putString("url", content)
        bundle.putString("title", title)
        changeActivity(context, ShowWebActivity::class.java, bundle)
    }
}
