/*
 * Registration screen: it checks the phone, verification code, email, password pair and terms
 * checkbox in that order. It then sends the MD5Util.MD5 value of the password with the other
 * fields to the getRegist endpoint through ApiHttpClient. When the reply's flag is "true", it
 * stores the account in the local t_user table and closes. A second button requests a verification
 * code and starts a Timer task that ticks once a second into a main-thread Handler, which counts
 * the disabled button down from 120 and re-enables it at the end. The shared message field is
 * reset before each request and filled from the server's JSON reply for the response handlers to
 * show.
 */
package com.ixsatec.hyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixsatec.hyapp.utils.ApiHttpClient;
import com.ixsatec.hyapp.utils.DBManager;
import com.ixsatec.hyapp.utils.DataTools;
import com.ixsatec.hyapp.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
    private EditText  text_sj,text_yzm,text_mm,text_qrmm,text_yx;
    private Button register,btn_get;
    private LinearLayout back;
    private TextView title,ydtk;
    /**
     * Form values captured by getRegist; psw is replaced by its MD5Util.MD5 value before sending,
     * so the copy later written to t_user is that value, not the typed text. message is shared by
     * both response handlers.
     */
    private String phone="",email="",psw="",repsw="",verifyCode="",flag="",message="";
    private CustomProgressDialog progressDialog;
    private Resources resources;
    private CheckBox checkBox;
    /**
     * Countdown tick counter: reset to 0 when a code is requested, incremented by MyTimerTask on
     * the timer thread and delivered to handler as msg.what.
     */
    private int i=0;
    /**
     * One Timer serves the activity's whole lifetime, created in onCreate and cancelled in
     * onDestroy; task holds the current countdown so a later request can cancel it.
     */
    private Timer timer=null;
    private TimerTask task=null;
    private void initialize(){
        register=(Button) this.findViewById(R.id.btn_ok);
        btn_get=(Button) this.findViewById(R.id.btn_get);
        text_yzm=(EditText) this.findViewById(R.id.text_yzm);
        text_sj=(EditText) this.findViewById(R.id.text_sj);
        text_mm=(EditText) this.findViewById(R.id.text_mm);
        text_qrmm=(EditText) this.findViewById(R.id.text_qrmm);
        text_yx=(EditText) this.findViewById(R.id.text_yx);
        title=(TextView) this.findViewById(R.id.title_name);
        ydtk=(TextView) this.findViewById(R.id.ydtk);
        back=(LinearLayout) this.findViewById(R.id.title_return);
        resources=getResources();
        checkBox=(CheckBox) this.findViewById(R.id.checkBox);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initialize();
        title.setText("用户注册");
        // The timer must exist before the code button is pressed, because getIdentifyCode
        // schedules onto it directly.
        timer=new Timer();
        // 设置返回监听
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        // 获取验证码
        btn_get.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hintKeyBoard();
                getIdentifyCode(mHandler_get);
            }
        });
        // 注册
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hintKeyBoard();
                getRegist(mHandler_re);
            }
        });
        //CheckBox选择事件
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton bv, boolean isChecked) {
            	checkBox.setChecked(isChecked);
            }
        });
        //阅读注册条款
        ydtk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("flag", "1");
                intent.setClass(RegisterActivity.this, ZctkActivity.class);
                startActivity(intent);
            }
        });
    }
    //注册保存
    private final AsyncHttpResponseHandler mHandler_re = new AsyncHttpResponseHandler() {
        // Reply handler for getRegist. The dialog is cancelled first so it closes even when the
        // body is not valid JSON or lacks flag or message; in that case the exception is only
        // printed and no toast appears.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressDialog.cancel();
                String res = new String(responseBody, "UTF-8");
                JSONObject jsonObjs = new JSONObject(res);
                flag = jsonObjs.getString("flag");
                message = jsonObjs.getString("message");
                if(flag.equals("true")){
                    //注册成功保存用户信息
                    DBManager db=new DBManager(RegisterActivity.this);
                    // Clears islogin on every user row before adding the new one, so no stored
                    // account stays marked as logged in; INSERT OR REPLACE overwrites a row that
                    // clashes on a unique key of the table.
                    db.updateOpera("UPDATE t_user SET islogin=? ", "0");
                    db.insertOpera("INSERT OR REPLACE INTO t_user (username,psw,mail) values (?,?,?)",phone,psw,email);
                    db.closeDB();
                    // finish() only ends the activity after this callback returns, so the server
                    // message below is shown on success as well as on a refused registration.
                    RegisterActivity.this.finish();
                }
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressDialog.cancel();
            // The shown text comes from DataTools mapping the HTTP status code; the response body
            // is not read.
            String ee = DataTools.getErrorMessage(statusCode);
            Toast.makeText(RegisterActivity.this, ee, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onFinish() {
            super.onFinish();
        }
    };
    //发送验证码
    private final AsyncHttpResponseHandler mHandler_get = new AsyncHttpResponseHandler() {
        // Code-request handler: onSuccess only stores the server's message, and onFinish, which
        // runs after success or failure, shows it when non-empty. After a failure message is still
        // the "" set by getIdentifyCode, so only the status error appears.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String res = new String(responseBody, "UTF-8");
                JSONObject jsonObjs = new JSONObject(res);
                message = jsonObjs.getString("message");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String ee = DataTools.getErrorMessage(statusCode);
            Toast.makeText(RegisterActivity.this, ee, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onFinish() {
            super.onFinish();
            if (!message.equals("")) {
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    ////////////////////////////////////////收取软键盘///////////////////////////////////////////////////
    private void hintKeyBoard() {//收软键盘
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果输入法处于活动状态 && 当前焦点view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 隐藏软键盘，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    /////////////////////////////////////////////////注册接口////////////////////////////////////////
    private void getRegist(AsyncHttpResponseHandler HandlerRe) {
        // 重置消息提示
        message = "";
        // Fields are read fresh on each press; the first failing check shows its toast and no
        // request is sent.
        phone=text_sj.getText().toString();
        email=text_yx.getText().toString();
        psw=text_mm.getText().toString();
        repsw=text_qrmm.getText().toString();
        verifyCode=text_yzm.getText().toString();
        if (phone == null || phone.equals("")) {
            Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else if(verifyCode == null || verifyCode.equals("")) {
            Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }else if(email == null || email.equals("") || !CheckIsEmail(email)){
			Toast.makeText(RegisterActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}else if(psw == null || !repsw.equals(psw) || psw.equals("")) {
            Toast.makeText(RegisterActivity.this, "请确认密码", Toast.LENGTH_SHORT).show();
            return;
        }else if(!checkBox.isChecked()){
        	Toast.makeText(RegisterActivity.this, "您需同意注册条款", Toast.LENGTH_SHORT).show();
        }else {
            // The progress dialog is created once and reused; mHandler_re cancels it when the
            // reply or a failure arrives.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createDialog(RegisterActivity.this);
                progressDialog.setMessage("");
            }
            progressDialog.show();
            // Hashing overwrites psw itself, so the value sent and the value later saved by
            // mHandler_re are both the MD5Util.MD5 result.
            psw = MD5Util.MD5(psw);
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            params.put("email", email);
            params.put("psw", psw);
            params.put("verifyCode", verifyCode);
            String loginurl = "getRegist";
            ApiHttpClient.get(loginurl, params, HandlerRe);
        }
    }
    /////////////////////////////////////////////////获取验证码////////////////////////////////////////
    private void getIdentifyCode(AsyncHttpResponseHandler HandlerGet) {
        // 重置消息提示
        message = "";
        phone=text_sj.getText().toString();
        // The phone must be exactly 11 characters long; the characters themselves are not checked
        // here.
        if (phone == null || phone.equals("") || phone.length()!=11) {
            Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
            return;
        }else {
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            String loginurl = "getIdentifyCode";
            ApiHttpClient.get(loginurl, params, HandlerGet);
            // The button is greyed and disabled as soon as the request is sent, whatever its
            // outcome; only the countdown reaching 120 enables it again.
            btn_get.setBackgroundColor(resources.getColor(R.color.text_gray));
            btn_get.setEnabled(false);
			 // A task still scheduled from before is cancelled so only one task increments i.
			 if(timer!=null&&task!=null){
				 task.cancel();
			 }
				i=0;
				task = new MyTimerTask ();
				// First tick after 1 ms, then every 1000 ms, so the button shows (119) almost at
				// once and reaches the end about two minutes later.
				timer.schedule(task, 1,1000 );
        }
    }
    /**
     * Runs on the main thread, so it may change btn_get for ticks posted from the timer thread.
     * Example: msg.what 30 shows (90); at 120 the label, enabled state and colour are restored,
     * and the task is cancelled and cleared.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
           int time=120-msg.what;
            btn_get.setText("("+time+")");
            if (msg.what == 120) {
                btn_get.setText("获取验证码");
                btn_get.setEnabled(true);
                btn_get.setBackgroundColor(resources.getColor(R.color.btn_bg));
                task.cancel();
                task=null;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no more ticks are posted to handler once the activity is
        // destroyed.
        timer.cancel();
    }
    //每秒计数一次，驱动验证码倒计时
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread; it only counts and posts, leaving every view change to
         * handler.
         */
        public void run() {
            i++;
            Message message = new Message();
            message.what = i;
            handler.sendMessage(message);
        }
    }

    //判断邮箱格式
	private static boolean CheckIsEmail(String strEmail) {
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}


}
