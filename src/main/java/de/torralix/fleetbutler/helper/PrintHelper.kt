package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import de.torralix.fleetbutler.R
import java.text.DateFormat
import java.util.Calendar
import kotlin.jvm.JvmStatic

class PrintHelper {
    companion object {

        /**
         * The app's own label for a tariff slot the backend names, or null for a name it does not
         * know.
         */
        @JvmStatic
        fun tariffSlot(context: Context, name: String?): String? {
            val resId = when (name) {
                "day" -> R.string.tariff_slot_day
                "night" -> R.string.tariff_slot_night
                "weekend" -> R.string.tariff_slot_weekend
                else -> return null
            }
            return context.getString(resId)
        }

        @JvmStatic
        fun dpToPx(dp: Int): Int {
            return Math.round(dp * Resources.getSystem().displayMetrics.density)
        }

        /**
         * Shows [description] in [view] with [importantTextPart] in [color] and bold. With
         * [addQuotesForDescription] the part is put in quotes first; the highlight then reaches
         * [addOffset] characters further on each side, so that it covers them.
         */
        @JvmStatic
        fun setColorOnPartOfTextView(
            view: TextView,
            description: String,
            importantTextPart: String,
            color: Int,
            addOffset: Int,
            addQuotesForDescription: Boolean
        ) {
            val text = if (addQuotesForDescription) description.replace(importantTextPart, "\"$importantTextPart\"") else description
            val index = text.indexOf(importantTextPart)
            if (index < 0) {
                view.text = text
                return
            }
            val offset = if (addQuotesForDescription) addOffset else 0
            val start = (index - offset).coerceAtLeast(0)
            val end = (index + importantTextPart.length + offset).coerceAtMost(text.length)
            val spannable = SpannableString(text)
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.text = spannable
        }

        /** A date and time in the device's short form, e.g. "12/24/26, 9:00 AM". */
        @JvmStatic
        fun getShortDateTimeString(calendar: Calendar): String {
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(calendar.time)
        }
    

        /** Lets the content reach under a see-through status bar. */
        @JvmStatic
        fun setTransparentStatusBar(window: Window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        /** Dark status bar icons, for light content behind them. */
        @JvmStatic
        fun setStatusBarIconsToBlack(activity: Activity) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    

        /** The display's width in pixels. */
        @JvmStatic
        fun getDisplayWidth(context: Context, withoutStatusBar: Boolean): Int {
            return context.resources.displayMetrics.widthPixels
        }

        /** The display's height in pixels, less the status bar when asked. */
        @JvmStatic
        fun getDisplayHeight(context: Context, withoutStatusBar: Boolean): Int {
            val height = context.resources.displayMetrics.heightPixels
            if (!withoutStatusBar) {
                return height
            }
            val statusBarId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return height - if (statusBarId > 0) context.resources.getDimensionPixelSize(statusBarId) else 0
        }

        /** E.g. "Last update 9:41 AM". */
        @JvmStatic
        fun getLastReloadTimeString(context: Context, reloadDate: Calendar): String {
            return context.getString(R.string.last_reload_text, DateFormat.getTimeInstance(DateFormat.SHORT).format(reloadDate.time))
        }

        /** Street and number, or null without a street. */
        @JvmStatic
        fun getAddressLine1(street: String?, streetNumber: String?): String? {
            return street?.let { listOfNotNull(it, streetNumber).joinToString(" ") }
        }

        /** Postcode and town, or null when both are missing. */
        @JvmStatic
        fun getAddressLine2(zipcode: String?, town: String?): String? {
            return listOfNotNull(zipcode, town).joinToString(" ").ifEmpty { null }
        }
    }
}
