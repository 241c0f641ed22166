/*
 * Sends one HTTP POST described by infor on its own thread and reports the result to HttpHelper's
 * handler. The Message has what set to 0 on success or -1 otherwise, with the task name in obj.
 * The body is either the string data or the raw byteData, chosen by isStringPost. The shared
 * HttpHelper headers are applied after the fixed ones, and isStop is set true at the end of run.
 */
package org.cocos2dx.cpp;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PostThread extends Thread {

	/**
	 * Must be set before start(); when it is null, run only marks the thread stopped and sends no
	 * message.
	 */
	public HttpHelper.HttpRequestInfor infor = null;
	
	volatile boolean isStop = false;
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it and decodes with
	 * the platform default charset.
	 */
	String readFromStream(InputStream stream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int readed = 0;
        while ((readed = stream.read(buf)) != -1) {
            os.write(buf, 0, readed);
        }
        stream.close();
        String result = os.toString();
        os.close();
        return result;
    }
	
	@Override
	public void run() {
		super.run();
		
		if(infor == null)
		{
			isStop = true;
			return ;
		}
		HttpURLConnection urlConnection=null;
		boolean isSuccess = false;
		try 
	    {
			URL url = new URL(infor.url);
			urlConnection = (HttpURLConnection) url.openConnection();
	    	urlConnection.setRequestMethod("POST");
	    	if(infor.isStringPost){
	    		urlConnection.setRequestProperty("Charset", "UTF-8");
	    	}
	    	
	    	urlConnection.setConnectTimeout(30000);
	    	
	    	urlConnection.setRequestProperty( "Content-Type", "application/json");
	    	urlConnection.setRequestProperty( "param", String.format("%d", infor.param) );
	    	// Applied after Content-Type and param, so a shared header with either name replaces
	    	// that value.
	    	for (Map.Entry<String, String> entry : HttpHelper.getInstance().headers.entrySet()) {
	    		urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
	    	}
	         
	    	urlConnection.setDoOutput(true);
	         
	         // OutpuStream에 요청 데이터를 입력함.
	         OutputStream os = urlConnection.getOutputStream();
	         if(infor.isStringPost){
	        	 os.write(infor.data.getBytes());
	         }
	         else{
	        	 os.write(infor.byteData);
	         }
	         os.flush();
	         os.close();
	         
	         // 요청 수행문
	         if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
	         {
	        	 // Reached only on a 200 response; any other code or any exception leaves
	        	 // isSuccess false, so the -1 message below is sent instead.
	        	 String response = readFromStream(urlConnection.getInputStream());
	        	 infor.response = response;
	        	 isSuccess = true;
	        	 
	        	 Message msg = Message.obtain();
	             msg.what = 0;
	             msg.obj = infor.taskName;
	             HttpHelper.getInstance().getHandler().sendMessage(msg);
	         }
	         
        }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
		finally
		{
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
		}
		
		if(!isSuccess)
		{
			Message msg = Message.obtain();
            msg.what = -1;
            msg.obj = infor.taskName;
            HttpHelper.getInstance().getHandler().sendMessage(msg);
		}
		

		
		isStop = true;
	}

}
