/*
 * Reports global lock queue sizes for each cluster node from serverStatus data. The data is a
 * nested table: an outer key leads to a table of nodes, and each node has its own table. Each
 * node's "currentQueue" list supplies three values in order, which become one three-value row
 * added without a descriptor. collectMetrics must run before getData so that getData has results
 * to return.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * Flow:
 * 1) collectMetrics(); Get serverStatus details from DB Connectivity. ( queue details )
 * 2) getData(); Returns the Server status details from the collected metric list.
 * 3) Parse the element for each descriptor, add them into an arraylist and call method addNewMeasure().
 */
public class MongoGlLockWaitTest extends MongoDBBase {

	public static void main(String[] args)
	{
		MongoGlLockWaitTest obj = new MongoGlLockWaitTest(args);
		Hashtable metricHash=new Hashtable();
		obj.computeMeasures(metricHash);
	}

	public MongoGlLockWaitTest(String argArray[])
	{
		super(argArray);
		this.setMeasureCount(3);
	}

	public void computeMeasures(Hashtable metricHash)
	{
		
		String strCN = this.methodNameTemplate("computeMeasures");

		/**
		 * call and setup the metricHash
		 */
		try {			
			collectMetrics();
			// Reassigning the parameter means the caller's table is never filled; only the local
			// result is read.
			metricHash = getData();

			// invalid connectivity if metricHash is null
			if (metricHash == null) {
				printOut(strCN + "After call getData() method ::: metricHash.size : 0" + " metricHash : null");
			}
			else
			{
				printOut(strCN + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
	
				Hashtable srvStsHash = (Hashtable)metricHash.get("serverStatus");
				// A missing or empty serverStatus ends the run with no rows added.
				if(srvStsHash == null || srvStsHash.size()==0)
					return ;
					Set<String> cluNdNms =  srvStsHash.keySet() ;
					for(String clunddNm : cluNdNms)
					{	
						Hashtable NodesHash  = (Hashtable) srvStsHash.get(clunddNm) ;
						Set<String> cluNodes = NodesHash.keySet() ;
						for(String cluNds: cluNodes)
						{
							Hashtable clustHash = (Hashtable) NodesHash.get(cluNds) ;
							ArrayList curQuesArr = (ArrayList) clustHash.get("currentQueue");
							double statCurQueuTot = -5.0;
							double statCurQueuRea = -5.0;
							double statCurQueuWri = -5.0;
							// A list with fewer than three entries throws inside this try, keeping
							// the values already parsed and -5.0 for the rest. A missing or empty
							// list gives three -5.0 values.
							try {
								if(curQuesArr !=null && curQuesArr.size()>0) {
									statCurQueuTot = this.getDoubleValue(String.valueOf(curQuesArr.get(0)));
									statCurQueuRea = this.getDoubleValue(String.valueOf(curQuesArr.get(1)));
									statCurQueuWri = this.getDoubleValue(String.valueOf(curQuesArr.get(2)));
								}
							}
							catch(Exception me) {
								printOutStackTrace(strCN + " MongoGlLockWaitTest Exception while get double value. ", me);
							}
							
							ArrayList measureList = new ArrayList();
							measureList.add(new Double(statCurQueuTot));
							measureList.add(new Double(statCurQueuRea));
							measureList.add(new Double(statCurQueuWri));
				
							/* 
							 * Calls addNewMeasures() method of base class and require args. 
							 */
							printOut(strCN + "DESCRIPTOR : none, measureList :: " + measureList);
							addNewMeasure(measureList);
						}
					
					}
				} 
			}	
			catch(Exception e)
			{
				printOutStackTrace(strCN + " MongoGlLockWaitTest Exception while getting Global Lock Queue measures. ", e);
			}
		}

		/**
		 * Parses the text as a double and returns -5.0 when it cannot, including the "null" string
		 * String.valueOf makes from a missing entry.
		 */
		private double getDoubleValue(String strObj){
		String strCN = this.methodNameTemplate("getDoubleValue");
			double retValue= -5.0;
		
			try{
				retValue = Double.parseDouble(strObj);
			}catch(Exception e){
			printOutStackTrace(strCN + " MongoGlLockWaitTest Exception while get double value. ", e);
			}
			return retValue;
		}
}
