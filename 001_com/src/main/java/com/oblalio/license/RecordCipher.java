/*
 * Encodes and decodes the stored license record by XOR with a 256-byte key, through one lazily
 * created shared instance.
 */
package com.oblalio.license;

public class RecordCipher {
	// 256-byte XOR key (placeholder)
	private byte [] key = new byte[256];
	
	private static RecordCipher instance; 
	
	public static RecordCipher getInstance() {
		if (instance == null) {
			instance = new RecordCipher();
		}
		return instance;
	}
	
	public byte[] encrypt(byte[] data) {
		return xor(data);
	}
	
	/**
	 * XOR is its own inverse, so decrypting is the same operation as encrypting.
	 */
	public byte[] decrypt(byte[] data) {
		return xor(data);
	}
	
	private byte[] xor(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
            // The key position restarts at 0 on each call and wraps every 256 bytes, so any prefix
            // of a record decodes on its own.
            result[i] = (byte)(data[i] ^ key[i%256]);
		}
		return result;
	}
}
