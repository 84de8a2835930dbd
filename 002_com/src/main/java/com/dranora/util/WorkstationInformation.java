package com.dranora.util;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSCommandException;
import com.pellarix.os.exception.OSNotImplementedException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Gather information about the workstation.
 * <p>Title: WorkstationInformation</p>
 * <p>Description: Allow to retrieve information about
 *                 the workstation.</p>
 */

public class WorkstationInformation {

    /**
     * Created on first query and reused until refresh() replaces it.
     */
    private static WorkstationInformation mWorkstationInformation;
    
    private String mDiskSerialNumber = "";
    private MACAddresses mMACAddress = new MACAddresses();

    private String mDisk;
    
    private WorkstationInformation() {
        // The disk queried for its serial number is the one holding the user directory.
        this(OS.getUserDir());
    }
    
    private WorkstationInformation(String disk) {
        mDisk = disk;
        // Each lookup failure leaves its field at the empty default. An OSNotImplementedException
        // from any of these calls skips everything after it.
        try {
            OS currentOS = OSFactory.getCurrentOS();
            try {
                mDiskSerialNumber = currentOS.getDiskSerialNumber(mDisk);
            } catch(OSCommandException osex) {
                // Disk serial number command failed or serial number not found.
            }
            try {
                Collection macAddresses = currentOS.getMACAddresses();
                Iterator itr = macAddresses.iterator();
                while(itr.hasNext()) {
                    mMACAddress.add((String)itr.next());
                }
            } catch(OSCommandException osex) {
                // MAC Address command failed or MAC address not found.
            }
       } catch(OSNotImplementedException onex) {
           // OS not implemented
       }
    }

    /**
     * Testing method
     * @param args String[]
     */
    public static final void main(String[] args) {
        
        try {
            System.out.println("Network infos");
            System.out.println("  Operating System:\t" + System.getProperty("os.name"));
            System.out.println("  Hostname:\t\t" + getHostname());
            System.out.println("  IP/Localhost:\t\t" + getIPAddress());
            System.out.println("  Serial Number:\t" + getDiskSerialNumber());
            System.out.println("  MAC Address:\t\t" + getMACAddresses());            
        } catch (Throwable t) {
            t.printStackTrace(); 
        }           
    } 
    
    private static WorkstationInformation getWorkstationInformation() {
        if(mWorkstationInformation == null) {
            mWorkstationInformation = new WorkstationInformation();
        }
        return mWorkstationInformation;
    }
          
    /**
     * This re-reads the disk serial and MAC addresses. Hostname and IP address are never cached
     * and are looked up on every call.
     */
    public static void refresh() {
        mWorkstationInformation = new WorkstationInformation();
    }

    /**
     * Method To Get The Hostname
     * @return The host name of the network IP Address of the desktop machine
     */
    public static String getHostname() {
        // This returns "" when the local host cannot be resolved.
        String hostname = "";
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        } catch (UnknownHostException ex) {
            // some sort of computer setup problem like no network connectivity
        }       
        return hostname;
    }
    
    /**
     * Method To Get The IpAddress
     * @return The IP Address of the Local Host
     */
    public static String getIPAddress() {
        String ipaddress = "";
        try {
            ipaddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ex) {
            // some sort of computer setup problem like no network connectivity
        }
        return ipaddress;
    }
    
    /**
     * Method to get the disk Serial Number.
     * @return The serial number of the disk identified by disk.
     */
    public static String getDiskSerialNumber() {
        return getWorkstationInformation().mDiskSerialNumber;
    }

    /**
     * @return Iterator over all MAC Addresses.
     */
    public static Iterator<String> getMACAddressesIterator() {
        return getWorkstationInformation().mMACAddress.iterator();
    }

    /**
     * @return The first MAC Address, or an empty string if there is none.
     */
    public static String getMACAddress() {
        return getWorkstationInformation().mMACAddress.getMACAddress();
    }

    /**
     * Method to get all MAC Addresses of the workstation.
     * @return The MAC Addresses, separated by ", ".
     */
    public static String getMACAddresses() {
        return getWorkstationInformation().mMACAddress.toString();
    }
    
    /**
     * Method to determine if the Host machine's name is the
     * same as that of the passed in parameter
     * 
     * @param string Name to be compared to the host name
     * @return True: If the passed in name is the same as 
     *               that of the name of the host machine.
     *         False: if the name is not the same
     */
    public static boolean containsHostname(String string) {
        // The comparison ignores case, and a null argument gives false.
        return getHostname().equalsIgnoreCase(string);
    }
    
    /**
     * Method to determine if the actual IP Address of the host 
     * machine is equal to a passed in IP Address.
     *   
     * @param string The IP Address to be compared
     * @return True: If the passed in name is the same as 
     *               that of the IP address of the host machine.
     *         False: if the IP Address is not the same 
     */
    public static boolean containsIPAddress(String string) {
        return getIPAddress().equalsIgnoreCase(string);
    }
    
    /**
     * Method to determine if the Host machine's disk serial
     * number is same as that of the passed in parameter.
     * 
     * @param string Serial number to be compared to the disk serial number.
     * @return True: If the passed in name is the same as 
     *               that of disk serial number of that host machine.
     *         False: If the serial number is not the same.
     */
    public static boolean containsDiskSerialNumber(String string) {
        return getDiskSerialNumber().equalsIgnoreCase(string);
    }
    
    /**
     * Method to check for the existence of the MAC Address.
     * @param string MAC Address to be compared
     * @return True: if the passed in MAC Address exists
     *               on the host machine.
     *         False: if passed in MAC Address does not exist.
     */
    public static boolean containsMACAddress(String string) {
        // Unlike the other contains methods, a MAC address match is exact and case-sensitive.
        return getWorkstationInformation().mMACAddress.contains(string);
    }
    
    /**
     * Keeps addresses in the order the OS reported them, duplicates included.
     */
    public static class MACAddresses {

        List<String> mMACList = new ArrayList<String> ();

        public MACAddresses() {
        }

        public void add(String macAddress) {
            mMACList.add(macAddress);
        }

        public boolean contains(String string) {
            return mMACList.contains(string);
        }

        /**
         * Returns the first address added, or "" when the list is empty.
         */
        public String getMACAddress() {
            String mac = "";
            if (!mMACList.isEmpty()) {
                mac = mMACList.get(0);
            }
            return mac;
        }

        public Iterator<String> iterator() {
            return mMACList.iterator();
        }

        public String toString() {
            StringBuilder elementsSB = new StringBuilder();
            Iterator<String> i = mMACList.iterator(); 

            while (i.hasNext()) { 
              // The separator goes only between entries, so an empty list yields "".
              if (elementsSB.length() > 0) {
                elementsSB.append(", ");
              }
              elementsSB.append(i.next());
            }

            return elementsSB.toString();            
        }
    }    
    
} // end of class WorkstationInformation
