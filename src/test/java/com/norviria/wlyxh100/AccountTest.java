/*
 * Drives the login, binding, registration, code-scanning and password-reset screens through
 * Robolectric and checks what each one shows or starts. ServerStandIn holds the accounts, watches
 * and issued SMS codes the screens work with; tests set these up first and read them back
 * afterwards. Most checks wait for a toast text or for the next started activity instead of
 * asserting at once.
 */
package com.norviria.wlyxh100;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norviria.wlyxh100.activity.*;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.view.SetPwdDialog;
import com.norviria.wlyxh100.vo.UsedVO;
import com.zxing.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Log in, register with a watch, add a watch, scan its code, find the password; the refusals they rest on. */
public class AccountTest extends AppTestBase {
	/**
	 * PHONE is the user's number and SIM the watch's own number; the first registration refusal
	 * depends on the two being different.
	 */
	static final String PHONE = "13800000001", SIM = "13900000009", IMEI = "865432100000001";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T build(Class<T> c) {
		// setup runs the activity through create, start, post-create, resume and becoming visible,
		// so its views are ready to use.
		return Robolectric.buildActivity(c).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void toast(String msg) {
		waitFor(() -> ShadowToast.showedToast(msg));
	}

	/** The class of the next activity started, waited for. */
	static String started() {
		// A one-slot array lets the lambda hand the intent it found back out.
		Intent[] i = {null};
		waitFor(() -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return i[0].getComponent().getClassName();
	}

	/** An incoming SMS (a 3GPP SMS-DELIVER PDU, UCS-2 text) broadcast as Android does. */
	static void sms(String text) {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The last header byte is the body's byte count, two bytes per character here, so only
		// bodies up to 255 bytes fit in it.
		p.writeBytes(new byte[] {0, 4, 4, (byte) 0x81, 0x01, (byte) 0x96, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length});
		p.writeBytes(body);
		// The PDU goes into the pdus extra as an array of byte arrays, the shape an SMS receiver
		// reads.
		app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (Serializable) new Object[] {p.toByteArray()}));
		waitFor(() -> true);
	}

	static void signIn(String password) {
		LoginActivity l = build(LoginActivity.class);
		type(l, R.id.mobileText, PHONE);
		type(l, R.id.passwordText, password);
		click(l, R.id.loginBtn);
	}

	@Test
	public void logIn() {
		ServerStandIn.addAccount(PHONE, "abc123");
		LoginActivity l = build(LoginActivity.class);
		click(l, R.id.forget_pwd_text);
		// Each started() call takes one queued start, so each link is checked right after its own
		// click.
		assertEquals(FindPwdActivity.class.getName(), started());
		click(l, R.id.binding_text);
		assertEquals(BindingActivity.class.getName(), started());
		type(l, R.id.mobileText, PHONE);
		type(l, R.id.passwordText, "wrong1");
		click(l, R.id.loginBtn);
		toast("账号或密码错误");
		// A refused login leaves the screen open for another try.
		assertFalse(l.isFinishing());
		type(l, R.id.passwordText, "abc123");
		click(l, R.id.autologin_checkbox);
		click(l, R.id.loginBtn);
		assertEquals(HomeActivity.class.getName(), started());
		// The stored secret key must be the one the server issued to this account.
		assertEquals(ServerStandIn.account(PHONE).getString("secretKey"), Setting.getInstance(l).getUser().getSecret_key());
		LoginActivity next = build(LoginActivity.class);
		assertEquals(PHONE, text(next, R.id.mobileText));
		assertEquals("", text(next, R.id.passwordText)); // 记住密码 unticked
		assertTrue(((android.widget.CheckBox) next.findViewById(R.id.autologin_checkbox)).isChecked());
		// Leaving remember-password unticked only blanks the field on the next screen; the saved
		// login still keeps the password.
		assertEquals("abc123", Setting.getInstance(l).getLogin().getPassword());
	}

	@Test
	public void registerWithWatch() {
		// A bind code on the watch makes binding ask for a password before it moves on.
		ServerStandIn.watch(IMEI).put("bindcode", "654321");
		org.robolectric.android.controller.ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		click(login.get(), R.id.binding_text);
		BindingActivity b = follow(BindingActivity.class);
		type(b, R.id.device_imei_edit, IMEI);
		type(b, R.id.device_name_edit, "豆豆");
		type(b, R.id.device_sim, SIM);
		click(b, R.id.bindingdeviceBtn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SetPwdDialog);
		SetPwdDialog d = (SetPwdDialog) ShadowDialog.getLatestDialog();
		assertEquals("请为豆豆设置6位绑定密码", ((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
		// The password widget is a group whose first child is the editable box.
		EditText box = (EditText) ((android.view.ViewGroup) d.findViewById(R.id.edt_password)).getChildAt(0);
		box.setText("111111");
		d.findViewById(R.id.button_ok).performClick();
		// A wrong code is refused and the same dialog stays open, so the box can be typed into
		// again.
		toast("绑定密码错误，请重新输入");
		box.setText("654321");
		d.findViewById(R.id.button_ok).performClick();
		RegisterActivity r = follow(RegisterActivity.class);
		type(r, R.id.mobile_edit, PHONE);
		click(r, R.id.sendvalid_btn);
		// Sending a code starts a countdown on the button, which stays disabled while it runs.
		waitFor(() -> text(r, R.id.sendvalid_btn).endsWith("(59)"));
		assertFalse(r.findViewById(R.id.sendvalid_btn).isEnabled());
		String code = ServerStandIn.smsCode(PHONE);
		// The code has to be picked out of the surrounding SMS text and filled in automatically.
		sms("【儿童手表】您的验证码为" + code + "（5分钟内有效）");
		assertEquals(code, text(r, R.id.valid_edit));
		type(r, R.id.pwd_edit, "abc123");
		type(r, R.id.okpwd_edit, "abc123");
		click(r, R.id.submitBtn);
		toast("注册成功");
		// Registering closes both the register and binding screens, and the server records the
		// account, the watch owner and the watch number.
		assertTrue(r.isFinishing() && b.isFinishing());
		assertEquals("abc123", ServerStandIn.account(PHONE).getString("password"));
		assertEquals(PHONE, ServerStandIn.watch(IMEI).getString("owner"));
		assertEquals(SIM, ServerStandIn.watch(IMEI).getString("mobile"));
		// Pausing and resuming the login screen makes it reload the saved login.
		login.pause().resume(); // back on Login: the new account, password shown, logs in
		assertEquals(PHONE, text(login.get(), R.id.mobileText));
		assertEquals("abc123", text(login.get(), R.id.passwordText));
		click(login.get(), R.id.loginBtn);
		assertEquals(HomeActivity.class.getName(), started());
	}

	@Test
	public void registerRefusals() {
		BindingActivity b = build(BindingActivity.class);
		click(b, R.id.bindingdeviceBtn);
		toast("填上设备串号吧!");
		type(b, R.id.device_imei_edit, IMEI);
		click(b, R.id.bindingdeviceBtn);
		toast("给设备起个名字吧!");
		type(b, R.id.device_name_edit, "豆豆");
		click(b, R.id.bindingdeviceBtn);
		toast("填上手表的sim号!");
		type(b, R.id.device_sim, SIM);
		// Without a bind code, binding goes straight to registration with no password dialog.
		click(b, R.id.bindingdeviceBtn); // no bind code: straight on
		RegisterActivity r = follow(RegisterActivity.class);
		// Each row is mobile, code, password, confirmation and the toast expected; each row makes
		// one more field valid than the row before, so it reaches the next refusal.
		String[][] steps = {{SIM, "", "", "", "请您填写当前手机号码，而不是手表中手机号码！"}, {"1380000", "", "", "", "填写正确格式的手机号码"},
				{PHONE, "", "", "", "验证码必须填写"}, {PHONE, "1", "abc", "abc", "请输入6-20位的密码!"},
				{PHONE, "1", "abc123", "abc124", "两次密码输入不相同"}};
		for (String[] s : steps) {
			type(r, R.id.mobile_edit, s[0]);
			type(r, R.id.valid_edit, s[1]);
			type(r, R.id.pwd_edit, s[2]);
			type(r, R.id.okpwd_edit, s[3]);
			click(r, R.id.submitBtn);
			toast(s[4]);
		}
		type(r, R.id.mobile_edit, "1380000");
		// An incomplete number keeps the send-code button disabled.
		assertFalse(r.findViewById(R.id.sendvalid_btn).isEnabled());
		type(r, R.id.mobile_edit, PHONE);
		click(r, R.id.sendvalid_btn);
		waitFor(() -> ServerStandIn.smsCode(PHONE) != null);
		// Whatever code was issued, this picks a different one: 000001 if it was 000000, otherwise
		// 000000.
		type(r, R.id.valid_edit, ServerStandIn.smsCode(PHONE).equals("000000") ? "000001" : "000000");
		// The password box still holds abc123 from the last table row, so with this confirmation
		// only the code is wrong.
		type(r, R.id.okpwd_edit, "abc123");
		click(r, R.id.submitBtn);
		toast("验证码错误");
		// A wrong code must leave no account on the server and nothing saved as the login account.
		assertNull(ServerStandIn.account(PHONE));
		assertFalse(r.isFinishing());
		assertEquals("", Setting.getInstance(r).getLogin().getAccount());
	}

	@Test
	public void addWatch() {
		ServerStandIn.addAccount(PHONE, "abc123");
		signIn("abc123");
		HomeActivity h = follow(HomeActivity.class);
		ListView list = h.findViewById(R.id.content);
		// A new account with no watches shows a single row, the one that adds a watch.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0); // the add row
		BindingActivity b = follow(BindingActivity.class);
		// Opened from the home list, binding is in add mode, as the button label shows.
		assertEquals("完成", text(b, R.id.bindingdeviceBtn));
		type(b, R.id.device_imei_edit, IMEI);
		type(b, R.id.device_name_edit, "豆豆");
		type(b, R.id.device_sim, SIM);
		click(b, R.id.bindingdeviceBtn);
		// When signed in, binding completes at once instead of going on to registration.
		toast("绑定成功");
		assertTrue(b.isFinishing());
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The new watch comes first, ahead of the add row.
		assertEquals("豆豆", ((UsedVO) list.getAdapter().getItem(0)).getName());
		assertEquals(PHONE, ServerStandIn.watch(IMEI).getString("owner"));
	}

	@Test
	public void scanCode() {
		BindingActivity b = build(BindingActivity.class);
		click(b, R.id.search_device_btn);
		Intent scan = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan result is fed in three forms in turn: a bare imei, a JSON object carrying
		// device_imei, and an empty string.
		shadowOf(b).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", IMEI));
		assertEquals(IMEI, text(b, R.id.device_imei_edit));
		shadowOf(b).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", "{\"device_version\":\"XH100\",\"device_imei\":\"865432100000002\"}"));
		assertEquals("865432100000002", text(b, R.id.device_imei_edit));
		// An empty result is refused with a toast, and the field keeps the previous imei.
		shadowOf(b).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", ""));
		toast("无法识别内容");
		assertEquals("865432100000002", text(b, R.id.device_imei_edit));
	}

	@Test
	public void findPassword() {
		ServerStandIn.addAccount(PHONE, "old111");
		click(build(LoginActivity.class), R.id.forget_pwd_text);
		FindPwdActivity f = follow(FindPwdActivity.class);
		type(f, R.id.edt_phone, "1380000");
		click(f, R.id.btn_send);
		toast("请输入正确的手机号码");
		// A badly formed number is refused before any code is issued.
		assertNull(ServerStandIn.smsCode(PHONE));
		type(f, R.id.edt_phone, PHONE);
		click(f, R.id.btn_send);
		toast("验证码已发送");
		String code = ServerStandIn.smsCode(PHONE);
		sms("Hello there");
		// A message without a code leaves the field empty.
		assertEquals("", text(f, R.id.edt_captcha));
		sms("您的验证码为" + code + "（请勿泄露）");
		assertEquals(code, text(f, R.id.edt_captcha));
		type(f, R.id.edt_pwd1, "new222");
		type(f, R.id.edt_pwd2, "new222");
		click(f, R.id.btn_reset);
		toast("密码已重置");
		// Resetting returns to the login screen, where the new password then works.
		assertEquals(LoginActivity.class.getName(), started());
		assertTrue(f.isFinishing());
		signIn("new222");
		assertEquals(HomeActivity.class.getName(), started());
	}

	@Test
	public void findPasswordRefusals() {
		ServerStandIn.addAccount(PHONE, "old111");
		FindPwdActivity f = build(FindPwdActivity.class);
		type(f, R.id.edt_phone, "13800000002");
		click(f, R.id.btn_send);
		// Sending a code to an unregistered number is refused.
		toast("该手机号未注册");
		type(f, R.id.edt_phone, PHONE);
		click(f, R.id.btn_reset);
		// Reset checks the passwords before the code: with an empty password and then a mismatch,
		// no code has been sent yet.
		toast("请输入密码");
		type(f, R.id.edt_pwd1, "new222");
		type(f, R.id.edt_pwd2, "new223");
		click(f, R.id.btn_reset);
		toast("两次输入的密码不一致");
		click(f, R.id.btn_send);
		waitFor(() -> ServerStandIn.smsCode(PHONE) != null);
		type(f, R.id.edt_pwd2, "new222");
		// The same choice as in registerRefusals, so the typed code is always wrong.
		type(f, R.id.edt_captcha, ServerStandIn.smsCode(PHONE).equals("000000") ? "000001" : "000000");
		click(f, R.id.btn_reset);
		toast("验证码错误");
		// A refused reset keeps the old password and leaves the screen open.
		assertEquals("old111", ServerStandIn.account(PHONE).getString("password"));
		assertFalse(f.isFinishing());
	}

	@Test
	public void resultBranches() {
		LoginActivity a = build(LoginActivity.class);
		ResultUtil r = ResultUtil.getInstance();
		// A null response counts as a network failure.
		assertFalse(r.checkResult(null, a));
		assertTrue(ShadowToast.showedToast("服务器连接失败,请确认您的网络连接是否正常!"));
		assertTrue(r.checkResult("{\"result\":\"success\",\"msg\":\"好\"}", a));
		assertTrue(ShadowToast.showedToast("好"));
		// The result word is matched regardless of case, and passing false suppresses the toast.
		assertTrue(r.checkResult("{\"result\":\"SUCCESS\",\"msg\":\"静\"}", a, false));
		assertFalse(ShadowToast.showedToast("静"));
		assertFalse(r.checkResult("{\"result\":\"fail\",\"msg\":\"错\"}", a));
		assertTrue(ShadowToast.showedToast("错"));
		// isBacklogin turns even a success into false and shows the message in an alert that has a
		// negative button.
		assertFalse(r.checkResult("{\"result\":\"success\",\"msg\":\"别处\",\"isBacklogin\":true}", a));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("别处", shadowOf(d).getMessage().toString());
		assertTrue(d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length() > 0);
		// Given as the string true with this message, the alert has no negative button, and its
		// positive button leads back to login and finishes the current screen.
		assertFalse(r.checkResult("{\"result\":\"fail\",\"msg\":\"登录已失效,请重新登录\",\"isBacklogin\":\"true\"}", a));
		AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, d2.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length());
		d2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started());
		assertTrue(a.isFinishing());
	}
}
