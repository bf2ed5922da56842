/*
 * Small static string helpers: blank checks, reading a stream to text, a width count and
 * two-decimal formatting.
 */
package com.weldarix.tymarket.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

public class StringUtil {
	public static boolean isStringEmpty(String paramString) {
		return (paramString == null) || (paramString.trim().length() == 0);
	}

	/**
	 * 功能描述：返回一个InputStream代表的字符串。
	 */
	public static String convertStreamToString(InputStream is)

	{

		// readLine drops line terminators, so "a\nb" comes back as "ab"; the stream is closed in
		// finally, and after an IOException the text read so far is returned.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = null;

		try {

			while ((line = reader.readLine()) != null) {

				sb.append(line);

			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

			try {

				is.close();

			} catch (IOException e) {

				e.printStackTrace();

			}

		}

		return sb.toString();

	}
	public static int getCharsLen(String text){
		if(text == null)
			return 0;
		int len=0;
		int templen=text.length();

		for(int i=0;i<templen;i++ )
		{
			// Chars above 128 count as two, others as one: "ab中" gives 4.
			if(text.charAt(i)>128)
			{
				len=len+2;
			}
			else{len++;}
		}

		return len;
	}
	
	/**
	 * 功能描述：用BigDecimal把double类型转成保留两位小数的String类型
	 * @param d
	 * @return 字符串
	 */
	public static String getDoubleString(double d){
		BigDecimal big=new BigDecimal(String.valueOf(d));
		// ROUND_DOWN truncates toward zero: 1.239 gives "1.23", -1.239 gives "-1.23", and 2.0
		// gives "2.00".
		return ""+big.setScale(2,BigDecimal.ROUND_DOWN);
	}
	
}
