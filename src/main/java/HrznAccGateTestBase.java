/*
 * Polls a gateway's REST monitor endpoint (XML) and config endpoint (JSON) on the target host and
 * publishes the parsed results into the static measureHashTable, keyed by reporting name. The
 * constructor reads the credentials and the ssl parameter. For https it also installs a JVM-wide
 * default SSL socket factory and hostname verifier. getMeasureValues throttles polling per
 * reporting name through a lock object and a last-poll time kept in static tables. It fetches both
 * URLs with readingOutput, then passes the XML to parsingValues and Recra and the JSON to
 * parseJsonOut. Recra writes into the static dd table, so parsingValues resets dd under parseLock
 * for each element.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class HrznAccGateTestBase extends GenericTest {
	private String name = ""; 
	private String urlString = "";
	private String pwd = "";
	/**
	 * The constructor overwrites this with "http" or "https" once the credentials pass its checks;
	 * on an early return it stays "https" without installSSL having run.
	 */
	private String ssl = "https"; // by default it is https
	/**
	 * Both REST URLs use this port, and nothing in this class changes it.
	 */
	private int portNo = 9443;
	/**
	 * getMeasureValues replaces this with the object stored in allSync for the reporting name, so
	 * all instances sharing a reporting name synchronize on one object; new String gives a
	 * distinct object rather than the shared interned literal.
	 */
	private String mySync = new String("sr");
	private static Hashtable allSync = new Hashtable();
	private long lastUpdatedTime = 0l;
	/**
	 * Maps reporting name to a Long holding the last poll time in milliseconds, shared by all
	 * instances.
	 */
	private static Hashtable ht_lastTime = new Hashtable ();
	/**
	 * Keys are reportingName plus ":AccessGateway" (list of Hashtables from the XML),
	 * ":ConfigAccessGateway" (list of twelve strings from the JSON) and ":BrokerHash" (list of
	 * proxy destination URLs).
	 */
	public static Hashtable measureHashTable = new Hashtable();
	/**
	 * The one table Recra fills; parsingValues swaps in a fresh Hashtable before each element so
	 * the tables it returns stay distinct.
	 */
	public static Hashtable dd = new Hashtable();
	private static final Object parseLock = new Object();
	/**
	 * Authenticator.setDefault is process-wide, so the default authenticator and the request that
	 * relies on it are held together under this lock.
	 */
	private static final Object authLock = new Object();
	public boolean isDebugOn = true;
		 
	public HrznAccGateTestBase(String []params){
		super(params);
		needAgentlessDD = true;
		name = this.getValueForParam("username");
		pwd = this.getValueForParam("password");
		
		// Blank or missing credentials stop setup here, leaving ssl at its default and no SSL
		// factory installed.
		if(name==null || name.trim().length()==0 || pwd==null || pwd.trim().length()==0){
			System.out.println("HrznAccGateTestBase Admin console username and password is empty. So called return !!!");
			return;
		}
		name = name.trim();
		pwd = pwd.trim();
		if(name.equalsIgnoreCase("none") || pwd.equalsIgnoreCase("none")){
			System.out.println("HrznAccGateTestBase Admin console username and password is none. So called return.");
			return;
		}		
		ssl = this.getValueForParam("ssl");
		// A missing ssl parameter means https; "true" or "yes" in any case also give https, and
		// any other non-blank value gives http.
		if(ssl == null) ssl = "true";
		if(ssl != null && ssl.trim().length() > 0) { 
			ssl =  ssl.trim();
			if(ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes")) {
				ssl = "https";
			} else {
				ssl = "http";
			}
		}
		if(ssl.equalsIgnoreCase("https")){
			installSSL();			
		}	
	}
	
	/**
	 * Replaces the default SSL socket factory and hostname verifier for every HttpsURLConnection
	 * opened afterwards in this JVM, not only for this class; on any exception the stack trace is
	 * printed and the earlier defaults stay.
	 */
	public void installSSL(){
		try{
	         com.eg.EgSSL.getInstance();
	         com.eg.EgSSL.enableSSL();
	         
	        //get the default socket factory provided by sun
	        SSLSocketFactory defaultSF = (SSLSocketFactory)SSLSocketFactory.getDefault();
	        
	        //create the custom socket factory
	        SSLContext context = null;
	        MyX509TrustManager mytm = new MyX509TrustManager();
	        KeyManager[] km = null;
	        TrustManager[] tm = {mytm};
	        context = SSLContext.getInstance("SSL");
	        context.init(km, tm, new SecureRandom());	    
	        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	        HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
	  	}catch (Exception e) {
	        e.printStackTrace();
	  	}
	}
	
	public void getMeasureValues(){		
		String httpUrl = "";
		String httpsUrl = "";
		
		// Despite the variable names, httpUrl is the XML stats endpoint and httpsUrl the JSON
		// settings endpoint; both use the scheme held in ssl.
		httpUrl = ssl + "://" + targetHost + ":" + portNo + "/rest/v1/monitor/stats";
		httpsUrl = ssl + "://" + targetHost + ":" + portNo + "/rest/v1/config/settings";
		String out = "";
		String outJson = "";
		boolean polled = false;
		
		// share one lock and one last-poll time per reporting name
		mySync = (String)allSync.get(reportingName);
		if(mySync == null){
			synchronized(allSync){
				mySync = (String)allSync.get(reportingName);
				if(mySync == null){
					mySync = new String("sr");
					allSync.put(reportingName, mySync);
				}
			}			 
		}	
						
		synchronized(mySync){
			long curTime = System.currentTimeMillis();
			Long xx = null;
			try{
				xx = (Long)(ht_lastTime.get(reportingName));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			if(xx!=null)
				lastUpdatedTime = xx.longValue() ;
			
			// Polls only if at least 90% of measurePeriod has passed since the last poll for this
			// name; with measurePeriod 300000, a call 280000 ms later polls (280000 ≥ 270000),
			// while one 260000 ms later skips and leaves out and outJson empty.
			if( (curTime - lastUpdatedTime) >= 0.90 * measurePeriod ) {
				lastUpdatedTime = curTime;	
	      		out = readingOutput(httpUrl);										
	   			outJson = readingOutput(httpsUrl);
	   			// The stored time is taken after both fetches finish, so the next interval is
	   			// measured from completion rather than from the start.
	   			lastUpdatedTime = System.currentTimeMillis();
	      		ht_lastTime.put(reportingName, new Long(lastUpdatedTime));
	      		polled = true;
	      		}
		}
		
		// On a skipped poll both strings are empty and polled is false, so the entries from the
		// previous poll are kept; an empty response after a real poll removes the entry instead.
		if(out!=null && out.length()>0){				
			ArrayList listStatsNTags = parsingValues(out,"accessPointStatusAndStats");
			if(listStatsNTags !=null && listStatsNTags.size()>0){
				measureHashTable.put(reportingName+":"+"AccessGateway",listStatsNTags);
								
			}else{
				// A response with no matching elements still stores an empty list, telling
				// consumers the poll succeeded but found nothing.
				measureHashTable.put(reportingName+":"+"AccessGateway", new ArrayList());
			}			
			
		}else if(polled){
			if(measureHashTable!=null && measureHashTable.containsKey(reportingName+":"+"AccessGateway")){
				measureHashTable.remove(reportingName+":"+"AccessGateway");						
			}
		}			
		if(outJson!=null && outJson.length()>0){			
			ArrayList listStatsNTags = parseJsonOut(outJson);
			if(listStatsNTags != null && listStatsNTags.size()>0){
				measureHashTable.put(reportingName+":"+"ConfigAccessGateway",listStatsNTags);
			}else{
				measureHashTable.put(reportingName+":"+"ConfigAccessGateway", new ArrayList());
			}
				
		}else if(polled){
			if(measureHashTable!=null && measureHashTable.containsKey(reportingName+":"+"ConfigAccessGateway")){
				measureHashTable.remove(reportingName+":"+"ConfigAccessGateway");
			}
		}
	}	
	
	/**
	 * Returns the response body, or "" on a non-200 status, on a timeout, or on any I/O or URL
	 * error.
	 */
	public String readingOutput(String httpsUrl){
		String output = "";
		
		try {
			URLConnection.setDefaultAllowUserInteraction(true);	
			synchronized(authLock){
			ReportAuthenticator ply = new ReportAuthenticator();
			ply.setCredentials(name, pwd);			
			Authenticator.setDefault(ply);			
			
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection)new URL(httpsUrl).openConnection();
			// Both connect and read are bounded at 10 seconds; a timeout surfaces as an
			// IOException and yields "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty ("Authorization", "");
			conn.setRequestProperty("Cache-control", "no-cache");
			conn.setDoInput (true);			
			conn.setDoOutput (true);
			// The content type is chosen by substring, and "monitor" is checked before "config".
			if (httpsUrl.indexOf("monitor") > -1) {
				conn.setRequestProperty ("Content-Type", "text/xml");				
			}else if (httpsUrl.indexOf("config") > -1) {
				conn.setRequestProperty ("Content-Type", "application/json");				
			}
				
			int respCode = conn.getResponseCode();

			if (respCode!= HttpURLConnection.HTTP_OK) {
				System.out.println("[" + entity + "] Failed : HTTP error code : "+ conn.getResponseCode()+ " for the URL =>"+httpsUrl);
				
			}else{
				BufferedReader br = null;
				br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
				String line = "";
				try {
					// Lines are joined without separators, so the line breaks in the body are
					// dropped.
					while ((line = br.readLine()) != null) {
						output = output + ""+ line;										   
					}//end while
				}catch(Exception ee) {}

				try{	                    
					br.close();
				}catch(Exception ee){}
				conn.disconnect();
			}
			}
		
		}catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}		
		return output;
	}
	
	public ArrayList parsingValues(String out ,String tagName )  {
		ArrayList listOfLines = new ArrayList();
			
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general entities, external parameter entities and external DTD loading are
			// switched off before parsing.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	      	DocumentBuilder db = dbf.newDocumentBuilder();
	      	InputSource is = new InputSource();
	      		      	
	      	is.setCharacterStream(new StringReader(out));
	      	Document doc = db.parse(is);
	      	// getElementsByTagName matches every descendant with this name in document order, so
	      	// nested matches each produce their own table.
	      	NodeList nodes = doc.getElementsByTagName(tagName);
		      	
		    // collect the attributes and text values of each matching element into its own table
		      	 if(nodes !=null ) {		      		 
		      			for(int i=0; i<nodes.getLength(); i++){
		      				Node nd = nodes.item(i);
		      				// Resetting dd and filling it must happen together, since Recra writes
		      				// to the static table; without the lock, concurrent calls would mix
		      				// their entries.
		      				synchronized(parseLock){
		      				dd = new Hashtable();
		      				listOfLines.add(Recra(nd,""));
		      				}
		      								      				
		      			}//end for loop
		      	 }//end if `nodes!=null`
		     		      
		} catch (Exception e) {
			// On any parse error the entries collected so far are returned, which is an empty list
			// if the document itself failed to parse.
			String errorMessage = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errorMessage);
		}
		
		
		return listOfLines;
	}//end parsingValues(-)
	
	/**
	 * Walks the subtree depth-first and returns dd itself; non-element nodes add nothing. Example:
	 * <protocol name="blast"><status>OK</status></protocol> stores "blast:protocol:status" ->
	 * "OK".
	 */
	public Hashtable Recra(Node m, String mes) {		    
		if (m.getNodeType() == Node.ELEMENT_NODE) {
		              Element e = (Element) m;
		              NamedNodeMap e1 = e.getAttributes();
		                 StringBuffer ff = new StringBuffer();
		              for (int i = 0; i < e1.getLength(); i++) {
		                    Node n = e1.item(i);
		                    // For protocol elements only the name attribute is kept, carried in
		                    // mes as a prefix for the text keys of its children rather than stored
		                    // itself.
		                    if (e.getTagName().equalsIgnoreCase("protocol")) {
		                           if (n.getNodeName().equalsIgnoreCase("name")) {
		                                 mes = n.getNodeValue();
		                           }

		                    } else {
		                           // A repeated "tag:attr" key is stored under
		                           // "parentTag:tag:attr" instead; a third occurrence overwrites
		                           // that longer key.
		                           if(dd.containsKey(e.getTagName()+":"+n.getNodeName())){
			                               Node nd_par = m.getParentNode();
			                               dd.put(nd_par.getNodeName()+":"+e.getTagName()+":"+n.getNodeName(), n.getNodeValue());
		                               	}else{
			                               dd.put(e.getTagName() + ":" + n.getNodeName(),n.getNodeValue());
		                               }
		                    }
		              }
		              
		              Node firstChild = e.getFirstChild();
		              while (firstChild != null)
		              {
		            	  String pm = "";
		                    if (firstChild.getNodeType() == Node.TEXT_NODE) {
		                              Text t = (Text) firstChild;
		                              String value = t.getData().trim();
		                           
		                              if (value != null && value.trim().length() != 0) {
		                            	  // The text's parent is e, so the key is e's parent name
		                            	  // plus e's name.
		                            	  String text_key = firstChild.getParentNode().getParentNode().getNodeName()+":"+e.getNodeName();
		                            	  String mamm = t.getData().trim();
		                            	  if(mes!=null && mes.length() > 0  ){
			                                 dd.put(mes+":"+firstChild.getParentNode().getParentNode().getNodeName()+":"+e.getNodeName(),value);
			                                 // Clearing mes affects only later text in this call;
			                                 // mes is passed by value, so sibling elements still
			                                 // receive the prefix from their protocol parent.
			                                 mes = "";
		                            	  }else {
			                                 dd.put(firstChild.getParentNode().getParentNode().getNodeName()+":"+e.getNodeName(),value);
		                            	  }
		                              }
		                    }
		                    Recra(firstChild,mes);
		                    firstChild = firstChild.getNextSibling();
		              }
		}
		          return dd;
	}
	
	private String getTextValue(Element ele, String tagName) { 
		String textVal = null; 
		NodeList nl = ele.getElementsByTagName(tagName); 
		if(nl != null && nl.getLength() > 0) { 
			Element el = (Element)nl.item(0); 
			textVal = el.getFirstChild().getNodeValue(); 
			} 
		return textVal; 				
				
	} 
	
	private ArrayList parseJsonOut(String json) {
		String honorCipherOrderVal ="";
		String ssl30EnabledVal="";
		String tls10EnabledVal="";
		String tls11EnabledVal="";
		String tls12EnabledVal="";
		String enabledVal ="";
		String pcoipEnabledVal ="";
		String blackEnabledVal="";
		String tunnelEnabledVal ="";
		String udpTunnelServerEnabledVal ="";
		String object1EnabledVal ="";
		String object2EnabledVal ="";
		String object3EnabledVal ="";
		ArrayList brokerList = new ArrayList();
		
		ArrayList measureList = new ArrayList();		
		String measureName ="";
		
		try {
			JsonObject retObj = null;
			// A top-level value that is not an object throws ClassCastException, which is caught
			// below, logged, and yields an empty list.
			retObj = (JsonObject) new JsonParser().parse(json);			
			if (retObj != null) {
				
				if (retObj.has("systemSettings")) {
					JsonObject vmArr = retObj.get("systemSettings").getAsJsonObject();
					if (vmArr.has("honorCipherOrder")) {	    
						// toString gives the JSON text, so a string value arrives quoted; replace
						// strips the quotes, turning "\"true\"" into true, while bare booleans
						// come out as "true".
						honorCipherOrderVal = vmArr.get("honorCipherOrder").toString();
						honorCipherOrderVal = replace(honorCipherOrderVal, "\"", "");
					}
					
					if (vmArr.has("ssl30Enabled")) {	    
						ssl30EnabledVal = vmArr.get("ssl30Enabled").toString();						
						ssl30EnabledVal = replace(ssl30EnabledVal, "\"", "");
					}
					
					if (vmArr.has("tls10Enabled")) {	    
						tls10EnabledVal = vmArr.get("tls10Enabled").toString();						
						tls10EnabledVal = replace(tls10EnabledVal, "\"", "");
					}
					
					if (vmArr.has("tls11Enabled")) {	    
						tls11EnabledVal = vmArr.get("tls11Enabled").toString();
						tls11EnabledVal = replace(tls11EnabledVal, "\"", "");
					}
					
					if (vmArr.has("tls12Enabled")) {	    
						tls12EnabledVal = vmArr.get("tls12Enabled").toString();
						tls12EnabledVal = replace(tls12EnabledVal, "\"", "");
					}
				}				
				
				if (retObj.has("edgeServiceSettingsList")) {					
					JsonObject vmArr1 = retObj.get("edgeServiceSettingsList").getAsJsonObject();
					
					// The array is nested under an object of the same name.
					JsonArray inPreArr = (JsonArray)vmArr1.get("edgeServiceSettingsList");
					// An empty or absent array returns before any measure is added and before
					// BrokerHash is updated.
					if( inPreArr == null || inPreArr.size()==0 ) {
						if(isDebugOn)
							System.out.println("[" + entity + "] parseJsonOut(-) jsonArr object is null. So return empty list" );
						return measureList;
					}
					int len = inPreArr.size();
					System.out.println("[" + entity + "] len =>"+ len);
					JsonObject obj = null, obj1 = null, obj2 = null;
					// Only the first three entries are read. obj is set whenever this point is
					// reached, while obj1 and obj2 stay null for shorter arrays.
					if(len >= 3) {
						obj = inPreArr.get(0).getAsJsonObject();
						obj1 = inPreArr.get(1).getAsJsonObject();
						obj2 = inPreArr.get(2).getAsJsonObject();						
					}else if( len >= 2 ) { 						 
						obj = inPreArr.get(0).getAsJsonObject();
						obj1 = inPreArr.get(1).getAsJsonObject(); 
					}else {
						obj = inPreArr.get(0).getAsJsonObject();
					}
					if(obj != null && obj.has("enabled") ) {
						enabledVal = obj.get("enabled").toString();						
						enabledVal = replace(enabledVal, "\"", "");
					}
					
					if (obj != null && obj.has("pcoipEnabled")) {	    
						pcoipEnabledVal = obj.get("pcoipEnabled").toString();
						pcoipEnabledVal = replace(pcoipEnabledVal, "\"", "");
					}
					
					if (obj != null && obj.has("blastEnabled")) {	    
						blackEnabledVal = obj.get("blastEnabled").toString();
						blackEnabledVal = replace(blackEnabledVal, "\"", "");
					}
					
					if (obj != null && obj.has("tunnelEnabled")) {	    
						tunnelEnabledVal = obj.get("tunnelEnabled").toString();
						tunnelEnabledVal = replace(tunnelEnabledVal, "\"", "");
					}
					
					if (obj != null && obj.has("udpTunnelServerEnabled")) {	    
						udpTunnelServerEnabledVal = obj.get("udpTunnelServerEnabled").toString();
						udpTunnelServerEnabledVal = replace(udpTunnelServerEnabledVal, "\"", "");
					}
					
					if (obj != null && obj.has("proxyDestinationUrl")) {	    
						String proxyDestinationUrlVal = obj.get("proxyDestinationUrl").toString();
						proxyDestinationUrlVal = replace(proxyDestinationUrlVal, "\"", "");
						if( proxyDestinationUrlVal != null && proxyDestinationUrlVal.trim().length()>0 )
							brokerList.add(proxyDestinationUrlVal);
					}
					
					if(obj1 != null && obj1.has("enabled") ) {
						object1EnabledVal = obj1.get("enabled").toString();
						object1EnabledVal = replace(object1EnabledVal, "\"", "");
						
					}

					if (obj2 != null && obj2.has("enabled")) {	    
						object2EnabledVal = obj2.get("enabled").toString();
						object2EnabledVal = replace(object2EnabledVal, "\"", "");
					}
					
				}		
				
				
				
				// The order of these twelve values is fixed, and absent keys stay "". Without
				// edgeServiceSettingsList the edge values are blank, and BrokerHash is still set
				// to an empty list.
				measureList.add(enabledVal);
				measureList.add(pcoipEnabledVal);
				measureList.add(blackEnabledVal);
				measureList.add(tunnelEnabledVal);
				measureList.add(udpTunnelServerEnabledVal);
				measureList.add(object1EnabledVal);
				measureList.add(object2EnabledVal);								
				measureList.add(honorCipherOrderVal);
				measureList.add(ssl30EnabledVal);
				measureList.add(tls10EnabledVal);
				measureList.add(tls11EnabledVal);
				measureList.add(tls12EnabledVal);
				
				// brokerList can hold at most one URL, taken from the first entry.
				measureHashTable.put(reportingName+":"+"BrokerHash", brokerList);
											
			}
			
			if (retObj == null) {
				if(isDebugOn)
					System.out.println("HrznAccGateTestBase parseJsonOut(-) json object is null. So return empty list");
				return measureList;
			}
		} catch (Exception e) {
			
			String errorMessage = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorMessage);
		}
		if(isDebugOn) {
			System.out.println("HrznAccGateTestBase parseJsonOut(-) measurelist: "+measureList );		
			System.out.println("HrznAccGateTestBase  measureHashTable =>"+measureHashTable);
		}
		return measureList;
	}
	
	
	/**
	 * Rebuilds str with every occurrence of pattern replaced; for example replace("\"on\"", "\"",
	 * "") returns "on".
	 */
	public static String replace(String str, String pattern, String replace) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();

	    while ((e = str.indexOf(pattern)) > -1)
	    {
	      result.append(str.substring(s, e));
	      result.append(replace);
	      str = str.substring(e+pattern.length(), str.length());
	    }
	    if(str.length()>0)
	    	result.append(str);
	  
	    return result.toString(); 
	 }
	
	/**
	 * Splits on the literal delimiter and trims each piece; the remainder is always appended, so
	 * ("a ; b;", ";") gives ["a", "b", ""], and null or empty input gives an empty list.
	 */
	public ArrayList myTokenizer(String eachLine, String delim) {
		if(eachLine==null || eachLine.length()==0)
			return new ArrayList();
		ArrayList pretty = new ArrayList();
		try {
			int pos = 0;
			while( (pos = eachLine.indexOf(delim) ) >= 0){
			pretty.add(eachLine.substring(0,pos).trim());
			int endpos = pos+delim.length();
			eachLine = eachLine.substring(endpos);
			}
		
			pretty.add(eachLine.substring(0).trim());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pretty;
	}
	
	
}
