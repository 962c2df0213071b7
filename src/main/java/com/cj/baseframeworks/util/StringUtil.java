/*
 * Wraps URL encoding and decoding so callers never handle checked exceptions. A null input is
 * treated as the empty string. When the charset name is unsupported, or a decode hits a malformed
 * escape sequence, the stack trace is printed and the input text is returned unchanged.
 */
package com.cj.baseframeworks.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtil {

	/**
	 * urlEncoder
	 * @param text
	 * @param type
	 * @return
	 */
	public static String urlEncoder(String text, String type) {
		if( text ==null ) text = "";
		String encoderText = text;
		try {
			encoderText = URLEncoder.encode(text, type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoderText;
	}

	
	/**
	 * Url Decoder
	 * @param text
	 * @param type
	 * @return
	 */
	public static String urlDecoder(String text, String type) {
		if( text ==null ) text = "";
		String decoderText = text;
		try {
			decoderText = URLDecoder.decode(text, type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return decoderText;
	}
}
