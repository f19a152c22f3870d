/*
 * Hex encoding, hashing and RSA encryption helpers. generateMD5 and generateSHA hash the UTF-8
 * bytes of a string and return an empty array on failure. bytesToHex renders the digests as
 * lowercase hex. encrypt appends a SHA-256 digest to a message and encrypts the result with the
 * embedded RSA public key, storing the parsed key in a static field.
 */
package com.selvalin.junhaisdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Security {
	private static final char[] hexArray = "0123456789abcdef".toCharArray();
	
	/**
	 * Each byte becomes two chars, high nibble first; {0x0A, (byte)0xFF} gives "0aff", and an
	 * empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // The 0xFF mask maps negative bytes to 0..255. Without it, (byte)0xFF is -1, and -1
	        // >>> 4 indexes far past the 16-entry table.
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	public static   String compressMD5(String param){
		
		int len = param.length();
		int step = len/8;
		try {
			byte[] message = "abc".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String result = "";
		
		return result;
	}
	/**
	 * Shared static field, overwritten on every encrypt call with a freshly parsed
	 * DEFAULT_PUBLIC_KEY.
	 */
	private static RSAPublicKey publicKey;
	/**
	 * Appends "&digest=" plus the hex SHA-256 of msg, RSA-encrypts the UTF-8 bytes with PKCS#1
	 * padding and the built-in public key and Base64-encodes the result. Returns "" on any caught
	 * failure, including a message too long for one RSA block.
	 */
	public static String encrypt(String msg){
		// Only checked exceptions are caught below, so they leave "" as the result. Runtime
		// errors, such as a null msg, propagate to the caller.
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			md.update(msg.getBytes("UTF-8"));
			byte[] digest = md.digest();
			
			
			// The digest covers only msg: for "a=1" the plaintext is "a=1&digest=" followed by 64
			// hex chars.
			String securityMsg = msg + "&digest=" + bytesToHex(digest);
			
			
			KeyFactory keyFactory = null;
			X509EncodedKeySpec keySpec;
			
			byte[] keyBytes = Base64.decode(DEFAULT_PUBLIC_KEY, Base64.DEFAULT);
			keySpec = new X509EncodedKeySpec(keyBytes);
			keyFactory = KeyFactory.getInstance("RSA");
			publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
			
    		Cipher  cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			
			// URL_SAFE makes the encoding use - and _ in place of + and /.
			result = Base64.encodeToString(cipher.doFinal(securityMsg.getBytes("UTF-8")), Base64.URL_SAFE);
			
			
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}
		return result;
	}
	
	/**
	 * Gives the 16-byte MD5, or an empty array if the algorithm or the UTF-8 encoding is
	 * unavailable.
	 */
	public static byte[] generateMD5(String msg){
		byte[] result = {};
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(msg.getBytes("UTF-8"));
			result = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Works like generateMD5 but gives the 32-byte SHA-256; payLog's 63-char order id depends on
	 * this length.
	 */
	public static byte[] generateSHA(String msg){
		byte[] result = {};
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			md.update(msg.getBytes("UTF-8"));
			result = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Base64 of an X.509-encoded RSA public key, parsed by encrypt on each call.
	 */
	private static final String DEFAULT_PUBLIC_KEY ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLLwOrKreikah6leZzpBTtAiCY\r"+
			"C5SgHJZxbUgJlwtrb0Uw9PmCipZoFZeQYmZuxrjB8fK/ZqPP6dYOmPe3SlQpI7n2\r"+
			"6vmeiOd7Dh720vyp1bR8yq+1zmVLVq4HSPjolaHa8TPcRxVWEa0IjQ6yUmBxtrCk\r"+
			"fcBN+lRSYn5vdK1ceQIDAQAB";

	
	 //加载公钥时使用
	 private void loadPublicKey(String publicKeyStr) throws Exception{
		 try {
		 byte[] buffer= Base64.decode(publicKeyStr, Base64.DEFAULT);
		 KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		 X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
		 publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		 } catch (NoSuchAlgorithmException e) {
		 throw new Exception("无此算法");
		 } catch (InvalidKeySpecException e) {
		 throw new Exception("公钥非法");
		 } catch (NullPointerException e) {
		 throw new Exception("公钥数据为空");
		 }
		 }
}
