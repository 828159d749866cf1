/*
 * Runs a single HTTP exchange on its own thread: it writes the command to the request body,
 * connects, records the response code and content length, and reads the body into xmlOutputStr
 * only for codes below 300. Every exit path sets done, which the polling thread in
 * SolaceUptimeBase watches before reading the public fields.
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

/**
 * Helper class that starts a thread that collects response
 * information and allows timeout periods to be depended 
 * upon when running checks.
 */

public class SolaceUptimeBaseHelper extends Thread {

    public boolean done = false;
    public HttpURLConnection uc;
    private String data;
    /**
     * Stays "" on any failure or on a status of 300 or more.
     */
    public String xmlOutputStr = "";
    public int respCode = 0;
    public int contentLen = 0;

    
    public SolaceUptimeBaseHelper(HttpURLConnection uc, String data){ 
	this.uc = uc; 
	this.data = data; 
	// The thread starts as soon as it is built, so callers only poll done.
	this.start();
    }

    @Override
    public void run(){
	
	PrintWriter output = null;
	BufferedReader reader = null;
	try {
	    output = new PrintWriter(uc.getOutputStream());
	    output.print(data);
	    // Closing the writer completes the request body before connect and the response read.
	    output.close();
	}catch(Exception ioe){ 
		
		this.respCode = 0;
		this.contentLen = 0;
	    
	    ioe.printStackTrace();
		try { if (output!=null)output.close(); }catch(Exception ek) {} ;
		this.done = true;
	    return; 
	} 


	try { 	uc.connect(); } 
	catch(Exception E2){ 
	    E2.printStackTrace(); 
	    try { if (uc!=null)uc.disconnect(); }catch(Exception ek) {} ;
		this.respCode = 0;
		this.contentLen = 0;
	    this.done = true;
	    return; 
	}
	try{
	    int respCode 	= uc.getResponseCode();
	    int contentLen 	= uc.getContentLength();	
	    this.respCode 	= respCode;
	    this.contentLen = contentLen;
	    // Codes of 300 and above are recorded but their bodies are not read.
	    if (respCode >= 300) 
        { 
		// We really don't want to be reading HTTP Error codes here.
		uc.disconnect(); 
		this.done=true;
		return; 
	    }		
   	    InputStream incomingStream = uc.getInputStream();
            // Lines are joined without separators, decoded as ISO-8859-1.
            reader = new BufferedReader(new InputStreamReader(incomingStream, "ISO-8859-1"));
	    StringBuffer sb = new StringBuffer();
            String singleLine;
	    while ((singleLine= reader.readLine())!=null) { sb.append(singleLine); }
            this.xmlOutputStr = sb.toString();
	    reader.close();
	    uc.disconnect();
        this.done=true;
	}catch(Exception ioe){ ioe.printStackTrace(); 
	this.done=true;
    try { reader.close(); }catch(Exception ek) {} ;
	try { uc.disconnect(); }catch(Exception ek) {} ;
	}

    }	    
}
