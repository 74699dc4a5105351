package device.reply;

import app.location.LocationUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts the binary payload of a framed reply: raw bytes are scanned for the closing "]0"
 * marker, the trailing checksum is measured from the text, and the bytes before it are copied and
 * zero-padded to a multiple of eight; a missing marker gives null and other failures an empty
 * payload.
 */
public class HexDataReply extends CommandReply {

    public byte[] bytes;


    public HexDataReply(){}

    public HexDataReply(byte[] bytes, String checksum)
    {
        this.bytes = bytes;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply)
    {
        try {

            int last =0;
            // Scans from the end for the last ']' directly followed by '0'; a marker at index 0
            // counts as no marker.
            for (int i= rawReply.length -2; i >= 0; i--)
            {
                if(rawReply[i] == 93 && rawReply[i+1] == 48)// "]0"
                {last = i;break; }
            }

            if(last == 0) return null;

            String hex_data;
            // Without '[' the text runs from the start up to, but not including, its final
            // character.
            if (source.contains("[") == true)
            {
                hex_data = source.substring(source.indexOf("[")+1, source.lastIndexOf("]"));
            } else
            {
                hex_data = source.substring(source.indexOf("[")+1, source.length()-1);
            }


            String checksum;
            try{
                List<String> l = LocationUtils.findAllMatches("([0-9a-fA-F]+$)",hex_data);
                checksum = l.get(0);  // the trailing hex run is the checksum
            }catch(Exception e)
            {
                e.printStackTrace();
                checksum = "";
            }

            // The 2 covers the leading '[' and the comma before the checksum: for '[', 16 payload
            // bytes, ',', "AB", ']', '0', last is 20 and length is 20 - 2 - 2 = 16.
            int length = (last - checksum.length()-2);

            String source_no_cs=hex_data.replaceAll("([0-9a-fA-F]+$)","").replaceAll(",$","");

            // the computed checksum is not used
            LocationUtils.checksum(source_no_cs).toUpperCase();

            byte[] newBytes = new byte[length];

            System.arraycopy(rawReply, 1, newBytes, 0, length);

            // pad the payload with zero bytes to a multiple of 8
            if(newBytes.length%8!=0)
            {
                List<Byte> nb_list = new ArrayList<>();
                for (int i = 0; i < length; i++) {

                    nb_list.add(newBytes[i]);
                }
                // A 13-byte payload gets three zero bytes, giving 16.
                while (nb_list.size()%8!=0)
                {
                    nb_list.add((byte) 0);
                }
                newBytes= new byte[nb_list.size()];
                int idx =0;
                for (byte b:nb_list){ newBytes[idx] = b;idx++; }

            }

            return new HexDataReply(newBytes, checksum );
        } catch (Exception e) {
            e.printStackTrace();
        }


        return new HexDataReply(new byte[0],"");
    }

    public byte[] getBytes() {
        return bytes;
    }

}
