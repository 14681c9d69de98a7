/*
 * Reports whether the device has an active, available and connected network. It shows a toast when
 * no usable network is found.
 */
package com.example.jpushdemo.com.guanggu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Note_Intent {
    private Context context;
    public Note_Intent(Context context) {
        this.context=context;
    }
    public  boolean note_intent() {  
    	boolean netStatus = false;  
    	//得到系统连接管理对象
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(  
                Context.CONNECTIVITY_SERVICE);  
        //getActiveNetInfo()，得到系统当前激活网络连接信息
        NetworkInfo networkInfo=cwjManager.getActiveNetworkInfo();
        //判断网络状态:当前网络存在并且可用
		if (networkInfo!=null&&networkInfo.isAvailable()){
			// 判断网络是否已连接
			if (networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				netStatus = true;
			}
		}else{
			// Shown only when no active network exists or it is unavailable.
			Toast.makeText(context, "请链接网络", Toast.LENGTH_SHORT).show();
		}
		return netStatus;  
    }  
}
