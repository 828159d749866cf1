import com.amazonaws.services.simpleemail.AmazonSimpleEmailService;
import com.amazonaws.services.simpleemail.model.AmazonSimpleEmailServiceException;
import com.amazonaws.services.simpleemail.model.GetSendQuotaResult;
import com.amazonaws.services.simpleemail.model.GetSendStatisticsRequest;
import com.amazonaws.services.simpleemail.model.GetSendStatisticsResult;
import com.amazonaws.services.simpleemail.model.SendDataPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

class AWSAmazonSESTest extends AWSEc2CloudBase {

	AmazonSimpleEmailService sesClient = null;	
	CloudConnection cloudConn = null;
	Hashtable ht_prev_sends = new Hashtable();
	boolean firstTime = true;

	public AWSAmazonSESTest(String[] groupInfo) {
		super(groupInfo);
		isNewDynamicInfoTest = true;
		fixedTestPeriod = true;
	}

	public void computeMeasures(Hashtable ht_Keys) {
		
		try {
			Date startDate = null, endDate = null;
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			// Zeroes the seconds field so the window ends on a whole minute; milliseconds are not
			// cleared.
			calendar.add(GregorianCalendar.SECOND, -1 * calendar.get(GregorianCalendar.SECOND));
			endDate = calendar.getTime();
			int mins = (int)measurePeriod/(60 * 1000);
			// The window start is measurePeriod before endDate; a measurePeriod of 300000 ms puts
			// startDate five minutes earlier.
			calendar.add(GregorianCalendar.MILLISECOND, -1 * (int)measurePeriod);
			startDate = calendar.getTime();
			
			String ad = cInfo.getAccessType();
			if (ad != null && ad.equalsIgnoreCase("Role_Based")) {
				cloudConn = new RoleBasedCloudConnection(cInfo);
			} else {
				cloudConn = new AccessKeyBasedCloudConnection(cInfo);
			}
			
			ArrayList arr_aws_regions = CloudConstants.getAWSRegions();
			
			Hashtable ht_data = null;
			try {
				// firstTime is passed in so that the first pass reports no per-measure send count,
				// because there is no earlier total to subtract.
				ht_data = getSESData(cloudConn, arr_aws_regions, firstTime, endDate, startDate);
			} catch (Exception ex) {
				String excp = ex.getMessage();
				excp = excp.toLowerCase();
				// An expired request is retried once, after setErrorMsg is set. A second failure
				// falls through to the outer catch, and any other exception leaves ht_data null.
				if(excp.indexOf("request has expired") >= 0 || excp.indexOf("request is expired") >= 0) {
					cInfo.setErrorMsg(true);
					ht_data = getSESData(cloudConn, arr_aws_regions, firstTime, endDate, startDate);
				}
			}

			if(ht_data != null && ht_data.size() > 0) {
				String regionName;
				ArrayList measureValues = null;
				
				Enumeration ekeys = ht_data.keys();
				while(ekeys != null && ekeys.hasMoreElements()) {
					regionName = (String)ekeys.nextElement();
					measureValues = (ArrayList)ht_data.get(regionName);
					addNewMeasure(regionName, measureValues);
				}
			}
			
			// This is reached only when nothing above escaped to the outer catch. Otherwise the
			// next pass is still treated as the first.
			firstTime = false;
			
		}  catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Returns one list of 12 values per region, keyed by region name. It returns null when there
	 * are no regions or when any region yields no SES client, and in that case regions already
	 * collected are not returned.
	 */
	private Hashtable getSESData(CloudConnection cloudConn, ArrayList arr_aws_regions, boolean first, Date endDate, Date startDate) {

		Hashtable temp_ht = new Hashtable();

		try {
			if (arr_aws_regions == null || arr_aws_regions.size() == 0) {
				return null;
			}
			String regionName;

			ArrayList<String> arr_excludeReg = cInfo.getExcludeRegion();
			
			boolean excludeReg = false;
			for(int i=0; arr_aws_regions != null && i<arr_aws_regions.size(); i++) {
				regionName = (String)arr_aws_regions.get(i);
				excludeReg = false;
				for(int k=0; arr_excludeReg != null && k<arr_excludeReg.size(); k++) {
					String reg = arr_excludeReg.get(k);
					// Exclusion patterns are compared in lower case, so region exclusion is
					// case-insensitive.
					if(isPaternMatch(regionName.toLowerCase(), reg.toLowerCase())) {
						excludeReg = true;
						break;
					}
				}
				if(excludeReg) {
					continue;
				}
				if (regionName == null) {
					continue;
				}
				sesClient = cloudConn.getAWSSESConnection(regionName);
				if (sesClient == null) {
					return null;
				}				
				if(sesClient != null) {					
					try {
						// -5 marks a value that could not be collected
						double total_bounces = 0, total_complaints = 0, total_rejects = 0, total_delivery_attempts = 0;
						double total_sent_max = -5, total_sent_last_24_hours = -5, total_sent_last_meas = -5;
						double max_send_rate = -5;
						GetSendStatisticsRequest sttc_req = new GetSendStatisticsRequest();
						GetSendStatisticsResult sttc_resp = sesClient.getSendStatistics(sttc_req);

						List<SendDataPoint> sendDataPoints = new ArrayList<SendDataPoint>();
						if(sttc_resp != null) {
							sendDataPoints = sttc_resp.getSendDataPoints();
							if(sendDataPoints != null && sendDataPoints.size() > 0) {
								ArrayList tmp_dps = getLatestSendDatapoint(sendDataPoints, endDate, startDate);
								// The helper returns bounces, complaints, rejects and delivery
								// attempts, in that order. The indexes below rely on it.
								if(tmp_dps != null && tmp_dps.size() >= 4) {
									Double tmp_val = null;
									tmp_val = (Double)tmp_dps.get(0);
									if(tmp_val != null) {
										total_bounces = tmp_val.doubleValue();
									}
									tmp_val = (Double)tmp_dps.get(1);
									if(tmp_val != null) {
										total_complaints = tmp_val.doubleValue();
									}
									tmp_val = (Double)tmp_dps.get(2);
									if(tmp_val != null) {
										total_rejects = tmp_val.doubleValue();
									}
									tmp_val = (Double)tmp_dps.get(3);
									if(tmp_val != null) {
										total_delivery_attempts = tmp_val.doubleValue();
									}
								}
							}
						}

						// If the quota call returns null, the quota figures stay at -5 and lim_per
						// stays 0.
						GetSendQuotaResult quota_resp = sesClient.getSendQuota();
						if(quota_resp != null) {
							total_sent_max = quota_resp.getMax24HourSend();
							max_send_rate = quota_resp.getMaxSendRate();
							total_sent_last_24_hours = quota_resp.getSentLast24Hours();
						}

						// Sends since the last measure are the change in the rolling 24-hour
						// total. For example, a previous total of 120 and a current 150 give 30. A
						// drop, as older sends age out of the window, is reported as 0 rather than
						// as a negative.
						if(ht_prev_sends != null && ht_prev_sends.containsKey(regionName)) {
							Double prev_sent = (Double)ht_prev_sends.get(regionName);							
							double p_sent = 0;
							if(prev_sent != null) {
								p_sent = prev_sent.doubleValue();
							}
							if(total_sent_last_24_hours < p_sent) {
								total_sent_last_meas = 0;
							} else {
								total_sent_last_meas = total_sent_last_24_hours - p_sent;
							}
						}

						// There is no baseline on the first pass, so the delta is marked as not
						// collected even if an earlier total exists.
						if(first) {
							total_sent_last_meas = -5;
						}
						
						double lim_per = 0, bounce_per = 0, rejects_per = 0, complaints_per = 0;
						// Rates are computed only when there were delivery attempts. For example,
						// 3 bounces out of 200 attempts gives 1.5.
						if(total_delivery_attempts > 0) {
							if(total_bounces >= 0) {
								bounce_per = (total_bounces/total_delivery_attempts) * 100;
							}
							if(total_rejects >= 0) {
								rejects_per = (total_rejects/total_delivery_attempts) * 100;
							}
							if(total_complaints >= 0) {
								complaints_per = (total_complaints/total_delivery_attempts) * 100;
							}
						}
						// This is the share of the 24-hour quota used. For example, 150 sent out
						// of a 200 maximum gives 75.
						if(total_sent_last_24_hours >= 0 && total_sent_max > 0) {
							lim_per = (total_sent_last_24_hours/total_sent_max) * 100;
						}
						// The current total is stored on every pass, including -5 when the quota
						// was unavailable, and it becomes the baseline for the next delta.
						ht_prev_sends.put(regionName, new Double(total_sent_last_24_hours));
						// The position of each value is the measure order handed to addNewMeasure,
						// so do not reorder these lines.
						ArrayList cur_data = new ArrayList();
						cur_data.add(new Double(total_sent_max));
						cur_data.add(new Double(total_sent_last_24_hours));
						cur_data.add(new Double(total_sent_last_meas));
						cur_data.add(new Double(lim_per));
						cur_data.add(new Double(max_send_rate));
						cur_data.add(new Double(total_bounces));
						cur_data.add(new Double(bounce_per));
						cur_data.add(new Double(total_complaints));
						cur_data.add(new Double(complaints_per));
						cur_data.add(new Double(total_rejects));
						cur_data.add(new Double(rejects_per));
						cur_data.add(new Double(total_delivery_attempts));

						temp_ht.put(regionName, cur_data);
						
					} catch(AmazonSimpleEmailServiceException awse) {
						String excp = awse.getMessage();
						excp = excp.toLowerCase();
						// Only expired-request errors are rethrown. Any other failure skips this
						// region without an entry.
						if(excp.indexOf("request has expired") >= 0 || excp.indexOf("request is expired") >= 0) {
							cInfo.setErrorMsg(true);
							throw awse;
						}
					} catch(Exception ex) {
					}
				}
			}
		} catch(AmazonSimpleEmailServiceException awse) {
			String excp = awse.getMessage();
			excp = excp.toLowerCase();
			if(excp.indexOf("request has expired") >= 0 || excp.indexOf("request is expired") >= 0) {
				cInfo.setErrorMsg(true);
				throw awse;
			}
		} catch(Exception ex) {
		}
		return temp_ht;
	}

	protected ArrayList getLatestSendDatapoint(List<SendDataPoint> sendDataPoints, Date endDate, Date startDate)
	{
		long bounces = 0, complaints = 0, rejects = 0, delivery_attempts = 0;
		if(sendDataPoints != null && sendDataPoints.size() > 0) {
			SendDataPoint tmp_point = null;
			for(int i=0; i < sendDataPoints.size(); i++) {
				tmp_point = sendDataPoints.get(i);
				Date tmp_date = tmp_point.getTimestamp();
				// Both window ends are inclusive, so a point stamped exactly at startDate or
				// endDate is counted.
				if((tmp_date.after(startDate) && tmp_date.before(endDate)) || tmp_date.equals(startDate) || tmp_date.equals(endDate)) {
					bounces += tmp_point.getBounces();
					complaints += tmp_point.getComplaints();
					rejects += tmp_point.getRejects();
					delivery_attempts += tmp_point.getDeliveryAttempts();
				}
			}
		}
		ArrayList arr = new ArrayList();
		arr.add(new Double(bounces));
		arr.add(new Double(complaints));
		arr.add(new Double(rejects));
		arr.add(new Double(delivery_attempts));
		return arr;
	}


	@Override
	public boolean isPaternMatch(String str, String pattern) {

		boolean paternMatch = false;
		if(str == null || pattern == null) {
			return paternMatch;
		}
		int ind;
		String actual_paren = "";
		if(str.equalsIgnoreCase(pattern)) {
			paternMatch=true;
			return paternMatch;
		} else if(pattern.startsWith("*")) {
			ind = pattern.indexOf("*");
			pattern = pattern.substring(ind+1);
		}
		if(pattern.endsWith("*")) {
			ind = pattern.indexOf("*");
			actual_paren = pattern.substring(0, ind);
		} else {
			actual_paren = pattern;
		}
		// This containment test is case-sensitive; the caller lowercases both sides first.
		if (str.indexOf(actual_paren) != -1) {
			paternMatch=true;
			System.out.println(" [AWSAmazonSESTest] paternMatch true : " + str + " : " + actual_paren);
			return paternMatch;
		} else {
			return paternMatch;
		}
	}

	public static void main(String[] args){
	}
}
