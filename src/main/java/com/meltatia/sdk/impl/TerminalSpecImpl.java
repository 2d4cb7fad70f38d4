/*
 * Reports terminal identity values to callers of TerminalSpec. Most values come from Android Build
 * fields, system properties or fixed strings. getUniqueCode and getFLashID use the hardware
 * security module through HSMInterface. Each opens the module only when it is not already open,
 * and closes it afterward only in that case, so a session opened elsewhere stays open.
 * getUniqueCode also queries a content provider using the Context given to the constructor.
 */
package com.meltatia.sdk.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.meltatia.TerminalSpec;
import com.meltatia.jniinterface.HSMInterface;
import com.meltatia.sdk.common.SystemProperties;
import com.meltatia.sdk.util.ByteConvertStringUtil;
import com.meltatia.sdk.util.Debug;
import com.meltatia.sdk.util.SystemUtil;

/**
 * @Project TerminalSpecImpl
 * @Description 获取的终端信息
 */
public class TerminalSpecImpl implements TerminalSpec {

	private static final String	TAG			= TerminalSpec.class.getSimpleName();
	private Context				mContext	= null;

	public TerminalSpecImpl(Context context) {
		// The context may be null; getUniqueCode then skips the provider lookup and, unless the
		// custom-SN branch applies, returns null.
		mContext = context;
	}

	/**
	 * @Description 获取生产厂商
	 */
	@Override
	public String getManufacturer() {
		return "braroVik";
	}

	/**
	 * @Description 获取型号
	 */
	@Override
	public String getModel() {
		Debug.debug("<<<<< TerminalSpecImpl getModel");
		String model = SystemProperties.getSystemPropertie("ro.product.model");
		// Trimming before replacing means outer spaces are dropped, not turned into underscores: "
		// ab c " becomes "AB_C".
		model = model.trim();
		model = model.replace(" ", "_");
		model = model.toUpperCase();
		Debug.debug(" TerminalSpecImpl getModel >>>>>");
		return model;
	}

	/**
	 * @Description 获取操作系统版本
	 */
	@Override
	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * @Description 获取API 版本
	 */
	@Override
	public String getAPILevel() {
		return "1.0";
	}

	/**
	 * @Description 获取唯一序列号
	 */
	@Override
	public String getSerialNumber() {
		Debug.debug("<<<<< TerminalSpecImpl getSerialNumber");
		String serial = null;
		if (SystemUtil.isLogoAisino())
			serial = SystemUtil.getCustomSN();
		else {
			serial = android.os.Build.SERIAL;
			Debug.debug("TerminalSpecImpl getSerialNumber >>>>>");
		}
		return serial;
	}

	/**
	 * 获取终端唯一标识码，格式为：设备号 + 机器的序列号
	 * 
	 * @return 成功返回唯一标识码串表示
	 */
	@Override
	public String getUniqueCode() {
		Debug.debug("<<<<<TerminalSpecImpl getUniqueCode");
		// Remembering the prior state lets the finally block close only a session this method
		// opened.
		boolean isOpen = HSMInterface.isOpened();
		boolean isKeyExist;
		try {
			if (!isOpen)
				HSMInterface.open();
			isKeyExist = HSMInterface.isKeyExist(0, 0);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			// The finally block still runs before this return, so a module opened here is closed.
			return null;
		} finally {
			if (!isOpen)
				HSMInterface.close();
		}
		// Without key (0, 0) no identifier is built, whatever serial is available.
		if (!isKeyExist)
			return null;

		String id = null;
		if (SystemUtil.isLogoAisino())// 若为定制机型，则获取定制SN号
		{
			id = "00001404" + SystemUtil.getCustomSN();
		} else if (mContext != null) {
			String sn = null;
			Cursor c = null;
			try {
				Uri uri = Uri.parse("content://com.meltatia.terminal.provider/query");
				ContentResolver resolver = mContext.getContentResolver();
				c = resolver.query(uri, new String[] { "sn" }, "packageName=?", new String[] { mContext.getPackageName() }, null);
				if (null != c && c.moveToNext()) {
					sn = c.getString(0); // 获取SN列的值
					Log.d(TAG, String.format("find SN : %s", sn));
				}
			} catch (Exception e) {
				Log.e(TAG, "find sn failed:" + e.getMessage());
			} finally {
				if (null != c)
					c.close();
			}
			// If the provider yields no row or throws, sn stays null and Build.SERIAL is used
			// instead.
			id = "00001604" + (null == sn ? Build.SERIAL : sn);
		}
		Debug.debug(" TerminalSpecImpl getUniqueCode>>>>>");
		return id;
	}

	/**
	 * 获取NAND ID
	 * 
	 * @return 16进制字符串
	 */
	@Override
	public String getFLashID() {
		Debug.debug("<<<<<TerminalSpecImpl getFLashID");
		String flashID = null;
		byte[] flashid = new byte[32];
		int res = 0;
		// Set only when this method opened the module, so only then is it closed in finally.
		boolean isNeedCloseHardwareSecurityModule = false;
		try {
			if (HSMInterface.isOpened() == false) {
				res = HSMInterface.open();
				isNeedCloseHardwareSecurityModule = true;
			}

			// When the module was already open, res keeps its initial 0 and the read still
			// proceeds.
			if (res >= 0) {
				res = HSMInterface.getFlashID(flashid);
				// A positive result is taken as the count of bytes filled in the 32-byte buffer;
				// only that many are copied before hex conversion, and zero or negative leaves the
				// result null.
				if (res > 0) {
					byte[] reflashid = new byte[res];
					System.arraycopy(flashid, 0, reflashid, 0, res);
					flashID = ByteConvertStringUtil.bytesToHexString(reflashid, true);
					Log.d(TAG, "flashID = " + flashID);
				}
			} else
				Log.e(TAG, "Open Hardware Security Moudle failed!");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.e(TAG, "getFlashID method that does not exist in system!");
		} finally {
			if (isNeedCloseHardwareSecurityModule)
				HSMInterface.close();
		}

		Debug.debug(" TerminalSpecImpl getFLashID>>>>>");
		return flashID;
	}

	/**
	 * @Description 获取硬件版本
	 */
	@Override
	public String getHardwareVersion() {
		return "1.0";
	}

	/**
	 * @Description 获取模块版本
	 */
	@Override
	public String getModuleVersion() {
		return null;
	}
}
