/*
 * Static helpers for message text: e-mail checks, RSA encryption under a built-in public key,
 * SHA-1 and SHA-256 hex digests, smiley and color tag conversion, and share-screen captions.
 * encryptRsa and sha1Salted log any exception and return an empty string instead of throwing. Both
 * digests reach text form through toHex. The share methods read localized strings through
 * ProgramAccess.
 */
package com.zenvitor.language.android.help_classes;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.ColorTagStripper;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.help_classes.spans.TagStripper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.smiles.SmileCodeFormatter;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileyRegistry;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class MessageUtils {
    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty covers both null and "", so the pattern is matched only on real text.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String encryptRsa(String originalText) {
        try {
            return rsaEncrypt(originalText, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmEH/NkHGfvfF0Mgxrrflgqtsq\nrRLty9n/CONtmJD5L2rUZas6PO1JrwUOq0P4VQ2wyXEQ4yynPR/5Sd97zqY0YtZ+\ncP1CXQ2xp8y6AQLyIMR2XnAHu4g0G8h1aYUaIh1/08U0G55QqOwOLONj35rhNU5q\ngEffyfIcJexf5y2bSwIDAQAB");
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return "";
        }
    }

    public static String sha1Salted(String data, String salt) {
        // Only data is lowercased: "Bob" and "bob" hash alike under one salt, but the salt keeps
        // its case.
        String seed = StringUtils.toLower(data) + salt;
        try {
            return sha1(seed);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return "";
        }
    }

    /**
     * Encrypts the UTF-8 bytes of text with RSA/ECB/PKCS1Padding under the decoded key; on any
     * exception it prints the stack trace and returns the empty string output started as.
     */
    private static String rsaEncrypt(String text, String public_key) {
        String output = "";
        try {
            public_key = public_key.trim();
            byte[] bt = public_key.getBytes();

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(bt, Base64.DEFAULT)));

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding fits at most the key's byte size minus 11 bytes in one doFinal;
            // longer text throws and yields "".
            byte[] encryptedBytes = cipher.doFinal(text.getBytes("UTF-8"));
            // Base64.DEFAULT wraps the output with a line break every 76 characters and a final
            // newline.
            output = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String sha1(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
        // Only the first value.length() bytes of the ISO-8859-1 encoding are hashed.
        mDigest.update(value.getBytes("iso-8859-1"), 0, value.length());
        byte[] sha1hash = mDigest.digest();
        // 20 bytes of SHA-1 give 40 hex characters; SHA-256 below gives 64.
        return toHex(sha1hash);
    }

    public static String sha256(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
        mDigest.update(value.getBytes("iso-8859-1"));
        byte[] sha1hash = mDigest.digest();
        return toHex(sha1hash);
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first.
     */
    private static String toHex(byte[] buf)
    {
        StringBuilder strbuf = new StringBuilder();

        int halfbyte;

        for (int i = 0; i < buf.length; i++) {
            // The mask drops the sign extension of the byte: 0xA3 becomes int 0xFFFFFFA3, which
            // shifts and masks to 0xA and is written "a".
            halfbyte = (buf[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    strbuf.append((char) ('0' + halfbyte));
                else
                    strbuf.append((char) ('a' + (halfbyte - 10)));
                // The second pass takes the low nibble; two_halfs++ < 1 holds only while it is 0,
                // so the loop runs exactly twice per byte.
                halfbyte = buf[i] & 0x0F;
            } while(two_halfs++ < 1);
        }

        return strbuf.toString();
    }

    public static String decodeSmiles(String text) {
        return SpanFormatter.replaceAll(SmileSpanFactory.getSmilePattern(), text, new TagStripper() {
            @Override
            public String strip(String original) {
                return SmileyRegistry.INSTANCE.getSmileyId(original);
            }
        });
    }

    public static String encodeSmiles(String text) {
        // The color-tag pass below runs on the output of this pass, not on the original text.
        text = SpanFormatter.replaceAll(SmileSpanFactory.SMILE_TAG_PATTERN, text, new SmileCodeFormatter());
        text = SpanFormatter.replaceAll(ColorTagParser.COLOR_TAG_PATTERN, text, ColorTagStripper.INSTANCE);
        return text;
    }

    public static String getShareTitle(int targetMode) {
        switch (targetMode) {
            case 1:
                // Modes 1 to 3 fill share_format with the text, image or images word; mode 4 uses
                // the forward text as it is.
                return String.format(ProgramAccess.getString(R.string.share_format), ProgramAccess.getString(R.string.text));
            case 2:
                return String.format(ProgramAccess.getString(R.string.share_format), ProgramAccess.getString(R.string.image));
            case 3:
                return String.format(ProgramAccess.getString(R.string.share_format), ProgramAccess.getString(R.string.images));
            case 4:
                return ProgramAccess.getString(R.string.forward_message);
            default:
                return "";
        }
    }

    public static String getShareButtonLabel(int targetMode) {
        switch (targetMode) {
            case 1:
            case 2:
            case 3:
                return ProgramAccess.getString(R.string.share);
            case 4:
                return ProgramAccess.getString(R.string.forward);
            default:
                // Unknown modes get forward_message here, whereas getShareTitle returns "" for
                // them.
                return ProgramAccess.getString(R.string.forward_message);
        }
    }
}
