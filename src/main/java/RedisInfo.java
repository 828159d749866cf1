/** Where one Redis server listens, from "ip:port". */
public class RedisInfo {
	private String redisIp;
	private int redisPort;

	public RedisInfo(String ipAndPort) {
		// Splits at the last colon, so an address holding colons keeps them; input with no colon
		// throws here.
		int colon = ipAndPort.lastIndexOf(':');
		redisIp = ipAndPort.substring(0, colon);
		redisPort = Integer.parseInt(ipAndPort.substring(colon + 1).trim());
	}

	public String getRedisIp() {
		return redisIp;
	}

	public int getRedisPort() {
		return redisPort;
	}

	public void setRedisIp(String redisIp) {
		this.redisIp = redisIp;
	}

	public void setRedisPort(int redisPort) {
		this.redisPort = redisPort;
	}

	public String toString() {
		return redisIp + ":" + redisPort;
	}
}
