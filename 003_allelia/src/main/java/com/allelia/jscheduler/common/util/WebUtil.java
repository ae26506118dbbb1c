package com.allelia.jscheduler.common.util;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.jsoup.Jsoup;

public class WebUtil {
	
	/**
	 * These proxy settings are shared by every instance and thread. Only config sets them, and
	 * only the two login download methods read them. An empty host means the proxy system
	 * properties are left untouched.
	 */
	private static String PROXY_HOST = "";
	private static String PROXY_PORT = "";
	private static String PROXY_USER = "";
	private static String PROXY_PASS = "";
	
	/**
	 * 설정
	 * @param property 설정속성명
	 * @param new_value 설정속성값
	 * @throws Exception
	 */
	public void config(String property, String new_value) throws Exception{
		// Only the property "PROXY" is acted on, and its value must be "host,port,user,pass".
		// split drops trailing empty strings, so "h,8080,," yields two parts and is ignored
		// without error, as is any count other than four. Other property names are accepted and
		// ignored.
		if(property!=null && new_value!=null){
			try{
				String[] tmp = null;
				if("PROXY".equals(property))
				{
					tmp = new_value.split(",");
					if(tmp.length==4){
						WebUtil.PROXY_HOST = tmp[0];
						WebUtil.PROXY_PORT = tmp[1];
						WebUtil.PROXY_USER = tmp[2];
						WebUtil.PROXY_PASS = tmp[3];
					}
				}
			}catch(Exception e){
				// The wrapper copies the cause's stack trace so the trace still points at the
				// original failure; only the cause's message is kept, not its type.
				Exception ne = new Exception("An exception occurred in [WebUtil.config] method. " + e.getLocalizedMessage());
				ne.setStackTrace(e.getStackTrace());
				throw ne;
			}
		}else{
			throw new Exception("It's necessary to set [property, new_value] parameters");
		}
	}
	
	/**
	 * HTML Encoding
	 * @param str HTML문자열
	 * @return encoded_str 인코딩된 문자열
	 * @throws Exception
	 */
	public static String webHTMLEncode(String str) throws Exception{
		String encoded_str = "";
		try{
			// A null str throws inside encodeHTML and surfaces here as a plain Exception.
			encoded_str = encodeHTML(str);
		}catch(Exception e){
			Exception ne = new Exception("An exception occurred in [WebUtil.webHTMLEncode] method. " + e.getLocalizedMessage());
			ne.setStackTrace(e.getStackTrace());
			throw ne;
		}
		return encoded_str;
	}
	
	/**
	 * URL Encoding
	 * @param str URL문자열
	 * @return encoded_str 인코딩된 문자열
	 * @throws Exception
	 */
	public static String webURLEncode(String str) throws Exception{
		try {
			// URLEncoder uses form encoding, so a space becomes '+' rather than "%20"; "a b&c"
			// becomes "a+b%26c".
			return new URI(URLEncoder.encode(str, "UTF-8")).toASCIIString();
		} catch(Exception e){
			Exception ne = new Exception("An exception occurred in [WebUtil.webURLEncode] method. " + e.getLocalizedMessage());
			ne.setStackTrace(e.getStackTrace());
			throw ne;
		}
	}
	
	/**
	 * HTML Tag 제거
	 * @param str HTML문자열
	 * @return text_str text문자열
	 * @throws Exception
	 */
	public static String webStripHTMLTags(String str) throws Exception{
		String text_str = "";
		try {
			// Jsoup 사용할 경우
			org.jsoup.nodes.Document doc = Jsoup.parse(str);
			// text() decodes entities and collapses runs of whitespace, so "&lt;b&gt;  x" comes
			// back as "<b> x".
			text_str = doc.text();
			
		} catch(Exception e){
			Exception ne = new Exception("An exception occurred in [WebUtil.webURLEncode] method. " + e.getLocalizedMessage());
			ne.setStackTrace(e.getStackTrace());
			throw ne;
		}
		return text_str;
	}
	
	/**
	 * URL 페이지 열기
	 * @param url URL
	 * @throws Exception
	 */
	public static void webOpenPage(String url) throws Exception{
		try {
			// browse needs a desktop session; in a headless JVM the call throws, and that is
			// wrapped like any other failure.
			Desktop.getDesktop().browse(new URI(url));
		} catch(Exception e){
			Exception ne = new Exception("An exception occurred in [WebUtil.webURLEncode] method. " + e.getLocalizedMessage());
			ne.setStackTrace(e.getStackTrace());
			throw ne;
		}
	}
	
	/**
	 * HTML 인코딩
	 * @param str HTML 문자열
	 * @return buf 인코딩된 문자열
	 */
	public static String encodeHTML(String str){
		 // Only double quote, &, <, > and non-ASCII characters are escaped, so an apostrophe
		 // passes through unchanged. A non-ASCII character becomes a decimal reference, e.g. 'é'
		 // (0xE9) becomes "&#233;".
		 StringBuffer buf = new StringBuffer(); 

	        for (int ii=0; ii<str.length(); ii++) {  
	            char ch = str.charAt(ii);  
	            if (ch == '"')  
	                buf.append("&quot;");  
	            else if (ch == '&')  
	                buf.append("&amp;");  
	            else if (ch == '<')  
	                buf.append("&lt;");  
	            else if (ch == '>')  
	                buf.append("&gt;");  
	            else if (ch > 0x7f)  
	                buf.append("&#"+(int)ch+";");  
	            else  
	                buf.append(ch);  
	        }  

	        return(buf.toString());   
	}
	
	/**
	 * 로그인 후 데이터 Get
	 * @param loginURL 로그인URL
	 * @param loginData 로그인ID, 패스워드 데이터
	 * @param loginResultURL 로그인후 결과 URL
	 * @param fileDownloadURL 파일다운로드 URL
	 * @param contentType Request Header 컨텐츠 Type (application/json;charset=utf-8)
	 * @param resultFilePath 결과 파일저장 경로
	 * @param redirectURL Redirect URL
	 * @throws Exception
	 */
	public static void getDataWithLogin(String loginURL, String loginData, String loginResultURL,
			String fileDownloadURL, String contentType, String resultFilePath, String redirectURL) throws Exception{
		
		BufferedOutputStream out = null;
		InputStream in = null;
		HttpURLConnection con = null;
		HttpURLConnection con2 = null;
		HttpURLConnection con3 = null;
		byte[] buf = new byte[1024];
		URL url = null;
		try{
			// System properties are JVM-wide: once set, they apply to every later
			// HttpURLConnection in the process and stay set after this call returns.
			if(!"".equals(PROXY_HOST)){
				System.setProperty("http.proxyHost",PROXY_HOST);
				System.setProperty("http.proxyPort", PROXY_PORT);
				if(!"".equals(PROXY_USER)){
					System.setProperty("http.proxyUser", PROXY_USER);
					System.setProperty("http.proxyPassword", PROXY_PASS);
				}
			}
			
			// The cookie manager must be installed before the login request so the session cookie
			// from the login response is sent on the download and redirect requests. Each call
			// replaces the process-wide handler.
			CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ) );
			
			//request
			url = new URL(loginURL);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			
			
			//write
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			// writeBytes keeps only the low byte of each char, so loginData must already be ASCII,
			// e.g. form-encoded "id=a&pw=b".
			dos.writeBytes(loginData);
			dos.flush();
			dos.close();
			
			//read
			BufferedReader rd  = new BufferedReader(new InputStreamReader(con.getInputStream()));
		    
			String line;
		    while ((line = rd.readLine()) != null) {
		    	
		    }
		    rd.close();
		    
			url = new URL(fileDownloadURL);
			con2 = (HttpURLConnection) url.openConnection();
			// The download is a GET, yet this Content-Type header is still sent.
			con2.setRequestProperty("Content-Type", contentType);
		    
			// Any existing file at resultFilePath is overwritten; its parent directory must
			// already exist.
			out = new BufferedOutputStream(new FileOutputStream(resultFilePath));
			in = con2.getInputStream();
		    int inLine = 0;
		    while((inLine = in.read(buf))!=-1) {
		    	out.write(buf, 0, inLine);
		    }
		    out.close();
		    
		    // The redirect request goes out only after the file is fully written; its response
		    // body is read and discarded.
		    con3 = (HttpURLConnection) (new URL(redirectURL)).openConnection();
	        con3.setDoOutput(true);
	        con3.setDoInput(true);
	        con3.setInstanceFollowRedirects(true);
	        
	        in = con3.getInputStream();
		    while((inLine = in.read(buf))!=-1) {
		    	
		    }
	        
		}catch(Exception e){
			Exception ne = new Exception("An exception occurred in [WebUtil.getDataWithLogin] method. " + e.getLocalizedMessage());
			ne.setStackTrace(e.getStackTrace());
			throw ne;
		}finally{
			// Close errors are swallowed so they cannot replace the exception thrown from the
			// catch block.
			try {
				if(in!=null) in.close();
				if(out!=null) out.close();
				if(con!=null) con.disconnect();
				if(con2!=null) con2.disconnect();
				if(con3!=null) con3.disconnect();

			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 로그인 후 데이터 Post
	 * @param loginURL 로그인URL
	 * @param loginData 로그인ID, 패스워드 데이터
	 * @param loginResultURL 로그인후 결과 URL
	 * @param fileDownloadURL 파일다운로드 URL
	 * @param fileData 파일다운로드 데이터
	 * @param contentType Request Header 컨텐츠 Type (application/json;charset=utf-8)
	 * @param resultFilePath 결과 파일저장 경로
	 * @param redirectURL Redirect URL
	 * @throws Exception
	 */
	public static void postDataWithLogin(String loginURL, String loginData, String loginResultURL,
			String fileDownloadURL, String fileData, String contentType, String resultFilePath, String redirectURL) throws Exception{

		BufferedOutputStream out = null;
		InputStream in = null;
		HttpURLConnection con = null;
		HttpURLConnection con2 = null;
		HttpURLConnection con3 = null;
		byte[] buf = new byte[1024];
		URL url = null;
		try{
			if(!"".equals(PROXY_HOST)){
				System.setProperty("http.proxyHost",PROXY_HOST);
				System.setProperty("http.proxyPort", PROXY_PORT);
				if(!"".equals(PROXY_USER)){
					System.setProperty("http.proxyUser", PROXY_USER);
					System.setProperty("http.proxyPassword", PROXY_PASS);
				}
			}
			
			// As in getDataWithLogin, this must precede the login request so the session cookie
			// reaches the download request.
			CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ) );
			
			//request
			url = new URL(loginURL);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			
			
			//write
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			dos.writeBytes(loginData);
			dos.flush();
			dos.close();
			
			//read
			BufferedReader rd  = new BufferedReader(new InputStreamReader(con.getInputStream()));
		    
			String line;
		    while ((line = rd.readLine()) != null) {
		       
		    }
		    rd.close();
		    
			url = new URL(fileDownloadURL);
			con2 = (HttpURLConnection) url.openConnection();
			// The download is a POST whose body is fileData, with the same ASCII-only rule as
			// loginData.
			con2.setRequestMethod("POST");
			con2.setDoInput(true);
			con2.setDoOutput(true);
			
			dos = new DataOutputStream(con2.getOutputStream());
			dos.writeBytes(fileData);
			dos.flush();
			dos.close();
			
			// Any existing file at resultFilePath is overwritten.
			out = new BufferedOutputStream(new FileOutputStream(resultFilePath));
			in = con2.getInputStream();
		    int inLine = 0;
		    while((inLine = in.read(buf))!=-1) {
		    	out.write(buf, 0, inLine);
		    }
		    out.close();
		    
		    con3 = (HttpURLConnection) (new URL(redirectURL)).openConnection();
	        con3.setDoOutput(true);
	        con3.setDoInput(true);
	        con3.setInstanceFollowRedirects(true);
	        
	        in = con3.getInputStream();
		    while((inLine = in.read(buf))!=-1) {
		    	
		    }
	        
		}catch(Exception e){
			Exception ne = new Exception("An exception occurred in [WebUtil.postDataWithLogin] method. " + e.getLocalizedMessage());
			ne.setStackTrace(e.getStackTrace());
			throw ne;
		}finally{
			try {
				if(in!=null) in.close();
				if(out!=null) out.close();
				if(con!=null) con.disconnect();
				if(con2!=null) con2.disconnect();
				if(con3!=null) con3.disconnect();
				
			} catch (Exception e) {
			}
		}
	
	}
	
}
