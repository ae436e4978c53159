/*
 * Static network settings and app-wide caches, plus two stream helpers. `streamToString` reads a
 * whole stream into text. `writeAttachmentToFile` finds the payload between `ns:return` tags in a
 * buffered response and writes it Base64 encoded or decoded, chunk by chunk. The maps are public,
 * mutable and unsynchronised.
 */
package com.ixsatec.hyapp;

import android.util.Base64;

import common.bigdata.lib.ByteArrayHeap;
import common.bigdata.lib.Iterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;

public class NetFlag {	
	public static boolean flag =  true;
	public static String Inner = "10.128.4.75";
	public static String outer = "203.0.113.26";
	 public static HashMap<Object,String> NoticeCache=new HashMap<>();
	 public static HashMap<Object,String> deptNoticeCache=new HashMap<>();
	 public static HashMap<String,String> ifDown =new HashMap<>();//标识文件是否下载标记
	 public static HashMap<String,String> deptifDown =new HashMap<>();
	 public static HashMap<String,String> noticeifDown =new HashMap<>();
	 
	 
	/**
	 * Reads with the platform default charset until `read` returns -1, and leaves the stream open
	 * for the caller.
	 */
	public static String streamToString(InputStream is) throws IOException{
		StringBuffer buff= new StringBuffer();
		char[] buffer = new char[1024];

		Reader in = new InputStreamReader(is);
		int numRead=0;
		while((numRead=in.read(buffer))>0){
			buff.append(new String(buffer, 0, numRead));
		}
		return buff.toString();
	}
	
	/**
	 * Throws when either tag is missing or the payload is empty; `bEncode` chooses between
	 * encoding and decoding.
	 */
	public static void writeAttachmentToFile(ByteArrayHeap dataHeap, OutputStream  os, boolean bEncode) throws Exception{
		byte[] startTag = "<ns:return>".getBytes();
		byte[] endTag = "</ns:return>".getBytes();
		
		byte[] encodeStartTag = "&lt;ns:return&gt;".getBytes();
		byte[] encodeEndTag = "&lt;/ns:return&gt;".getBytes();
		
		Iterator itrFrom = dataHeap.first();
		
		// Tries the plain tag first, then its HTML-escaped form; either end tag is accepted
		// whichever start form matched.
		if(itrFrom.search(startTag)){
			itrFrom.move(startTag.length);
		}else if(itrFrom.search(encodeStartTag)){
			itrFrom.move(encodeStartTag.length);
		}else {
			throw new Exception("Can't find <ns:return> in the data!");
		}
		
		// Cloned so the end search starts after the start tag while `itrFrom` stays at the payload
		// start.
		Iterator itrTo = itrFrom.clone();
		if(! itrTo.search(endTag) && ! itrTo.search(encodeEndTag)){
			throw new Exception("Can't find </ns:return> in the data!");
		}
		
		int lenTotal = itrTo.getIndex() - itrFrom.getIndex();
		
		if(lenTotal <= 0)throw new Exception("No data need to be save!");
		
		// 9600 is a multiple of 3 and of 4, so each full chunk holds whole Base64 groups. For
		// example, a 20000-byte payload goes out as 9600, 9600 and 800 bytes.
		byte[] data = new byte[9600];
		
		for(int i = 0; i < lenTotal ;){
			int curLen = Math.min(lenTotal - i, data.length);
			
			if(curLen == data.length){
				itrFrom.copyToArray(curLen, data, 0, true);
				if(bEncode)os.write(Base64.encode(data, Base64.DEFAULT));
				else{
					byte[] d = Base64.decode(data, Base64.DEFAULT);
					os.write(d);
				}
			}else{
				byte[] d = new byte[curLen];
				itrFrom.copyToArray(curLen, d, 0, true);
				if(bEncode)os.write(Base64.encode(d, Base64.DEFAULT));
				else{
					d = Base64.decode(d, Base64.DEFAULT);
					os.write(d);
				}
			}
			
			i += curLen;
		}
	}

}
