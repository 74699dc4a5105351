/*
 * Turns scan log bodies into LocationSample records. decodeRecords and decodeFullFile decrypt a
 * byte body with CipherUtil, decode it as UTF-8 and pass the text to parseRecords. parseRecords
 * splits the text on begin markers and, for each record, combines a date from parseDate, a GPS fix
 * from parseGpsFix and cells from parseNetworkScan. Every sample gets the device id from
 * AppState.connection, and a failing record is logged and skipped.
 */
package app.parse;

import android.util.Log;

import app.devicemap.AppState;
import app.location.LocationUtils;
import app.model.DateTimeType;
import app.location.model.CellInfo2;
import app.location.model.GpsData;
import app.location.model.LocationSample;
import app.location.model.NetworkType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetscanParser {

	/**
	 * Returns the date of the first {y-m-d time} block in the body, or null.
	 * @param body
	 * @return date
	 */
	public static Date parseDate(String body)
	{
		Date date=null;
		// Only the first brace-wrapped timestamp counts, and a timestamp that does not parse gives
		// null.
		List<String> matches=LocationUtils.findAllMatches("\\{\\d+-\\d+-\\d+ \\d.*\\}", body);
		if(matches!=null && matches.size()>0)
		{
			DateTimeType dateTime= (DateTimeType) new DateTimeType().parseDateTime(matches.get(0));
			if(dateTime!=null)
				date=dateTime.getDate();
		}
		return date;
	}

	/**
	 * Never returns null, and returns an empty list for null content. Each record is parsed in its
	 * own try, so one bad record does not drop the others.
	 */
	public static List<LocationSample> parseRecords(String content)
	{
		List<LocationSample> list= new ArrayList<>();
		if(content==null)
			return list;

		// Markers may have any number of '=' around them, e.g. "==begin==A==BEGIN==B" splits into
		// "", "A" and "B", and the leading empty piece is skipped below.
		String[] contentRecords=content.split("=*(begin|BEGIN)=*");
		for(String contentRecord:contentRecords)
		{
			if(!contentRecord.isEmpty())
			{
				try {
					if(contentRecord.contains("{$GPGGA,204415.000,4545.6885,N,01155.9062,E,0,04,99.0,089.86,M,47.2,MSA,A,1,09,03,06,23,,,,,,,,,99.0,99.0,99.0*13}"))
					{
						Log.d("POS", "ERROR" +contentRecord.substring(2));
					}


					// -1 stands for a missing timestamp in both startMillis and gpsMillis.
					long startMillis=-1;
					Date date= parseDate(contentRecord);
					GpsData gps=parseGpsFix(contentRecord);
					// parseGpsFix gives null when the record has fewer than five lines; a default
					// GpsData lets the getters below still be called.
					if(gps==null)
						gps= new GpsData();

					List<CellInfo2> cells=parseNetworkScan(contentRecord);

					// A record needs a date or at least one cell to become a sample; a GPS fix
					// alone is dropped.
					if(date!=null || cells.size()!=0)
					{

						long gpsMillis=-1;
						if(date!=null)
						{
							startMillis=date.getTime();
						}
						if(gps.getDateTime()!=null)
							gpsMillis=gps.getDateTime().getTime();
						LocationSample sample= new LocationSample(
								startMillis,
								gpsMillis,
								gps.getLatitude(),gps.getLongitude(),gps.getAltitude(), gps.getAccuracy(),
								gps.getSpeed().doubleValue(), gps.getBearing().doubleValue(),
								AppState.connection.getDeviceId(), cells);

						list.add(sample);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}


	/**
	 * Returns an empty list for null input; if the decrypted text yields no records, the raw
	 * undecrypted bytes are parsed as text instead.
	 */
	public static List<LocationSample> decodeRecords(List<Byte> list, String contentRes)
	{
		List<LocationSample> locSamples= new ArrayList<>();
		try {
			if(list==null)
				return new ArrayList<>();

			byte[] decrypt=CipherUtil.decrypt(list);
			// a body that cannot be decrypted is parsed as it is, below
			ByteBuffer bbs = ByteBuffer.wrap(decrypt==null ? new byte[0] : decrypt);

			byte[] bytes= new byte[bbs.remaining()];
			bbs.get(bytes);

			// decoder dei body
			String content = new String(bytes, "UTF-8");



			try {
				locSamples= parseRecords(content);

				// This fallback decodes the raw bytes with the platform default charset, not
				// UTF-8.
				if(locSamples.size()==0)
					locSamples= parseRecords(new String(LocationUtils.toByteArray(list)));
			} catch (Exception e) {
				e.printStackTrace();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}


		return locSamples;
	}


	public static List<LocationSample> decodeFullFile(String file, List<Byte> body)
	{
		if(body==null || file ==null || file.isEmpty())
			return new ArrayList<>();

		byte[] decrypt=CipherUtil.decrypt(body);
		// At least 8 decrypted bytes are needed because getLong consumes the first 8 before the
		// text starts.
		if(decrypt==null || decrypt.length<8)
			return new ArrayList<>();
		ByteBuffer bbs = ByteBuffer.wrap(decrypt);
		// skips the leading 8-byte value
		bbs.getLong();
		byte[] bytes= new byte[bbs.remaining()];
		bbs.get(bytes);

		// decoder dei body
		String content=null;
		try {
			content = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}


		// The file text comes first, so any decrypted text before its first begin marker joins the
		// file's last record.
		String str = file + content;
		Log.d("FULL_FILE", "===================================");
		Log.d("FULL_FILE", str);
		Log.d("FULL_FILE", "===================================");
		return parseRecords(str);
	}



	

	
	/**
	 * Parses a GPS fix from the first five lines of the body.
	 * @param body
	 * @return null if the body has fewer than five lines
	 */
	public static GpsData parseGpsFix(String body)
	{
		// Only the first five lines are searched, and the first line whose match reaches a handled
		// field count decides the fix. Patterns go from the strictest GGA form down to a bare
		// latitude,longitude pair; the class [0.0-9.0] accepts digits and dots.
		String[] lines= body.split("\n");

		if(lines.length<5)
			return null;

		for(int i=0;i<5;i++)
		{
			String line=lines[i];
			if(!line.isEmpty())
			{
				List<String> matches= LocationUtils.findAllMatches("\\$\\D\\DGGA,-?[0.0-9.0]+,-?[0.0-9.0]+,\\D,-?[0.0-9.0]+,\\D,-?[0-9],-?[0-9]+,-?[0.0-9.0]+,-?[0.0-9.0]+,\\D,-?[0.0-9.0]+,\\D,.*?,\\*[0-9A-F]+", line);
				if(matches.size()==0)
					matches= LocationUtils.findAllMatches("\\$\\D\\DGGA,-?[0.0-9.0]+,-?[0.0-9.0]+,\\D,-?[0.0-9.0]+,\\D,-?[0-9],-?[0-9]+,-?[0.0-9.0]+,-?[0.0-9.0]+,\\D,-?[0.0-9.0]+,[A-Z]+,[A-Z]+,-?[0.0-9.0]+,-?[0.0-9.0]+,-?[0.0-9.0]+,-?[0.0-9.0]+,-?[0.0-9.0]+,,,,," +
							",,,,-?[0.0-9.0]+,-?[0.0-9.0]+,-?[0.0-9.0]+\\*-?[0.0-9.0]+", line);
				if(matches.size()==0)
					matches= LocationUtils.findAllMatches("-?[0.0-9.0]+,-?[0.0-9.0]+,[0.0-9.0]+,[0.0-9.0]+,[0.0-9.0]+", line);
				if(matches.size()==0)
					matches= LocationUtils.findAllMatches("\\$\\D\\DRMC,[0.0-9.0]+,\\D,[0.0-9.0]+,\\D,[0.0-9.0]+,\\D,[0.0-9.0]+,[0.0-9.0]+,[0-9]+,.*?,.*?,\\D\\*[0-9A-F]+", line);
				if(matches.size()==0)
					matches= LocationUtils.findAllMatches("-?[0.0-9.0]+,-?[0.0-9.0]+,,,", line);

				if(matches.size()>0)
				{
					String match=matches.get(0);
					// The branch is chosen by the number of comma fields; a match with any other
					// count falls through to the next line.
					String[] fields=match.split(",");

					// GGA sentence: fields 2 to 5 are latitude, N/S, longitude, E/W, and field 9
					// is altitude.
					if(fields.length>=15)
					{
						double latitude=LocationUtils.dmsToDecimal(fields[2], fields[3]);
						double longitude=LocationUtils.dmsToDecimal(fields[4], fields[5]);
						double altitude=Double.parseDouble(fields[9]);

						return new GpsData(latitude, longitude,altitude);

					}
					else if(fields.length==13)
					{
						// [0] $GPRMC
						// [1] hhmmss.ss UTC time
						// [2] A/V (valid/position warning)
						// [3] lat
						// [4] N/S lat dir
						// [5] lon
						// [6] W/E lon dir
						// [7] Speed over ground in knots
						// [8] Track/Course angle in degrees true
						// [9] Date DDMMYY
						// [10] Magnetic variation in degrees
						// [11] Magnetic variation direction E/W
						// [12] mode A = autonomous, D = deferential, E = estimated, N = data not valid


						double latitude=LocationUtils.dmsToDecimal(fields[3], fields[4]);
						double longitude=LocationUtils.dmsToDecimal(fields[5], fields[6]);
						return new GpsData(latitude, longitude);
					} 
					else if(fields.length==5)
					{
						// Plain form latitude,longitude,altitude,accuracy,speed, with the values
						// used as written.
						double latitude=Double.parseDouble(fields[0]);
						double longitude=Double.parseDouble(fields[1]);
						double altitude=Double.parseDouble(fields[2]);
						double accuracy=Double.parseDouble(fields[3]);
						double speed=Double.parseDouble(fields[4]);
						return new GpsData(latitude, longitude,altitude,accuracy,speed);
					}
					else if(fields.length==2)
					{
						// From the last pattern: split drops trailing empty strings, so
						// "45.1,11.9,,," gives two fields.
						double latitude=Double.parseDouble(fields[0]);
						double longitude=Double.parseDouble(fields[1]);
						return new GpsData(latitude, longitude);
					}

				}
			}
		}

		// Reached when none of the five lines matched a handled form. Unlike the fewer-than-five
		// case, this returns a non-null object with -1 values and the current date.
		return new GpsData(-1.0, -1.0,-1.0,-1.0,new Date(),false,-1.0,-1.0);
	}

	/**
	 * Parses cell entries from the ^NETSCAN, ^MONSC and ^MONNC lines of the body.
	 * @param body
	 * @return
	 */
	public static List<CellInfo2> parseNetworkScan(String body)
	{
		// Never returns null; each line has its own try, so a short or malformed line is skipped
		// without losing the cells already found.
		List<CellInfo2> cellList= new ArrayList<>();
		try {
			// Splitting on either \n or \r turns CRLF into an extra empty line, which matches no
			// prefix and is ignored.
			String[] lines=body.split("[\n\r]");
			// These persist across lines: the last ^MONSC line supplies mcc and mnc to the ^MONNC
			// lines after it.
			String mcc="";
			String mnc="";
			
			for(String line:lines)
			{
				try {
					boolean isNetScan=line.startsWith("^NETSCAN:");
					String[] fields=null;
					if(isNetScan || line.startsWith("^MONNC:") || line.startsWith("^MONSC:"))
					{
						// Offset 10 skips ^NETSCAN: and the character after it; the MONSC and
						// MONNC branches split again from offset 8.
						String contentString=line.substring(10);
						fields=contentString.split("[;\t,]");
						if(line.startsWith("^MONSC:"))
						{
							contentString=line.substring(8);
							fields=contentString.split(",");
							// ^MONSC layout used here: field 1 mcc, 2 mnc, 6 cell id in hex, 7 lac
							// in hex, 8 signal level. Hex ids are stored as decimal text, e.g. lac
							// "1F" becomes "31".
							mcc=fields[1];
							mnc=fields[2];

							String lac=String.valueOf(Integer.parseInt(fields[7],16));
							String cid=String.valueOf(Integer.parseInt(fields[6],16));
							int rscp=Integer.parseInt(fields[8]);
							NetworkType networkType = NetworkType.GSM;
							CellInfo2 cell = new CellInfo2(mcc, mnc, lac, cid, networkType, rscp, -1, -1, -1, -1, true, false);
							cellList.add(cell);

						}
						else if(line.startsWith("^MONNC:"))
						{
							// neighbour cells use the mcc/mnc of the last serving cell
							if(mcc.matches("\\d\\d\\d") && mnc.matches("\\d\\d\\d|\\d\\d"))
							{
								contentString=line.substring(8);
								fields=contentString.split(",");

								// Neighbour entries with an empty cell id are skipped; field 5 is
								// the hex lac and field 6 the level.
								if(fields[4].equalsIgnoreCase(""))
									continue;
								String lac=String.valueOf(Long.parseLong(fields[5], 16));
								String cid=String.valueOf(Long.parseLong(fields[4], 16));
								int rssi=Integer.parseInt(fields[6]);
								NetworkType networkType = NetworkType.GSM;
								CellInfo2 cell = new CellInfo2(mcc, mnc,  lac, cid,  networkType, rssi, -1, -1, -1, -1, false, false);
								cellList.add(cell);
							}
						}
						else if(fields.length>=8)
						{
							/*
							fields[0] ==> rscp
							fields[1] ==> d0
							fields[2] ==> d1
							fields[3] ==> lac (hex)
							fields[4] ==> mcc
							fields[5] ==> mnc
							fields[7] ==> qrxlevmin
							fields[8] ==> cell id (hex)
							 */
							NetworkType networkType = NetworkType.GSM;
							// NETSCAN lines with fewer than 8 fields never reach here; a blank d0
							// or d1 becomes -1.
							int rscp = Integer.parseInt(fields[0]);
							int d0 = (fields[1] != null && !fields[1].equals("")) ? Integer.parseInt(fields[1]) : -1;
							int d1 = (fields[2] != null && !fields[2].equals("")) ? Integer.parseInt(fields[2]) : -1;

							String lac = fields[3];
							String cellMcc=fields[4];
							String cellMnc=fields[5];
							int qRxLevMin=Integer.parseInt(fields[7]);
							String cid = "";
							
							if (fields.length > 8) {
								cid = fields[8];
							}
							
							// Field count selects the radio type: more than 11 is LTE, exactly 11
							// UMTS, otherwise GSM. Trailing empty fields are dropped by split and
							// do not count.
							if(fields.length>11)
							{
								networkType = NetworkType.LTE;
								// LTE case: the last two hex digits are the local cell id, the rest goes in place of the lac
								int cidLength = cid.length();
								String localCellId;
								
								if ( cidLength!= 2) {									
									// Example: cid "1A2B03" gives local cell id 0x03 = 3 and lac
									// 0x1A2B = 6699; a two-digit cid leaves lac as the hex text of
									// field 3.
									String tac = cid.substring(0, cidLength - 2 );
									localCellId = "" + Integer.parseInt(cid.substring(cidLength - 2), 16);
									lac = "" + Integer.parseInt(tac, 16);
								}else{									
									localCellId = "" + Integer.parseInt( cid , 16);									
								}
								cid = localCellId;
								
																
							} else  if(fields.length>10)
							{
								// UMTS case
								networkType = NetworkType.UMTS;
								lac = "" + Integer.parseInt(lac, 16);																
								// Only the last four hex digits of the cid are kept, e.g. "12ABCD"
								// gives 0xABCD = 43981.
								cid = "" + Integer.parseInt(cid.substring( cid.length() - 4) , 16);
							} else {
								lac = "" + Integer.parseInt(lac, 16);															
								cid = "" + Integer.parseInt(cid , 16);
							}

							// qRxLevMin is passed as the first signal value, and rscp goes later
							// in the argument list.
							CellInfo2 cell = new CellInfo2(cellMcc, cellMnc,  lac, cid,  networkType, qRxLevMin, d0, d1, -1, rscp, false, false);
							cellList.add(cell);
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cellList;
	}
}
