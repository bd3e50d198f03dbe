package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A password as it is stored in configuration: the prefix {@value #PREFIX} followed by the
 * Base64 form of the password's UTF-8 bytes, for example {@code {sas}c2VjcmV0} for "secret".
 * Values without the prefix are plain text.
 */
public class SasPasswordString {
    private static final String PREFIX = "{sas}";


    /**
     * @return whether the value carries the encoded password prefix
     */
    public static boolean isEncoded(String value) {
        // The match is case-sensitive, so "{SAS}..." counts as plain text. A null value throws
        // NullPointerException.
        return value.startsWith(PREFIX);
    }


    /**
     * Decodes an encoded password.
     * 
     * @throws SasPasswordEncodingException
     *             when the text after the prefix is not Base64
     */
    public static String decode(String value) throws SasPasswordEncodingException {
        try {
            // The prefix is not checked here; the first five characters are always cut, so call
            // this only after isEncoded. Bytes that are not valid UTF-8 decode to replacement
            // characters, not an error.
            return new String(Base64.getDecoder().decode(value.substring(PREFIX.length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new SasPasswordEncodingException("The text after " + PREFIX + " is not Base64", e);
        }
    }
}
