/*
 * Bridges Android's USB host service to callers that work with device names and raw file
 * descriptors, with a native initialiser taking the application object. Devices are listed as flat
 * text descriptions, then a permission check by name may issue an asynchronous permission request.
 * Once permission is granted, opening the device stores its UsbDeviceConnection in a handle. That
 * handle is the only state shared by the later calls: the file-descriptor lookup reads it and the
 * close releases it. Each lookup queries UsbManager afresh, and all tracing goes through one
 * logging switch read once at class load.
 */
package com.digitalpersona.uareu.dpfpddusbhost;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DPFPDDUsbHost
extends Application
{
	/**
	 * Fixed once when the class loads, so changing the property later has no effect.
	 */
	private static final boolean doLogs = IsLogEnabled();

	/**
	 * A missing property makes parseInt receive null and throw, which lands in the catch, so
	 * tracing is off unless DPTRACE_ON parses to a non-zero integer: "1" or "-3" enable it, while
	 * "0" or "yes" do not.
	 */
	private static boolean IsLogEnabled()
	{
		boolean enabled;

		try
		{
			enabled = Integer.parseInt(System.getProperty("DPTRACE_ON")) != 0;
		}
		catch (Exception e)
		{
			enabled = false;
		}

		return enabled;
	}

	private static void DTRACE(String text)
	{
		if (doLogs)
		{
			Log.w("USBHost", text);
		}
	}

    public static native int DPFPDDUsbInit(Object hApplication);

    /**
     * Matches with endsWith, so a DeviceName carrying extra leading text still finds the device
     * whose name it ends with. A false return means a request was just sent through the
     * PendingIntent and its answer arrives later, so the caller must ask again. If nothing
     * matches, the method throws. The two Object arguments must really be a Context and a
     * PendingIntent, or the casts throw.
     */
    public static boolean DPFPDDUsbCheckAndRequestPermissions(Object hApplication, Object hPermIntent, String DeviceName) throws DPFPDDUsbException
    {
    	DTRACE("==> DPFPDDUsbCheckAndRequestPermissions(" + DeviceName + ")");
		Context     context;

		context  = (Context)hApplication;

		UsbManager           aUsbManager     = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice>
		                     deviceList      = aUsbManager.getDeviceList();
		Iterator<UsbDevice>  deviceIterator  = deviceList.values().iterator();
		UsbDevice            device          = null;

		while (deviceIterator.hasNext())
		{
			device = deviceIterator.next();
			if (DeviceName.endsWith(device.getDeviceName()))
			{
				boolean result;
				if (aUsbManager.hasPermission(device))
				{
					DTRACE("<== DPFPDDUsbCheckAndRequestPermissions --> true");
					result = true;
				}
				else
				{
					// The request is asynchronous, so the method reports false now rather than
					// waiting for the user's answer.
					aUsbManager.requestPermission(device, (PendingIntent)hPermIntent);
					DTRACE("<== DPFPDDUsbCheckAndRequestPermissions --> false");
					result = false;
				}
				return result;
			}
		}

		DTRACE("DPFPDDUsbCheckAndRequestPermissions: Device " + DeviceName + " not found");
		throw new DPFPDDUsbException(0x05BA001F);
    }

    /**
     * Builds one string per attached device from "key:value;" pairs, in this order: device fields,
     * then each interface, each followed by its endpoints. A device with one interface and two
     * endpoints thus yields one interface block and two endp blocks inside that device's string.
     */
    public static String[] DPFPDDUsbEnumDevices(Context context) throws DPFPDDUsbException
    {
    	DTRACE("==> DPFPDDUsbEnumDevices(" + context.getPackageName() + ")");
        UsbManager                   aUsbManager     = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice>   deviceList      = aUsbManager.getDeviceList();
        Iterator<UsbDevice>          deviceIterator  = deviceList.values().iterator();  
        UsbDevice                    device          = null;
        List<String>                 deviceInfoList  = new ArrayList<String>();
        StringBuilder                sb              = null;
        int                          idx             = 0;
        int                          ep              = 0;
        String                       strSerial       = "";
        UsbEndpoint                  usbEp           = null;
        UsbInterface                 usbInt          = null;
        char                         fieldSeparator  = ';';
      
        while (deviceIterator.hasNext())
        {
        	device = deviceIterator.next();
        	sb = new StringBuilder();
			sb.append("file:");
			sb.append(device.getDeviceName());
			sb.append(fieldSeparator);

			sb.append("vid:");                   
			sb.append(device.getVendorId());
			sb.append(fieldSeparator);
      
			sb.append("pid:");
			sb.append(device.getProductId());
			sb.append(fieldSeparator);

			// the revision field is always left empty
			sb.append("rev:");
			sb.append(fieldSeparator);
			
    		sb.append("serial:");
    		
			// A null serial leaves the value empty. A null manufacturer or product name is
			// appended by StringBuilder as the text "null".
			strSerial = device.getSerialNumber();
			if (strSerial != null)
			{
				sb.append(strSerial);
			}

			sb.append(fieldSeparator);

			sb.append("manufacturer:");
			sb.append(device.getManufacturerName());   
			sb.append(fieldSeparator);

			sb.append("product:");
			sb.append(device.getProductName());
			sb.append(fieldSeparator);

			sb.append("configval:");
			// Assumes at least one configuration; getConfiguration(0) throws on a device with
			// none.
			sb.append(device.getConfiguration(0).getId());
			sb.append(fieldSeparator);

			// Reports the full interface count even though null interfaces below are skipped, so
			// the number of interface blocks can be lower than this value.
			sb.append("interface_cnt:");
			sb.append(device.getInterfaceCount());
			sb.append(fieldSeparator);

			for (idx = 0; idx < device.getInterfaceCount(); idx++)
			{
				usbInt = device.getInterface(idx);
				if (usbInt != null)
				{
					sb.append("interface:");
					sb.append(idx);
					sb.append(fieldSeparator);
          
					sb.append("id:");
					sb.append(usbInt.getId());
					sb.append(fieldSeparator);

					sb.append("altsettings:");
					sb.append(usbInt.getAlternateSetting());
					sb.append(fieldSeparator);

					sb.append("class:");
					sb.append(usbInt.getInterfaceClass());
					sb.append(fieldSeparator);

					sb.append("subcl:");
					sb.append(usbInt.getInterfaceSubclass());
					sb.append(fieldSeparator);

					sb.append("proto:");
					sb.append(usbInt.getInterfaceProtocol());
					sb.append(fieldSeparator);

					sb.append("endp_cnt:");
					sb.append(usbInt.getEndpointCount());
					sb.append(fieldSeparator);

					for (ep = 0; ep < usbInt.getEndpointCount(); ep++)
					{
						usbEp = usbInt.getEndpoint(ep);
						if (usbEp != null)
						{
							sb.append("endp:");              
							sb.append(ep);
							sb.append(fieldSeparator);

							sb.append("addr:");              
							sb.append(usbEp.getAddress());
							sb.append(fieldSeparator);
              
							sb.append("attrs:");              
							sb.append(usbEp.getAttributes());
							sb.append(fieldSeparator);

							sb.append("interval:");
							sb.append(usbEp.getInterval());
							sb.append(fieldSeparator);

							sb.append("maxpacksize:");
							sb.append(usbEp.getMaxPacketSize());
							sb.append(fieldSeparator);
						}
					}
				}
			}
			
			DTRACE("Device found: " + sb.toString());
			          
			deviceInfoList.add(sb.toString());
        }
        
        // toArray fills the presized array and returns it, so strings and strings2 are the same
        // array. With no devices it has length zero.
        String[] strings = new String[deviceInfoList.size()];
        String[] strings2 = deviceInfoList.toArray(strings); 
        DTRACE("<== DPFPDDUsbEnumDevices()");
        
		return strings2;
    }

    /**
     * Unlike the permission check, this needs an exact name match, and permission must already be
     * granted. No match, no permission and a failed open all throw the same code.
     */
    public static DPFPDDUsbHandle DPFPDDUsbOpenDevice(Context hApplication, String DeviceName)  throws DPFPDDUsbException
    {
        Context                      context         = null;
        DPFPDDUsbHandle              usbHandle       = null;
        UsbDevice                    device          = null;
        boolean                      deviceFound     = false;

        DTRACE("==> DPFPDDUsbOpenDevice(" + DeviceName + ")");
        usbHandle = new DPFPDDUsbHandle();

        context = hApplication;
        UsbManager                   aUsbManager     = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice>   deviceList      = aUsbManager.getDeviceList();
        Iterator<UsbDevice>          deviceIterator  = deviceList.values().iterator();  
     
        while (deviceIterator.hasNext())
        {
          device = deviceIterator.next();

          if (DeviceName.equals(device.getDeviceName()))
          {
        	deviceFound = true;
        	DTRACE("Device found");
            if (!aUsbManager.hasPermission(device))
            {
            	DTRACE("DPFPDDUsbOpenDevice: Device " + DeviceName + " - no access right");
            	throw new DPFPDDUsbException(0x05BA001F);
            }
            break;
          }
        }
        
        if ( !deviceFound )
        {
        	DTRACE("DPFPDDUsbOpenDevice: Device " + DeviceName + " - no device");
        	throw new DPFPDDUsbException(0x05BA001F);
        }
        
        DTRACE("openDevice()");
        // openDevice returns null when the connection cannot be made, which the next check turns
        // into an exception instead of handing back an empty handle.
        usbHandle.hConn = aUsbManager.openDevice(device);
        if (usbHandle.hConn == null)
        {
        	DTRACE("openDevice() --> null");
        	throw new DPFPDDUsbException(0x05BA001F);
        }
        
        DTRACE("<== DPFPDDUsbOpenDevice() --> <handle>");
		return usbHandle;
    }

    /**
     * Nulling hConn after closing makes a second close a no-op. A null handle throws.
     */
    public static void DPFPDDUsbCloseDevice(DPFPDDUsbHandle hDevice)
    {
     	if (hDevice.hConn != null)
     	{
     		hDevice.hConn.close();
     		hDevice.hConn = null;
     	}
    }

    /**
     * Valid only between a successful open and the close; after close hConn is null and this call
     * throws.
     */
    public static int DPFPDDUsbGetFD(DPFPDDUsbHandle hDevice)
    {
    	return hDevice.hConn.getFileDescriptor();
    }
}
