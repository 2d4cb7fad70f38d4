/*
 * Tests the static helpers in SystemUtil, Common and Reflect against Robolectric shadows of the
 * package manager, activity manager, external storage state and system properties. Every lookup of
 * a missing item is checked to return a default (-1, empty string or null) instead of throwing.
 * Reflect is checked against a counter kept by the terminal's class, so results are compared with
 * a baseline.
 */
package com.meltatia.sdk;

import static com.meltatia.DeviceErrors.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.meltatia.sdk.common.Common;
import com.meltatia.sdk.common.Reflect;
import com.meltatia.sdk.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appInfoByPackage() throws Exception {
		PackageInfo cashier = new PackageInfo();
		cashier.packageName = "com.shop.cashier";
		cashier.versionCode = 17;
		cashier.versionName = "1.7";
		cashier.applicationInfo = new ApplicationInfo();
		cashier.applicationInfo.packageName = cashier.packageName;
		cashier.applicationInfo.nonLocalizedLabel = "Cashier";
		PackageManager pm = app.getPackageManager();
		// Installing the package through the shadow makes the version, label and icon lookups find
		// it.
		shadowOf(pm).installPackage(cashier);

		assertEquals(17, SystemUtil.getAPPVersionCodeFromAPP(app, "com.shop.cashier"));
		assertEquals("1.7", SystemUtil.getAPPVersionNameFromAPP(app, "com.shop.cashier"));
		assertEquals("Cashier", SystemUtil.getAPPNameByPackageName(app, "com.shop.cashier"));
		assertNotNull(SystemUtil.getApkIconByPackageName(app, "com.shop.cashier"));

		// An absent package gives -1, empty strings and a null icon, with no exception.
		assertEquals(-1, SystemUtil.getAPPVersionCodeFromAPP(app, "com.shop.absent"));
		assertEquals("", SystemUtil.getAPPVersionNameFromAPP(app, "com.shop.absent"));
		assertEquals("", SystemUtil.getAPPNameByPackageName(app, "com.shop.absent"));
		assertNull(SystemUtil.getApkIconByPackageName(app, "com.shop.absent"));

		// The app's own package is fetched, given version code 42 and installed again so
		// getVersionCode reads the new value.
		PackageInfo own = pm.getPackageInfo(app.getPackageName(), 0);
		own.versionCode = 42;
		shadowOf(pm).installPackage(own);
		assertEquals(42, SystemUtil.getVersionCode(app));
		assertTrue(SystemUtil.existAPP(app));
	}

	@Test
	public void logoSerialAndModelComeFromTheProperties() {
		// With no logo property set, none of the logo checks match.
		assertFalse(SystemUtil.isLogoCUP() || SystemUtil.isLogoAisino() || SystemUtil.isLogoMinsheng());
		ShadowSystemProperties.override("ro.wp.logo", "minsheng");
		assertTrue(SystemUtil.isLogoMinsheng());
		ShadowSystemProperties.override("wp.customer.serialno", "CSN-9");
		assertEquals("CSN-9", SystemUtil.getCustomSN());

		ShadowSystemProperties.override("ro.wp.product.model", "wizarhand_m0");
		assertTrue(SystemUtil.isModelM0());
		// The submodel is trimmed before matching, and once set it takes over from the product
		// model, so isModelM0 turns false even though the model still says m0.
		ShadowSystemProperties.override("ro.wp.product.submodel", " wizarpad_1 ");
		assertTrue(SystemUtil.isModelWizarpad());
		assertFalse(SystemUtil.isModelM0() || SystemUtil.isModelBrarovik() || SystemUtil.isModelQ1());
		ShadowSystemProperties.override("ro.wp.product.submodel", "brarovik 1");
		assertTrue(SystemUtil.isModelBrarovik());
		ShadowSystemProperties.override("ro.wp.product.submodel", "q1");
		assertTrue(SystemUtil.isModelQ1());
	}

	@Test
	public void tasksProcessesAndStorage() {
		ActivityManager am = app.getSystemService(ActivityManager.class);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.shop.cashier", "com.shop.cashier.Main");
		// Only the top activity's package of the running task is compared.
		shadowOf(am).setTasks(List.of(top));
		assertTrue(SystemUtil.isRunningForeground(app, "com.shop.cashier"));
		assertFalse(SystemUtil.isRunningForeground(app, "com.shop.other"));

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.shop.cashier", 4321, null);
		shadowOf(am).setProcesses(List.of(process));
		// The pid is passed as a string; an unknown pid or text that is not a number gives null.
		assertEquals("com.shop.cashier", SystemUtil.getPackageNameByPid("4321", am));
		assertNull(SystemUtil.getPackageNameByPid("1234", am));
		assertNull(SystemUtil.getPackageNameByPid("pid", am));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage makes both checks true, and removed storage makes both false.
		assertTrue(SystemUtil.innerSDCardExist() && SystemUtil.innerSDCardMounted());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(SystemUtil.innerSDCardExist() || SystemUtil.innerSDCardMounted());
	}

	@Test
	public void commonCalls() {
		// Milliseconds are turned into a count rounded up by 1000: 2500 / 1000 = 2.5 gives 3, and
		// 2000 gives exactly 2.
		assertEquals(3, Common.getTimes(2500));
		assertEquals(2, Common.getTimes(2000));
		assertTrue(Common.isInner(4, new int[] { 1, 4 }));
		assertFalse(Common.isInner(4, new int[0]));
		assertTrue(Common.isOpened(new int[] { 0, 1 }));
		assertFalse(Common.isOpened(new int[] { 0, 2 }));
		ShadowSystemProperties.override("ro.product.model", " wizarhand q1 ");
		// The model is trimmed, upper-cased and its space replaced by an underscore.
		assertEquals("WIZARHAND_Q1", Common.getModel());
	}

	@Test
	public void reflectInvokesTheTerminalsClass() throws Exception {
		Class<?>[] types = { int.class };
		// The beep counter is static, so a call with 0 gives the baseline and a call with 3 must
		// return it plus 3.
		int before = Reflect.invokeNativeMethod(true, "BeeperInterface", "beep", types, new Object[] { 0 });
		assertEquals(before + 3, Reflect.invokeNativeMethod(true, "BeeperInterface", "beep", types, new Object[] { 3 }));
		// With false as the first argument the call gives -1.
		assertEquals(-1, codeOf(() -> Reflect.invokeNativeMethod(false, "BeeperInterface", "beep", types, new Object[] { 3 })));
		// Here codeOf only checks that an unknown class or method raises DeviceException; the code
		// is not compared.
		codeOf(() -> Reflect.invokeNativeMethod(true, "ScaleInterface", "weigh", types, new Object[] { 3 }));
		codeOf(() -> Reflect.invokeNativeMethod(true, "BeeperInterface", "buzz", types, new Object[] { 3 }));
	}
}
