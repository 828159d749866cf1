import com.eg.EgInstallInfo;
import com.eg.EgConfigInfo;
import com.eg.IniFile;
import com.eg.downloadJarFile;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class EgMainAgent extends EgAgentCommon {

	public com.eg.EgConfigInfo configInfo;
	
	public static String mgrIp;
	public static String port="8080";
	private static String geoFileName=EgInstallInfo.getInstallDir() + "/agent/config/eg_geomapxml.ini";
	private static String geoLocalFileName=EgInstallInfo.getInstallDir() + "/agent/config/eg_geolocalmapxml.ini";

	
	IniFile egGeoIni = new IniFile(geoFileName);
	String fileSeparator = System.getProperty("file.separator");
	
	private void copyFile(File in, File out) 
	throws IOException 
	{
		FileInputStream fis  = null;
	    FileOutputStream fos = null;
	    try
	    {
		    fis = new FileInputStream(in);
		    fos = new FileOutputStream(out);
		    byte[] buf = new byte[1024];
		    int i = 0;
		    // FileInputStream.read returns 0 only for a zero-length buffer, so stopping at a
		    // result of 0 or less ends the copy at end of file.
		    while ((i = fis.read(buf)) > 0)
		    {
		      fos.write(buf, 0, i);
		    }
	    } catch (Throwable t)
	    {
	    	// Rethrowing keeps the finally block closing both streams on any failure.
	    	throw t;
	    } finally
	    {
	    	if (fis != null)
	    		fis.close();
	    	if (fos != null)
	    		fos.close();
	    }

	  }
	
	private static boolean isInsideDir(File dir, File f) throws IOException
	{
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		// Appending the separator before the prefix test keeps a sibling such as "GeoXmlFiles2"
		// from counting as inside "GeoXmlFiles"; both paths are canonical, so ".." segments and
		// links are resolved before comparing.
		return f.getCanonicalPath().startsWith(base);
	}
	
	public String getGeoFilename(IniFile egGeoIni, String name)
	{
		String str = null;
		try
		{	
			String value = egGeoIni.getValue("XMLs", name);
			//Check if the filename contains a comma
			if (value != null && value.trim().length() > 0 && value.indexOf(",") != -1)
				str = value.substring(0, value.indexOf(","));
		}
		//Any error while reading the value yields no filename
		catch (Exception e){return null;}
		return str;
	}
	

	public boolean downloadGeoFiles()
	{	
		
		//Check if localmap file exists or not. If not this is the first time the application is launched
		//and thus we download everything as mentioned in the map file.
		try
		{			
			File localGeoFile = new File(geoLocalFileName);
			File mapXmlFile = new File(geoFileName);
			//First time launch. Download mapXml xml files
			if(!localGeoFile.exists())
			{
				egGeoIni = new IniFile(geoFileName);
				String files[] = egGeoIni.getVariables("XMLs");
				String reqURL = EgInstallInfo.urlPrefix+"//"+mgrIp + ":" + port+configInfo.egMgrUrl + "com.eg.sendGeoFiles";
				ArrayList filesToDownload = new ArrayList();
				if(files != null && files.length > 0)
				{
				      for (int i = 0; i < files.length; i++) {
				    	  String fname = getGeoFilename(egGeoIni, files[i]);
				    	  if (fname != null)
				    		  filesToDownload.add(fname);
				      }
				}
				
				// With no usable filenames nothing is requested and the local map is not created,
				// so the next run again takes this branch.
				if (filesToDownload.size() == 0)
					return false;
				boolean isJarDownloaded = getJarFileFromManager(reqURL, filesToDownload);		
				//Jar file has been downloaded. Extract jar file contents to GeoXmlFiles directory
				if(isJarDownloaded)
				{
					this.extractJarFile();
					// createNewFile followed by copyFile leaves the local map as an exact copy of
					// eg_geomapxml.ini, which later runs compare against.
					localGeoFile.createNewFile();
					//create the local map ini and then copy the contents of eg_geomapxml.ini to eg_geolocalmapxml.ini 
					copyFile(mapXmlFile, localGeoFile);
					File GeoJarDir = new File(EgConfigInfo.egAgentConfigDir+"/GeoJar");
				    	if(GeoJarDir.exists())
						this.deleteDir(GeoJarDir);
				}
			}
			else
			{
				IniFile egGeoLocalFile = new IniFile(geoLocalFileName);
				String localFilesNames[] = egGeoLocalFile.getVariables("XMLs");
				Hashtable oldFiles = new Hashtable();
				for (int i = 0 ; i < localFilesNames.length ; i++)
				{
					String value = egGeoLocalFile.getValue("XMLs", localFilesNames[i]);
					oldFiles.put(localFilesNames[i], value);
				}
				egGeoIni = new IniFile(geoFileName);
				String newFiles[] = egGeoIni.getVariables("XMLs");
				Hashtable newFilesData = new Hashtable();
				for (int i = 0 ; i < newFiles.length ; i++)
				{
					String value = egGeoIni.getValue("XMLs", newFiles[i]);
					newFilesData.put(newFiles[i], value);
				}
				Hashtable downloadableFiles = compareOldAndnewFiles(oldFiles,newFilesData);
				//Check if we have files to download and if yes download them from the manager
				if(downloadableFiles!=null && downloadableFiles.containsKey("FilestoDownload"))
				{
					ArrayList downloadFileNames = (ArrayList)downloadableFiles.get("FilestoDownload");
					
					String reqURL = EgInstallInfo.urlPrefix+"//"+mgrIp + ":" + port+configInfo.egMgrUrl + "com.eg.sendGeoFiles";
					ArrayList filesToDownload = new ArrayList();
					for (int i = 0 ; i < downloadFileNames.size() ; i++)
					{
						String fname = getGeoFilename(egGeoIni, (String)downloadFileNames.get(i));
						if (fname != null)
							filesToDownload.add(fname);
					}
					boolean isJarDownloaded = getJarFileFromManager(reqURL, filesToDownload);
					//Jar file has been downloaded. Extract jar file contents to GeoXmlFiles directory
					if(isJarDownloaded)
					{
						this.extractJarFile();
						// The local map is refreshed only after a successful download, so a failed
						// download leaves the old values and the same files are compared again on
						// the next run.
						copyFile(mapXmlFile, localGeoFile);
					}
				}
				//Check if we have files to remove from GeoXmlFiles directory and remove them.
				if(downloadableFiles!=null && downloadableFiles.containsKey("removeList"))
				{
					ArrayList removeFileNames = (ArrayList)downloadableFiles.get("removeList");
					// The folder path ends in a separator matching the platform, so appending the
					// file name below yields a full path.
					String folderPath = EgConfigInfo.egAgentConfigDir+"GeoXmlFiles\\";
					if(fileSeparator.equals("/"))
						folderPath = EgConfigInfo.egAgentConfigDir+"GeoXmlFiles/";
					for (int i = 0 ; i < removeFileNames.size() ; i++)
					{
						try
						{
							// Names for removal are looked up in the local map, since removed keys
							// no longer exist in the new map.
							String fname = getGeoFilename(egGeoLocalFile, (String)removeFileNames.get(i));
							if (fname == null || fname.trim().length() == 0)
							{
								continue;
							}
							String filepath = folderPath + fname;
							File removedFile = new File(filepath);
							// Names read from the local map are joined to the folder path, so a
							// name resolving outside GeoXmlFiles is skipped rather than deleted.
							if (!isInsideDir(new File(folderPath), removedFile))
							{
								continue;
							}
							if(removedFile.exists())
								removedFile.delete();
						}catch(Exception e){e.printStackTrace();}
					}
					// After removals the local map is overwritten with the new map so removed keys
					// stop appearing as removals.
					copyFile(mapXmlFile, localGeoFile);
				}
				File GeoJarDir = new File(EgConfigInfo.egAgentConfigDir+"/GeoJar");
				if(GeoJarDir.exists())
					this.deleteDir(GeoJarDir);
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
		// Every path ends here or in an earlier return false, so callers always get false, even
		// after a successful download.
		return false;
		}
	
	
	//Deletes the directory used for the extracted jar files 
	public static boolean deleteDir(File dir) {
		try {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				// Children are deleted first because File.delete fails on a non-empty directory;
				// the first failure stops the walk and returns false.
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}

			// The directory is now empty so delete it
			return dir.delete();
		} catch (Exception e) {
			return false;
		}
	}
	
	//just to check whether hashtable is empty or not of null or not
	public boolean isEmpty(Hashtable ht)
	{
		if(ht==null || ht.size()==0)
			return true;
		else
			return false;
	}
	
	
	//To check what are the files to download and which are to be removed
	public Hashtable compareOldAndnewFiles(Hashtable oldFiles,Hashtable newFiles)
	{
		Hashtable toDownload = new Hashtable();
		ArrayList filesToDownload=new ArrayList();
		ArrayList fileToRemove=new ArrayList();
		try
		{
			//both oldFiles and new files are empty then just return from here
			if(isEmpty(oldFiles) && isEmpty(newFiles))
				return null;
			else if(isEmpty(oldFiles)&& isEmpty(newFiles)==false)
				filesToDownload=new ArrayList(newFiles.keySet());//New files are manadtory to download in this case 
			else if(isEmpty(newFiles)&& isEmpty(oldFiles)==false)
				fileToRemove=new ArrayList(oldFiles.keySet());// Files to remove in this case 
			
			// A key missing from the new map goes to the removal list; a key whose value changed
			// goes to the download list.
			Iterator it = oldFiles.entrySet().iterator();
	    	  while (it.hasNext()) 
	    	  {
	    		  Map.Entry pairs = (Map.Entry)it.next();
	    		  String genLibName = (String)pairs.getKey();
	    		  String genLibVersion = (String)pairs.getValue();
	    		  if(newFiles.containsKey(genLibName))
				  {
	    			  String newGenLibVersion = (String)newFiles.get(genLibName);
				 // If the value differs then we have to download the file		
					  if(!newGenLibVersion.equals(genLibVersion))
						  filesToDownload.add(genLibName);
				  }
	    		  else
				  	fileToRemove.add(genLibName); 
	    	  }
	    	  
	    	  //Now iterate over the new files
	    	   Iterator its = newFiles.entrySet().iterator();
		    	  while (its.hasNext()) 
		    	  {
		    		  Map.Entry pairs = (Map.Entry)its.next();
		    		  String genLibName = (String)pairs.getKey();
		    		  String genLibVersion = (String)pairs.getValue();
		    		  if(oldFiles.containsKey(genLibName))
					  {
		    			  
					 // If the value differs then we have to download the file		
					  if(!genLibVersion.equals((String)oldFiles.get(genLibName)))
						  filesToDownload.add(genLibName);
					  }
		    		  else
		    			  filesToDownload.add(genLibName); 
		    	  }
		    	  
		    	  //Create a set then add it to arraylist that will remove the duplication from ArrayList
		    	  if(filesToDownload!=null&& filesToDownload.size()>0)
		    	  {
		    		  // The HashSet removes those duplicates but also drops the order, so download
		    		  // and removal order are not defined.
		    		  HashSet set=new HashSet(filesToDownload);
		    		  filesToDownload=new ArrayList(set);
		    		  // Keys are put only when a list is non-empty, so callers test with
		    		  // containsKey before reading.
		    		  toDownload.put("FilestoDownload",filesToDownload);
		    	  }
		    	  if(fileToRemove!=null && fileToRemove.size()>0)
		    	  {
		    		  HashSet set=new HashSet(fileToRemove);
		    		  fileToRemove=new ArrayList(set);
		    		  toDownload.put("removeList",fileToRemove);
		    	  }
                
		}
		catch(Exception e)
		{return null;}
		return toDownload;
	}
	
	
	/*
	 * function for extracting all xml files from the downloaded GeoJar/xmls.jar
	 * into the GeoXmlFiles directory
	 */
    public boolean extractJarFile(){
    	FileInputStream fis1 = null;
    	JarInputStream jis1=null;
	    FileOutputStream fos1 = null;
	    BufferedOutputStream bos1 = null;
        String strZipFileName=EgConfigInfo.egAgentConfigDir+"GeoJar/xmls.jar";
        String strFolderName = new String();
        JarEntry jarEnt = null;
        boolean geoFileFlag=true;
		try
		{
			//now create GeoXmlFiles directory for extracting all xml files 
			File dirXmlFiles=new File(EgConfigInfo.egAgentConfigDir+"GeoXmlFiles");
        	if(!dirXmlFiles.exists())
        	dirXmlFiles.mkdir();
	        
	        fis1 = new FileInputStream( strZipFileName );
	        jis1 = new JarInputStream(fis1);
		    int intCurByte = -1;
		    int intBufferSize = 1024;
	    	byte bytBuffer[] = new byte[intBufferSize];
	    	String jarEntryFullPath = new String();
	    	String strFullPathOfFile = new String();
	    	File fobj = null;
	    	String strFolderNameFromPath=new String();
	    	try{
	    		//run while loop to get all entries of jar file and create chunks of those files in GeoXmlFiles directory
	    		while((jarEnt = jis1.getNextJarEntry() ) != null){
	    			jarEntryFullPath = jarEnt.getName();
	    			if(fileSeparator.equals("/")){
		    			// Only the part after the last separator is kept, so any folders inside
		    			// the entry name are dropped and every entry lands directly in
		    			// GeoXmlFiles; two entries with the same last name overwrite each other.
		    			String fileNAme=jarEntryFullPath.substring(jarEntryFullPath.lastIndexOf(fileSeparator)+1);
	    				strFullPathOfFile=EgConfigInfo.egAgentConfigDir+"GeoXmlFiles"+fileSeparator+fileNAme;
	    			}
	    			else{
	    				String fileNAme=jarEntryFullPath.substring(jarEntryFullPath.lastIndexOf("/")+1);
	    				strFullPathOfFile=EgConfigInfo.egAgentConfigDir+"GeoXmlFiles\\"+fileNAme;
	    			}
			  	    fobj = new File(strFullPathOfFile);
			  	    // Entries whose resolved path falls outside GeoXmlFiles are skipped without
			  	    // writing anything.
			  	    if (!isInsideDir(dirXmlFiles, fobj))
			  	    	continue;

			  	    // Since fobj is directly inside GeoXmlFiles here, this parent is that
			  	    // directory, which already exists, so mkdirs is normally not reached.
			  	    strFolderNameFromPath=strFullPathOfFile.substring(0, strFullPathOfFile.lastIndexOf(fileSeparator));
			  	    File fout=new File(strFolderNameFromPath);
			  	    if(!fout.exists())
			  	    {
	    				fout.mkdirs();
			  	    }
	    		    fos1 = new FileOutputStream( fobj );
	    		    bos1 = new BufferedOutputStream(fos1,intBufferSize);

	    		    // JarInputStream returns -1 at the end of the current entry, so this loop
	    		    // copies exactly one entry before the next getNextJarEntry call.
	    		    while ((intCurByte = jis1.read( bytBuffer, 0,intBufferSize)) != -1)
	    		    	bos1.write( bytBuffer, 0, intCurByte);	//creating chunck of files in GeoXmlFiles directory
	    		    bos1.close();
	    		    fos1.close();
	    		}//End while
	    		
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		geoFileFlag=false;
	    	}
		}catch(Exception e){
			e.printStackTrace();
			geoFileFlag=false;
		}finally{
			try{
				if(fis1!=null)fis1.close();
				if(fos1!=null)fos1.close();
				if(bos1!=null)bos1.close();
				if(jis1!=null)jis1.close();
			}catch(Exception e){}
		}
		return geoFileFlag;
    }
    
    public boolean getJarFileFromManager(String reqURL,ArrayList reqdFilesList){
        URL url = null;
        String key="agent";
      
    	try{
    			url = new URL(reqURL);
    			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    			connection.setRequestMethod("POST");
    			connection.setDoInput(true);
    			connection.setDoOutput(true);
    			connection.setRequestProperty ("Content-Type", "text/html;charset=UTF-8");
    			//Pass parameters to the Server
    			ArrayList urlParams=new ArrayList();
    			urlParams.add(key);
    			urlParams.add(reqdFilesList);
    			int responseCode=0;
    			boolean isJarCreated = false;
    			downloadJarFile reqDwnJar=new downloadJarFile(connection,true,urlParams,EgConfigInfo.egAgentConfigDir+"/GeoJar",EgConfigInfo.egAgentConfigDir+"/GeoJar/xmls.jar");
    			// Code and jar flag are read only when checkForTimeout returns true; otherwise
    			// responseCode stays 0 and the method returns false.
    			if( checkForTimeout(reqDwnJar,true)){
					responseCode= reqDwnJar.code;
					isJarCreated=reqDwnJar.isJarGenerated;
			}
			// Success needs both HTTP 200 and confirmation that the server built the jar.
			if(responseCode!=200)
				return false;
			//Response code is 200
			//Check that the jar was generated at the server
			if(!isJarCreated)
				return false;
                }
                  catch(Exception e) {
                                e.printStackTrace();
                                return false;
                   } 
       			 return true;
	}
    
    /*
     * Reads a length prefix terminated by '$' followed by the jar contents
     * into GeoJar/xmls.jar. Returns true if an error occurred.
     */
    private boolean getFile(HttpURLConnection connection)
    {
        InputStream inStrm = null;
        FileOutputStream fos = null;
        DataInputStream dis1 = null;
        
        boolean isError=false;
       
        
        try
        {
                inStrm = connection.getInputStream();
                // A null stream returns false, meaning no error, even though nothing was written.
                if(inStrm == null)
                        return false;
                byte[] buffer = new byte[1];
                dis1 = new DataInputStream(inStrm);
                StringBuffer jarlen = new StringBuffer();
                String value;
                while(true)
                {
                        // End of stream before the '$' terminator counts as an error, so true is
                        // returned.
                        if(dis1.read(buffer) == -1)
                                return true;
                        value = new String(buffer);
                        if(value.equals("$"))
                                break;
                        jarlen.append(value);
                }
                // The prefix is decimal text, e.g. "2048$" means 2048 bytes follow; a non-numeric
                // prefix throws and is reported as an error.
                long knownLen = Long.parseLong(jarlen.toString());
            	File destDir =new File(EgConfigInfo.egAgentConfigDir+"/GeoJar");
            	if(!destDir.exists())
            		destDir.mkdir();
            	String fName = EgConfigInfo.egAgentConfigDir+"/GeoJar/xmls.jar";
            	File configFile  = new File(fName);
            	fos = new FileOutputStream(configFile);
	        	
	        	int ch=0;
		        while( (ch=dis1.read()) != -1){
		        	fos.write(ch);
		        	
		        }
		        
		        //close the stream
		        fos.close();
		        fos = null;
		        
		        dis1.close();
		        dis1 = null;
		        
		        // A length mismatch shows a truncated or padded body and is reported as an error,
		        // though the file stays on disk.
		        if(knownLen!=configFile.length())
		        	isError = true;
		        
		        return isError;
        }
        catch(Exception e) 
        {
        	e.printStackTrace();
        	return true;
        } 
        finally
        {
        	try{
        		if(inStrm!=null)
        			inStrm.close();
        		inStrm=null;
        		if(fos!=null)
        			fos.close();
        		fos = null;
        		if(dis1!=null)
        			dis1.close();
        		dis1 = null;
        	}catch(Exception er){}
        }
    }

	public boolean getHttpFileFromMgr(String reqURL, String fName) {
		return getHttpFileFromMgr(reqURL, fName, true);
	}

}
