/*
 * Builds identifier strings by hashing, with SHA-1, the current time in milliseconds, the local
 * host address and a process-wide call counter, then Base64-encoding the 20-byte digest into 28
 * characters.
 */
package com.allelia.jscheduler.db;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
 * This class produces unique ids.
 */
public final class UidGenerator {
      /**
       * Incremented on each call so that two calls in the same millisecond hash different input.
       */
      private static int serialNumber = 0;
      
      private UidGenerator() {}
      
      /**
       * synchronized keeps the read-and-increment of serialNumber atomic across threads.
       */
      public static synchronized String newUid() {
            byte[] b = calcDigest(Long.toString(System.currentTimeMillis()) + getLocalIp() 
                              + Integer.toString(serialNumber++));
            
            // The hibyte 0 constructor maps each Base64 byte straight to a char. The 20 digest
            // bytes give seven 4-character groups, the last padded with one "=".
            return new String(Base64.encodeBase64(b), 0);
      }
      
      private static String getLocalIp() {
            try {
                  InetAddress addr = InetAddress.getLocalHost();
                  return addr.getHostAddress();
            } catch (UnknownHostException e) {
                  // An unresolvable host contributes nothing, leaving the time and counter to vary
                  // the input.
                  return "";
            }
      }
      
      private static byte[] calcDigest(String s) {
            // SHA-1
            MessageDigest digest;
            
            try {
                  digest = MessageDigest.getInstance("SHA");
                  digest.reset();
                  digest.update(s.getBytes("UTF-8"));
                  return digest.digest();
            } catch (NoSuchAlgorithmException e) {
                  throw new RuntimeException("SHA algorithm not found");
            } catch (UnsupportedEncodingException e) {
                  throw new RuntimeException("UnsupportedEncodingException", e);
            }
      }
}
