/*
 * Checks whether Redis nodes can be reached and answer PING, and reports two status values per
 * node. computeMeasures picks a mode: with clustering off it measures only the configured host and
 * port, and with clustering on geNodeDetails walks every node of every master and calls
 * parseMetrics for each one. parseMetrics starts from the default list, sets slot 0 from the
 * connect result and slot 1 from the PING reply, then closes the connection. When a whole cycle
 * fails, the default list from finalMeasures is added instead.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class RedisClsNdeStTest extends RedisClstrBase
{
	public RedisClsNdeStTest(String[] args) {
        super(args);
        needAgentlessDD = true;
        try
        {
            setMeasureCount(measureCount);
        }
        catch(Exception e)
        {
            logger.warn("{} Exception while initializing RedisClstrNodeStatusTest {}", logPrefix, e );
        }
    }

	@Override
	public void computeMeasures(Hashtable params) {
		try
        {
            logger.debug("{} - {}", logPrefix, testStart);
            boolean isClusterEnabled = isClusterEnabledWithRetry();
            if (!isClusterEnabled)
            {
                ArrayList measures = parseMetrics(redisInfo.getRedisIp(), redisInfo.getRedisPort());
                addNewMeasure(measures);
                logger.info("{} Redis Cluster is not enabled hence sending measures for given ip & port using standalone mode, measures :{} ", logPrefix, measures);
            }
            else
            {
                geNodeDetails();
            }
        }
        catch (Exception exp)
        {
            // Any exception here, including one from the cluster check, adds a single default list
            // and no per-node values.
            addNewMeasure(finalMeasures(measureCount));
            logger.info("{} Redis Details is null or empty, hence sending -5 values for all measures ", logPrefix);
            logger.warn("{} Exception occured in computeMeasures method {}", logPrefix, exp);
        }
        finally
        {
            logger.debug("{} - {}", logPrefix, testEnd);
        }
	}

	/**
	 * clusterData maps "sortedList" to the ordered master ids, and each id maps to a table of
	 * "host:port" keys and a text value that is shown in parentheses.
	 */
	public void geNodeDetails()
	{
		String currNodeDescriptor = "";
		try
		{
		    logger.debug("{} - Test cycle START", logPrefix);
		    Hashtable clusterData = getClusterNodesWithRetry();
			ArrayList masterId=(ArrayList) clusterData.get("sortedList");
			if(masterId!=null && masterId.size()>0)
			{
				for(int i=0;i<masterId.size();i++)
				{
					Hashtable slave=(Hashtable) clusterData.get(masterId.get(i));
					Set keys = slave.keySet();
					Iterator ite = keys.iterator();
					String key;
					String descriptor = "";
					String val;
					String ip ;
					String port ;
					if(mstrSlvGrp)
					{
						// With mstrSlvGrpPrefix "Group" and i = 0, the descriptor is "Group 1#",
						// so key "h:7000" with value "m" gives "Group 1#h:7000 (m)".
						descriptor = new StringBuilder(String.valueOf(mstrSlvGrpPrefix)).append(" ").append(i + 1).append("#").toString();
					}
					while (ite.hasNext())
					{
						key = (String) ite.next();
						val = (String) slave.get(key);
						// Keys without a colon are skipped and produce no measure.
						if (key.contains(":"))
						{
							// Splitting at the last colon keeps any earlier colons in the host
							// part.
							ip= key.substring(0, key.lastIndexOf(":"));
							port= key.substring(key.lastIndexOf(":") + 1);
							currNodeDescriptor = new StringBuilder(String.valueOf(descriptor)).append(ip).append(":").append(port).append(" (").append(val).append(")").toString();
							// A non-numeric port throws here, and the catch below then adds one
							// default list, while the measures already added for earlier nodes
							// stay.
							ArrayList measures  = parseMetrics(ip, Integer.parseInt(port));
							addNewMeasure(currNodeDescriptor,measures);
						}
					}
					descriptor = "";
				}
			}
			else
			{
				logger.info("{} - No(t) cluster data", logPrefix);
				String descriptor = "";
				// With a null or empty master list, the configured host is measured without a
				// descriptor.
				addNewMeasure(parseMetrics(redisInfo.getRedisIp(), redisInfo.getRedisPort()));
			}
		}
		catch (Exception e)
		{
			logger.warn("{} Parsing Exception while fetching the values", logPrefix, e);
			addNewMeasure(finalMeasures(measureCount));
		}
		finally
		{
			logger.warn("{} - Test cycle END ", logPrefix);
		}
	}

	public ArrayList parseMetrics(String ip, int port)
	{
		// Any slot not set below keeps its value from the default list.
		ArrayList measure = finalMeasures(measureCount);
		Jedis jedis=null;
		try
		{
			try
			{
				logger.debug("{} - {}", logPrefix, testStart);
				jedis = getConnection(ip,port);
				String serverStatus = "none";
				try
				{
				    jedis.connect();
				    if(jedis.isConnected())
				    {
				        logger.info("{} Agent ABLE to connect Redis server.", logPrefix);
				        // Slot 0 becomes 1 only when the connect call leaves the client connected.
				        measure.set(0,new Double(1));
				    }
				    else
                    {
                        logger.info("{} Agent NOT ABLE to connect Redis server...Please check redis server is UP or Give correct IP / PORT ", logPrefix);
                    }
					try
					{
						serverStatus = jedis.ping();
						logger.debug("{} Able to connect Redis server... Response from Redis server : {}", logPrefix, serverStatus);
						// Any reply other than exactly "PONG" gives 0.
						int statusCode = serverStatus.equals("PONG")?1:0;
						measure.set(1,new Double(statusCode));
					}
					catch (JedisConnectionException e)
					{
						// A failed PING changes only slot 1, so slot 0 can stay 1 from the connect
						// step.
						measure.set(1,new Double(0));
						logger.info("{} Agent NOT ABLE to PING Redis server... Kindly check Redis password or Please give correct IP / PORT / PASSWORD. ", logPrefix);
					}
				}
				catch (JedisConnectionException e)
				{
				    logger.debug("{} Error occured while connecting redis server..check redis server is UP or Please give correct IP / PORT / PASSWORD.  Exception message : {}", logPrefix, e.getMessage());
					measure.set(0,new Double(0));
				}
				catch (Exception exp)
				{
					measure.set(0,new Double(0));
					logger.warn("{} Exception occured in computeMeasures method", logPrefix, exp);
				}
			}
			catch (Exception exp)
			{
			    logger.debug("{} Error occured while connecting redis server..check redis server is UP...", logPrefix);
				measure.set(0,new Double(0));
			}
		}
		catch(Throwable e)
		{
		}
		// Runs however the connection attempt ended, so each call releases its client.
		closeConnection(jedis);
		logger.info("{} The ArrayList  measure contains = {}", logPrefix, measure);
		logger.debug("{} - {}", logPrefix, testEnd);
		return measure;
	}

	public static void main (String[] args)
	{
		 RedisClsNdeStTest test = new RedisClsNdeStTest(args);
		 // computeMeasures never reads this table, so an empty one is enough for one run.
		 test.computeMeasures(new Hashtable<Object,Object>());
	}
}
