package hf.lib.data;

public class NumConversion {

    /**
     * hexadecimal(十六进制) to decimal(十进制)
     * @param hex
     * @return
     */
    public static int hex2Dec(String hex) {
        // Throws NumberFormatException on null, empty, bad digits or int overflow. A leading sign
        // is accepted, so "-ff" gives -255, but "ffffffff" overflows.
        return Integer.parseInt(hex, 16);
    }

    /**
     * octal(八进制) to decimal(十进制)
     * @param oct
     * @return
     */
    public static int oct2Dec(String oct) {
        return Integer.parseInt(oct, 8);
    }

    /**
     * binary(二进制) to decimal(十进制)
     * @param bin
     * @return
     */
    public static int bin2Dec(String bin) {
        return Integer.parseInt(bin, 2);
    }

    /**
     * decimal(十进制) to hexadecimal(十六进制) 
     * @param dec
     * @return
     */
    public static String dec2Hex(int dec) {
        // Negative input comes out as unsigned two's complement: -1 gives "ffffffff", which
        // hex2Dec cannot parse back.
        return Integer.toHexString(dec);
    }

    /**
     * decimal(十进制) to octal(八进制)
     * @param dec
     * @return
     */
    public static String dec2Oct(int dec) {
        return Integer.toOctalString(dec);
    }

    /**
     * decimal(十进制) to binary(二进制)
     * @param dec
     * @return
     */
    public static String dec2Bin(int dec) {
        return Integer.toBinaryString(dec);
    }
}
