/*
 * Small string helpers: lowercase hex encoding of bytes, a null-or-empty test and a recursive
 * wildcard matcher. wildcardMatch settles the empty cases itself and hands the full ranges to
 * matchWildcardAt. That method walks pattern and text together and recurses at each wildcard to
 * try the choices it allows.
 */
package com.drarivik.common.util;

public class StringUtils {
    
    /**
     * The list of the hex digits used to encode a byte array to a String within toHexString().
     * 
     * @see #toHexString(byte[])
     */
    private static final String HEX_DIGITS = "0123456789abcdef";

    /**
     * Each byte becomes two digits, high nibble first, so the byte values 0x3A and -1 give "3aff".
     * Null input returns null, and an empty array returns an empty string.
     */
    public static String toHexString(byte[] b) {
        
        String result;
        
        if (b == null) {
            result = null;
        } else {
            int size = b.length;
            StringBuilder hexString = new StringBuilder(size * 2);
            
            for (int i = 0; i < size; i++) {
                // Masking after promotion to int drops the sign extension of negative bytes, so
                // after the unsigned shift the index stays in 0..15.
                hexString.append(HEX_DIGITS.charAt((b[i] & 0xF0) >>> 4));
                hexString.append(HEX_DIGITS.charAt(b[i] & 0x0F));
            }
            
            result = hexString.toString();
        }

        return result;
    }
    
    public static boolean isEmpty(String s) {
        return s == null || s.length() <= 0;
    }
    
    public static boolean wildcardMatch(String pattern, String text) {
        
        boolean matched = false;
        
        // Two empty or null strings match, but a single empty side never matches, so even "*" does
        // not match "".
        if(isEmpty(pattern) && isEmpty(text)) {
            matched = true;
        } else if(isEmpty(pattern) || isEmpty(text)) {
            matched = false;
        } else {
            matched = matchWildcardAt(pattern, 0, pattern.length(), text, 0, text.length());
        }
        
        return matched;
    }
    
    /**
     * Matches a range of the pattern against a range of the text.
     * '*' matches any run of characters, '?' matches zero or one character.
     */
    private static boolean matchWildcardAt(
            String pattern,
            int patIdxStart,
            int patIdxEnd,
            String text,
            int strIdxStart,
            int strIdxEnd) {
        
        char ch;

        while (true) {
            if (strIdxStart >= strIdxEnd) {
                break;
            }

            if (patIdxStart >= patIdxEnd) {
                break;
            }

            ch = pattern.charAt(patIdxStart);

            if (ch == '?') {
                
                // '?' may also match no character at all
                if(matchWildcardAt(pattern, patIdxStart + 1, patIdxEnd, text, strIdxStart, strIdxEnd)) {
                    return true;
                }

                patIdxStart++;
                strIdxStart++;
                continue;

            } else if (ch == '*') {
                
                // skip the wildcards that follow
                while (++patIdxStart < patIdxEnd) {
                    ch = pattern.charAt(patIdxStart);
                    if (ch != '*' && ch != '?') {
                        break;
                    }
                }

                // A '*' at the end of the pattern, once the wildcards after it are skipped,
                // matches whatever text remains.
                if (patIdxStart >= patIdxEnd) {
                    return true;
                }

                // Tries the rest of the pattern at each text position. For example, "a*c" on
                // "abbc" fails at "bbc" and at "bc" and succeeds at "c".
                while (strIdxStart < strIdxEnd) {
                    
                    if(matchWildcardAt(pattern, patIdxStart, patIdxEnd, text, strIdxStart, strIdxEnd)) {
                        return true;
                    }

                    strIdxStart++;
                    
                }
                
                return false;
            }

            if (ch != text.charAt(strIdxStart)) {
                return false;
            }

            patIdxStart++;
            strIdxStart++;
        }

        // When the text is used up, the match holds only if what is left of the pattern is all '*'
        // and '?', so "ab?*" matches "ab". If the pattern runs out first while text is left, the
        // result is false.
        if (strIdxStart >= strIdxEnd) {

            while (patIdxStart < patIdxEnd) {
                ch = pattern.charAt(patIdxStart);

                if (ch != '*' && ch != '?') {
                    break;
                }
                patIdxStart++;
            }

            return patIdxStart >= patIdxEnd;
        } 

        return false;
    }
}
