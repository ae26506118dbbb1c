/*
 * Checks and stores the product license in a file named license in the working directory. The file
 * holds the encrypted text serial||person||company. The serial-reading methods decrypt only its
 * first 24 bytes and validate them through checkSerial, while getLicenseInfo decrypts the whole
 * file. checkSerial decodes a 24-character serial with dHexToLong and checkSum and accepts it when
 * its key bits pass a pattern test. The trial methods measure a 30-day window from the first start
 * date kept in the business settings.
 */
package com.allelia.jscheduler.business.license;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.SchedException;
import com.oblalio.license.LicenseInfo;
import com.oblalio.license.RecordCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * The license checker implementation.
 * <p/>
 */
public class LicenseCheckerImpl implements LicenseChecker {
    /**
     * Resolved once, at class load, from the working directory current at that moment.
     */
    private static final File LICENSE_FILE 
        = new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "license");
    
    private static final String SITE_LICENSE = "SL";
    
    /**
     * Used only by the trial-period methods to read the first start date.
     */
    private Business business;
    
    public LicenseCheckerImpl(Business business) {
        this.business = business;
    }
    
    public boolean isLicenseFileExist() {
        return LICENSE_FILE.exists();
    }
    
    /**
     * Any failure, including a missing file, a cipher error or a runtime exception from
     * checkSerial, yields false rather than an exception.
     */
    public boolean checkLicenseInFile() {
        try {
            FileInputStream fis = new FileInputStream(LICENSE_FILE);
            // Only the first 24 bytes are read and decrypted; what those bytes decrypt to is
            // passed to checkSerial as the serial.
            byte[] serialNumberBytes = new byte[24];
            fis.read(serialNumberBytes);
            fis.close();
            
            RecordCipher recordCipher = RecordCipher.getInstance();
            byte[] decryptedBytes = recordCipher.decrypt(serialNumberBytes);
            
            String serialNumber = new String(decryptedBytes, "UTF-8");
            
            return checkSerial(serialNumber);
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Performs the serial number validation procedure.
     * @param serial The serial number
     * @return the validation result
     */
    public boolean checkSerial(String serial) {
        
        // Any serial that is not exactly 24 characters is rejected before any substring is taken,
        // so the fixed offsets below are always in range; the message is printed to standard
        // output without a newline.
        if(serial.length() != 24) {
            System.out.print("Invalid license key. If you upgraded from a previous version follow the upgrade instructions to update your license key.");
            return false;
        }
        
        // Fields by index: prefix 0-5, key 7-13, key type 15-16, prefix checksum 20-21, key
        // checksum 22-23; indices 6, 14 and 19 are never read.
        String prefix_correct = serial.substring(0, 6);
        String key1 = serial.substring(7, 14);
        String key_type = serial.substring(15, 17);
        String sprefix_checksum = serial.substring(17, 19);
        String prefix_checksum = serial.substring(20, 22);
        String key_checksum = serial.substring(22, 24);
        
        // The key is decoded to a number first, and its decimal digits are then checksummed
        // against the last two characters.
        long key1_correct = dHexToLong(key1);

        int key_check1 = 0;
        try {
            // A non-digit key checksum makes parseInt throw, which the catch turns into false.
            key_check1 = checkSum(Long.toString(key1_correct));
    
            if (key_check1 != Integer.parseInt(key_checksum)) {
                return false;
            }
    
        } catch (NumberFormatException e) {
            return false;
        }
        
        
        // Only the key types 1L, SL and EL pass.
        if (!key_type.equals("1L") && !key_type.equals("SL") && !key_type.equals("EL")) {
            return false;
        }

        // This checkSum and parseInt sit outside the try, so a non-digit in the prefix or its
        // checksum throws NumberFormatException out of the method.
        int prefix_check = checkSum(prefix_correct);

        if (prefix_check != Integer.parseInt(prefix_checksum)) {
            return false;
        }

        // The bit field is the decoded key minus prefix checksum × 100000 minus the prefix's last
        // two digits. Example: key 1705099, prefix checksum 17 and prefix ending 55 give 1705099 −
        // 1700000 − 55 = 5044.
        String function_key1Bin = Long.toBinaryString(key1_correct - (Long.parseLong(prefix_checksum) * 100000) - Long.parseLong(prefix_correct.substring(4, 6)));
        String function_key1BinFull;

        // left-pad with zeros to 32 bits
        if (function_key1Bin.length() < 32) {
            // Zeros are prepended until the binary string has 32 digits. A longer string, such as
            // the 64-digit form of a negative value, keeps only its leftmost 32.
            function_key1BinFull = "00000000000000000000000000000000".substring(0, 32 - function_key1Bin.length()) + function_key1Bin;
        }
        else {
            function_key1BinFull = function_key1Bin.substring(0,32);
        }
  
        StringBuilder function_key1BinFullFlippedBuffer = new StringBuilder("");

        // Reversing the string puts bit i of a padded value at index i. For example, 262144 (2^18)
        // reverses to a string with '1' only at index 18.
        for (int i = function_key1BinFull.length() - 1; i >= 0; i--) {
            function_key1BinFullFlippedBuffer.append(function_key1BinFull, i, i+1);
        }
        String function_key1BinFullFlipped = function_key1BinFullFlippedBuffer.toString().toLowerCase();

        boolean license_available = function_key1BinFullFlipped.substring(18, 19).equals("1");
        boolean h_segment_available = function_key1BinFullFlipped.substring(19, 20).equals("1");
        boolean k_segment_available = function_key1BinFullFlipped.substring(20, 21).equals("1");
        boolean f_segment_available = function_key1BinFullFlipped.substring(21, 22).equals("1");
        boolean a_segment_available = function_key1BinFullFlipped.substring(22, 23).equals("1");
        boolean d_segment_available = function_key1BinFullFlipped.substring(23, 24).equals("1");        
        boolean b_segment_available = function_key1BinFullFlipped.substring(24, 25).equals("1");
        boolean c_segment_available = function_key1BinFullFlipped.substring(25, 26).equals("1");
        boolean g_segment_available = function_key1BinFullFlipped.substring(26, 27).equals("1");
        boolean e_segment_available = function_key1BinFullFlipped.substring(27, 28).equals("1");
        boolean i_segment_available = function_key1BinFullFlipped.substring(28, 29).equals("1");
        boolean n_segment_available = function_key1BinFullFlipped.substring(29, 30).equals("1");
        boolean version_mismatch = function_key1BinFullFlipped.substring(31, 32).equals("1");

        // Bits 0-17 must all be zero; any set bit there rejects the serial, whatever the higher
        // bits say.
        if (!function_key1BinFullFlipped.substring(0,18).replaceAll("0","").equals("")) {
            return false;
        }

        // The serial is valid when any one of bits 18, 22, 23, 24 or 31 is set.
        return license_available|a_segment_available|d_segment_available|b_segment_available|version_mismatch;
    }

    /**
     * Overwrites any existing license file. An IOException, including an unsupported-encoding one,
     * becomes SchedException code 27. Because the fields are joined with "||", a value that
     * contains '|' would be split differently when read back.
     */
    public void saveLicense(String serialNumber, String personName, String companyName) throws SchedException {
        try {
            byte[] licenseBytes = (serialNumber + "||" + personName + "||" + companyName).getBytes("UTF-8");
            RecordCipher cipher = RecordCipher.getInstance();
            byte[] encryptedBytes = cipher.encrypt(licenseBytes);
            
            FileOutputStream fos = new FileOutputStream(LICENSE_FILE);
            
            fos.write(encryptedBytes);
            fos.close();
        } catch (IOException e) {
            throw new SchedException(27, e);
        }
    }

    /**
     * The first start date is in epoch milliseconds. The first test is true once now is past that
     * date plus 30 days. endDate is 30 days after now, so the second test holds whenever the first
     * does.
     */
    public boolean isExpired() throws SchedException {
        Date currentDate = new Date();
        Calendar tmp = Calendar.getInstance();
        tmp.add(Calendar.DATE, 30);
        Date endDate = tmp.getTime();
        tmp.setTimeInMillis(business.getSettings().getOptions().getFirstStartDate()); 
        tmp.add(Calendar.DATE, 30);
        Date startedTime = tmp.getTime();
        return (currentDate.after(startedTime) && startedTime.before(endDate));
    }

    /**
     * The counter steps a copy of now forward one day at a time until it is no longer before the
     * end date, so a partial day counts as a whole one. With the end date 2.5 days ahead, this
     * returns 3. Once the end date is reached, it returns −1.
     */
    public int getNumberOfTrialDays() throws SchedException {
        Date currentDate = new Date();
        Calendar tmp = Calendar.getInstance();
        tmp.setTimeInMillis(business.getSettings().getOptions().getFirstStartDate());
        tmp.add(Calendar.DATE, 30);
        Date endDate = tmp.getTime();
        if (currentDate.before(endDate)) {
            int days = 0;
            tmp.setTime(currentDate);
            do {
                days++;
                tmp.add(Calendar.DATE, 1);
            } while (tmp.getTime().before(endDate));
            return days;
        } else {
            return -1;
        }
    }

    /**
     * Returns null when the file is missing, when reading fails or when the decrypted serial fails
     * checkSerial. A runtime exception from checkSerial, such as a NumberFormatException, is not
     * caught here.
     */
    public String getSerialNumber() {
        if (!LICENSE_FILE.exists()) {
            return null;
        }
        
        try {
            FileInputStream fis = new FileInputStream(LICENSE_FILE);
            byte[] licenseBytes = new byte[24];
            fis.read(licenseBytes);
            fis.close();
            
            RecordCipher recordCipher = RecordCipher.getInstance();
            byte[] decryptedBytes = recordCipher.decrypt(licenseBytes);
            String serialNumber = new String(decryptedBytes, "UTF-8");
            if (!checkSerial(serialNumber)) {
                return null;
            }
            return serialNumber;
        } catch (IOException e) {
            return null;
        }
    }

    public LicenseInfo getLicenseInfo() {
        if (!LICENSE_FILE.exists()) {
            return null;
        }
        
        try {
            FileInputStream fis = new FileInputStream(LICENSE_FILE);
            // Unlike the serial readers, this reads the whole file, because the record also holds
            // the person and company names.
            byte[] licenseBytes = new byte[(int)LICENSE_FILE.length()];
            fis.read(licenseBytes);
            fis.close();
            
            String serialNumber = "";
            String personName = "";
            String companyName = "";
            
            RecordCipher recordCipher = RecordCipher.getInstance();
            byte[] decryptedBytes = recordCipher.decrypt(licenseBytes);
            String licenseInfo = new String(decryptedBytes, "UTF-8");
            // StringTokenizer treats each '|' as a delimiter and skips empty tokens.
            // "ABC||Ann||Co" yields ABC, Ann and Co. With an empty person name, "ABC||||Co" puts
            // Co into the person field and leaves company empty.
            StringTokenizer st = new StringTokenizer(licenseInfo, "||");
            if (st.hasMoreTokens()) {
                serialNumber = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                personName = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                companyName = st.nextToken();
            }
            LicenseInfo info = new LicenseInfo();
            info.setSerialNumber(serialNumber);
            info.setPersonName(personName);
            info.setCompanyName(companyName);
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean isNumber(String inp) {
        for (int i = 0; i < inp.length(); i++) {
            char c = inp.charAt(i);
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the sum of the decimal digits plus 27; "123" gives 6 + 27 = 33. A non-digit
     * character makes new Integer throw NumberFormatException.
     */
    private int checkSum(String inp) {
        int result = 0;

        for (int i = 0; i < inp.length(); i++) {
            String t = inp.substring(i, i + 1);
            Integer t_int = new Integer(t);
            result += t_int.intValue();
        }

        result += 27;
        return result;

    }

    /**
     * Reads the string as base 32, with its last character least significant. Each character's
     * digit is its position in validCharacters plus one, and a character not in the list, such as
     * '0', counts as 0. Example: "21" reverses to "12", giving 1×1 + 2×32 = 65. Input is
     * lowercased first.
     */
    private long dHexToLong(String inp) {
        if (inp == null) {
            return -1;
        }    
        
        StringBuilder inpFlippedBuffer = new StringBuilder("");
        
        for(int i = inp.length() - 1; i >= 0; i--) {
            inpFlippedBuffer.append(inp, i, i+1);
        }
        String inpFlipped = inpFlippedBuffer.toString().toLowerCase();
        
        long value = 0;
        String validCharacters = "1"
                               + "2"
                               + "3"
                               + "4"
                               + "5"
                               + "6"
                               + "7"
                               + "8"
                               + "9"
                               + "a"
                               + "b"
                               + "c"
                               + "d"
                               + "e"
                               + "f"
                               + "g"
                               + "h"
                               + "i"
                               + "k"
                               + "j"
                               + "l"
                               + "m"
                               + "n"
                               + "o"
                               + "p"
                               + "q"
                               + "r"
                               + "s"
                               + "t"
                               + "u"
                               + "v";
        
        long i = 1;
        
        while (!inpFlipped.equals("")) {
            value += (validCharacters.indexOf(inpFlipped.substring(0, 1)) + 1) * i;
            inpFlipped = inpFlipped.substring(1);
            
            i*=32;
        }
        return value;
    }        

    /**
     * Does no length check, so a serial shorter than 17 characters throws
     * StringIndexOutOfBoundsException.
     */
    public boolean isSiteLicense(String serialNumber) {
        String key_type = serialNumber.substring(15, 17);
        return SITE_LICENSE.equals(key_type);
    }
}
