package com.obroria.alcohol.util;

public class HexUtil
{
  /**
   * Always two uppercase digits, e.g. byte -1 gives "FF".
   */
  public static String toHexByte(byte paramByte)
  {
    return new StringBuffer("").append(String.format("%02X ", new Object[] { Byte.valueOf(paramByte) })).toString().replace(" ", "");
  }

  public static byte[] hexToBytes(String hexStr)
  {
    // An odd-length string drops its last digit; a non-hex pair throws NumberFormatException.
    byte[] arr = new byte[hexStr.length() / 2];
    int i = 0;
    for (int j = 0; j < arr.length; ++j)
    {
      arr[j] = (byte)Integer.parseInt(hexStr.substring(i, i + 2), 16);
      i += 2;
    }
    return arr;
  }

  public static String hexToString(String paramString)
  {
    // This removes every "00" byte; \G keeps each match on a byte boundary, so a "00" spanning
    // two bytes such as "10 03" stays.
    paramString = paramString.replaceAll("\\G((?:..)*?)00", "$1");
    int i = 0;
    String str = "";
    int j = 0;
    while (true)
    {
      if (j >= paramString.length() / 2)
      {
        return str;
      }
      char c = (char)Integer.parseInt(paramString.substring(i, i + 2), 16);
      i += 2;
      str = str + c;
      ++j;
    }
  }

  public static String stringToHex(String paramString)
  {
    if (paramString != null)
    {
      byte[] arrayOfByte = paramString.getBytes();
      String str = "";
      for (int i = 0; ; ++i)
      {
        if (i >= arrayOfByte.length)
          return str.replace(" ", "");
        // Uses the platform default charset, so non-ASCII text gives different bytes on different
        // devices.
        str = str + String.format("%02X ", new Object[] { Byte.valueOf(arrayOfByte[i]) });
      }
    }
    return "";
  }

  public static int hexToInt(String paramString)
  {
    return Integer.parseInt(paramString, 16);
  }

  // Appends the low byte of the sum of all bytes as a hex checksum
  public static String appendChecksum(String paramString)
  {
    // Bytes are signed, but only the low byte of the sum is kept, so the result is the same as an
    // unsigned sum mod 256. Example: 68 + 01 gives 69.
    byte[] hexs = hexToBytes(paramString);
    int i = 0;
    for (int j = 0; j < hexs.length; ++j)
      i += hexs[j];
    return paramString + toHexByte((byte)i);
  }
}
