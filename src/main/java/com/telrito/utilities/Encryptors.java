/*
 * Holds two byte-level file transforms. The xor and action methods XOR each byte with the key's
 * characters in rotation; applying the same key twice restores the input, so one key both encodes
 * and decodes. encrypt and decrypt instead frame a file: a fixed header, then 100-byte pieces each
 * followed by a rotating 6-byte tag, which decrypt strips out again. Every method catches its own
 * exceptions and only prints them, so failure shows only as an empty string or a false result.
 */
package com.telrito.utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Encrypt/Decrypt files and folder.
 * <p>
 * The default $encryptionLevel is setup by 100. The encryption will
 * divide the input file into the size of $encryptionLevel, prefix the
 * output with $headerStr and append $keys[i] after each piece.
 * </p>
 * 
 *
 */
public class Encryptors {
    /**
     * Each char becomes its UTF-16 code; the streams write only the low byte, so a character above
     * 255 contributes just its low 8 bits.
     */
    private static int[] getKey(String password) {
    	char[] charPass = password.toCharArray();
    	int[] key = new int[password.length()];
    	for (int i=0; i<password.length(); i++){
    		key[i] = charPass[i];
    	}
    	return key;
    }
    /**
     * Its length, 6, sets how many bytes decrypt checks, and how many it copies around the first
     * piece.
     */
    private static String headerStr = "V7K_0+";
    private static int encryptionLevel = 100;
    
    
    
    
    /**
     * XOR-decode a byte array with the given key
     * @param inputStream
     * @param key
     * @return
     */
    public static String xor(byte[] inputStream, String key){
    	String data = "";
		ByteArrayOutputStream output = new ByteArrayOutputStream();
    	try {
    		// An empty key makes i % 0 throw, and the catch turns that into an empty result.
    		int[] intKey = getKey(key);
    		
    		
    		int read;
    		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(inputStream), 0x800);
    		int i = 0;
    		do {
    			read = in.read();
    			output.write(read ^ intKey[i % intKey.length]);
    			i++;
    		} while (read != -1);
    		in.close();
    		
    		output.flush();
    		output.close();
    		// Exactly inputStream.length bytes are turned into the string, using the platform
    		// default charset; this leaves out the byte written when the loop reads end-of-stream.
    		data = new String(output.toByteArray(), 0, inputStream.length);
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return data;
    }
    
    /**
     * Decode Stream from file purpose only, the decode string from encode path will be returned.
     * @param srcPath
     * @param key
     * @return
     */
    public static String action(String srcPath, String key){
		String data = "";
		// Input stream from file
		ByteArrayOutputStream output = new ByteArrayOutputStream();
    	try {
    		int[] intKey = getKey(key);
    		File fin = new File(srcPath);
    		
    		int read;
    		BufferedInputStream in = new BufferedInputStream(new FileInputStream(fin), 0x800);
    		int i = 0;
    		// The key index restarts at 0 on each call, e.g. key "ab" XORs bytes 0, 2, 4 with 97
    		// and bytes 1, 3, 5 with 98.
    		while ((read = in.read()) != -1) {
    			output.write(read ^ intKey[i % intKey.length]);
    			i++;
    		}
    		in.close();
    		
    		output.flush();
    		output.close();
    		// The whole decoded file is held in memory and converted with the platform default
    		// charset.
    		data = output.toString();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return data;
    }
    
    /**
     * XOR-encode a file with the given key and write it to the given stream, which is closed afterwards.
     * @param srcPath
     * @param key
     * @param to
     */
    public static void action(String srcPath, String key, FileOutputStream to){
    	try {
    		int[] intKey = getKey(key);
    		File fin = new File(srcPath);
    		
    		int read;
    		BufferedInputStream in = new BufferedInputStream(new FileInputStream(fin), 0x800);
    		int i = 0;
    		while ((read = in.read()) != -1) {
    			to.write(read ^ intKey[i % intKey.length]);
    			i++;
    		}
    		in.close();
    		
    		to.flush();
    		// The caller's stream is closed here, including after a successful run, so it cannot
    		// be reused.
    		to.close();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }

    /**
     * Encrypt File.
     * <p>
     * The default $encryptionLevel is setup by 100. The encryption will
     * divide the input file into the size of $encryptionLevel, prefix the
     * output with $headerStr and append $keys[i] after each piece. The last
     * piece is padded with zeros.
     * </p>
     * 
     * @param srcPath
     * @param to
     */
    public static void encrypt(String srcPath, FileOutputStream to){
    	String[] keys = {"key_01","key_02","key_03","key_04","key_05","key_06","key_07","key_08"};
    	try {
    		File fin = new File(srcPath);
    		
    		
    		BufferedInputStream in = new BufferedInputStream(new FileInputStream(fin), 0x800);
    		int i = 0;
    		int N;
    		byte[] buffer=new byte[encryptionLevel];
    		// A 250-byte file is read as 100, 100 and 50 bytes, giving 6 + 3 × (100 + 6) = 324
    		// output bytes.
    		while ((N=in.read(buffer))!=-1){
    			// The header is written only once a first piece exists, so an empty source gives
    			// empty output.
    			if (i==0){
    				to.write(headerStr.getBytes()); // Please remember to update the decrypt length as well.
    			}
    			// Zero-fills everything after the N bytes read, padding a short final piece to 100
    			// (50 zeros for the 250-byte file) instead of writing leftover bytes from the
    			// previous piece.
    			Arrays.fill(buffer, N, buffer.length, (byte) 0);
    			to.write(buffer);
    			// Tags cycle through the eight entries, so the ninth piece reuses the first tag.
    			to.write(keys[i%keys.length].getBytes());
    			i++;
    		}
    		in.close();
    		to.flush();
    		to.close();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    

    /**
     * Decrypt File.
     * <p>
     * The default $encryptionLevel is setup by 100. The decrypt will ignore the
     * bytes after each piece. If the input surely is encrypted file, the size will
     * becomes {(origin size - 6) / (100+6)} * 100
     * </p>
     * @param srcPath
     * @param to
     */
    public static boolean decrypt(String srcPath, FileOutputStream to){
		BufferedInputStream in = null;
    	try {
    		File fin = new File(srcPath);
    		
    		
    		in = new BufferedInputStream(new FileInputStream(fin), 0x800);
    		int i = 0;
    		int N;
    		byte[] buffer=new byte[encryptionLevel];
    		byte[] tempBuffer=new byte[headerStr.length()];
    		// Each pass consumes one 106-byte frame, and the padding zeros are written back out,
    		// so the 324-byte example decrypts to 300 bytes.
    		while ((N=in.read(buffer))!=-1){
    			if (i==0){
    				String str = new String(buffer);
    				// Without the header nothing is written and false is returned; the finally
    				// block still closes both streams.
    				if (str.startsWith(headerStr) == false){
    					return false;
    				}
    				// the header shifts the first piece, so its last bytes follow the buffer
    				byte[] writeBuffer = new byte[buffer.length - headerStr.length()];
    				System.arraycopy(buffer, headerStr.length(), writeBuffer, 0, buffer.length - headerStr.length());
        			to.write(writeBuffer);
        			// Reads and writes the 6 data bytes that the header pushed past the first
        			// buffer, completing the first 100-byte piece.
        			in.read(tempBuffer);
        			to.write(tempBuffer);
    			} else {
        			to.write(buffer);
    			}
    			// Skips the 6-byte tag after each piece without checking its value.
    			in.read(tempBuffer);
    			i++;
    		}
    		to.flush();
    		return true;
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try{
    			in.close();
    		} catch (Exception e){};
    		try{
    			to.close();
    		} catch (Exception e){};
    	};
    	// Reached only after an exception, because both other paths return inside the try.
    	return false;
    }
}
