/*
 * Decides whether the device's current Wi-Fi IPv4 address lies outside four fixed CIDR blocks.
 * getWiFiAddress turns the connection's integer address into dotted text, isInRange tests that
 * text against one block with SubnetUtils, isInUNCSetupRange ORs the four blocks, and isValidIP
 * negates the result.
 */
package comp523.androidbeaconsattendance;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.apache.commons.net.util.SubnetUtils;

public class NetworkLookup {
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private int ipAddress;
    private String ipString;

    public boolean isValidIP(WifiManager wifimanager){
        return !isInUNCSetupRange(this.getWiFiAddress(wifimanager));
    }

    //get the current IP address by connected WiFI point
    public String getWiFiAddress(WifiManager wifimanager){
        wifiInfo = wifimanager.getConnectionInfo();
        ipAddress = wifiInfo.getIpAddress();
        ipString = String.format("%d.%d.%d.%d",(ipAddress & 0xff), (ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
        return ipString;
    }

    //check if target address is within the accepted address range
    public boolean isInRange(String addressRange, String targetAddress){
        SubnetUtils utils = new SubnetUtils(addressRange);
        SubnetUtils.SubnetInfo info = utils.getInfo();
        int targetAddressInInt = info.asInteger(targetAddress);
        int lowAddress = info.asInteger(info.getLowAddress());
        int highAddress = info.asInteger(info.getHighAddress());

        return lowAddress <= targetAddressInInt && targetAddressInInt <= highAddress;
    }

    //check if current IP address is in accepted setup range
    public boolean isInUNCSetupRange(String ipAddress){
        boolean isInRange;
        isInRange = isInRange("172.18.8.0/21", ipAddress)
                || isInRange("172.18.24.0/22", ipAddress)
                || isInRange("172.18.32.0/20", ipAddress)
                || isInRange("172.18.20.0/20", ipAddress);

        Log.d("MyTag", ipAddress + " isInUNCSetupRange: " + isInRange);

        return isInRange;

    }
}
