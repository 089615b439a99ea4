/*
 * Checks a password's strength: its length must be 8 to 16 and it must contain at least three of
 * four character classes. Each class is detected by a separate regex search.
 */
package com.sw.sma.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PwdUtil {
    /** 验证密码
     * @param password
     * @return 合格返回空字符串，不合格返回提示信息
     */
    public static String check(String password){
        // The hint is returned unless every check passes, so a null password or one of the wrong
        // length gets it too.
        String rs="请输入8~16位新密码,大写字母、小写字母、数字和特殊字符,至少包含三类";
        if(null!=password&&password.length()>=8&&password.length()<=16) {
            int m=0;
            if(matcher(password,"[0-9]+")){
                m++;
            }
            if(matcher(password,"[a-z]+")){
                m++;
            }
            if(matcher(password,"[A-Z]+")){
                m++;
            }
            // Characters outside this set, such as '&' or a space, count toward no class.
            if(matcher(password,"[`~!@#$%^*()_\\-+=.,?]+")){
                m++;
            }
            // For example, "abcd1234" has only digits and lowercase letters, so m is 2 and the
            // hint is returned; "abcD1234" gives m of 3 and returns "".
            if(m>=3){
                rs="";
            }
        }
        return  rs;
    }
    /** 正则表达式
     * @param input 输入字符串
     * @param pattern 正则表达式
     * @return true 匹配，false 不匹配
     */
    public static boolean matcher(String input,String pattern) {
        Pattern pt = Pattern.compile(pattern);
        Matcher m = pt.matcher(input);
        // find() looks for a match anywhere in the input, so "[0-9]+" is true as soon as one digit
        // appears.
        return (m.find());
    }
}
