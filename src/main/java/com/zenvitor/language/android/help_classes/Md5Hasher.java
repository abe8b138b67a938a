/*
 * Computes MD5 digests as hex strings for a UTF-8 string, a file read in 2048-byte chunks, or a
 * byte array. The one MessageDigest is reused and reset at the start of each method, so an
 * instance keeps state between calls and must not be used by two threads at once.
 */
package com.zenvitor.language.android.help_classes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {

	private final MessageDigest digest;
	
	public Md5Hasher() throws NoSuchAlgorithmException  {
	    this.digest = MessageDigest.getInstance("MD5");
	}
	
	/**
	 * Always 32 characters, since each of the 16 bytes gives two digits: a byte of 0x0a becomes
	 * 0a, not a.
	 */
	public String hash(String password) throws UnsupportedEncodingException {
		digest.reset();
		digest.update(password.getBytes("UTF-8"));
		byte[] digestBytes = digest.digest();
		// two lowercase hex digits per byte, leading zeros kept
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digestBytes.length; i++) {
			String hex = Integer.toHexString(digestBytes[i] & 0xff);
			if (hex.length() == 1)
				hexString.append("0");
			hexString.append(hex);
		}
		return hexString.toString().toLowerCase();
	}
	
	public String hashFile(File file) throws IOException {
        digest.reset();
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream( file ));
        try {
            byte[] buffer = new byte[2048];
            int numRead = 0;
            while ( (numRead = inputStream.read( buffer )) > 0)	
            {
                digest.update( buffer, 0 , numRead);
            }
        } finally {
            inputStream.close();
        }

        byte [] digestBytes = digest.digest();
        // Unlike hash, BigInteger drops leading zero digits, so a digest starting with byte 0x0a
        // yields a string starting with a and one character shorter.
        BigInteger bigInt = new BigInteger(1,digestBytes);
        return bigInt.toString(16);
	}
	
	public String hashBytes(byte[] bytes) throws IOException {
        digest.reset();
        digest.update( bytes, 0 , bytes.length);
        byte [] digestBytes = digest.digest();
        BigInteger bigInt = new BigInteger(1,digestBytes);
        return bigInt.toString(16);
	}
	
}
