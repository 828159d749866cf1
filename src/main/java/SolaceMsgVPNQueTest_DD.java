/*
 * Three handlers each take one slot of the nested list stored in the test object's ddHashtable and
 * pass its strings to addLine before calling uploadResults. The lookup key is param with its
 * leading "+" removed and trimmed; without the "+" the key is the empty string.
 * Curr_consumer_count_dd reads slot 0, New_consumer_count_dd slot 1 and Disconn_consumer_count_dd
 * slot 2 of the outer list. Each call overwrites the obj field with the test object it was given.
 */
import java.util.ArrayList;
import java.util.Hashtable;

 public class SolaceMsgVPNQueTest_DD extends EgTest_DD {
	boolean uploadStatus =false;
	private SolaceMsgVPNQueTest obj = null;
	public SolaceMsgVPNQueTest_DD(String btype) {
		super(btype);
	}


	/**
	 * Emits slot 0 of the stored list. Example: param "+ q1" gives key "q1", and an outer list
	 * [[a,b],[c],[]] adds lines a and b before the upload.
	 */
	public void Curr_consumer_count_dd(String groupName,String host,String monitor, String type,
			String collFlag,String frequency,String param,String title,
			String relate,String err,EgTest obj){
		try{
			this.obj = (SolaceMsgVPNQueTest) obj;
			Hashtable ddHashtable = this.obj.ddHashtable;
			String ddkey="";
			if(param.startsWith("+")){
				ddkey = param.substring(1,param.length()).trim();
			}
			Object ddDataList = ddHashtable.get(ddkey);
			ArrayList ddArrayList = (ArrayList) ddDataList;
			// This return leaves the whole method, so a missing or empty entry also skips the
			// upload below.
			if(ddArrayList ==null || ddArrayList.size()==0){
				return;
			}
			// Any exception in this block is caught below, so lines already added stay and the
			// upload still runs.
			Object ddDataArray = ddArrayList.get(0);
			ArrayList ddArray = (ArrayList)  ddDataArray;

			if(ddArray!=null && ddArray.size()>0){
				for (int count = 0; count < ddArray.size(); count++) {
					// A non-String element throws ClassCastException here, which stops the loop
					// but not the upload.
					String dataValue = (String) ddArray.get(count);
					addLine(dataValue);
				}
			}
		}catch(Exception e){
			logToErrorFile("Error" ,"SolaceMsgVPNQueTest_DD"+e.toString());
			e.printStackTrace();
		}
		// Runs after a caught exception in the block above, but not after the early return.
		try{
			uploadStatus = uploadResults(groupName,host,type,collFlag,frequency,param,title,relate,err);
			if(uploadStatus){

			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error" ,"Exception while uploading");
		}

	}
	/**
	 * Same as the slot 0 handler but emits slot 1; an outer list of size 1 throws
	 * IndexOutOfBoundsException, which is logged before the upload.
	 */
	public void New_consumer_count_dd(String groupName,String host,String monitor, String type,
			String collFlag,String frequency,String param,String title,
			String relate,String err,EgTest obj){
		try{
			this.obj = (SolaceMsgVPNQueTest) obj;
			Hashtable ddHashtable = this.obj.ddHashtable;
			String ddkey="";
			if(param.startsWith("+")){
				ddkey = param.substring(1,param.length()).trim();
			}
			Object ddDataList = ddHashtable.get(ddkey);
			ArrayList ddArrayList = (ArrayList) ddDataList;
			if(ddArrayList ==null || ddArrayList.size()==0){
				return;
			}
			Object ddDataArray = ddArrayList.get(1);
			ArrayList ddArray = (ArrayList)  ddDataArray;

			if(ddArray!=null && ddArray.size()>0){
				for (int count = 0; count < ddArray.size(); count++) {
					String dataValue = (String) ddArray.get(count);
					addLine(dataValue);
				}
			}
		}catch(Exception e){
			logToErrorFile("Error" ,"SolaceMsgVPNQueTest_DD"+e.toString());
			e.printStackTrace();
		}
		try{
			uploadStatus = uploadResults(groupName,host,type,collFlag,frequency,param,title,relate,err);
			if(uploadStatus){

			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error" ,"Exception while uploading");
		}

	}
	/**
	 * Same as the slot 0 handler but emits slot 2 of the stored list.
	 */
	public void Disconn_consumer_count_dd(String groupName,String host,String monitor, String type,
			String collFlag,String frequency,String param,String title,
			String relate,String err,EgTest obj){
		try{
			this.obj = (SolaceMsgVPNQueTest) obj;
			Hashtable ddHashtable = this.obj.ddHashtable;
			String ddkey="";
			if(param.startsWith("+")){
				ddkey = param.substring(1,param.length()).trim();
			}
			Object ddDataList = ddHashtable.get(ddkey);
			ArrayList ddArrayList = (ArrayList) ddDataList;
			if(ddArrayList ==null || ddArrayList.size()==0){
				return;
			}
			Object ddDataArray = ddArrayList.get(2);
			ArrayList ddArray = (ArrayList)  ddDataArray;

			if(ddArray!=null && ddArray.size()>0){
				for (int count = 0; count < ddArray.size(); count++) {
					String dataValue = (String) ddArray.get(count);
					addLine(dataValue);
				}
			}
		}catch(Exception e){
			logToErrorFile("Error" ,"SolaceMsgVPNQueTest_DD"+e.toString());
			e.printStackTrace();
		}
		try{
			uploadStatus = uploadResults(groupName,host,type,collFlag,frequency,param,title,relate,err);
			if(uploadStatus){

			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error" ,"Exception while uploading");
		}

	}

}
