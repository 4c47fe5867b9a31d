package com.pririrex.libs.commons.utils;

/**
 * String constants only. The class cannot be instantiated.
 */
public class Strings
{
    /**
     * White space: "\u0020"
     */
    public static final String WHITE_SPACE = Character.toString(' ');

    /**
     * Empty string: "" (without quotation marks itself).
     */
    public static final String EMPTY_STRING = WHITE_SPACE.trim();

    /**
     * Thin space: \u2009
     */
    public static final String THIN_SPACE = "\u2009";

    /**
     * Hair space: \u200a
     */
    public static final String HAIR_SPACE = "\u200a";

    private Strings()
    {
    }
}
