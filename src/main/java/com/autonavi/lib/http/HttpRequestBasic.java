/*
 * Provides blocking HTTP GET, form POST and raw file upload over HttpURLConnection, each returning
 * the response body as a string. Each public method opens a connection, configures and connects
 * it, and optionally writes a body. It then hands the connection to getResponse, which reads every
 * line, and disconnects in finally. Any exception is printed and yields null rather than being
 * thrown.
 */
package com.autonavi.lib.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestBasic {
	protected static final String UTF_8 = "UTF-8";
	protected static final int DEFAULT_TIME_OUT = 20 * 1000;	//ms
	
	/**
	 * Joins the response lines with no separator, so newlines are dropped. Returns null if reading
	 * fails, including on an error status, where getInputStream throws.
	 */
	private String getResponse(URLConnection conn) 
	{
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader rd = null;
		String results = null;
		
		try {
			StringBuffer response = new StringBuffer();
			String line = null;
			
			is = conn.getInputStream();
			isr = new InputStreamReader(is);
			rd = new BufferedReader(isr);
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			results = response.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Readers are closed in reverse order of opening, and each close is guarded so one
			// failure does not skip the others.
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}

	/**
	 * 发送Http请求
	 * @param url
	 * @param params
	 * @return
	 */
	public String get(String url, HashMap<String, String> params) 
	{
		String result = null;
		
		if(url == null)
			return null;
		
		HttpURLConnection conn = null;
		
		try {
			// Appends key=value& per entry; only values are URL-encoded, keys are not, and a
			// trailing & remains. Example: {a:"x y"} turns url into url?a=x+y&.
			if(params != null && !params.isEmpty()) {
				url += "?";
				for (Map.Entry<String, String> entry : params.entrySet()) 
				{
					url += (entry.getKey()+"="+URLEncoder.encode(entry.getValue(), UTF_8)+"&");
				}
			}

			URL url2 = new URL(url);

			conn = (HttpURLConnection) url2.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setRequestMethod("GET");
			// Both connecting and reading give up after 20 seconds (DEFAULT_TIME_OUT).
			conn.setConnectTimeout(DEFAULT_TIME_OUT);
			conn.setReadTimeout(DEFAULT_TIME_OUT);
			conn.setUseCaches (false);
	        // 连接  
			conn.connect();
	        result = getResponse(conn);   
		} 
		catch (Exception e) {  
			e.printStackTrace();
		}
		finally
		{
			if(conn != null)
				conn.disconnect();
		}
		
		return result;
	}
	
	/**
	 * 发送Http请求
	 * @param urlStr
	 * @param params
	 * @return
	 */
	public String post(String urlStr, HashMap<String, String> params) 
	{
		String result = null;
		
		if(urlStr == null)
			return null;
		
		URL url = null;
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		
		try {
			url = new URL(urlStr);
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Output must be enabled before connect(), since it cannot be switched on once
			// connected.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches (false);	//Post 请求不能使用缓存 
			// Only a connect timeout is set here; reads use the connection's default.
			conn.setConnectTimeout(DEFAULT_TIME_OUT);
		    
	        // 连接  
			conn.connect();
	        
			// The body uses the same key=value& form as GET's query string and is written after
			// connect(). With null params, no body is sent.
			if(params != null)
			{
				out = new DataOutputStream(conn.getOutputStream());
				for (Map.Entry<String, String> entry : params.entrySet()) 
				{
					out.writeBytes(entry.getKey()+"="+URLEncoder.encode(entry.getValue(), UTF_8)+"&");
				}
				out.flush();
			}
	
	        result = getResponse(conn);   
		} 
		catch (Exception e) {  
			e.printStackTrace();
		}
		finally
		{
			try {
				if(out != null)
				{
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(conn != null)
				conn.disconnect();
		}
		
		return result;
	}
	
	/**
	 * 上传文件
	 * @param urlStr
	 * @param file
	 * @return
	 */
	public String uploadFile(String urlStr, File file) 
	{
		// Unlike get and post, a null urlStr is not checked up front; new URL then throws, and the
		// method returns null.
		String result = null;
		URL url = null;
		HttpURLConnection conn = null;
		
		FileInputStream fis = null;
	    OutputStream os   = null;
		
		try {
	         url  = new URL(urlStr);
	         conn = (HttpURLConnection)url.openConnection();
	         conn.setDoInput(true);
	         conn.setDoOutput(true);
	         conn.setRequestMethod("POST");
	         conn.setConnectTimeout(DEFAULT_TIME_OUT);
	         conn.setReadTimeout(DEFAULT_TIME_OUT);
	         conn.setUseCaches (false);	//Post 请求不能使用缓存 

 	    	 conn.connect();
	         // The file's raw bytes are streamed as the whole body in 10240-byte chunks, with no
	         // multipart wrapping or content type. A null file sends an empty POST.
	         if (file != null) {
	            // 写入文件内容
	             fis = new FileInputStream(file);
	             os = conn.getOutputStream();
	             byte[] temp = new byte[10240];
	             int i = 0;
	             // read returns how many bytes it actually filled, so only that many are written;
	             // -1 marks end of file.
	             while ((i = fis.read(temp)) != -1) {
	                os.write(temp, 0, i);
	             }
	             // 写完文件，flush buf
	             os.flush();
	           }
	           
	           result = getResponse(conn);   
	     } 
		catch (Exception e) {	
	    	 e.printStackTrace();
		}
		finally{
			// Streams are closed before disconnecting, and any close failure is only printed.
			if(fis != null)
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    if(os != null)
		    	try {
		    		os.close();
		    	} catch (Exception e) {
					e.printStackTrace();
				}
			if(conn != null)
				conn.disconnect();
		}
		
		return result;
	}
}
