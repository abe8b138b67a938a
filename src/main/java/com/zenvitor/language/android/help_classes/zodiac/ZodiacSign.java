/*
 * Twelve signs; declaration order, and so ordinal(), differs from calendar order.
 */
package com.zenvitor.language.android.help_classes.zodiac;

public enum ZodiacSign {
    ARIES,
    LEO,
    SAGITTARIUS,
    
    TAURUS,
    VIRGO,
    CAPRICORN,
    
    GEMINI,
    LIBRA,
    AQUARIUS,
    
    CANCER,
    SCORPIO,
    PISCES
}
