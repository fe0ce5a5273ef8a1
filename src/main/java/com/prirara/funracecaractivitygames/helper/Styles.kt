/*
 * Resolves font names to asset files under fonts/, turns a pixel count into a scaled text size
 * using a factor resource, and converts hex colour strings and 0..1 opacities into values Android
 * accepts. The class holds no state; the companion object only lists the font file names that
 * customFontFamily maps to, and fontStyle is the one caller of that mapping. parseColor relies on
 * parseFourDigit to expand short colour strings before handing them to Color.parseColor.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.getFloat

class Styles {

    companion object {

        // Font Families
        const val Raleway_Regular = "Raleway-Regular.ttf"
        const val Raleway_Bold = "Raleway-Bold.ttf"
        const val Raleway_Italic = "Raleway-Italic.ttf"
        const val Raleway_BoldItalic = "Raleway-BoldItalic.ttf"
        const val Raleway_Light = "Raleway-Light.ttf"
        const val Raleway_LightItalic = "Raleway-LightItalic.ttf"
        const val Raleway_Medium = "Raleway-Medium.ttf"
        const val Raleway_SemiBold = "Raleway-SemiBold.ttf"
        const val AngryBirdMovie = "AngryBirdsMovie.ttf"
        const val CAPRICASANSITALICPERSONALUSE = "CAPRICASANSITALICPERSONALUSE.TTF"
        const val Raleway_MediumItalic = "Raleway-MediumItalic.ttf"
        const val Raleway_SemiBoldItalic = "Raleway-SemiBoldItalic.ttf"
        const val Raleway_ExtraBold = "Raleway-ExtraBold.ttf"
        const val Raleway_ExtraBoldItalic = "Raleway-ExtraBoldItalic.ttf"
        const val AntipastoPro_Demi = "AntipastoPro_Demi.ttf"
        const val Raleway_ExtraLight = "Raleway-ExtraLight.ttf"
        const val Raleway_ExtraLightItalic = "Raleway-ExtraLightItalic.ttf"
        const val Raleway_Thin = "Raleway-Thin.ttf"
        const val Raleway_ThinItalic = "Raleway-ThinItalic.ttf"
        const val Raleway_Black = "Raleway-Black.ttf"
        const val Raleway_BlackItalic = "Raleway-BlackItalic.ttf"
        const val Cartwheel = "Cartwheel.otf"
        const val ANGRYBIRDS_REGULAR = "ANGRYBIRDS-REGULAR.TTF"
        const val Angella_Regular = "Angella_Regular.otf"
        const val Angella_Narrow_Regular = "Angella_Narrow_Regular.otf"
    }

    /**
     * Maps a name without extension to its asset file name, e.g. "Raleway-Bold" to
     * "Raleway-Bold.ttf"; unknown names give an empty string, so the path built in fontStyle then
     * names no font file.
     */
    private fun customFontFamily(family: String): String {
        when (family) {

            "Raleway-Regular" -> return Raleway_Regular
            "Raleway-Bold" -> return Raleway_Bold
            "Raleway-BoldItalic" -> return Raleway_BoldItalic
            "Raleway-Italic" -> return Raleway_Italic
            "Raleway-Light" -> return Raleway_Light
            "Raleway-LightItalic" -> return Raleway_LightItalic
            "Raleway-Medium" -> return Raleway_Medium
            "Raleway-SemiBold" -> return Raleway_SemiBold
            "Raleway-MediumItalic" -> return Raleway_MediumItalic
            "Raleway-SemiBoldItalic" -> return Raleway_SemiBoldItalic
            "Raleway-ExtraBold" -> return Raleway_ExtraBold
            "Raleway-ExtraBoldItalic" -> return Raleway_ExtraBoldItalic
            "Raleway-ExtraLight" -> return Raleway_ExtraLight
            "Raleway-ExtraLightItalic" -> return Raleway_ExtraLightItalic
            "Raleway-Thin" -> return Raleway_Thin
            "Raleway-ThinItalic" -> return Raleway_ThinItalic
            "Raleway-Black" -> return Raleway_Black
            "Raleway-BlackItalic" -> return Raleway_BlackItalic
            "Cartwheel" -> return Cartwheel
            "ANGRYBIRDS-REGULAR" -> return ANGRYBIRDS_REGULAR
            "Angry-Bird-Movie" -> return AngryBirdMovie
            "CAPRICASANSITALICPERSONALUSE" -> return CAPRICASANSITALICPERSONALUSE
            "AntipastoPro-Demi" -> return AntipastoPro_Demi
            "Angella-Regular" -> return Angella_Regular
            "Angella-Narrow-Regular" -> return Angella_Narrow_Regular


            else -> return ""
        }
    }


    fun fontStyle(fontFamily: String, context: Context): Typeface? {
        var fontStyle: Typeface? = null
        // Typeface.createFromAsset throws a RuntimeException when the asset cannot be loaded; it
        // is caught here, so callers get null and have to handle it.
        try {
            fontStyle = Typeface.createFromAsset(context.assets, "fonts/" + customFontFamily(fontFamily))

        } catch (e: RuntimeException) {
        }
        return fontStyle
    }

    /**
     * The result is a pixel size, not dp: px is multiplied by a factor read from dimens, then that
     * product is treated as an sp value and scaled for the display. E.g. px 20 with factor 0.5
     * gives 10 sp, which at a scaledDensity of 2 comes back as 20.0 under linear font scaling.
     */
    fun convertPixelsToDp(px: Int, context: Context): Float {
        var factor: Float
        // When isMobileOfBottomSoftKeys is true the factor comes from
        // textView_factor_float_bottom_bar instead of textView_factor_float, both read through
        // getFloat.
        if (AppUtility().isMobileOfBottomSoftKeys(context)) {
            factor = TypedValue().getFloat(context, R.dimen.textView_factor_float_bottom_bar)
        } else {
            factor = TypedValue().getFloat(context, R.dimen.textView_factor_float)
        }

        val value = factor * px
        Log.d("TLA_LOG", "Pixels = " + px.toFloat())
        Log.d("TLA_LOG", "Float factor = " + factor)
        Log.d("TLA_LOG", "Value (" + px.toFloat() + " * " + factor + ") = " + value)

        Log.d("TLA_LOG", "Result value (" + value + " * " + context.resources.displayMetrics.scaledDensity + ") = " + value * context.resources.displayMetrics.scaledDensity)

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.resources.displayMetrics)
    }

    /**
     * Scales a 0..1 opacity to the 0..255 alpha range, e.g. 0.5 gives 127.5; the Float is neither
     * rounded nor clamped, so inputs outside 0..1 give values outside that range.
     */
    fun setOpacity(opacity: Double): Float {
        return 255 * (opacity.toFloat())
    }

    fun parseColor(color: String): Int {
        // parseColor with 4 digit not return correct color instead of that's we
        // have to parse 4 digit to 6 digit
        val fourDigit = color.length == 4
        // Color.parseColor accepts #RRGGBB and #AARRGGBB, so a four-character #RGB value is
        // expanded first; any other length is passed through unchanged and throws
        // IllegalArgumentException if parseColor cannot read it.
        return Color.parseColor(if (fourDigit) parseFourDigit(color) else color)
    }

    private fun parseFourDigit(fourDigitColor: String): String {
        // Doubles each of the three hex digits after the first character, so "#f0a" becomes
        // "#ff00aa"; the first character is dropped and replaced by '#' without being checked.
        return StringBuilder("#").append(fourDigitColor.substring(1, 2).repeat(2)).append(fourDigitColor.substring(2, 3).repeat(2)).append(fourDigitColor.substring(3, 4).repeat(2)).toString()
    }

}
