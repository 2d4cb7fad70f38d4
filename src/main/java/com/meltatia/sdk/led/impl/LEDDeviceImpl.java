package com.meltatia.sdk.led.impl;

import com.meltatia.DeviceException;
import com.meltatia.jniinterface.LEDInterface;
import com.meltatia.led.LEDDevice;
import com.meltatia.sdk.impl.AbstractDevice;
import com.meltatia.sdk.util.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * @Project LEDDeviceImpl
 * @Description led等控制接口
 */
public class LEDDeviceImpl extends AbstractDevice implements LEDDevice {

	/** LED 1-4灯  **/
	public static final int				LED_INDEX_0	= 0;
	public static final int				LED_INDEX_1	= 1;
	public static final int				LED_INDEX_2	= 2;
	public static final int				LED_INDEX_3	= 3;
	/**
	 * Static and shared by every instance, keyed by logical ID. The native LED interface is opened
	 * when the first ID is added and closed when the last one is removed.
	 */
	public static Map<Integer, Integer>	openedDevice	= new HashMap<Integer, Integer>();
	private static LEDDevice			instance		= null;

	protected LEDDeviceImpl() {}

	/**
	 * @Description 以单例模式获取想要的类对象
	 * @return 返回LEDDeviceImpl
	 */
	public static LEDDevice getInstance() {
		if (instance == null) {
			instance = new LEDDeviceImpl();
		}
		return instance;
	}

	/**
	 * @Description 打开LED灯
	 * @throws DeviceException
	 */
	@Override
	public void open() throws DeviceException {
		open(0);
	}

	/**
	 * @Description 关闭LED灯
	 * @throws DeviceException
	 */
	@Override
	public synchronized void close() throws DeviceException {
		Debug.debug("<<<<<led close");
		this.checkNotOpened();
		// cancelBlink clears isWaiting, which the blink thread checks before each on and off step,
		// so a pending asynchronous blink stops early.
		if (isWaiting)
			cancelBlink();
		// Blocks until the running blink, synchronous or asynchronous, calls notifyAll on object
		// when it finishes. isRun is read under object's lock, where the blink clears it.
		synchronized (object) {
			if (isRun) {
				try {
					object.wait();
				} catch (InterruptedException e) {
					throw new DeviceException("opertation(wait) is interrupted!");
				}
			}
		}
		this.turnOffIfOn();
		isOpened = false;
		isRun = false;
		isWaiting = false;
		// The native close runs only after every logical ID has been released.
		openedDevice.remove(currentID);
		if (openedDevice.size() <= 0) {
			int res = LEDInterface.close();
			if (res < 0)
				this.throwsExceptionByErrorResult(res);
		}
		Debug.debug("led close>>>>>");

	}

	/**
	 * @Description 取消请求（取消闪烁）
	 * @throws DeviceException
	 */
	@Override
	public void cancelRequest() throws DeviceException {
		this.cancelBlink();
	}

	/**
	 * @Description 以LED灯的ID为参数，打开LED灯
	 * @param logicId LED灯ID
	 * @throws DeviceException
	 */
	@Override
	public void open(int logicId) throws DeviceException {
		Debug.debug("<<<<<led open :" + logicId);
		// Only IDs 0 to 3 are accepted. Any other ID raises DeviceException(-7), the same code
		// checkColor uses.
		if (logicId != LED_INDEX_0 && logicId != LED_INDEX_1 && logicId != LED_INDEX_2 && logicId != LED_INDEX_3) {
			throw new DeviceException(-7);
		}
		this.checkOpened();
		// The native open runs only for the first ID opened across all instances.
		if (openedDevice.size() == 0) {
			int res = LEDInterface.open();
			if (res < 0)
				this.throwsExceptionByErrorResult(res);
		}
		// Opening an ID that is already in the map raises DeviceException(-1).
		if (openedDevice.get(logicId) != null) {
			throw new DeviceException(-1);
		}
		this.isOpened = true;
		this.currentID = logicId;
		openedDevice.put(logicId, logicId);
		Debug.debug("led open>>>>>");
	}

	/**
	 * @Description 获取LED灯ID
	 * @return logicId 返回LED灯ID
	 * @throws DeviceException
	 */
	@Override
	public int getLogicalID() throws DeviceException {
		Debug.debug("<<<<<led getLogicalID");
		this.checkNotOpened();
		this.checkPending();
		Debug.debug("led getLogicalID>>>>>");
		return currentID;
	}

	/**
	 * @Description 指定LED灯类型(color) ,以及闪烁频率进行闪烁灯
	 * @param color LED灯颜色
	 * @param delayTurnOn 开灯时间,单位ms
	 * @param delayTurnOff  关灯时间,单位ms
	 * @param counts 闪烁次数
	 * @throws DeviceException
	 */
	@Override
	public synchronized void startBlink(byte color, long delayTurnOn, long delayTurnOff, int counts) throws DeviceException {
		Debug.debug("<<<<<led startBlink");
		checkNotOpened();
		checkPending();
		checkColor(color);
		checkLongLessFrom0(delayTurnOn);
		checkLongLessFrom0(delayTurnOff);
		checkLongLessFrom0(counts);
		// Both flags are set before the thread starts, so close and cancelBlink see the blink as
		// active at once.
		isRun = true;
		isWaiting = true;
		new BlinkThread(color, delayTurnOn, delayTurnOff, counts).start();
		Debug.debug("led startBlink>>>>>");
	}

	/**
	 * @Description 采用默认LED灯类型闪烁灯
	 * @param delayTurnOn 开灯时间,单位ms
	 * @param delayTurnOff 关灯时间,单位ms
	 * @param counts 闪烁次数
	 * @throws DeviceException
	 */
	@Override
	public synchronized void startBlink(long delayTurnOn, long delayTurnOff, int counts) throws DeviceException {
		// 0x10 is 16, one of the colors checkColor accepts.
		startBlink((byte) 0x10, delayTurnOn, delayTurnOff, counts);
	}

	/**
	 * @Description 采用默认LED灯类型，开关为指定时间
	 * @param delayTurnOn 开灯时间,单位ms
	 * @param delayTurnOff 关灯时间,单位ms
	 * @throws DeviceException
	 */
	@Override
	public void startBlink(long delayTurnOn, long delayTurnOff) throws DeviceException {
		// Integer.MAX_VALUE cycles means the LED blinks until cancelled. At 500 ms on and 500 ms
		// off that is about 68 years.
		startBlink((byte) 0x10, delayTurnOn, delayTurnOff, Integer.MAX_VALUE);
	}

	/**
	 * @Description 取消器件闪烁
	 * @throws DeviceException
	 */
	@Override
	public void cancelBlink() throws DeviceException {
		Debug.debug("<<<<<led cancelBlink");
		this.checkNotOpened();
		this.checkNotRun();
		this.checkNotWaiting();
		isWaiting = false;
		Debug.debug("led cancelBlink>>>>>");
	}

	/**
	 * @Description 按照所给时间闪烁设备,缺省颜色
	 * @param delayTurnOn 开灯时间,单位ms
	 * @param delayTurnOff 关灯时间，单位ms
	 * @param counts 闪烁次数
	 * @throws DeviceException
	 */
	@Override
	public void blink(long delayTurnOn, long delayTurnOff, int counts) throws DeviceException {
		blink((byte) 0x10, delayTurnOn, delayTurnOff, counts);
	}

	/**
	 * @Description 以指定颜色同步闪烁
	 * @param color 指定颜色
	 * @param delayTurnOn 开灯时间,单位ms
	 * @param delayTurnOff 关灯时间,单位ms
	 * @param counts 闪烁次数
	 * @throws DeviceException
	 */
	@Override
	public void blink(byte color, long delayTurnOn, long delayTurnOff, int counts) throws DeviceException {
		Debug.debug("<<<<<led blink");
		// Only the checks and the isRun flag are set under this lock. The blink runs outside it,
		// so the synchronized close can enter and wait on object.
		synchronized (this) {
			this.checkNotOpened();
			this.checkPending();
			this.checkColor(color);
			this.checkLongLessFrom0(delayTurnOn);
			this.checkLongLessFrom0(delayTurnOff);
			this.checkLongLessFrom0(counts);
			this.isRun = true;
		}
		blinkForSynBody(color, delayTurnOn, delayTurnOff, counts);
		// Wakes close waiting in the isRun branch, and clears isRun under the same lock.
		synchronized (object) {
			object.notifyAll();
			this.isRun = false;
		}
		Debug.debug("led blink>>>>>");

	}

	/**
	 * @Description 返回LED灯状态,开/关
	 * @return status 返回LED灯状态码
	 * @throws DeviceException
	 */
	@Override
	public int getStatus() throws DeviceException {
		Debug.debug("<<<<<led getStatus");
		this.checkNotOpened();
		this.checkPending();
		// A native result of 0 maps to 0, a positive result maps to 1, and a negative result
		// throws.
		int status = 1;
		int res = LEDInterface.getStatus(currentID);
		if (res < 0)
			this.throwsExceptionByErrorResult(res);
		else if (res == 0)
			status = 0;
		else
			status = 1;
		Debug.debug("led getStatus>>>>>");
		return status;
	}

	/**
	 * @Description 开灯,亮
	 * @throws DeviceException
	 */
	@Override
	public void turnOn() throws DeviceException {
		Debug.debug("<<<<<led turnOn");
		this.checkNotOpened();
		this.checkPending();
		turnOnWithoutCheck();
		Debug.debug("led turnOn>>>>>");
	}

	/**
	 * @Description 关灯,灭
	 * @throws DeviceException
	 */
	@Override
	public void turnOff() throws DeviceException {
		Debug.debug("<<<<<led turnOff");
		this.checkNotOpened();
		this.checkPending();
		turnOffWithoutCheck();
		Debug.debug("led turnOff>>>>>");
	}

	/**
	 * @Description 异步闪烁主体
	 * @param color 闪烁颜色
	 * @param delayTurnOn 开灯时间
	 * @param delayTurnOff 关灯时间
	 * @param counts 闪烁次数
	 */
	private void blinkForAsynBody(byte color, long delayTurnOn, long delayTurnOff, int counts) {
		Debug.debug("<<<<<led blinkForAsynBody");
		for (int i = 0; i < counts; i++) {
			try {
				// checkNotWaiting throws once isWaiting is cleared. The catch below then ends the
				// loop, and a cancel after turnOn can leave the LED lit until close calls
				// turnOffIfOn.
				checkNotWaiting();
				turnOnWithoutCheck();
				sleep(delayTurnOn);
				checkNotWaiting();
				turnOffWithoutCheck();
				sleep(delayTurnOff);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		Debug.debug("led blinkForAsynBody>>>>>");
	}

	/**
	 * @Description 同步闪烁
	 * @param color 颜色
	 * @param delayTurnOn 开灯时间
	 * @param delayTurnOff 关灯时间
	 * @param counts 闪烁次数
	 */
	private void blinkForSynBody(byte color, long delayTurnOn, long delayTurnOff, int counts) {
		Debug.debug("<<<<<led blinkForSynBody");
		// This synchronous loop has no cancel checks. It ends only after counts cycles or on an
		// error.
		for (int i = 0; i < counts; i++) {
			try {
				turnOnWithoutCheck();
				sleep(delayTurnOn);
				turnOffWithoutCheck();
				sleep(delayTurnOff);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		Debug.debug("led blinkForSynBody>>>>>");

	}

	/**
	 * @Description 若灯亮则关灯
	 * @throws DeviceException
	 */
	private void turnOffIfOn() throws DeviceException {
		if (this.getStatus() == 1)
			this.turnOff();
	}

	/**
	 * @Description 使灯亮
	 * @throws DeviceException
	 */
	private void turnOnWithoutCheck() throws DeviceException {
		int res = LEDInterface.turnOn(currentID);
		if (res < 0)
			this.throwsExceptionByErrorResult(res);
	}

	/**
	 * @Description 使灯灭
	 * @throws DeviceException
	 */
	private void turnOffWithoutCheck() throws DeviceException {
		int res = LEDInterface.turnOff(currentID);
		if (res < 0)
			this.throwsExceptionByErrorResult(res);
	}

	/**
	 * @Description 检查灯的颜色
	 * @throws DeviceException
	 */
	private void checkColor(byte color) throws DeviceException {
		// Only the single-bit values 1, 2, 4, 8 and 16 are valid colors.
		if (color != 8 && color != 4 && color != 1 && color != 16 && color != 2)
			throw new DeviceException(-7);
	}
	/**
	 * @Project LEDDeviceImpl
	 * @Description 创建闪烁线程
	 */
	private class BlinkThread extends Thread {

		private byte	color;
		private int		counts;
		private long	delayTurnOn, delayTurnOff;

		public BlinkThread(byte color, long delayTurnOn, long delayTurnOff, int counts) {
			this.color = color;
			this.counts = counts;
			this.delayTurnOn = delayTurnOn;
			this.delayTurnOff = delayTurnOff;
		}

		/**
		 * @Description 调用闪烁线程
		 */
		@Override
		public void run() {
			blinkForAsynBody(color, delayTurnOn, delayTurnOff, counts);
			// Clears both flags and wakes any close waiting on object.
			synchronized (object) {
				object.notifyAll();
				isWaiting = false;
				isRun = false;
			}
		}
	}
}
