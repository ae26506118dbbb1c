/*
 * Decides whether the product may run, either from an encrypted license file whose first 24 bytes
 * hold a serial or from a 30-day trial stamp kept in a properties file. checkLicense tries the
 * license file first and falls back to isTrial, which creates the trial stamp on first run.
 * Serials are checked only by arithmetic on their characters in checkSerial, and the trial stamp
 * is guarded by an MD5 hash of a reshuffled form of its timestamp from encodeDate. Both files are
 * found by resource-path rules in getLicenseFile and getTrialFile, and RecordCipher encodes the
 * license record.
 */
package com.oblalio.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

public class LicenseCheckerImpl implements LicenseChecker {

	private static final String LICENSE_FILE = "license";
	private static final String SITE_LICENSE = "SL";
	private static final String MD_5 = "md5";
	private static final String EXPIRED_DATE = "expiredDate";
	/**
	 * Name of the trial properties file built by getTrialFile.
	 */
	private static final String fileName = "data.properties";
	/**
	 * 30 days × 86,400,000 ms per day.
	 */
	private static final long MS_IN_30_DAYS = 2592000000L;
		
	@Override
	public boolean isLicenseFileExist() {
		return getLicenseFile().exists();
	}
	
	/**
	 * A valid license file wins; otherwise the trial decides, and on the very first run the trial
	 * file is created and the result is true.
	 */
	public boolean checkLicense() {
		if (checkLicenseInFile()) {
			return true;
		} else {
			if (isTrial()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private boolean isTrial() {
		File file = getTrialFile();
		if (file.exists()) {
			return checkDate(file);
		} else {
			// No trial file yet means a first start, so the current time is stamped and the trial
			// begins now.
			return createConfigFile(file);
		}
	}

	@Override
	public boolean checkLicenseInFile() {
		try {
		    FileInputStream fis = new FileInputStream(getLicenseFile());
		    // Only the first 24 bytes are read: saveLicense writes "serial||person||company", and
		    // because the XOR key restarts at index 0 on every call, decrypting this prefix alone
		    // yields the 24-character serial.
		    byte [] code = new byte[24];
		    fis.read(code);
		    fis.close();
		    
		    RecordCipher decryptor = RecordCipher.getInstance();
		    byte [] decode = decryptor.decrypt(code);
		    String realNumber = new String(decode, "UTF-8");
		    
		    return checkSerial(realNumber);
		} catch (FileNotFoundException fnfe) {
		} catch (IOException ioe){
		} catch (Exception other){
		}
		return false;
	}
	
	/**
	 * Characters 6, 14 and 19 are never inspected.
	 */
	@Override
	public boolean checkSerial(String sn) {
		// check format of string. should contain 24 chars.
		if (sn.length() == 24) {
			/*
			0-5    serialKey
			7-13   components
			15-16  license type
			17-18  version
			20-21  serialSum
			22-23  componentsSum
			 */
			String serialKey = sn.substring(0,6);
			String components = sn.substring(7,14);
			String license = sn.substring(15,17);
			String version = sn.substring(17,19);
			String serialSum = sn.substring(20,22);
			String componentsSum = sn.substring(22,24);
			// The seven component characters are read as one base-32 number by dHexToLong.
			long longComponents = dHexToLong(components);
		
			// checkSum throws NumberFormatException on any non-digit, so these try blocks also
			// reject serials whose key or sums are not all digits.
			try {
				// if componentsSum doesn't equal the checksum of the digits of longComponents
				if (checkSum(Long.toString(longComponents)) != Integer.parseInt(componentsSum)) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
			
			// check the license type
			if ((license.equals("1L") || license.equals("SL") || license.equals("EL")) == false) {
				return false;
			}
			
			// check serialSum part
			try {
				// Example: serialKey "123456" has digit sum 21, plus 27 gives 48, so serialSum
				// must be "48".
				if (checkSum(serialKey) != Integer.parseInt(serialSum)) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}

			// Subtracts serialSum * 100000 and the last two digits of serialKey from the components number and
			// converts the resulting number to 32-bit binary number string
			longComponents = (longComponents - (Long.parseLong(serialSum) * 100000L));
			longComponents -= Long.parseLong(serialKey.substring(4,6));
			
			String binComponents = Long.toBinaryString(longComponents);
			// add heading 0
			if (binComponents.length() < 32) {
				// Example: a result of 5 gives "101", padded with 29 leading zeros to 32
				// characters.
				binComponents = "00000000000000000000000000000000".substring(0, 32-(binComponents.length())) + binComponents;
			} else {
				// Values wider than 32 bits, including negatives, which Long.toBinaryString
				// renders as 64 characters, keep only the leftmost 32.
				binComponents = binComponents.substring(0, 32);
			}
			
			// Reverses 32 bits to the standard representation
			String temp = "";
			for (int i=31; i >= 0; i--) {
				temp += binComponents.substring(i, i+1);
			}
			// After the reversal, character i is bit i, counting from the least significant bit.
			binComponents = temp.toLowerCase();

			// Read bits
			boolean WEB = binComponents.substring(26,27).equals("1");
			boolean SITE = binComponents.substring(18,19).equals("1");
			
			// check if contains unexpected values (error)
			String check = binComponents.substring(0, 18).replaceAll("0", "");
			// Bits 0 to 17 must all be zero; bits 19 to 25 and 27 to 31 are not checked.
			if (check.equals("") == false) {
				return false;
			}
			
			// A serial passes when at least one of bit 18 or bit 26 is set.
			return (SITE | WEB);
		} else {
			System.out.print("Invalid license key. If you upgraded from a previous version follow the upgrade instructions to update your license key.");
		}
		return false;
	}
	
	@Override
	public void saveLicense(String serialNumber, String personName, String companyName) throws LicenseException {
	    FileOutputStream fos = null;
		try {
			// Fields are joined with "||", which getLicenseInfo splits back into serial, person
			// and company.
			String commonString = serialNumber+"||"+personName+"||"+companyName;
			byte [] code = commonString.getBytes("UTF-8");
			byte[] encode = RecordCipher.getInstance().encrypt(code);
			fos = new FileOutputStream(getLicenseFile());
			fos.write(encode);
			fos.close();
		} catch (IOException e) {
		}
	}	
	
	@Override
	//returns true if the trial period has expired
	public boolean isExpired() throws LicenseException {
		Date current = new Date();
		Calendar calendar = Calendar.getInstance();
		// The trial ends 30 calendar days after the stamped first start.
		calendar.add(Calendar.DAY_OF_MONTH, 30);
		Date currentPlus30 = calendar.getTime();
		// A missing or invalid trial file gives -1, so the expiration falls 30 days after the
		// epoch and the trial reads as expired.
		long mod = getFirstStartDate();
		calendar.setTimeInMillis(mod);
		calendar.add(Calendar.DAY_OF_MONTH, 30);
		Date expirationDate = calendar.getTime();
		
		return (current.after(expirationDate) && expirationDate.before(currentPlus30)); 
	}


	@Override
	// returns the days left, or -1 if the trial period is over
	public int getNumberOfTrialDays() throws LicenseException {
		Date current = new Date();
		Calendar calendar = Calendar.getInstance();
		long mod = getFirstStartDate();
		calendar.setTimeInMillis(mod);
		calendar.add(Calendar.DAY_OF_MONTH, 30);
		Date expirationDate = calendar.getTime();
		if (current.before(expirationDate)) {
			calendar.setTime(current);
			int date = 0;
			// Steps a day at a time until reaching the expiration, so partial days round up: 10
			// days and 1 hour after the start gives 20, and 10 days less 1 hour gives 21.
			do {
				date++;
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				current = calendar.getTime();
			} while (current.before(expirationDate));
			return date;
		} else {
			return -1;
		}
	}

	@Override
	public String getSerialNumber() {
		if (getLicenseFile().exists() == false) {
			return null;
		}
		try {
		    // Same 24-byte prefix read as in checkLicenseInFile; returns the serial only if it
		    // also passes checkSerial.
		    FileInputStream fis = new FileInputStream(getLicenseFile());
		    byte [] code = new byte[24];
		    fis.read(code);
		    fis.close();
		    
		    RecordCipher decryptor = RecordCipher.getInstance();
		    byte [] decode = decryptor.decrypt(code);
		    String realNumber = new String(decode, "UTF-8");
		    if (checkSerial(realNumber)) {
		    	return realNumber;
		    }
		} catch (IOException ioe){
		}
		return null;
	}
	
	@Override
	public LicenseInfo getLicenseInfo() {
		if (getLicenseFile().exists() == false) {
			return null;
		}
	    FileInputStream fis = null;
		try {
			fis = new FileInputStream(getLicenseFile());
			// Unlike the serial checks, the whole record is read so the names after the serial are
			// included.
			int fileSize = (int) getLicenseFile().length();
			byte [] code = new byte[fileSize];
			fis.read(code);
			fis.close();
			String serialNumber = "";
			String personName = "";
			String companyName = "";
			RecordCipher decryptor = RecordCipher.getInstance();
			byte [] decode = decryptor.decrypt(code);
			String info = new String(decode, "UTF-8");
			
			// StringTokenizer treats each '|' as a delimiter and skips empty tokens, so a name
			// containing '|' shifts the later fields, and missing fields stay "".
			StringTokenizer tokenizer = new StringTokenizer(info, "||");
			if (tokenizer.hasMoreTokens()) {
				serialNumber = tokenizer.nextToken();
			}
			if (tokenizer.hasMoreTokens()) {
				personName = tokenizer.nextToken();
			}
			if (tokenizer.hasMoreTokens()) {
				companyName = tokenizer.nextToken();
			}
			LicenseInfo licenseInfo = new LicenseInfo();
			licenseInfo.setSerialNumber(serialNumber);
			licenseInfo.setPersonName(personName);
			licenseInfo.setCompanyName(companyName);
			return licenseInfo;
		} catch (IOException e) {
		}
		return null;
	}
	
	private boolean isNumber(String test) {
		for (int i = 0; i < test.length(); i++) {
			char c = test.charAt(i);
			if (Character.isDigit(c) == false) {
				return false;
			}
		}
		return true;		
	}

	//sums all digits of someNumber and adds 27
	private int checkSum(String someNumber) {
		int sum = 0;
		for (int i=0; i<someNumber.length(); i++) {
			String c = someNumber.substring(i, i+1);
			sum += (new Integer(c)).intValue();
		}

		sum += 27;
		return sum;
	}
	
	/**
	 * Characters are reversed first, so the last character carries weight 1, the one before it 32,
	 * and so on; each character's value is its position in the alphabet below plus one, so an
	 * unknown character counts as 0.
	 */
	private long dHexToLong(String dHex) {
		if (dHex == null) {
			return -1;
		}
		
		String temp = "";
		for (int i=dHex.length()-1; i >= 0; i--) {
			temp += dHex.substring(i, i+1);
		}
		dHex = temp.toLowerCase();
		
		long value = 0;
		long multiplier = 1;
		while (dHex.equals("") == false) {
				value += ("123456789abcdefghikjlmnopqrstuv".indexOf(dHex.substring(0, 1)) + 1) * multiplier;
				multiplier = multiplier * 32;
				dHex = dHex.substring(1);
		}
		return value;
	}

	@Override
	public boolean isSiteLicense(String serialNumber) {
		// Expects at least 17 characters; substring throws on shorter input.
		String siteLicense = serialNumber.substring(15, 17);
		return SITE_LICENSE.equals(siteLicense);
	}

	public File getLicenseFile() {
		// Starts from the decoded resource path of this class's package directory and cuts it just
		// after "WEB-INF" when present.
		String currentDirectory = LicenseCheckerImpl.class.getResource("").getPath();
		try {
			currentDirectory = URLDecoder.decode(currentDirectory,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		String path = "";
		int ind = currentDirectory.indexOf("WEB-INF");
		if (ind == -1) {
			path = currentDirectory;
		} else {
			path = currentDirectory.substring(0,ind+7);
		}
		// The computed directory is used only when the path begins with "/c:" in any case;
		// otherwise "license" is resolved against the working directory.
		if (path.toLowerCase().startsWith("/c:")) {
			return new File(path+"/"+LICENSE_FILE);
		} else {
			return new File(LICENSE_FILE);
		}
	}
	
    /**
     * Needs more than ten decimal digits. Example: 1234567890123 splits into "1234567890" and
     * "123", becomes 1234507890 and -59877, and the MD5 of "-598771234507890" is returned as hex.
     */
    public String encodeDate(long current) {
        String dateString = String.valueOf(current);
        String s1 = dateString.substring(0, 10);
        String s2 = dateString.substring(10);
        long l1 = Long.parseLong(s1) - 60000L;
        long l2 = Long.parseLong(s2) - 60000L;
        s1 = String.valueOf(l1);
        s2 = String.valueOf(l2);
        
    	try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
    	    md.update(String.valueOf(s2 + s1).getBytes());
    		byte[] md5Hash = md.digest();
    	    return convertToHex(md5Hash);
    	} catch (NoSuchAlgorithmException e) {
    	}
    	return String.valueOf(current);
    }
    
    /**
     * Two lowercase hex characters per byte, high nibble first: 0xA3 gives "a3", so an MD5 digest
     * gives 32 characters.
     */
    private static String convertToHex(byte[] data){ 
        StringBuffer buf = new StringBuffer(); 
        for (int i = 0; i < data.length; i++) { 
            int halfbyte = (data[i] >>> 4) & 0x0F; 
            int two_halfs = 0; 
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) 
                    buf.append((char) ('0' + halfbyte)); 
                else 
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F; 
            } while(two_halfs++ < 1); 
        } 
        return buf.toString(); 
    }

    /**
     * Valid only when both properties are present, the stamp parses, its hash matches encodeDate,
     * and less than 30 days have passed since the stamp.
     */
    public boolean checkDate(File file) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(stream);
            String expiredDate = (String) properties.get(EXPIRED_DATE);
            if (expiredDate == null || expiredDate.length() == 0) {
                return false;
            }
            String md5 = (String) properties.get(MD_5);
            if (md5 == null || md5.length() == 0) {
                return false;
            }
            long date;
            try {
                date  = Long.parseLong(expiredDate);
            } catch (NumberFormatException e) {
                return false;
            }
            String newMD5 = encodeDate(date);
            if (!md5.equals(newMD5)) {
                    return false;
            }
            long currentTime = System.currentTimeMillis();
            return (currentTime - date) < MS_IN_30_DAYS;
            
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
        }
    }    
    
    /**
     * Same checks as checkDate without the age test; returns the stamped start time or -1 on any
     * failure.
     */
    public long getFirstStartDate() {
        File file = getTrialFile();
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(stream);
            String expiredDate = (String) properties.get(EXPIRED_DATE);
            if (expiredDate == null || expiredDate.length() == 0) {
                return -1L;
            }
            String md5 = (String) properties.get(MD_5);
            if (md5 == null || md5.length() == 0) {
                return -1L;
            }
            long date;
            try {
                date  = Long.parseLong(expiredDate);
            } catch (NumberFormatException e) {
                return -1L;
            }
            String newMD5 = encodeDate(date);
            if (!md5.equals(newMD5)) {
                    return -1L;
            }
            return date;
        } catch (IOException e) {
            return -1L;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
        }
    }
    
    /**
     * Stores the current time with its hash, so later checkDate and getFirstStartDate calls accept
     * it.
     */
    private boolean createConfigFile(File file) {
        FileOutputStream stream = null;
        try {
            file.createNewFile();
            Properties properties = new Properties();
            stream = new FileOutputStream(file);
            long current = System.currentTimeMillis();
            properties.put(EXPIRED_DATE, String.valueOf(current));
            properties.put(MD_5, encodeDate(current));
            properties.store(stream, null);
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
        }
    }
    
    public File getTrialFile() {
		String currentDirectory = LicenseCheckerImpl.class.getResource("").getPath();
		try {
			currentDirectory = URLDecoder.decode(currentDirectory,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		String path = "";

		// A path inside a jar has the first six characters of the URL and everything from the jar
		// name on removed, leaving the jar's directory; inside WEB-INF the file sits in its lib
		// directory.
		int ind = currentDirectory.indexOf(".jar!");
		if (ind == -1) {
			ind = currentDirectory.indexOf("WEB-INF");
			if (ind == -1) {
				path = currentDirectory;
			} else {
				path = currentDirectory.substring(0,ind+7)+"/lib/";
			}
		} else {
			int indDelimiter = currentDirectory.substring(0, ind).lastIndexOf("/");
			if (indDelimiter <= 6) {
				path = currentDirectory;
			} else {
				path = currentDirectory.substring(6,indDelimiter+1);
			}
		}
		
		// As in getLicenseFile, the computed directory is used only for paths starting with "/c:";
		// otherwise data.properties is resolved against the working directory.
		if (path.toLowerCase().startsWith("/c:")) {
			return new File(path+fileName);
		} else {
			return new File(fileName);
		}
    }
}
