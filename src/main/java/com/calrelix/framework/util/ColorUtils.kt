package com.calrelix.framework.util

import android.graphics.Color

object ColorUtils {


    fun toHex(value: Int): String {
        // Only a single digit is padded, e.g. 5 becomes "05".
        var hex = Integer.toHexString(value)
        if (hex.length == 1) {
            hex = "0$hex"
        }
        return hex
    }


    // Subtracts the given amount from the red, green and blue channels, clamping at 0.
    fun shadeColor(color: Int, amount: Int): Int {
        val hex = toHex(color).padStart(8, '0')
        // Padded to 8 hex digits (AARRGGBB). 0xFF336699 shaded by 10 gives R 51→41, G 102→92, B
        // 153→143.
        var A = Integer.parseInt(hex.substring(0, 2), 16)
        var R = Integer.parseInt(hex.substring(2, 4), 16)
        var G = Integer.parseInt(hex.substring(4, 6), 16)
        var B = Integer.parseInt(hex.substring(6), 16)

        R -= amount
        G -= amount
        B -= amount

        if (R < 0) R = 0

        if (G < 0) G = 0

        if (B < 0) B = 0

        return Color.argb(A, R, G, B)
    }

}
