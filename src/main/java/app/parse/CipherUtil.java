/*
 * Decrypts a list of bytes with DES in ECB mode and no padding, using an 8-byte key built once
 * from eight static byte fields in a fixed, shuffled order. decrypt copies the boxed bytes into an
 * array, runs the cipher, prints a CRC32 of the plaintext and returns it. Any exception, such as
 * input that is not a multiple of 8 bytes, makes it return null.
 */
package app.parse;

import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	public static byte keyPart1=0x00;
	public static byte keyPart2=0x00;
	public static byte keyPart3=0x00;
	public static byte keyPart4=0x00;
	public static byte keyPart5=0x00;
	public static byte keyPart6=0x00;
	public static byte keyPart7=0x00;
	public static byte keyPart8=0x00;
	
	/**
	 * Set during class initialization after the eight fields above, since static initializers run
	 * in textual order. Later changes to those fields do not change this array.
	 */
	public static byte [] key=buildKey();
		
	
	public static byte[] decrypt(List<Byte> body)
	{
		try {
			Cipher cipher= Cipher.getInstance("DES/ECB/NoPadding");
			SecretKeySpec secret = new SecretKeySpec(key, "DES");
			
			cipher.init(Cipher.DECRYPT_MODE, secret);
			
			byte[] buffer= new byte[body.size()];
			byte[] bodyB= new byte[body.size()];
			int i=0;
			for(Byte b:body)
			{
				bodyB[i++]=b;
			}
			
			// update writes the whole 8-byte blocks into buffer, and doFinal finishes at offset
			// len. Plaintext and ciphertext therefore have the same length.
			int len=cipher.update(bodyB, 0, bodyB.length, buffer,0);
			cipher.doFinal(buffer, len);

			Checksum checksum= new CRC32();
			checksum.update(buffer, 0, buffer.length);
			long sum= checksum.getValue();
			System.out.println("Test checksum: --->  "+ sum);
			
			return buffer;
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		
		return null;
	}

	public static byte[] buildKey()
	{	
		byte[] ll=new byte[8];
		ll[0]=keyPart6;
		ll[1]=keyPart8;
		ll[2]=keyPart2;
		ll[3]=keyPart1;
		ll[4]=keyPart7;
		ll[5]=keyPart5;
		ll[6]=keyPart4;
		ll[7]=keyPart3;
		
		return ll;
	}
	
}
