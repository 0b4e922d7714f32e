/*
 * Reversibly scrambles text. encrypt_string appends ten '0' characters and hex-encodes the result.
 * It then splits the hex into halves with str_split, reverses each half, turns each digit into a
 * letter using a position-based offset, and appends "==". decrypt_string undoes these steps in
 * reverse order. stringToHex stands apart: it hex-encodes each char and adds 128 when the char has
 * an odd count of one bits.
 */
package com.telrito.utilities.encryption;

public class Cryptogram {

	public static String[] str_split(String input, int splitEvery) {
		int strLen = input.length();
		// Gives the piece count rounded up: for length 10 and splitEvery 4, ceil(2.5) is 3, so the
		// pieces have lengths 4, 4 and 2. Empty input yields an empty array.
		int numSep = (int) Math.ceil(strLen * 1.0f / splitEvery * 1.0f);
		String[] output = new String[numSep];

		for (int i = 0; i < numSep; i++) {
			if (i == numSep - 1) {
				// A zero remainder means the last piece is full-length.
				int lastNum = strLen % splitEvery;
				if (lastNum == 0)
					lastNum = splitEvery;
				output[i] = input.substring(0, lastNum);
			} else {
				output[i] = input.substring(0, splitEvery);
				input = input.substring(splitEvery);
			}
		}
		return output;
	}

	private static String asc2hex(String text) {
		int len = text.length();
		String data = "";
		for (int i = 0; i < len; i++) {
			data += String.format("%02x", (int) text.charAt(i));
		}
		return data;
	}

	private static String hex2asc(String hex) {
		int len = hex.length();
		String data = "";
		for (int i = 0; i < len; i = i + 2) {
			data += (char) Integer.parseInt(hex.substring(i, i + 2), 16);
		}
		return data;
	}

	// Pads the content, hex-encodes it, reverses both halves and shifts every digit into the letter range.
	public static String encrypt_string(String content) {
		String s = asc2hex(content + "0000000000");
		int len = s.length(), add=0;
		// The hex length is always even and at least 20, so the two halves are equal: "ab" gives
		// 24 digits and halves of 12.
		String[] tmp = str_split(s, (int) Math.ceil(len * 1.0f / 2.0f * 1.0f));
		tmp[0] = new StringBuffer(tmp[0]).reverse().toString();
		tmp[1] = new StringBuffer(tmp[1]).reverse().toString();
		len = s.length();
		String s1 = tmp[0] + tmp[1];
		StringBuffer contentBuffer= new StringBuffer(s1);
		for (int i = 0; i < len; i++) {
			// Digit values 0 to 15 plus an offset of 65 to 67 give letters A to R: digit f at i=2
			// becomes 15+67=82, which is 'R'.
			add = i % 3 + 65;
			contentBuffer.replace(i,i+1, String.valueOf((char)(Integer.parseInt(String.valueOf(s1.charAt(i)), 16) + add)));
		}
		return (contentBuffer.toString() + "==").toUpperCase();
	}

	// Reverses encrypt_string: shifts letters back to digits, restores both halves and strips the padding.
	public static String decrypt_string(String content) {
		String s = content.toUpperCase();
		// Drops the trailing "==".
		String s1 = s.substring(0, s.length() - 2);
		int len = s1.length(), add=0;
		StringBuffer contentBuffer= new StringBuffer(s1);
		for (int i = 0; i < len; i++) {
			add = i % 3 + 65;
			// Subtracting the same position offset restores a value from 0 to 15, which is always
			// one hex digit.
			contentBuffer.replace(i,i+1, Integer.toHexString(s1.charAt(i) - add));
		}
		String[] tmp = str_split(contentBuffer.toString(), (int) Math.ceil(len * 1.0f / 2.0f * 1.0f));
		tmp[0] = new StringBuffer(tmp[0]).reverse().toString();
		tmp[1] = new StringBuffer(tmp[1]).reverse().toString();
		StringBuffer sb = new StringBuffer();
		sb.append(tmp[0]);
		for (int i = 1; i < tmp.length; i++)
		{
			sb.append(tmp[i]);
		}
		String s2 = hex2asc(sb.toString());
		// Removes the ten padding characters added during encryption.
		return s2.substring(0, s2.length() - 10);
	}
	
	
	public static String stringToHex(String base) { 
        StringBuffer buffer = new StringBuffer(); 

        for (int x = 0; x < base.length();  x++) { 
            
        	int cursor = 0;
        	int intValue = base.charAt(x);  
            String binaryChar = Integer.toBinaryString(base.charAt(x)); 
 
           for(int i = 0;i<binaryChar.length();i++){
        	   if(binaryChar.charAt(i) == '1'){
                   cursor += 1; 
        	   }
           }
           // For 'a' (binary 1100001, three one bits), the odd count gives 0x61+128=0xe1.
           if((cursor%2) > 0){
                   intValue += 128;
           }
           buffer.append(Integer.toHexString(intValue));
       } 
       return buffer.toString(); 
   } 

}
