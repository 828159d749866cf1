/*
 * Turns one guest's collected logon output into a row of numeric measures for the owning test.
 * parseWindowOutput takes the guest from the table under "vmg" and unpacks six fixed slots of the
 * result list, four of which it stores as shared tables on the test. It sums the path#size lines
 * into load, count and oversized figures, then hands seventeen timings, a quota flag and three
 * file figures to addNewMeasure. Errors go to the test's error log rather than being thrown.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public class VmgDskUsrlogonTestHelper  {

	/**
	 * Owning test, set once by the constructor; supplies thresholds, shared tables, rounding,
	 * logging and the measure sink, so it must be non-null before parseWindowOutput runs.
	 */
	private VmgDskUsrlogonTest test = null;
	
	public VmgDskUsrlogonTestHelper(VmgDskUsrlogonTest vmgDskUsrlogonTest) {
		this.test = vmgDskUsrlogonTest;
	}

	/**
	 * Only a null guest is rejected; any non-null guest passes.
	 */
	public boolean validateVmGuest(VmGuest vmg) {
		boolean isValid = true;
		if(vmg==null) {
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * Returns false only for a null or empty list; any other list yields true.
	 */
	public boolean validateOutput(ArrayList outList,String cmd) {
		boolean isValid = true;
		boolean isTerminatedException = false;
		if(outList==null || outList.size()==0) {
			isValid = isValid&&false;
			return isValid;
		}
		
		for(int i=0; i<outList.size(); ++i) {
			String eachLine = (String)outList.get(i);
			eachLine = eachLine.trim();
			
			if(eachLine.startsWith("Failed to") || eachLine.startsWith("The system cannot") ||
			   eachLine.startsWith("Couldn't connect")) {
				isTerminatedException = true;
				break;
			}
		}	
		return isValid;
	}
	
	/**
	 * Cuts an over-long value to its first maxSize-1 characters, e.g. a 600-character path with
	 * maxSize 512 comes back with 511; null or short values return unchanged.
	 */
	private String getValidValue(String value,int maxSize) {
		if (value!=null && value.length()>maxSize) {
			value = value.substring(0, (maxSize-1));
		}
		return value;
	}
	
	/**
	 * result needs at least six slots: slot 0 holds at least 17 Doubles, slots 1-4 Hashtables and
	 * slot 5 lines of the form path#bytes. A null guest, a short list or an over-limit duration
	 * returns without adding a measure.
	 */
	public void parseWindowOutput(ArrayList result,Hashtable tabResult) {
		
		boolean isValid = false;
		try {
			ArrayList outList11 = null;
			ArrayList tot_file_DD_l = new ArrayList();
			VmGuest vmg = (VmGuest)tabResult.get("vmg");
			isValid = validateVmGuest(vmg);
			if(!isValid) {
				return;
			}
			String vmName = vmg.getVmName();
			// Descriptor key shared by the oversized-file list and the measure row.
			String vmki = test.getDescriptorToReport(vmg);
			if(result==null || result.size()<6) {
				return;
			}
			
			outList11 = new ArrayList(); 
	        // The new list is replaced at once, so the slots below are read straight from the
	        // caller's list.
	        outList11 = result;	        
	        ArrayList logontime_list = (ArrayList)outList11.get(0); // 0
	        // These four tables overwrite the test's fields before the timing-list check, so they
	        // change even when this call later returns early.
	        test.cesHash_DD = (Hashtable)outList11.get(1); //1
	        test.tot_cseDispName = (Hashtable)outList11.get(2); //2
	        test.tot_gpoIdHash = (Hashtable)outList11.get(3); //3
	        test.ObjFileHash_DD = (Hashtable)outList11.get(4); // 4
	        ArrayList tot_file_size = (ArrayList)outList11.get(5); // 5
	        
	        
	        if(logontime_list==null || logontime_list.size()<17) {
	        	return;
	        }
	        
			double LogOnDuration = 0; double ProfileLoadTime = 0; double GpoApplyTime = 0;
			double ProfileAppNoDeskWaitTime = 0; double TotalAppProcessingTime = 0; double AppNoDeskWaitTime = 0;
			double WaitTimeBeforeDesktop = 0; double TotalEcsAppSessProcessingTime = 0; double TotalDataColSize = 0;
			double SuccessAppCount = 0; double AflAppCount = 0; double AverageAppTime = 0;
			double UserEnv_Idle_detect_time = 0; double UserEnv_Idle_time = -5;
			double LogonTimeValue14 = -5; double LogonTimeValue15 = -5; double LogonTimeValue16 = -5;
			double TotalFileLoad = -5;
			
			int Number_Of_Files=-5; 
			int FileLargerThanXYZ = -5;
			
			
			// When slot 5 is null or empty, the three file figures keep their initial -5 and the
			// quota flag below is 0.
			if (tot_file_size!=null && tot_file_size.size() > 0) {
	            
				// Populate Measures Here...
	            TotalFileLoad = 0;
	            Number_Of_Files = 0;
	            FileLargerThanXYZ = 0;
	            
	            
	            int currCnt = tot_file_size.size();
	            for(int i=0; i<currCnt; i++) {
	            	String eachLine = (String)tot_file_size.get(i);
	                if (eachLine == null || eachLine.length() == 0) {
	                	continue;
	                }
	                eachLine = eachLine.trim();
	                // lastIndexOf lets the path itself contain '#': "C:\a#b\f.dat#2097152" splits
	                // into "C:\a#b\f.dat" and "2097152". Lines without '#' are skipped and not
	                // counted.
	                int idy = eachLine.lastIndexOf("#");
	                if (idy < 0) {
	                	continue;
	                }
	                String ObjFile = eachLine.substring(0, idy);
	                String Size = eachLine.substring(idy+1);
	                // Counted before the size test, so zero or negative sizes add to the count but
	                // not to the load; a non-numeric size throws and ends the call in the catch.
	                Number_Of_Files++;
	                double cFileSize = Double.parseDouble(Size);
	                if (cFileSize <= 0) {
	                	continue;
	                }
	                // Example: 2097152 bytes is 2.0 MB; with thresholdQuota 1 it is oversized and
	                // recorded as path~!~2.0.
	                double newSize = cFileSize / (1024*1024); // Convert to MBytes from Bytes
	                if (newSize > this.test.thresholdQuota) {
	                	
	                	FileLargerThanXYZ ++;
	                	ObjFile = getValidValue(ObjFile,512);
	                	tot_file_DD_l.add(ObjFile+"~!~"+newSize);
	                }
	                TotalFileLoad += newSize;
	            }
	        } // Populate Measures close
			
	        this.test.tot_file_DD.put(vmki, tot_file_DD_l);
	        // Each slot must be a Double or the cast throws. Timings passed to getDecimalValue are
	        // divided by 1000 and rounded to two places when positive; slots 3, 8-11 and 13-16
	        // pass through unscaled.
	        LogOnDuration = ((Double)(((ArrayList)outList11.get(0)).get(0))).doubleValue(); // LogOnDuration
	        if(LogOnDuration>0 ) LogOnDuration = getDecimalValue(LogOnDuration,2);
	        ProfileLoadTime = ((Double)(((ArrayList)outList11.get(0)).get(1))).doubleValue(); // ProfileLoadTime
	        if(ProfileLoadTime>0 ) ProfileLoadTime = getDecimalValue(ProfileLoadTime,2);
	        GpoApplyTime = ((Double)(((ArrayList)outList11.get(0)).get(2))).doubleValue(); // GpoApplyTime
	        if(GpoApplyTime>0 ) GpoApplyTime = getDecimalValue(GpoApplyTime,2);
	        ProfileAppNoDeskWaitTime = ((Double)(((ArrayList)outList11.get(0)).get(3))).doubleValue(); // ProfileAppNoDeskWaitTime
	        TotalAppProcessingTime = ((Double)(((ArrayList)outList11.get(0)).get(4))).doubleValue(); // TotalAppProcessingTime
	        if(TotalAppProcessingTime>0 ) TotalAppProcessingTime = getDecimalValue(TotalAppProcessingTime,2);
	        AppNoDeskWaitTime = ((Double)(((ArrayList)outList11.get(0)).get(5))).doubleValue(); // AppNoDeskWaitTime
	        if(AppNoDeskWaitTime>0 ) AppNoDeskWaitTime = getDecimalValue(AppNoDeskWaitTime,2);
	        WaitTimeBeforeDesktop = ((Double)(((ArrayList)outList11.get(0)).get(6))).doubleValue(); // WaitTimeBeforeDesktop
	        if(WaitTimeBeforeDesktop>0 ) WaitTimeBeforeDesktop = getDecimalValue(WaitTimeBeforeDesktop,2);
	        TotalEcsAppSessProcessingTime = ((Double)(((ArrayList)outList11.get(0)).get(7))).doubleValue(); // TotalEcsAppSessProcessingTime
	        if(TotalEcsAppSessProcessingTime>0 ) TotalEcsAppSessProcessingTime = getDecimalValue(TotalEcsAppSessProcessingTime,2);
	        TotalDataColSize = ((Double)(((ArrayList)outList11.get(0)).get(8))).doubleValue(); // TotalDataColSize
	        SuccessAppCount = ((Double)(((ArrayList)outList11.get(0)).get(9))).doubleValue(); // SuccessAppCount
	        AflAppCount = ((Double)(((ArrayList)outList11.get(0)).get(10))).doubleValue(); // AflAppCount
	        AverageAppTime = ((Double)(((ArrayList)outList11.get(0)).get(11))).doubleValue(); // AverageAppTime
	        UserEnv_Idle_detect_time = ((Double)(((ArrayList)outList11.get(0)).get(12))).doubleValue(); // UserEnv_Idle_detect_time
	        if(UserEnv_Idle_detect_time>0 ) UserEnv_Idle_detect_time = getDecimalValue(UserEnv_Idle_detect_time,2);
	        UserEnv_Idle_time = ((Double)(((ArrayList)outList11.get(0)).get(13))).doubleValue(); // UserEnv_Idle_time
	        LogonTimeValue14 = ((Double)(((ArrayList)outList11.get(0)).get(14))).doubleValue(); // 14
	        LogonTimeValue15 = ((Double)(((ArrayList)outList11.get(0)).get(15))).doubleValue(); // 15
	        LogonTimeValue16 = ((Double)(((ArrayList)outList11.get(0)).get(16))).doubleValue(); // 16
	        
			
			// An over-limit duration is replaced by profile load plus policy time; with
			// maxLogOnDuration 300, a duration of 900 with parts 40 and 25 reports 65, while parts
			// summing above 300 drop the sample.
			if(LogOnDuration > this.test.maxLogOnDuration) {
				LogOnDuration = ProfileLoadTime + GpoApplyTime;
				if(LogOnDuration > this.test.maxLogOnDuration) {
					return;
				}
			}
			
			// This order is the measure order addNewMeasure receives.
			ArrayList measureValues = new ArrayList();
			
			measureValues.add(new Double(LogOnDuration));
			measureValues.add(new Double(ProfileLoadTime));
			measureValues.add(new Double(GpoApplyTime));
			measureValues.add(new Double(ProfileAppNoDeskWaitTime));
			measureValues.add(new Double(TotalAppProcessingTime));
			measureValues.add(new Double(AppNoDeskWaitTime));
			measureValues.add(new Double(WaitTimeBeforeDesktop));
			measureValues.add(new Double(TotalEcsAppSessProcessingTime));
			measureValues.add(new Double(TotalDataColSize));
			measureValues.add(new Double(SuccessAppCount));
			measureValues.add(new Double(AflAppCount));
			measureValues.add(new Double(AverageAppTime));
			measureValues.add(new Double(UserEnv_Idle_detect_time));
			measureValues.add(new Double(UserEnv_Idle_time));
			measureValues.add(new Double(LogonTimeValue14));
			measureValues.add(new Double(LogonTimeValue15));
			measureValues.add(new Double(LogonTimeValue16));
			// Flag is 1 only when the load is positive and at least ProfileSizeLimit.
			if(TotalFileLoad>0 && (TotalFileLoad>=this.test.ProfileSizeLimit)) { // USER DISK Quota Hard Limit Exceeded
				measureValues.add(new Double(1));
			} else {
				measureValues.add(new Double(0));
			}
			measureValues.add(new Double(TotalFileLoad)); 			
			measureValues.add(new Double(Number_Of_Files)); 		
			measureValues.add(new Double(FileLargerThanXYZ));   
				
			
			this.test.addNewMeasure(vmki, measureValues);			

		}catch(Exception e){
			// Any exception, such as a bad cast or number format, is logged with its stack trace
			// under ERROR for the test's entity, and the call ends without rethrowing.
			String entity = this.test.entity;
			String logName = "ERROR";
			String errStr = EgInstallInfo.getStackTraceAsString(e);
			this.test.logToErrorFile(logName, entity, errStr);
		}

	}

	/**
	 * Divides by 1000 before rounding through test.round, then parses the string back, e.g. 2345.0
	 * goes in as 2.345 with precision 2. Non-positive input, a blank rounded string or any parse
	 * failure gives 0.0.
	 */
	private double getDecimalValue(double inpVal,int precision) {
		double retVal=0.0;
		try {
			String value = "";
			if(inpVal>0) {
				value = test.round(inpVal/1000,precision);
				if(value==null || value.trim().length()<=0) {
					return retVal;
				} else {
					retVal = EgLangInfo.getDoubleValue(value.trim());
				}				
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			retVal=0.0;
		}		
		return retVal;
	}	
}
