/*
 * Collects space-usage measures for each SQL Azure database in a list on every call. A run first
 * checks that the server version read through the first database is 12 or higher. It then connects
 * to each database in turn, reads the database's configured maximum size and the allocated,
 * maximum and used sizes per file type, converts them to GB, and derives free space, free
 * percentage and growth rate. Used sizes are kept across calls under a database-and-file-type key
 * so that the next run can compute growth.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class SqlAzuDBSizeTest extends AzureBase{

	/**
	 * Database names to measure, filled once in the constructor; every call walks the whole list.
	 */
	ArrayList dbList = null;
	/**
	 * Stays true until a pass reaches the end of the database loop, so the first pass reports a
	 * growth rate of 0.
	 */
	boolean isFirstTime = true;
	/**
	 * Maps "db*instance" keys to the used size in GB from the previous pass.
	 */
	Hashtable prevMeasTbl = new Hashtable();
	private boolean checkSqlAzureVersion = true;
	/**
	 * Counts skipped runs so the version warning is logged on the first run and then every fourth
	 * run (runs 1, 5, 9...).
	 */
	private int msgLogCounter = 0;
	private boolean isValidSqlAzureVersion = false;

	public SqlAzuDBSizeTest(String[] args) {

		super(args);
		setMeasureCount(measureCount);
		dbList = new ArrayList();
		// The list comes from the base class, and isMultipleDB chooses whether it holds more than
		// one database.
		dbList = getDBList(isMultipleDB);
	}

	/**
	 * Reports the measures, unlike main, which passes false and only prints them.
	 */
	public void computeMeasures(Hashtable ht) {

		debugComputeMeasures(ht,true);
	}

	public void debugComputeMeasures(Hashtable ht,boolean add) {

		// Sizes are in 8 KB pages, so multiplying by 8 and dividing by 1024 gives MB. The used
		// column is a database-wide scalar subquery, so it is the same on every file-type row.
		String query = "select type_desc,sum((cast(size as bigint)*8)/1024) db_allocated_size_MB,sum((cast(max_size as bigint)*8)/1024) db_maximum_size_MB,(SELECT SUM(reserved_page_count)*8.0/1024 FROM sys.dm_db_partition_stats) as db_used_size_MB from sys.database_files group by type_desc";
		
		try{
			
			if(checkSqlAzureVersion)
			{	
				if(dbList==null || dbList.size()<=0)
				{	
					logToErrorFile("Error  :",entity,"Failed to find the SQL Azure version detail for targetHost:"+ targetHost+" reportingName :"+reportingName+" Port :"+portNo );
					return ;
				}
				
				String dbName = (String) dbList.get(0);
				ArrayList resultVersionAL = new ArrayList();
				resultVersionAL = getSqlAzureVersion(dbName, reportingName+":"+targetHost+":"+portNo);
				// The version check passes only when the first element is a Double of 12 or more.
				if(resultVersionAL != null && resultVersionAL.size() >0 && ((Double)resultVersionAL.get(0)>=12))
				{
					isValidSqlAzureVersion = true;	
				}
			}
			
			if(!isValidSqlAzureVersion)
			{	
				if(msgLogCounter>3 || msgLogCounter==0)
				{
					logToErrorFile("INFO",  entity+" will run SQL AZURE VERSION 12 and above only " ,"targetHost:"+ targetHost+" reportingName :"+reportingName+" Port :"+portNo);
					msgLogCounter=0;
				}
				msgLogCounter++;
				return;
			}
			
			Connection con = null;
			Statement stmt = null;
			ResultSet rs   = null;
		
			printOut(" dbList :"+dbList+" targetHost :"+targetHost+" portNo :"+portNo);
			for(int l=0;l<dbList.size();l++)
			{
				try
				{			
					String db = (String) dbList.get(l);
					con = getSqlAzureConnection(db);
					if(con==null)
					{
						logToErrorFile("ERROR:",entity," connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance);
						// A failed connection skips to the next database, but on the last one it
						// returns, which leaves isFirstTime unchanged.
						if(l!=dbList.size()-1)
						{
							continue;
						}
						else
						{
							return;
						}
					}	
					
					try
					{	
						stmt = con.createStatement();
					}
					catch(Exception s1)
					{
						logToErrorFile("ERROR:",entity+" Failed to Create Statement targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, s1.toString());
						closeStmt(stmt);
						closeConn(con);
						if(l!=dbList.size()-1)
						{									
							continue;
						}
						else
						{
							return;
						}
					}
									
					double maxSizeValue = 0.0;
					
					// single quotes in the database name are doubled for the SQL string literal
					String dbMaxQuery = "select cast(DATABASEPROPERTYEX('"+String.valueOf(db).replace("'", "''")+"', 'MaxSizeInBytes') as bigint)/1024/1024 as db_max_size_MB";
					printOut(" maxSizeQuery :"+dbMaxQuery+" targetHost :"+targetHost+" portNo :"+portNo);
					
					try
					{	
						rs = stmt.executeQuery(dbMaxQuery);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						maxSizeValue = 0.0;
					}
					
					// The last row wins, and a positive MB value becomes GB, e.g. 256000 MB gives
					// 250.0.
					if(rs!=null)
					{
						while(rs.next())
						{
							maxSizeValue = rs.getDouble(1);
							if 	(maxSizeValue>0)
							{
								maxSizeValue = maxSizeValue/1024.0;
							}
						}
						closeRs(rs);
						printOut(" maxSizeValue :"+maxSizeValue+" targetHost :"+targetHost+" portNo :"+portNo);
					}
					
					rs = null;
					printOut(" query :"+query+" targetHost :"+targetHost+" portNo :"+portNo);
					rs = stmt.executeQuery(query);

					while (rs.next()) 
					{
						String instance = null;
						String fieldName = rs.getString(1);
						String allocated = rs.getString(2);
						String maximum = rs.getString(3);
						String used = rs.getString(4);

						// Only ROWS, LOG and FILESTREAM rows produce measures; any other file type
						// is skipped.
						if(fieldName.equalsIgnoreCase("ROWS"))
						{
							instance = "Datafile";
						}
						else if(fieldName.equalsIgnoreCase("LOG"))
						{
							instance = "Logfile";
						}
						else if(fieldName.equalsIgnoreCase("FILESTREAM"))
						{
							instance = "Filestream";
						}
						else
						{
							continue;
						}
						
						String key = db+"*"+instance;
						
						ArrayList measureList = new ArrayList();
						
						System.out.println(entity+" :key:"+key+" allocated :"+allocated+" maximum :"+maximum+" targetHost :"+targetHost+" portNo :"+portNo);
						
						// Each MB string is divided by 1024 and rounded to three places through
						// round, whose string result is parsed back to a double.
						double allocatedSize = Double.parseDouble(round(Double.parseDouble(allocated)/1024.0,3));
						
						double maxSize = Double.parseDouble(round(Double.parseDouble(maximum)/1024.0,3));
						
						double usedSize = Double.parseDouble(round(Double.parseDouble(used)/1024.0,3));
							
						System.out.println(entity+" :max:"+maxSize+" usedSize :"+usedSize+" targetHost :"+targetHost+" portNo :"+portNo);
						
						// The data-file maximum is raised to the database-level maximum when that
						// is larger, e.g. 10 GB of file maxima becomes 250 GB.
						if(instance.equalsIgnoreCase("Datafile") && maxSizeValue>maxSize)
						{
							maxSize = maxSizeValue;
						}
						
						// Nothing allocated means used is forced to 0, which in turn makes the
						// growth rate -5.
						if(allocatedSize==0)
						{
							usedSize = 0;
						}
						
						double freeSpaceFrmMax = 0.0;
						double freeSpacePercent = 0.0;	
						
						// With max 250 and used 50, free is 200 and the percentage is 80.0.
						// Without a positive maximum, both are marked -5.
						if(maxSize > 0) 
						{
							freeSpaceFrmMax = maxSize - usedSize;
							System.out.println(entity+" :freeSpaceFrmMax:"+freeSpaceFrmMax+" targetHost :"+targetHost+" portNo :"+portNo);
							
							freeSpacePercent = Double.parseDouble(round((freeSpaceFrmMax/maxSize)*100.0,3));
							System.out.println(entity+" :freeSpacePercent:"+freeSpacePercent+" targetHost :"+targetHost+" portNo :"+portNo);
						}
						else 
						{
							freeSpaceFrmMax = -5;
							freeSpacePercent = -5;
						}
						
						double prevPctAlloted = 0.0;
						
						if(prevMeasTbl.containsKey(key))
						{
							prevPctAlloted = (Double) prevMeasTbl.get(key);
						}
						
						double rateOfGrowth = 0.0;
						
						// With a previous used size of 2.0 and a current one of 2.5, growth is 0.5
						// and the rate is 0.5 divided by timeSinceLastTest. On the first pass the
						// rate stays 0. A drop in size yields -5.
						if(usedSize==0)
						{
							rateOfGrowth = -5;
						}
						else
						{
							double growth = usedSize - prevPctAlloted;
							if(growth == 0) 
							{
								rateOfGrowth = 0.0;
							}
							if(growth < 0) 
							{
								rateOfGrowth = -5;
							}
							else if(prevPctAlloted>usedSize) 
							{
								rateOfGrowth = -5;
							}
							else if(!isFirstTime) 
							{
								rateOfGrowth = Double.parseDouble(round(growth/timeSinceLastTest,3));
							}
						}
						
						// Six values per key, in this order: allocated, used, maximum, free, free
						// percent, growth rate.
						measureList.add(new Double(allocatedSize));
						measureList.add(new Double(usedSize));
						measureList.add(new Double(maxSize));
						measureList.add(new Double(freeSpaceFrmMax));
						measureList.add(new Double(freeSpacePercent));
						measureList.add(new Double(rateOfGrowth));
						
						printOut("Info : "+key+" and its measureList : "+measureList);
						
						if(add==true)
						{
							addNewMeasure(key, measureList);
						}
						// The used size is stored even when add is false, so the next pass grows
						// from it.
						prevMeasTbl.put(key, new Double(usedSize));
					}
					closeRs(rs);
					closeStmt(stmt);
					closeConn(con);
				}
				catch(Exception e)
				{
					logToErrorFile("Error :",entity+" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, e.toString());
					e.printStackTrace();
				}
				finally
				{
					// Runs after every database, including the continue paths, so each connection
					// is released before the next one is opened.
					closeRs(rs);
					closeStmt(stmt);
					closeConn(con);
				}
			}
			isFirstTime = false;
		}
		catch(Exception e)
		{
			logToErrorFile("Error :",entity+" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, e.toString());
			e.printStackTrace();
		}
	}

	public static void main (String [] args) throws InterruptedException{

		SqlAzuDBSizeTest old =  new SqlAzuDBSizeTest(args);
		// Runs one pass with an empty table and add set to false, so measures are only printed.
		old.debugComputeMeasures(new Hashtable(), false);
	}
	
}
