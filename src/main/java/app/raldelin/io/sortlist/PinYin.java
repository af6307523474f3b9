/*
 * String helpers for pinyin-based sorting, built on pinyin4j. getPingYin spells each CJK character
 * in full lowercase toneless pinyin, and getPinYinHeadChar keeps only the first letter of each
 * character's first reading. Characters without a reading pass through unchanged in both methods.
 * getCnASCII hex-dumps a string's bytes, and isLetter tests whether a string starts with an ASCII
 * letter.
 */
package app.raldelin.io.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYin {
    public static String getPingYin(String src) {  
        char[] t2 = src.toCharArray();  
        String pinyin = "";  
        String[] t3 = new String[t2.length];  
        // Output is lowercase with no tones, and ü is written as v, so 绿 gives "lv".
        HanyuPinyinOutputFormat t4 = new HanyuPinyinOutputFormat();  
        t4.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
        t4.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        t4.setVCharType(HanyuPinyinVCharType.WITH_V);  
        try {  
            for (int i = 0; i < t2.length; i++) {  
                // 判断是否为汉字字符  
                if (Character.toString(t2[i]).matches("[\\u4E00-\\u9FA5]+")) {  
                    t3 = PinyinHelper.toHanyuPinyinStringArray(t2[i], t4);  
                    // A character with several readings takes its first listed one.
                    pinyin += t3[0];  
                } else{
                    pinyin += Character.toString(t2[i]);  
                }    
            }  
        } catch (BadHanyuPinyinOutputFormatCombination e) {  
            e.printStackTrace();  
        }  
        return pinyin;  
    }  
  
    public static String getPinYinHeadChar(String str) {  
  
        String convert = "";  
        for (int j = 0; j < str.length(); j++) {  
            char word = str.charAt(j);  
            // This overload uses pinyin4j's default format, whose readings end in a tone digit,
            // but only the first letter is kept, so 中国 gives "zg"; characters with no reading
            // return null and are copied as they are.
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);  
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);  
            } else {  
                convert += word;  
            }  
        }  
        return convert;  
    }  
    public static String getCnASCII(String cnStr) {  
        StringBuffer strBuf = new StringBuffer();  
        // 将字符串转为字节数组  
        byte[] bGBK = cnStr.getBytes();  
  
        for (int i = 0; i < bGBK.length; i++) {  
            // 将每一个字符格式化为16进制加入到字符串缓冲中  
            strBuf.append(Integer.toHexString(bGBK[i] & 0xff));  
        }  
        return strBuf.toString();  
    }  
  
    public static void main() {  
        System.out.println(PinYin.getPingYin(""));  
        System.out.println(PinYin.getPinYinHeadChar(""));  
    }  
  
    public static boolean isLetter(String str){
        // Only the first character is checked, and an empty string throws.
        char c = str.charAt(0);
        if((c>='A' && c<='Z') || (c>='a' && c<='z')){
            return true;
        }else{
            return false;
        }
    }
}
