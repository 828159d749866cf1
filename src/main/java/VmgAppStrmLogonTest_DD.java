/*
 * Builds the drill-down lines for a logon test and then uploads them. Each public *_dd method
 * takes the test instance, reads one of its hashtables keyed by the info string (after dropping a
 * leading "+"), and turns the stored entries into lines with addLine. It then calls uploadResults
 * with the info string exactly as it was passed in. The three CSE methods share one pipeline:
 * mySorter orders the "~!~" entries by their numeric second field, myTokenizer splits them, and
 * the part of the info before "_on_" plus a process display name are added as extra columns.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VmgAppStrmLogonTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call made by any of the methods below, so
	 * each call overwrites the previous one.
	 */
	boolean uploadStatus = false;
	public VmgAppStrmLogonTest_DD(String testName) 
	{
		super(testName);
	}
	
	/**
	 * Looks up rmtLgnDetails_DD under the info string without its "+" and adds the trimmed stored
	 * string as a single line. An info string without a leading "+" adds no line but still reaches
	 * the upload.
	 */
	public void Tot_sessions_dd(String agentName,String bhId, String deltaDescr, String index_dr, String index_dd, String index, String realInfo, String info1, String info2,  String info3, EgTest testInstance)
	{
        Hashtable ddDetails = null;
		try
		{
			// The lookup is only attempted for a "+" info; for example "+abc" is looked up under
			// the key "abc".
			if(realInfo.startsWith("+"))
			{
				String rInfo = realInfo.substring(1);
				VmgAppStrmLogonTest testInst = (VmgAppStrmLogonTest)testInstance;
				ddDetails = testInst.rmtLgnDetails_DD;
				
				if(testInst.debugOn)
					System.out.println("VmgAppStrmLogonTest_DD Tot_sessions_dd ddData ==>"  + ddDetails + " and rinfo =>" + rInfo);
				
				// These returns and the one below leave the method before the upload block, so an
				// empty table or an empty entry uploads nothing.
				if(ddDetails==null || ddDetails.size()==0)
                    return; 
				
	    		// The value is cast to String, so this table must hold one string per key rather
	    		// than a list.
	    		String datas = (String)ddDetails.get(rInfo);
	    		
                if(datas==null || datas.trim().length()==0)
                    return;

                datas = datas.trim();
                
                if(testInst.debugOn)
					System.out.println("VmgAppStrmLogonTest_DD datas ==>"  + datas);
	    		
                // The whole trimmed string becomes one line and is not split into fields here.
                addLine(datas);

	    		
			}
			//upload the results
			try
    	    {
   				// The upload receives the original realInfo, including its "+", rather than the
   				// stripped lookup key.
   				uploadStatus = super.uploadResults(agentName,bhId, deltaDescr, index_dr, index_dd, index, realInfo, info1, info2, info3);
    	   		if(((VmgAppStrmLogonTest)testInstance).debugOn)
    	   			System.out.println("uploadStatus for num_Of_Sessions_dd method ->" + uploadStatus);
   	  			
    	    }  
    	    catch(Exception ee)
    	    {
    	    	ee.printStackTrace();
    	    }

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Emits one line per sorted cesHash_DD entry stored under the plain info key. Each line has
	 * the host part of the info, the re-joined entry and a process display name taken from
	 * tot_cseDispName.
	 */
	public void CSE_processtime_dd(String agentName,String bhId, String deltaDescr, String index_dr, String index_dd, String index, String realInfo, String info1, String info2,  String info3, EgTest testInstance)
	{
        Hashtable ddDetails = null;
        // Keeps the unstripped info for the upload, because realInfo itself is overwritten with
        // the lookup key below.
        String uploadRealInfo = realInfo;
        try
    	{
            VmgAppStrmLogonTest testInst = (VmgAppStrmLogonTest)testInstance;
    		ddDetails = testInst.cesHash_DD;
    		
    		if(((VmgAppStrmLogonTest)testInstance).debugOn)
				System.out.println("[VmgAppStrmLogonTest_DD] [CSE_processtime_dd ]details ==>"  + ddDetails + " realInfo ->" + realInfo);
    		
            if(ddDetails==null || ddDetails.size()==0)
                return; 
            
            // The "+" is stripped only after the empty-table check, so an empty table returns
            // before any key is formed and nothing is uploaded.
            if(realInfo.startsWith("+"))
            {
                realInfo = realInfo.substring(1);
            }
            
            Hashtable cseDisplaynameHash = testInst.tot_cseDispName;
            if(testInst.debugOn)
				System.out.println("[VmgAppStrmLogonTest_DD] [CSE_processtime_dd ] cseDisplaynameHash =>"  + cseDisplaynameHash);
            
    		// Process-time entries sit under the bare key, while the error and warning methods
    		// read the same table under ":Error" and ":Warning" suffixes.
    		ArrayList alist= (ArrayList)ddDetails.get(realInfo);
            
            if(alist==null || alist.size()==0)
                return;
            
            // Re-orders the entries by their numeric second field, highest first, and rebuilds
            // each one as four fieldSep-joined parts; a non-numeric second field throws and lands
            // in the catch below.
            alist=mySorter(alist);
            
            //the part before "_on_" is reported as the first column
            String lstInfo=new String("");
            ArrayList ipList= myTokenizer(realInfo,"_on_");
            String Ipinfo=new String("");
            if (ipList!=null && ipList.size()>0)
            {
                Ipinfo=(String)ipList.get(0);
                // An info that begins with "_on_" yields an empty first token, so the whole info
                // string is used instead.
                if (Ipinfo==null || Ipinfo.trim().length()==0)
                    Ipinfo=realInfo;
            }
            
            Hashtable displayName=null;
            
            // The display-name table is itself keyed by info string, and each value is a per-info
            // table mapping process name to display name.
            if(cseDisplaynameHash != null && cseDisplaynameHash.size() > 0 && cseDisplaynameHash.containsKey(realInfo))
            	displayName = (Hashtable)cseDisplaynameHash.get(realInfo);
            
            for(int i=0,j=alist.size();i<j;i++)
            {
                lstInfo=(String)alist.get(i);
                if (lstInfo==null||lstInfo.length()==0)
                    continue;
                lstInfo=lstInfo.trim();
                // Only rows that split on "~!~" into at least three parts produce a line; the
                // third part is the process name used for the display-name lookup.
                ArrayList tokens=myTokenizer(lstInfo,"~!~");
                if (tokens!=null&&tokens.size()>=3)
                {
                	String info2Vl=(String)tokens.get(0);
                	String info3Vl=(String)tokens.get(1);
                	String processNamefrmList=(String)tokens.get(2);
                	// "-5" is the value reported when no display name is known for the process.
                	String processDispNm="-5";
                	if(displayName != null && displayName.size() > 0 && displayName.containsKey(processNamefrmList))
                		processDispNm = (String)displayName.get(processNamefrmList);
					if(testInst.debugOn)
						System.out.println(" [VmgAppStrmLogonTest_DD] info1 ->" + Ipinfo + " and the line ->" + lstInfo + " and dispName =>" + processDispNm);
                    // The line is the host part, the sorted entry string and the display name,
                    // joined with fieldSep.
                    addLine(Ipinfo+fieldSep+lstInfo+fieldSep+processDispNm);
                }
            }
    	    
    	}
    	catch(Exception e)
    	{
    	    e.printStackTrace();
        }
        //upload the results
	try
    	{
    	    uploadStatus = uploadResults(agentName,bhId, deltaDescr, index_dr, index_dd, index, uploadRealInfo, info1, info2, info3);
    	    if(uploadStatus)
    	    {
    	    }
    	    else
    	    {
    	    }
    	}	
    	catch(Exception ee)
    	{
    	    logToErrorFile("Error","Exception while uploading");
        }

	}
	
	/**
	 * Same pipeline as CSE_processtime_dd, but it reads the entries stored under the info key
	 * followed by ":Error".
	 */
	public void CSE_error_dd(String agentName,String bhId, String deltaDescr, String index_dr, String index_dd, String index, String realInfo, String info1, String info2,  String info3, EgTest testInstance)
	{
        Hashtable ddDetails = null;
        String uploadRealInfo = realInfo;
        try
    	{
            VmgAppStrmLogonTest testInst = (VmgAppStrmLogonTest)testInstance;
    		ddDetails=testInst.cesHash_DD;
    		if(ddDetails==null || ddDetails.size()==0)
    		    return;
    		
            if (realInfo.startsWith("+"))
                realInfo=realInfo.substring(1);
            
            Hashtable cseDisplaynameHash = testInst.tot_cseDispName;
           
    		// With info "+x" the table is read under "x:Error"; the display-name lookup further
    		// down still uses the bare "x".
    		ArrayList alist=(ArrayList)ddDetails.get(realInfo+":Error");
			if(alist==null||alist.size()==0)
			   return;
			
			alist=mySorter(alist);
	
	        //the part before "_on_" is reported as the first column
	        String lstInfo=new String("");
	        ArrayList ipList= myTokenizer(realInfo,"_on_");
	        String Ipinfo=new String("");
	        if (ipList!=null && ipList.size()>0)
	        {
	            Ipinfo=(String)ipList.get(0);
	            if (Ipinfo==null || Ipinfo.trim().length()==0)
	                Ipinfo=realInfo;
	        }
            
            Hashtable displayName=null;
            
            if(cseDisplaynameHash != null && cseDisplaynameHash.size() > 0 && cseDisplaynameHash.containsKey(realInfo))
            	displayName = (Hashtable)cseDisplaynameHash.get(realInfo);
            
	        for(int i=0,j=alist.size();i<j;i++)
            {
                lstInfo=(String)alist.get(i);
                if (lstInfo==null||lstInfo.length()==0)
                    continue;
                lstInfo=lstInfo.trim();
                ArrayList tokens=myTokenizer(lstInfo,"~!~");
                if (tokens!=null&&tokens.size()>=3)
                {
                	String info2Vl=(String)tokens.get(0);
                	String info3Vl=(String)tokens.get(1);
                	String processNamefrmList=(String)tokens.get(2);
                	String processDispNm="-5";
                	if(displayName != null && displayName.size() > 0 && displayName.containsKey(processNamefrmList))
                		processDispNm = (String)displayName.get(processNamefrmList);
					if(testInst.debugOn)
						System.out.println(" [VmgAppStrmLogonTest_DD]line ->" + lstInfo + " and dispName =>" + processDispNm);
                    addLine(Ipinfo + fieldSep+lstInfo+fieldSep+processDispNm);
                }
            }
               
    	}    
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
            //upload the results
		try
    	{
    	    uploadStatus = uploadResults(agentName,bhId, deltaDescr, index_dr, index_dd, index, uploadRealInfo, info1, info2, info3);
    	    if(uploadStatus)
    	    {
    	    }
    	    else
    	    {
    	    }
    	}	
    	catch(Exception ee)
    	{
    	    logToErrorFile("Error","Exception while uploading");
        }
	}
	
	/**
	 * Same pipeline again, reading the entries stored under the info key followed by ":Warning".
	 */
	public void CSE_warn_dd(String agentName,String bhId, String deltaDescr, String index_dr, String index_dd, String index, String realInfo, String info1, String info2,  String info3, EgTest testInstance)
	{
        Hashtable ddDetails = null;
        String uploadRealInfo = realInfo;
     	try
    	{
            VmgAppStrmLogonTest testInst = (VmgAppStrmLogonTest)testInstance;
    		ddDetails=testInst.cesHash_DD;
    		
            if(ddDetails==null || ddDetails.size()==0)
                return;
            
            if (realInfo.startsWith("+"))
                realInfo=realInfo.substring(1);
            
            Hashtable cseDisplaynameHash = testInst.tot_cseDispName;
            
    		// The ":Warning" suffix is the only difference in the lookup from the error variant.
    		ArrayList alist=(ArrayList)ddDetails.get(realInfo+":Warning");
			if(alist==null||alist.size()==0)
			   return;
			
			alist=mySorter(alist);
	
	        //the part before "_on_" is reported as the first column
	        String lstInfo=new String("");
	        ArrayList ipList= myTokenizer(realInfo,"_on_");
	        String Ipinfo=new String("");
	        if (ipList!=null && ipList.size()>0)
	        {
	            Ipinfo=(String)ipList.get(0);
	            if (Ipinfo==null || Ipinfo.trim().length()==0)
	                Ipinfo=realInfo;
	        }
            
            Hashtable displayName=null;
            
            if(cseDisplaynameHash != null && cseDisplaynameHash.size() > 0 && cseDisplaynameHash.containsKey(realInfo))
            	displayName = (Hashtable)cseDisplaynameHash.get(realInfo);
            
	        for(int i=0,j=alist.size();i<j;i++)
            {
                lstInfo=(String)alist.get(i);
                if (lstInfo==null||lstInfo.length()==0)
                    continue;
                lstInfo=lstInfo.trim();
                ArrayList tokens=myTokenizer(lstInfo,"~!~");
                if (tokens!=null&&tokens.size()>=3)
                {
                	String info2Vl=(String)tokens.get(0);
                	String info3Vl=(String)tokens.get(1);
                	String processNamefrmList=(String)tokens.get(2);
                	String processDispNm="-5";
                	if(displayName != null && displayName.size() > 0 && displayName.containsKey(processNamefrmList))
                		processDispNm = (String)displayName.get(processNamefrmList);
                    addLine(Ipinfo + fieldSep+lstInfo+fieldSep+processDispNm);
                }
            }
    	}    
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
            //upload the results
        try
    	{
    	    uploadStatus = uploadResults(agentName,bhId, deltaDescr, index_dr, index_dd, index, uploadRealInfo, info1, info2, info3);
    	    if(uploadStatus)
    	    {
    	    }
    	    else
    	    {
    	    }
    	}	
    	catch(Exception ee)
    	{
    	    logToErrorFile("Error","Exception while uploading");
        }
	}
	
	 /**
	  * Splits mainString on every occurrence of the whole delimiter string, not on single
	  * characters, and trims each piece. For example "a ~!~ b~!~" with "~!~" gives ["a", "b", ""].
	  */
	 public ArrayList myTokenizer(String mainString,String delim)
	{
		// A null or empty input gives an empty list rather than a list holding one empty string.
		if ((mainString==null)||(mainString.length()==0))
            return new ArrayList(); //empty list
                
		ArrayList strArray=new ArrayList(); //used to store the tokens
		String currSubStr=null;
		int lastdLimPos=0,currdLimpos=0;	
		try
		{
			lastdLimPos=0;
			currdLimpos=mainString.indexOf(delim);
		
			while(currdLimpos>=0)
			{
				currSubStr=mainString.substring(lastdLimPos,currdLimpos);
				currSubStr=currSubStr.trim();
				strArray.add(currSubStr);
				// The search restarts just past the delimiter, so adjacent delimiters produce an
				// empty token between them.
				lastdLimPos=currdLimpos+delim.length();
				currdLimpos=mainString.indexOf(delim,lastdLimPos);
			}      
			// The text after the last delimiter is always added, so input with no delimiter gives
			// a one-element list.
			currSubStr= mainString.substring(lastdLimPos);
			currSubStr=currSubStr.trim();
			strArray.add(currSubStr);        //storing out the string.
		}
		catch (Exception tokenEx)
		{
			tokenEx.printStackTrace();
		}
		return strArray;
	}

	/**
	 * Adds each ObjFileHash_DD entry stored under the info key as a line. When the line contains a
	 * "{...}" id that appears in the per-info table from tot_gpoIdHash, the matching name is
	 * appended as another "~!~" field.
	 */
	public void Tot_GP_accesstime_dd(String agentName,String bhId, String deltaDescr, String index_dr, String index_dd, String index, String realInfo, String info1, String info2,  String info3, EgTest testInstance)
	{
	    Hashtable ddHash = null;
	    String uploadRealInfo = realInfo;
	    try
	    {
	            VmgAppStrmLogonTest testInst = (VmgAppStrmLogonTest)testInstance;
	    	ddHash=testInst.ObjFileHash_DD;
    	    	if(((VmgAppStrmLogonTest)testInstance).debugOn)
	    			System.out.println("[VmgAppStrmLogonTest_DD] ObjFileHash_DD details=>"  + ddHash);
	    	
   	    	if(ddHash==null || ddHash.size()==0)
   		    return;
	    	    	
	        if (realInfo.startsWith("+"))
		    realInfo=realInfo.substring(1);
	
            ArrayList acList=(ArrayList)ddHash.get(realInfo);
	        if (acList==null||acList.size()==0)
	            return;
	        
	        // tot_gpoIdHash maps each info string to its own table of id-to-name entries; a
	        // missing entry leaves gpoIdHash null, and lines then pass through unchanged.
	        Hashtable gpoIdHash = (Hashtable)testInst.tot_gpoIdHash.get(realInfo);
    	    	if(((VmgAppStrmLogonTest)testInstance).debugOn)
	    			System.out.println("[VmgAppStrmLogonTest_DD] ObjFileHash_DD gpoidHash=>"  + gpoIdHash);
	    	
			for (int i=0,j=acList.size();i<j;i++)
	        {
		    String acLine=(String)acList.get(i);
		    if (acLine==null||acLine.length()==0)
		        continue;
		    acLine=acLine.trim();
		    String attString="";
		    if(acLine.indexOf("{")>-1 && acLine.indexOf("}")>-1)
		    {
		    	// Takes the text from the first "{" through the first "}" inclusive; for
		    	// "x~!~{A1}~!~y" the id looked up is "{A1}", braces included.
		    	attString = acLine.substring(acLine.indexOf("{"),acLine.indexOf("}") + 1);

     	    	if(attString != null && attString.trim().length() > 0)
	    		{
				attString = attString.trim();
		    		if(gpoIdHash !=null)
					{
						if(gpoIdHash.containsKey(attString))
						{
							String gpoName = (String)gpoIdHash.get(attString);
		     						if(gpoName != null && gpoName.trim().length() > 0)
	    							{	
			    						// A blank name leaves the line as it was, so the added
			    						// field appears only for ids with a non-blank name.
			    						acLine = acLine + "~!~" + gpoName;
							}
						}
					}
				}
			}


	    	if(((VmgAppStrmLogonTest)testInstance).debugOn)
			System.out.println("[VmgAppStrmLogonTest_DD] the acLine ===>"+acLine);
		    
		    addLine(acLine);
		}
	    }
		 catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	        try
		{        	
	    	    	uploadStatus = uploadResults(agentName,bhId, deltaDescr, index_dr, index_dd, index, uploadRealInfo, info1, info2, info3);
	    	    	if(uploadStatus)
	    	    	{
	    	    	}else
	    	    	{
	    	    	}
			
	        }		
    		catch(Exception ee)
	        {
	            logToErrorFile("Error","[VmgAppStrmLogonTest_DD] Exception while uploading");
	        }
	}
	/**
	 * Adds each non-empty, trimmed tot_file_DD entry under the info key as a line, without
	 * splitting or sorting it.
	 */
	public void Tot_large_files_dd(String agentName,String bhId, String deltaDescr, String index_dr, String index_dd, String index, String realInfo, String info1, String info2,  String info3, EgTest testInstance)
	{
	    	Hashtable ddHash = null;
	    	String uploadRealInfo = realInfo;
		try
	        {
	            VmgAppStrmLogonTest testInst = (VmgAppStrmLogonTest)testInstance;
			ddHash=testInst.tot_file_DD;
    
	    		if(((VmgAppStrmLogonTest)testInstance).debugOn)
	    			System.out.println(" Tot_large_files dtot_file_DD=>"  + ddHash);
    
        	        if(ddHash==null || ddHash.size()==0)
    		        return;     
	    		
			if (realInfo.startsWith("+"))
				realInfo=realInfo.substring(1);
            
	        	// The info key has its "+" stripped here, but the upload further down still sends
	        	// uploadRealInfo with the "+".
	        	ArrayList acList=(ArrayList)ddHash.get(realInfo);

		    	if(((VmgAppStrmLogonTest)testInstance).debugOn)
	    			System.out.println(" Tot_large_files acList=>"  + acList );
            
			if (acList==null||acList.size()==0)
			    return;
                
	    
			for (int i=0,j=acList.size();i<j;i++)
		    	{
		   		String acLine=(String)acList.get(i);
				if (acLine==null||acLine.length()==0)
					continue;
					acLine=acLine.trim();
	
			    	if(((VmgAppStrmLogonTest)testInstance).debugOn)
			    		System.out.println("thefiles listeshold===>"+acLine);
				addLine(acLine);
			}
	    	}
		 catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	        try
		{
	        	uploadStatus = uploadResults(agentName,bhId, deltaDescr, index_dr, index_dd, index, uploadRealInfo, info1, info2, info3);
		        if(uploadStatus)
		        {
	    	        }
		        else
		        {
	    	        }
			
		}		
	        catch(Exception ee)
        	{
		      logToErrorFile("Error","Exception while uploading");
	    }
}
	
	/**
	 * Parses each "~!~" entry into four parallel arrays, sorts them by the numeric second field
	 * with the highest value first, and rebuilds every entry joined with fieldSep. A null or empty
	 * list returns null; callers only pass non-empty lists.
	 */
	private ArrayList mySorter(ArrayList at_arrList){
		double tempDouble=0.0;
		ArrayList at_spUseSortedList=new ArrayList();
		if (at_arrList!=null && at_arrList.size()!=0){
			String tempString=null;
			ArrayList alist=null;
			String spUseList[]=new String[at_arrList.size()];
			double spUseDbList[]=new double[at_arrList.size()];
			String connIdList[]=new String[at_arrList.size()];
			String info3List[]=new String[at_arrList.size()];
			String tempSpeedUse="";
			String tempString1="";
			String tempString2="";
			String tempString3="";
			String tempString4="";
			for (int i=0,j=at_arrList.size();i<j;i++){
				tempString=(String)at_arrList.get(i);
				alist=myTokenizer(tempString,"~!~");
				if (alist==null || alist.size()<3)
					continue;
				spUseList[i]=(String)alist.get(0);
				// The second field must parse as a double; the value is written back in Double
				// form, so "5" comes out as "5.0".
				spUseDbList[i]=Double.parseDouble((String)alist.get(1));
				connIdList[i]=(String)alist.get(2);
				// Index 3 is optional; a three-field entry gets an empty fourth field.
				info3List[i]=alist.size()>3 ? (String)alist.get(3) : "";
			}
			// sort descending by the numeric second field
			for (int i=0,j=spUseList.length;i<j;i++){
				// Each element i is compared with every earlier k and swapped whenever it is
				// larger. For example [2,5,3] becomes [5,2,3] at i=1 and [5,3,2] at i=2, so the
				// result is descending. All four arrays are swapped together to keep each row
				// intact.
				for(int k=0;k<i;k++){
					if (spUseDbList[i]>spUseDbList[k]){
						tempDouble=spUseDbList[i];
						spUseDbList[i]=spUseDbList[k];
						spUseDbList[k]=tempDouble;
						tempString1=connIdList[i];
						connIdList[i]=connIdList[k];
						connIdList[k]=tempString1;
						tempString2=spUseList[i];
						spUseList[i]=spUseList[k];
						spUseList[k]=tempString2;
						tempString4=info3List[i];
						info3List[i]=info3List[k];
						info3List[k]=tempString4;	
					}
				}
			}
			tempString3="";
			for(int i=0;i<spUseDbList.length;i++)
				at_spUseSortedList.add(spUseList[i]+fieldSep+spUseDbList[i]+fieldSep+connIdList[i]+fieldSep+info3List[i]);
			return at_spUseSortedList;
		}
		return null;
	}



}
